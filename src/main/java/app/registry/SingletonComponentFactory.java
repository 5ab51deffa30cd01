/*
 * Shared factory that DependencyKey.buildDefinition registers; each request builds a new
 * DependencyKey.
 */
package app.registry;

import i4.e_2;
import i4.g_2;

import app.registry.d_2;
import app.registry.f_2;

final class SingletonComponentFactory implements g_2 {
  private static final SingletonComponentFactory INSTANCE = new SingletonComponentFactory();

  private SingletonComponentFactory() {}

  public static g_2 getInstance() {
    return INSTANCE;
  }

  @Override
  public Object a(e_2 componentContainer) {
    // Passes the container's b result for f_2.class as the fixed set and d_2.a() as the provider.
    return new DependencyKey(componentContainer.b(f_2.class), d_2.a());
  }
}
