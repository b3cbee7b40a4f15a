/*
 * Declares string lookup, formatting and joining operations, a locale query, and reset and release
 * calls for implementers to provide.
 */
package app.search.settings.v1;

public interface TextResolver {
    String lookup(String key);

    String format(String input);

    String combine(String first, String second);

    String joinPair(String left, String right);

    String trim(String input);

    void reset();

    void release();

    String getLocale();

    String translate(String input);
}
