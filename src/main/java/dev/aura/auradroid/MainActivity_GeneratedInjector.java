/*
 * Injection method that ActivityC implements to fill in a MainActivity's dependencies.
 */
package dev.aura.auradroid;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity aPMainActivity);
}
