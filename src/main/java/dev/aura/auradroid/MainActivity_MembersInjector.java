/*
 * Writes an AppearanceRepository, taken from a Provider, into MainActivity's appearance field when
 * the activity is injected.
 */
package dev.aura.auradroid;

import dagger.MembersInjector;
import dagger.internal.Provider;

import dev.aura.auradroid.data.settings.AppearanceRepository;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppearanceRepository> appearanceProvider;

  public MainActivity_MembersInjector(Provider<AppearanceRepository> appearanceProvider) {
    this.appearanceProvider = appearanceProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AppearanceRepository> appearanceProvider) {
    return new MainActivity_MembersInjector(appearanceProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A value is fetched on each injectMembers call, and any sharing between calls comes from the
    // provider.
    injectAppearance(instance, appearanceProvider.get());
  }

  public static void injectAppearance(MainActivity instance,
      AppearanceRepository appearance) {
    // Assigns the field directly, so appearance must be accessible from this package.
    instance.appearance = appearance;
  }
}
