/*
 * Registers TerminalViewModel with Hilt's view model maps: BindsModule binds the class as a
 * ViewModel under its class key, and KeyModule adds that same class key to a key set.
 */
package dev.aura.auradroid.ui.screens.terminal;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TerminalViewModel_HiltModules {
  private TerminalViewModel_HiltModules() {}

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(TerminalViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TerminalViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(TerminalViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the class key matters for the key set entry, so the value is a constant true.
      return true;
    }
  }
}
