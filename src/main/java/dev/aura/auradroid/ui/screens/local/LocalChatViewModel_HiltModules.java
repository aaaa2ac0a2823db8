/*
 * Registers LocalChatViewModel with Hilt's view-model map. BindsModule maps its class key to the
 * instance typed as ViewModel. KeyModule adds the same key to the key set that marks the class as
 * a Hilt view model. LazyClassKey keys both entries by class name.
 */
package dev.aura.auradroid.ui.screens.local;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class LocalChatViewModel_HiltModules {
  // Only serves as a holder for the nested modules and is never instantiated.
  private LocalChatViewModel_HiltModules() {}

  @Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(LocalChatViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(LocalChatViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(LocalChatViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key matters for the key set; true just fills the value.
      return true;
    }
  }
}
