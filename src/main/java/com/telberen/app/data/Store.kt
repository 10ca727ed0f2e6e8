package com.telberen.app.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Delegate gives one DataStore per process for the file name "haber".
 */
private val Context.ds by preferencesDataStore(name = "haber")
