/*
 * Builds a LocalChatViewModel from an Application and a LocalLlm, each taken from its Provider
 * only when get() runs. newInstance does the actual construction and can be called directly with
 * objects that already exist.
 */
package dev.aura.auradroid.ui.screens.local;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dev.aura.auradroid.data.standalone.LocalLlm;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocalChatViewModel_Factory implements Factory<LocalChatViewModel> {
  private final Provider<Application> appProvider;

  private final Provider<LocalLlm> llmProvider;

  public LocalChatViewModel_Factory(Provider<Application> appProvider,
      Provider<LocalLlm> llmProvider) {
    this.appProvider = appProvider;
    this.llmProvider = llmProvider;
  }

  @Override
  public LocalChatViewModel get() {
    // Returns a new view model on every call. Whether the Application and LocalLlm are shared
    // depends on how their providers are scoped.
    return newInstance(appProvider.get(), llmProvider.get());
  }

  public static LocalChatViewModel_Factory create(Provider<Application> appProvider,
      Provider<LocalLlm> llmProvider) {
    return new LocalChatViewModel_Factory(appProvider, llmProvider);
  }

  // No null checks are made here. A null app or llm is passed straight to the constructor.
  public static LocalChatViewModel newInstance(Application app, LocalLlm llm) {
    return new LocalChatViewModel(app, llm);
  }
}
