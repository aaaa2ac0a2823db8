/*
 * Keeps a fixed, in-memory catalog of chat-model providers. Each entry pairs a lowercase id and a
 * display name with a default base URL, a default model and a list of selectable models, and most
 * entries also give a key signup page. Callers either look an entry up by id with findById or
 * infer it from a configured base URL with detectProvider, which tests substrings of the URL and
 * resolves the matching id through findById. Both lookups return null instead of throwing when
 * nothing matches, so callers must handle a missing provider.
 */
package dev.aura.auradroid.data.standalone

/**
 * As an object, the catalog is built once on first access and shared by all callers; PROVIDERS is
 * a read-only val, and neither method changes it.
 */
object ModelFactory {

    /**
     * Every entry with a non-empty model list also uses that list's first model as its
     * defaultModel. The ollama and local entries list no models and pass no signupUrl, and only
     * local sets isLocal. The local entry's defaultBaseUrl is the bare word local, which
     * detectProvider recognises by exact comparison rather than as a host.
     */
    val PROVIDERS: List<FactoryProvider> = listOf(
        FactoryProvider(
            id = "openrouter",
            name = "OpenRouter",
            defaultBaseUrl = "https://openrouter.ai/api/v1",
            defaultModel = "openrouter/auto",
            models = listOf(
                FactoryModel("openrouter/auto", "Auto (Best Available)", "Adaptive routing"),
                FactoryModel("deepseek/deepseek-r1:free", "DeepSeek R1 (Free)", "Reasoning", true),
                FactoryModel("meta-llama/llama-3.3-70b-instruct:free", "Llama 3.3 70B (Free)", "Fast general", true),
                FactoryModel("google/gemini-2.0-flash-lite-001:free", "Gemini 2.0 Flash Lite (Free)", "Ultra fast", true),
                FactoryModel("qwen/qwen-2.5-coder-32b-instruct:free", "Qwen 2.5 Coder 32B (Free)", "Code", true),
                FactoryModel("stepfun/step-5-preview", "Step 5 Preview", "Flagship agentic"),
                FactoryModel("anthropic/claude-3.5-sonnet", "Claude 3.5 Sonnet", "High intelligence")
            ),
            signupUrl = "https://openrouter.ai/keys"
        ),
        FactoryProvider(
            id = "kilocode",
            name = "KiloCode",
            defaultBaseUrl = "https://api.kilocode.ai/api/openrouter",
            defaultModel = "kilo-auto/free",
            models = listOf(
                FactoryModel("kilo-auto/free", "Kilo Auto (Free)", "Free multi-model", true),
                FactoryModel("kilo-auto/efficient", "Kilo Efficient", "Fast & cost-effective"),
                FactoryModel("nvidia/nemotron-3-ultra-550b-a55b:free", "Nemotron 3 Ultra 550B (Free)", "Flagship free", true),
                FactoryModel("deepseek/deepseek-v4.1-flash", "DeepSeek V4.1 Flash", "Fast reasoning"),
                FactoryModel("moonshotai/kimi-k3", "Kimi K3", "Agentic 1M"),
                FactoryModel("z-ai/glm-5.3-flash", "GLM 5.3 Flash", "Fast agentic"),
                FactoryModel("google/gemini-4-argon", "Gemini 4 Argon", "Next-gen preview")
            ),
            signupUrl = "https://kilocode.ai/"
        ),
        FactoryProvider(
            id = "deepinfra",
            name = "DeepInfra",
            defaultBaseUrl = "https://api.deepinfra.com/v1/openai",
            defaultModel = "meta-llama/Llama-3.3-70B-Instruct",
            models = listOf(
                FactoryModel("meta-llama/Llama-3.3-70B-Instruct", "Llama 3.3 70B", "Fast 131k"),
                FactoryModel("deepseek-ai/DeepSeek-R1", "DeepSeek R1", "Reasoning"),
                FactoryModel("deepseek-ai/DeepSeek-V3", "DeepSeek V3", "Flagship chat"),
                FactoryModel("Qwen/Qwen2.5-72B-Instruct", "Qwen 2.5 72B", "Coding & logic"),
                FactoryModel("zai-org/GLM-5.3", "GLM 5.3", "1M context")
            ),
            signupUrl = "https://deepinfra.com/dash"
        ),
        FactoryProvider(
            id = "xiaomi",
            name = "Xiaomi Vimo",
            defaultBaseUrl = "https://token-plan-sgp.xiaomimimo.com/v1",
            defaultModel = "mimo-v2.6-pro",
            models = listOf(
                FactoryModel("mimo-v2.6-pro", "MiMo V2.6 Pro", "Flagship 1M context"),
                FactoryModel("mimo-v2.6-flash", "MiMo V2.6 Flash", "Fastest multimodal"),
                FactoryModel("mimo-v2.5-pro", "MiMo V2.5 Pro", "Previous gen pro"),
                FactoryModel("mimo-v2.5", "MiMo V2.5", "Fast & efficient")
            ),
            signupUrl = "https://platform.xiaomimimo.com/#/console/api-keys"
        ),
        FactoryProvider(
            id = "gemini",
            name = "Gemini",
            defaultBaseUrl = "https://generativelanguage.googleapis.com/v1beta/openai",
            defaultModel = "gemini-3.6-flash",
            models = listOf(
                FactoryModel("gemini-3.6-flash", "Gemini 3.6 Flash", "Fast flagship"),
                FactoryModel("gemini-3.1-pro-preview", "Gemini 3.1 Pro (Preview)", "Deep reasoning"),
                FactoryModel("gemini-pro-latest", "Gemini Pro (Latest)", "Balanced pro"),
                FactoryModel("gemini-3.5-flash", "Gemini 3.5 Flash", "High throughput")
            ),
            signupUrl = "https://aistudio.google.com/apikey"
        ),
        FactoryProvider(
            id = "deepseek",
            name = "DeepSeek",
            defaultBaseUrl = "https://api.deepseek.com/v1",
            defaultModel = "deepseek-chat",
            models = listOf(
                FactoryModel("deepseek-chat", "DeepSeek Chat (V3)", "General chat & coding"),
                FactoryModel("deepseek-reasoner", "DeepSeek Reasoner (R1)", "Chain of thought"),
                FactoryModel("deepseek-v4.1-flash", "DeepSeek V4.1 Flash", "Ultra fast"),
                FactoryModel("deepseek-v4.1", "DeepSeek V4.1", "Flagship")
            ),
            signupUrl = "https://platform.deepseek.com/api_keys"
        ),
        FactoryProvider(
            id = "nvidia",
            name = "NVIDIA NIM",
            defaultBaseUrl = "https://integrate.api.nvidia.com/v1",
            defaultModel = "deepseek-ai/deepseek-v4.1-flash",
            models = listOf(
                FactoryModel("deepseek-ai/deepseek-v4.1-flash", "DeepSeek V4.1 Flash", "Fast inference"),
                FactoryModel("z-ai/glm-5.3-flash", "GLM 5.3 Flash", "Fast MoE"),
                FactoryModel("moonshotai/kimi-k3", "Kimi K3", "Long context"),
                FactoryModel("nvidia/llama-3.1-nemotron-70b-instruct", "Nemotron 70B", "Reasoning")
            ),
            signupUrl = "https://build.nvidia.com"
        ),
        FactoryProvider(
            id = "groq",
            name = "Groq",
            defaultBaseUrl = "https://api.groq.com/openai/v1",
            defaultModel = "llama-3.3-70b-versatile",
            models = listOf(
                FactoryModel("llama-3.3-70b-versatile", "Llama 3.3 70B", "Ultra-fast LPU"),
                FactoryModel("deepseek-r1-distill-llama-70b", "DeepSeek R1 70B", "Ultra-fast reasoning"),
                FactoryModel("llama-3.1-8b-instant", "Llama 3.1 8B", "Instant response")
            ),
            signupUrl = "https://console.groq.com/keys"
        ),
        FactoryProvider(
            id = "zhipu",
            name = "Zhipu GLM",
            defaultBaseUrl = "https://api.z.ai/api/paas/v4",
            defaultModel = "glm-5.3-flash",
            models = listOf(
                FactoryModel("glm-5.3-flash", "GLM 5.3 Flash", "Fast & cost-effective"),
                FactoryModel("glm-5.2", "GLM 5.2", "1M context flagship")
            ),
            signupUrl = "https://z.ai"
        ),
        FactoryProvider(
            id = "ollama",
            name = "Ollama",
            defaultBaseUrl = "http://<pc-ip>:11434/v1",
            defaultModel = "gemma3:1b",
            models = emptyList()
        ),
        FactoryProvider(
            id = "local",
            name = "Local (On-Device)",
            defaultBaseUrl = "local",
            defaultModel = "",
            models = listOf(),
            isLocal = true
        )
    )

    /**
     * Compares ids ignoring case and returns the first match, or null when there is none. Every id
     * in PROVIDERS is distinct and lowercase, so findById("Groq") and findById("groq") both return
     * the same single Groq entry.
     */
    fun findById(id: String): FactoryProvider? =
        PROVIDERS.firstOrNull { it.id.equals(id, ignoreCase = true) }

    fun detectProvider(baseUrl: String): FactoryProvider? {
        // Kotlin's lowercase() does not depend on the locale, so the fragment checks below ignore
        // the case of the input the same way on every device.
        val lower = baseUrl.lowercase()
        // Branches are tried from top to bottom and the first true one wins, so a URL that holds
        // several fragments resolves to the earliest. Each branch passes an id that exists in
        // PROVIDERS, so only the else branch yields null.
        return when {
            "openrouter.ai" in lower -> findById("openrouter")
            "kilocode.ai" in lower -> findById("kilocode")
            "deepinfra.com" in lower -> findById("deepinfra")
            "xiaomimimo.com" in lower || "vimo" in lower -> findById("xiaomi")
            "generativelanguage.googleapis.com" in lower -> findById("gemini")
            "api.deepseek.com" in lower -> findById("deepseek")
            "integrate.api.nvidia.com" in lower -> findById("nvidia")
            "api.groq.com" in lower -> findById("groq")
            "z.ai" in lower || "bigmodel.cn" in lower -> findById("zhipu")
            ":11434" in lower || "ollama" in lower -> findById("ollama")
            lower == "local" -> findById("local")
            else -> null
        }
    }
}
