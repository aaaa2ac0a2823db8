/*
 * Builds DirectProvider instances, whose only dependency is a LocalLlm; get resolves that LocalLlm
 * from the held provider and passes it to newInstance, which calls the DirectProvider constructor.
 */
package dev.aura.auradroid.data.standalone;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DirectProvider_Factory implements Factory<DirectProvider> {
  private final Provider<LocalLlm> localProvider;

  public DirectProvider_Factory(Provider<LocalLlm> localProvider) {
    this.localProvider = localProvider;
  }

  @Override
  public DirectProvider get() {
    // The LocalLlm comes from the provider on each call, so how many LocalLlm objects exist
    // depends on how that provider is bound.
    return newInstance(localProvider.get());
  }

  public static DirectProvider_Factory create(Provider<LocalLlm> localProvider) {
    return new DirectProvider_Factory(localProvider);
  }

  public static DirectProvider newInstance(LocalLlm local) {
    return new DirectProvider(local);
  }
}
