/*
 * Registers MemosViewModel with Hilt's view model lookup through two map contributions, both keyed
 * lazily by class. BindsModule maps the class to the injected instance as a ViewModel. KeyModule
 * puts the same key into the key set with the value true.
 */
package dev.aura.auradroid.ui.screens.memos;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MemosViewModel_HiltModules {
  private MemosViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MemosViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MemosViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MemosViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
