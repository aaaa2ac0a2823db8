/*
 * Builds a MemoryViewModel from an AgentMemory taken from its provider only when get() runs.
 * newInstance does the construction and accepts an AgentMemory that already exists.
 */
package dev.aura.auradroid.ui.screens.memory;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dev.aura.auradroid.data.memory.AgentMemory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MemoryViewModel_Factory implements Factory<MemoryViewModel> {
  private final Provider<AgentMemory> memoryProvider;

  public MemoryViewModel_Factory(Provider<AgentMemory> memoryProvider) {
    this.memoryProvider = memoryProvider;
  }

  @Override
  public MemoryViewModel get() {
    // Returns a new view model per call. Whether they share one AgentMemory depends on how its
    // provider is scoped.
    return newInstance(memoryProvider.get());
  }

  public static MemoryViewModel_Factory create(Provider<AgentMemory> memoryProvider) {
    return new MemoryViewModel_Factory(memoryProvider);
  }

  // A null memory is passed through unchecked.
  public static MemoryViewModel newInstance(AgentMemory memory) {
    return new MemoryViewModel(memory);
  }
}
