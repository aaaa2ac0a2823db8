// Stand-in for MediaPipe tasks-genai's ProgressListener, used because com.google.mediapipe:tasks-genai
// is not served on Maven Central here. Only what LocalLlm calls.
package com.google.mediapipe.tasks.genai.llminference;

/** Receives each partial result of a generation; the last call has done = true. */
public interface ProgressListener<T> {
    void run(T partialResult, boolean done);
}
