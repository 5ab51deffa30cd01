/*
 * Factory registered by PlatformComponents.createContextDefinition; on each request it builds a
 * value from a fixed name and an id computed from the container.
 */
package app.registry;

import android.content.Context;

import i4.e_2;
import i4.g_2;

import app.registry.f_2;

final class ContextualFactory implements g_2 {
  private final String name;
  private final PlatformComponents.IdResolver resolver;

  private ContextualFactory(String name, PlatformComponents.IdResolver resolver) {
    this.name = name;
    this.resolver = resolver;
  }

  public static g_2 create(String name, PlatformComponents.IdResolver resolver) {
    return new ContextualFactory(name, resolver);
  }

  @Override
  public Object a(e_2 componentContainer) {
    // Fetches the entry for Context.class from the container, turns it into a string with the
    // resolver, and passes the name and that string to f_2.a.
    return f_2.a(this.name, this.resolver.resolve(componentContainer.a(Context.class)));
  }
}
