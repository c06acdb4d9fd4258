package com.example.myapplication.network

/**
 * Languages the UI strings come in; getStrings has one branch per value.
 */
enum class AppLanguage { RU, EN }
