package com.example.myapplication.data.local

/**
 * These match the literal folder names used in getImgDir.
 */
private const val ROOT = "Vetro"
private const val IMG_DIR = "collection"
