/*
 * Lists four Shizuku states, ordered from not installed through needing permission to ready.
 */
package dev.aura.auradroid.ui.screens.settings

enum class ShizukuStatus { NOT_INSTALLED, NOT_RUNNING, PERMISSION_NEEDED, READY }
