/*
 * Registers TriggersViewModel with Hilt: BindsModule maps its class key to the instance as a
 * ViewModel, and KeyModule adds the same class key to the key set of view model classes.
 */
package dev.aura.auradroid.ui.screens.triggers;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TriggersViewModel_HiltModules {
  private TriggersViewModel_HiltModules() {}

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(TriggersViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TriggersViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(TriggersViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Constant marker value; the key set uses only the class key.
      return true;
    }
  }
}
