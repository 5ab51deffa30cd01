/*
 * Builds a string of space-separated entries from two sets: one fixed when the object is
 * constructed, and one read from the provider each time a() runs. SingletonComponentFactory
 * constructs this object, and buildDefinition ties that factory to the i_2 type.
 */
package app.registry;

import i4.n_2;

import java.util.Iterator;
import java.util.Set;

import app.registry.f_2;
import app.registry.i_2;

public class DependencyKey implements i_2 {
  private final String dependencyKey;
  private final n5.d_2 dependencies;

  /**
   * The first set is turned into a string once here, so later changes to that set are not
   * reflected.
   */
  DependencyKey(Set<f_2> dependencies, n5.d_2 dependencyProvider) {
    this.dependencyKey = buildDependencyString(dependencies);
    this.dependencies = dependencyProvider;
  }

  public static i4.d_2 buildDefinition() {
    return i4.d_2.a(i_2.class)
        .b(n_2.h(f_2.class))
        .f(SingletonComponentFactory.getInstance())
        .d();
  }

  // Joins the entries as "name/version", separated by spaces.
  private static String buildDependencyString(Set<f_2> dependencies) {
    StringBuilder stringBuilder = new StringBuilder();
    Iterator<f_2> iterator = dependencies.iterator();

    // A separator is appended only when another entry follows, so there is no trailing space; an
    // empty set gives an empty string.
    while (iterator.hasNext()) {
      f_2 dependencyDescriptor = (f_2) iterator.next();
      stringBuilder.append(dependencyDescriptor.b());
      stringBuilder.append('/');
      stringBuilder.append(dependencyDescriptor.c());
      if (iterator.hasNext()) {
        stringBuilder.append(' ');
      }
    }

    return stringBuilder.toString();
  }

  @Override
  public String a() {
    // When the provider's set is empty, the stored string is returned alone; otherwise a space and
    // the provider's entries follow. For example, "x/1" plus one entry "y/2" gives "x/1 y/2".
    return this.dependencies.b().isEmpty() ? this.dependencyKey : this.dependencyKey + " " + buildDependencyString(this.dependencies.b());
  }

}
