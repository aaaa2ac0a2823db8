/*
 * Declares the hook a Dagger component implements to inject an AuraNotificationListener.
 */
package dev.aura.auradroid.data.trigger;

public interface AuraNotificationListener_GeneratedInjector {
  void injectAuraNotificationListener(AuraNotificationListener notificationListener);
}
