/*
 * Declares the hook a Dagger component implements to inject a TriggerReceiver.
 */
package dev.aura.auradroid.data.trigger;

public interface TriggerReceiver_GeneratedInjector {
  void injectTriggerReceiver(TriggerReceiver triggerReceiver);
}
