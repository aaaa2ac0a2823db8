package dev.aura.auradroid.data.trigger;

import android.service.notification.NotificationListenerService;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/** Hand-written base in place of the service base Hilt's Gradle plugin would generate. */
public abstract class Hilt_AuraNotificationListener extends NotificationListenerService
    implements GeneratedComponentManagerHolder {
  private final ServiceComponentManager componentManager = new ServiceComponentManager(this);
  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((AuraNotificationListener_GeneratedInjector) generatedComponent())
          .injectAuraNotificationListener(UnsafeCasts.<AuraNotificationListener>unsafeCast(this));
    }
  }
}
