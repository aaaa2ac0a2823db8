package dev.aura.auradroid.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// Approval state, kept in its own "aura_approval" preferences store.
private val Context.approvalStore: DataStore<Preferences> by preferencesDataStore(name = "aura_approval")
