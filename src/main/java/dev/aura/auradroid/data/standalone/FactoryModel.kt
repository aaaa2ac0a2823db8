/*
 * Describes one selectable model by id and label, with optional speed text and a free flag.
 */
package dev.aura.auradroid.data.standalone

data class FactoryModel(val id: String, val label: String, val speed: String = "", val isFree: Boolean = false)
