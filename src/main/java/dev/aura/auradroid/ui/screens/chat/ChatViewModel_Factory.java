/*
 * Builds a ChatViewModel from eleven dependencies, each held as a Provider so none is resolved
 * while the factory is being built. create() wraps the providers in a new factory. get() resolves
 * every provider in constructor order and passes the values to newInstance, which calls the
 * ChatViewModel constructor directly. A caller that already holds the objects can call newInstance
 * and skip the providers entirely.
 */
package dev.aura.auradroid.ui.screens.chat;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dev.aura.auradroid.data.agent.AgentLoop;
import dev.aura.auradroid.data.audio.Listener;
import dev.aura.auradroid.data.audio.Speaker;
import dev.aura.auradroid.data.memory.AgentMemory;
import dev.aura.auradroid.data.network.AuraHttp;
import dev.aura.auradroid.data.network.AuraSocket;
import dev.aura.auradroid.data.repository.AuraRepository;
import dev.aura.auradroid.data.security.TokenVault;
import dev.aura.auradroid.data.settings.ApprovalRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  // The eleven provider fields follow the constructor's parameter order. get() reads each of them
  // once per call.
  private final Provider<Context> appContextProvider;

  private final Provider<AuraRepository> repositoryProvider;

  private final Provider<AuraSocket> socketProvider;

  private final Provider<AuraHttp> httpProvider;

  private final Provider<TokenVault> vaultProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Listener> listenerProvider;

  private final Provider<Speaker> speakerProvider;

  private final Provider<AgentLoop> agentProvider;

  private final Provider<AgentMemory> memoryProvider;

  private final Provider<ApprovalRepository> approvalRepoProvider;

  // Only stores the providers, so creating the factory builds none of the dependencies.
  public ChatViewModel_Factory(Provider<Context> appContextProvider,
      Provider<AuraRepository> repositoryProvider, Provider<AuraSocket> socketProvider,
      Provider<AuraHttp> httpProvider, Provider<TokenVault> vaultProvider,
      Provider<Gson> gsonProvider, Provider<Listener> listenerProvider,
      Provider<Speaker> speakerProvider, Provider<AgentLoop> agentProvider,
      Provider<AgentMemory> memoryProvider, Provider<ApprovalRepository> approvalRepoProvider) {
    this.appContextProvider = appContextProvider;
    this.repositoryProvider = repositoryProvider;
    this.socketProvider = socketProvider;
    this.httpProvider = httpProvider;
    this.vaultProvider = vaultProvider;
    this.gsonProvider = gsonProvider;
    this.listenerProvider = listenerProvider;
    this.speakerProvider = speakerProvider;
    this.agentProvider = agentProvider;
    this.memoryProvider = memoryProvider;
    this.approvalRepoProvider = approvalRepoProvider;
  }

  @Override
  public ChatViewModel get() {
    // Each call returns a new ChatViewModel. Whether the eleven dependencies are also new each
    // time depends on how each provider is scoped; for example, a singleton-scoped provider would
    // give every view model the same instance. Adding a dependency means adding a field, a
    // constructor parameter, a create parameter and a newInstance parameter in the same position.
    return newInstance(appContextProvider.get(), repositoryProvider.get(), socketProvider.get(), httpProvider.get(), vaultProvider.get(), gsonProvider.get(), listenerProvider.get(), speakerProvider.get(), agentProvider.get(), memoryProvider.get(), approvalRepoProvider.get());
  }

  // Returns a new factory on every call, not a shared one, because this factory holds per-binding
  // providers.
  public static ChatViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<AuraRepository> repositoryProvider, Provider<AuraSocket> socketProvider,
      Provider<AuraHttp> httpProvider, Provider<TokenVault> vaultProvider,
      Provider<Gson> gsonProvider, Provider<Listener> listenerProvider,
      Provider<Speaker> speakerProvider, Provider<AgentLoop> agentProvider,
      Provider<AgentMemory> memoryProvider, Provider<ApprovalRepository> approvalRepoProvider) {
    return new ChatViewModel_Factory(appContextProvider, repositoryProvider, socketProvider, httpProvider, vaultProvider, gsonProvider, listenerProvider, speakerProvider, agentProvider, memoryProvider, approvalRepoProvider);
  }

  // No null checks are made here. Any null argument reaches the ChatViewModel constructor
  // unchanged.
  public static ChatViewModel newInstance(Context appContext, AuraRepository repository,
      AuraSocket socket, AuraHttp http, TokenVault vault, Gson gson, Listener listener,
      Speaker speaker, AgentLoop agent, AgentMemory memory, ApprovalRepository approvalRepo) {
    return new ChatViewModel(appContext, repository, socket, http, vault, gson, listener, speaker, agent, memory, approvalRepo);
  }
}
