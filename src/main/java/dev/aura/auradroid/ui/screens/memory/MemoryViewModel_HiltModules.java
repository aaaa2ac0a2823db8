/*
 * Registers MemoryViewModel with Hilt's view-model map. BindsModule maps its class key to the
 * instance typed as ViewModel. KeyModule puts the same key in the key set that marks the class as
 * a Hilt view model. LazyClassKey keys both entries by class name.
 */
package dev.aura.auradroid.ui.screens.memory;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class MemoryViewModel_HiltModules {
  // Only serves as a holder for the nested modules and is never instantiated.
  private MemoryViewModel_HiltModules() {}

  @Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(MemoryViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MemoryViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(MemoryViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The key set uses only the key; true is just the value.
      return true;
    }
  }
}
