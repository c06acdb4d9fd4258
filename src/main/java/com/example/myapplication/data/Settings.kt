/*
 * Holds one settings row: a key and its string value.
 */
package com.example.myapplication.data

data class Settings(
    val setting_key: String,
    val setting_value: String
)
