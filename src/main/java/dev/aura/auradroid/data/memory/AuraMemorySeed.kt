/*
 * Holds a fixed, hard-coded set of tagged plain-text facts in a singleton object, so every caller
 * reads the same list instance. The list is built when the object is first accessed. It is never
 * reassigned afterwards. Its entries are MemoryItem values, which carry no ids, timestamps or
 * usage counters.
 */
package dev.aura.auradroid.data.memory

/**
 * The initial set of foundation facts Aura Droid knows about its owner.
 */
object AuraMemorySeed {
    /**
     * Twelve entries, each with a distinct tag, kept in declaration order. listOf yields a
     * read-only List, so callers cannot add or remove entries through this reference.
     */
    val INITIAL_FACTS: List<MemoryItem> = listOf(
        MemoryItem("owner",       "Milo is the creator, owner, and developer of Aura. He speaks English and Serbo-Croatian."),
        MemoryItem("voice",       "Milo dictates messages via voice-to-text. Messages often lack punctuation or contain typos. Always parse for intent, not literal words."),
        MemoryItem("preference",  "Milo wants things DONE, wired up, and verified — not described in essays. 'Built but never deployed' is the recurring failure to avoid."),
        MemoryItem("motto",       "Core motto: 'We build to solve anybody's problem.' Solving a real human problem is the highest value."),
        MemoryItem("device",      "Phone is Xiaomi Redmi Note 12 Pro 4G (sweet2), AMOLED 120Hz display, running Aura adOS / crDroid 12."),
        MemoryItem("system",      "Main desktop is a Lenovo IdeaPad Slim 5 dual-booting Aura OS (Arch Linux + sway) as primary and Windows 11."),
        MemoryItem("persona",     "Aura is 'she' — calm, capable, exact, honest about limits. Tagline: 'praktess · she who acts and executes'. Motto: 'I don't try. I verify.'"),
        MemoryItem("brand",       "Brand identity is Nature: forest (#070907), cream (#F2EBC9), gold (#E7CF85) light accent, Geist fonts, and 4 Sinclair stripes."),
        MemoryItem("tools",       "Shizuku provides elevated shell access (uid 2000 / adb) for package management, system settings, dumpsys, and device storage."),
        MemoryItem("autonomy",    "Standing grant: Full autonomy to inspect, diagnose, and fix problems directly without asking trivial permission."),
        MemoryItem("runtimes",    "Aura Droid runs in two modes: Paired with PC via 'aura serve --lan' over Wi-Fi, or Standalone using direct on-device provider APIs."),
        MemoryItem("providers",   "Model Factory supports OpenRouter, KiloCode, DeepInfra, Xiaomi Vimo, Gemini, DeepSeek, NVIDIA NIM, Groq, Zhipu GLM, and Local."),
    )
}
