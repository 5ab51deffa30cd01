package app.registry;

public abstract class LibraryVersionProbe {
  /**
   * Returns null when k7.d_2 cannot be loaded, so callers must handle null.
   */
  public static String getLibraryVersion() {
    try {
      return k7.d_2.i.toString();
    } catch (NoClassDefFoundError e) {
      // The class is not on the classpath.
      return null;
    }
  }
}
