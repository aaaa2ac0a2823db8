/*
 * Injection method that SingletonC implements to fill in an AuraApplication's dependencies.
 */
package dev.aura.auradroid;

public interface AuraApplication_GeneratedInjector {
  void injectAuraApplication(AuraApplication aPAuraApplication);
}
