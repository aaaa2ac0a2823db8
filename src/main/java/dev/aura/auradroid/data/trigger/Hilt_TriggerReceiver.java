package dev.aura.auradroid.data.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/** Hand-written base in place of the receiver base Hilt's Gradle plugin would generate. */
public abstract class Hilt_TriggerReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;
  private final Object injectedLock = new Object();

  @CallSuper
  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  protected void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((TriggerReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context))
              .injectTriggerReceiver(UnsafeCasts.<TriggerReceiver>unsafeCast(this));
          injected = true;
        }
      }
    }
  }
}
