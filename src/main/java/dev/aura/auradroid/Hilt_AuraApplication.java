package dev.aura.auradroid;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hand-written base in place of what Hilt's Gradle plugin + processor would generate. References the
 * Dagger-generated component, so it is compiled in the dagger-compile execution together with
 * AuraApplication_HiltComponents.java.
 */
public abstract class Hilt_AuraApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(
          () -> DaggerAuraApplication_HiltComponents_SingletonC.builder()
              .applicationContextModule(new ApplicationContextModule(Hilt_AuraApplication.this))
              .build());

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((AuraApplication_GeneratedInjector) generatedComponent())
          .injectAuraApplication(UnsafeCasts.<AuraApplication>unsafeCast(this));
    }
  }
}
