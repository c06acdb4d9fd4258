package com.example.myapplication.data.local

/**
 * Log tag for this file, distinct from MigrationManager's TAG.
 */
private const val TAG = "LegacyMigration"
