/*
 * Implements ClassProviderThree; its static emptyClassList returns an immutable empty list of
 * classes.
 */
package app.spi;

import java.util.Collections;
import java.util.List;

public final class EmptyClassProviderThree implements ClassProviderThree {
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }
}
