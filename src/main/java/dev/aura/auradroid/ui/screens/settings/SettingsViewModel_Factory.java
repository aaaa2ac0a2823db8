/*
 * Builds SettingsViewModel instances for Dagger from seven providers: the Android Context, token
 * vault, HTTP client, agent memory, the appearance and approval repositories, and a
 * DirectProvider. create() only stores the providers. Each get() call resolves all seven and
 * passes them to newInstance in the exact order the SettingsViewModel constructor expects.
 * Reordering parameters in one place without the others would hand values to the wrong slots
 * wherever two parameters share a type.
 */
package dev.aura.auradroid.ui.screens.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dev.aura.auradroid.data.memory.AgentMemory;
import dev.aura.auradroid.data.network.AuraHttp;
import dev.aura.auradroid.data.security.TokenVault;
import dev.aura.auradroid.data.settings.AppearanceRepository;
import dev.aura.auradroid.data.settings.ApprovalRepository;
import dev.aura.auradroid.data.standalone.DirectProvider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<TokenVault> vaultProvider;

  private final Provider<AuraHttp> httpProvider;

  private final Provider<AgentMemory> memoryProvider;

  private final Provider<AppearanceRepository> appearanceRepoProvider;

  private final Provider<ApprovalRepository> approvalRepoProvider;

  /**
   * Despite the doubled name, this yields a DirectProvider instance, the seventh constructor
   * argument, not another Provider.
   */
  private final Provider<DirectProvider> providerProvider;

  public SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<TokenVault> vaultProvider, Provider<AuraHttp> httpProvider,
      Provider<AgentMemory> memoryProvider, Provider<AppearanceRepository> appearanceRepoProvider,
      Provider<ApprovalRepository> approvalRepoProvider, Provider<DirectProvider> providerProvider) {
    this.contextProvider = contextProvider;
    this.vaultProvider = vaultProvider;
    this.httpProvider = httpProvider;
    this.memoryProvider = memoryProvider;
    this.appearanceRepoProvider = appearanceRepoProvider;
    this.approvalRepoProvider = approvalRepoProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public SettingsViewModel get() {
    // All seven providers are asked on every call. A second view model gets whatever instances the
    // providers' scopes yield, which may be the same objects or new ones.
    return newInstance(contextProvider.get(), vaultProvider.get(), httpProvider.get(), memoryProvider.get(), appearanceRepoProvider.get(), approvalRepoProvider.get(), providerProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<TokenVault> vaultProvider, Provider<AuraHttp> httpProvider,
      Provider<AgentMemory> memoryProvider, Provider<AppearanceRepository> appearanceRepoProvider,
      Provider<ApprovalRepository> approvalRepoProvider,
      Provider<DirectProvider> providerProvider) {
    return new SettingsViewModel_Factory(contextProvider, vaultProvider, httpProvider, memoryProvider, appearanceRepoProvider, approvalRepoProvider, providerProvider);
  }

  /**
   * Static path for callers that already hold every dependency; no provider is consulted, and the
   * argument order mirrors the constructor.
   */
  public static SettingsViewModel newInstance(Context context, TokenVault vault, AuraHttp http,
      AgentMemory memory, AppearanceRepository appearanceRepo, ApprovalRepository approvalRepo,
      DirectProvider provider) {
    return new SettingsViewModel(context, vault, http, memory, appearanceRepo, approvalRepo, provider);
  }
}
