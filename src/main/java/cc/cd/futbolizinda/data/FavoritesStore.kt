package cc.cd.futbolizinda.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate gives one DataStore per process for "fz_favorites"; a second instance on
 * the same file fails.
 */
val Context.favStore: DataStore<Preferences> by preferencesDataStore(name = "fz_favorites")
