/*
 * Stores trigger rules as one JSON array string in a Preferences DataStore and exposes them as a
 * flow that is decoded on each emission. Add, update and remove each pass a list transform to
 * write, which re-encodes the whole list.
 */
package dev.aura.auradroid.data.trigger

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import javax.inject.Inject
import javax.inject.Singleton

private val Context.triggerStore by preferencesDataStore(name = "aura_triggers")

@Singleton
class TriggerRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson,
) {
    val rules: Flow<List<TriggerRule>> = context.triggerStore.data.map { decode(it[KEY_RULES]) }

    // Takes a snapshot from the flow's first emission.
    suspend fun rulesNow(): List<TriggerRule> = rules.first()

    suspend fun ruleById(id: String): TriggerRule? = rulesNow().firstOrNull { it.id == id }

    // Appends without checking ids, so a duplicate id gives two entries, and update and remove
    // then act on both of them.
    suspend fun add(rule: TriggerRule) = write { it + rule }

    // An unknown id writes the list back unchanged.
    suspend fun update(rule: TriggerRule) = write { all -> all.map { if (it.id == rule.id) rule else it } }

    suspend fun remove(ruleId: String) = write { all -> all.filterNot { it.id == ruleId } }

    // The list is read and written back inside one edit, so concurrent changes never overwrite
    // each other.
    private suspend fun write(change: (List<TriggerRule>) -> List<TriggerRule>) {
        context.triggerStore.edit { it[KEY_RULES] = gson.toJson(change(decode(it[KEY_RULES]))) }
    }

    // Missing, blank or malformed JSON yields an empty rule list.
    private fun decode(raw: String?): List<TriggerRule> {
        if (raw.isNullOrBlank()) return emptyList()
        // Parsing to an array class keeps the element type, which a generic List class would lose.
        return runCatching { gson.fromJson(raw, Array<TriggerRule>::class.java).toList() }
            .getOrDefault(emptyList())
    }

    private companion object {
        val KEY_RULES = stringPreferencesKey("rules_json")
    }
}
