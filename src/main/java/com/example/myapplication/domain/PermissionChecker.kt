package com.example.myapplication.domain

/**
 * Tells whether the app holds all-files access, which the legacy migration needs to read the
 * shared Documents folder.
 */
interface PermissionChecker {
    fun isExternalStorageManager(): Boolean
}
