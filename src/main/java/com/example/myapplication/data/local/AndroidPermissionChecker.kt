/*
 * Answers the domain permission check for all-files storage access, using the platform flag on
 * Android R and later.
 */
package com.example.myapplication.data.local

import android.content.Context
import android.os.Build
import android.os.Environment

import com.example.myapplication.domain.PermissionChecker

class AndroidPermissionChecker(private val context: Context) : PermissionChecker {
    override fun isExternalStorageManager(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            // Older versions have no all-files permission, so the check passes.
            true
        }
    }
}
