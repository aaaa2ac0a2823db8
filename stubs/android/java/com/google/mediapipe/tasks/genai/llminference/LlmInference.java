// Stand-in for MediaPipe tasks-genai's LlmInference, used because com.google.mediapipe:tasks-genai is not
// served on Maven Central here and no on-device model engine runs on this machine. Only what LocalLlm
// calls: it checks the model file as the engine does and streams a reply derived from the prompt.
package com.google.mediapipe.tasks.genai.llminference;

import android.content.Context;

import java.io.File;

public final class LlmInference implements AutoCloseable {

    private final File model;
    private final int maxTokens;
    private volatile boolean closed;

    private LlmInference(File model, int maxTokens) {
        this.model = model;
        this.maxTokens = maxTokens;
    }

    /** Loads the model file named in the options; a missing or empty file fails as the engine does. */
    public static LlmInference createFromOptions(Context context, LlmInferenceOptions options) {
        File file = new File(String.valueOf(options.modelPath));
        if (!file.isFile()) throw new IllegalStateException("Model file not found: " + file.getPath());
        if (file.length() == 0) throw new IllegalStateException("Model file is empty: " + file.getPath());
        return new LlmInference(file, options.maxTokens);
    }

    /** Streams the reply on a background thread, a few words per call; the last call has done = true. */
    public void generateResponseAsync(String prompt, ProgressListener<String> listener) {
        if (closed) throw new IllegalStateException("LlmInference is closed");
        Thread thread = new Thread(() -> {
            String[] words = reply(prompt).split("(?<= )");
            int count = Math.min(words.length, Math.max(1, maxTokens));
            for (int i = 0; i < count; i += 2) {
                String part = String.join("", java.util.Arrays.copyOfRange(words, i, Math.min(i + 2, count)));
                listener.run(part, i + 2 >= count);
            }
        }, "llm-inference");
        thread.setDaemon(true);
        thread.start();
    }

    /** Echoes the prompt's last "User: " line and names the model file. */
    private String reply(String prompt) {
        int at = prompt.lastIndexOf("User: ");
        String said = prompt;
        if (at >= 0) {
            int end = prompt.indexOf('\n', at);
            said = prompt.substring(at + 6, end < 0 ? prompt.length() : end);
        }
        return "You said: " + said.trim() + " (" + model.getName() + ")";
    }

    @Override
    public void close() { closed = true; }

    public static final class LlmInferenceOptions {
        private final String modelPath;
        private final int maxTokens;

        private LlmInferenceOptions(Builder b) {
            modelPath = b.modelPath;
            maxTokens = b.maxTokens;
        }

        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            private String modelPath;
            private int maxTokens = 512;

            public Builder setModelPath(String modelPath) { this.modelPath = modelPath; return this; }

            public Builder setMaxTokens(int maxTokens) { this.maxTokens = maxTokens; return this; }

            public LlmInferenceOptions build() { return new LlmInferenceOptions(this); }
        }
    }
}
