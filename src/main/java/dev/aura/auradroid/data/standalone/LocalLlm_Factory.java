/*
 * Builds LocalLlm instances for a Dagger graph: get asks the stored provider for a Context and
 * passes it to newInstance, which calls the LocalLlm constructor.
 */
package dev.aura.auradroid.data.standalone;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LocalLlm_Factory implements Factory<LocalLlm> {
  private final Provider<Context> contextProvider;

  public LocalLlm_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalLlm get() {
    // Each call resolves a Context and constructs a new LocalLlm; this factory caches nothing.
    return newInstance(contextProvider.get());
  }

  public static LocalLlm_Factory create(Provider<Context> contextProvider) {
    return new LocalLlm_Factory(contextProvider);
  }

  public static LocalLlm newInstance(Context context) {
    return new LocalLlm(context);
  }
}
