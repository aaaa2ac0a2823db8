/*
 * Produces ApprovalRepository instances for a Dagger graph: get pulls a Context from the stored
 * provider and forwards it to newInstance, which constructs the ApprovalRepository with that
 * Context.
 */
package dev.aura.auradroid.data.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ApprovalRepository_Factory implements Factory<ApprovalRepository> {
  private final Provider<Context> contextProvider;

  public ApprovalRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ApprovalRepository get() {
    // Each call asks the provider for a Context and returns a new repository; the factory keeps no
    // instance of its own.
    return newInstance(contextProvider.get());
  }

  public static ApprovalRepository_Factory create(Provider<Context> contextProvider) {
    return new ApprovalRepository_Factory(contextProvider);
  }

  public static ApprovalRepository newInstance(Context context) {
    return new ApprovalRepository(context);
  }
}
