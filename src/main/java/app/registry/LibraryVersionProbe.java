package app.registry;

public abstract class LibraryVersionProbe {
  /**
   * Returns null when kotlin.KotlinVersion cannot be loaded, so callers must handle null.
   */
  public static String getLibraryVersion() {
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      // The class is not on the classpath.
      return null;
    }
  }
}
