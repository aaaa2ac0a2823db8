/*
 * Creates TriggerRepository from an Android Context and a Gson instance. get resolves the Context
 * provider first and the Gson provider second, then passes both to newInstance, which calls the
 * constructor with them in that order. The JSON mapper the repository receives is whatever Gson
 * the graph binds.
 */
package dev.aura.auradroid.data.trigger;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TriggerRepository_Factory implements Factory<TriggerRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  public TriggerRepository_Factory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public TriggerRepository get() {
    // Both providers are consulted on each call, so each get returns a new repository built from
    // the current bindings.
    return newInstance(contextProvider.get(), gsonProvider.get());
  }

  public static TriggerRepository_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new TriggerRepository_Factory(contextProvider, gsonProvider);
  }

  public static TriggerRepository newInstance(Context context, Gson gson) {
    return new TriggerRepository(context, gson);
  }
}
