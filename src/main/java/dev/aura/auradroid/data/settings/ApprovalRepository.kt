/*
 * Keeps two approval switches in their own preferences store and exposes each as a Flow of
 * Boolean. Each store update re-emits both flows, with a missing key read as false. The suspend
 * setters write through edit, and collectors then see the new value.
 */
package dev.aura.auradroid.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Approval state, kept in its own "aura_approval" preferences store.
private val Context.approvalStore: DataStore<Preferences> by preferencesDataStore(name = "aura_approval")

@Singleton
class ApprovalRepository @Inject constructor(@ApplicationContext private val context: Context) {
    /** Run every tool without asking, in every conversation. */
    val autoApproveAll: Flow<Boolean> = context.approvalStore.data.map { it[KEY_AUTO_APPROVE_ALL] ?: false }

    /** Let files and the shell reach beyond the app's own folder. */
    val sandboxOut: Flow<Boolean> = context.approvalStore.data.map { it[KEY_SANDBOX_OUT] ?: false }

    // edit runs the write as one transaction and suspends until it is saved, so call it from a
    // coroutine.
    suspend fun setAutoApproveAll(on: Boolean) { context.approvalStore.edit { it[KEY_AUTO_APPROVE_ALL] = on } }

    suspend fun setSandboxOut(on: Boolean) { context.approvalStore.edit { it[KEY_SANDBOX_OUT] = on } }

    private companion object {
        /**
         * These strings are the stored keys; renaming one leaves the old value unread, and its
         * flow falls back to false.
         */
        val KEY_AUTO_APPROVE_ALL = booleanPreferencesKey("auto_approve_all")
        val KEY_SANDBOX_OUT = booleanPreferencesKey("sandbox_out")
    }
}
