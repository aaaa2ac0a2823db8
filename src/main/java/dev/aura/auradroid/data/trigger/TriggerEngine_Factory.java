/*
 * Builds TriggerEngine from seven dependencies: an Android Context, the TriggerRepository, the
 * AuraRepository, the agent loop, agent memory, the token vault and the approval settings. The
 * constructor only stores the seven providers. get resolves all of them in a fixed order and
 * passes the results to newInstance, which forwards them unchanged to the TriggerEngine
 * constructor. TriggerEngine is also the type that the two members injectors in this package
 * assign to TriggerReceiver and AuraNotificationListener.
 */
package dev.aura.auradroid.data.trigger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dev.aura.auradroid.data.agent.AgentLoop;
import dev.aura.auradroid.data.memory.AgentMemory;
import dev.aura.auradroid.data.repository.AuraRepository;
import dev.aura.auradroid.data.security.TokenVault;
import dev.aura.auradroid.data.settings.ApprovalRepository;

public final class TriggerEngine_Factory implements Factory<TriggerEngine> {
  /**
   * Every field holds a provider, not a value, so no dependency is resolved until get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<TriggerRepository> repositoryProvider;

  private final Provider<AuraRepository> storeProvider;

  private final Provider<AgentLoop> agentProvider;

  private final Provider<AgentMemory> memoryProvider;

  private final Provider<TokenVault> vaultProvider;

  private final Provider<ApprovalRepository> approvalsProvider;

  public TriggerEngine_Factory(Provider<Context> contextProvider,
      Provider<TriggerRepository> repositoryProvider, Provider<AuraRepository> storeProvider,
      Provider<AgentLoop> agentProvider, Provider<AgentMemory> memoryProvider,
      Provider<TokenVault> vaultProvider, Provider<ApprovalRepository> approvalsProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.storeProvider = storeProvider;
    this.agentProvider = agentProvider;
    this.memoryProvider = memoryProvider;
    this.vaultProvider = vaultProvider;
    this.approvalsProvider = approvalsProvider;
  }

  @Override
  public TriggerEngine get() {
    // Providers are called left to right in parameter order, Context first and approvals last; if
    // one throws, the providers after it are never called and no TriggerEngine is created.
    return newInstance(contextProvider.get(), repositoryProvider.get(), storeProvider.get(), agentProvider.get(), memoryProvider.get(), vaultProvider.get(), approvalsProvider.get());
  }

  /**
   * Takes the same seven providers in the same order as the constructor, so a new dependency has
   * to be added in the fields, the constructor, this method, get and newInstance together.
   */
  public static TriggerEngine_Factory create(Provider<Context> contextProvider,
      Provider<TriggerRepository> repositoryProvider, Provider<AuraRepository> storeProvider,
      Provider<AgentLoop> agentProvider, Provider<AgentMemory> memoryProvider,
      Provider<TokenVault> vaultProvider, Provider<ApprovalRepository> approvalsProvider) {
    return new TriggerEngine_Factory(contextProvider, repositoryProvider, storeProvider, agentProvider, memoryProvider, vaultProvider, approvalsProvider);
  }

  /**
   * All seven parameters have distinct types, so an order in get that does not match this
   * signature fails to compile instead of passing a value to the wrong parameter.
   */
  public static TriggerEngine newInstance(Context context, TriggerRepository repository,
      AuraRepository store, AgentLoop agent, AgentMemory memory, TokenVault vault,
      ApprovalRepository approvals) {
    return new TriggerEngine(context, repository, store, agent, memory, vault, approvals);
  }
}
