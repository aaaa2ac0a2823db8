/*
 * Registers ChatViewModel with Hilt's view-model map. BindsModule maps the ChatViewModel class key
 * to the instance typed as ViewModel. KeyModule adds the same key to the key set that marks it as
 * a Hilt view model. Both use LazyClassKey, so the key is held by class name.
 */
package dev.aura.auradroid.ui.screens.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class ChatViewModel_HiltModules {
  // Only serves as a holder for the two nested modules and is never instantiated.
  private ChatViewModel_HiltModules() {}

  @Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(ChatViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ChatViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(ChatViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the entry's key carries meaning; true just fills the map value.
      return true;
    }
  }
}
