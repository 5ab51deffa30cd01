/*
 * Offers two ways to build a definition for f_2: a fixed instance made from a name and an id, or
 * one computed through ContextualFactory from the container's Context entry, with IdResolver
 * supplying the id.
 */
package app.registry;

import android.content.Context;

import i4.n_2;

import app.registry.f_2;

public abstract class PlatformComponents {
  public PlatformComponents() {
  }

  public static i4.d_2 createDefinition(String name, String id) {
    return i4.d_2.g(f_2.a(name, id), f_2.class);
  }

  public static i4.d_2 createContextDefinition(String name, PlatformComponents.IdResolver resolver) {
    return i4.d_2.h(f_2.class).b(n_2.g(Context.class)).f(ContextualFactory.create(name, resolver)).d();
  }

  /**
   * Turns the object found for Context.class into the id string that ContextualFactory passes on.
   */
  public interface IdResolver {
    String resolve(Object source);
  }
}
