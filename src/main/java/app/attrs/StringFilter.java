package app.attrs;

/**
 * Starts disabled; each subclass supplies its own rule for matching a pattern.
 */
public abstract class StringFilter {

    public boolean enabled = false;

    public boolean isEnabled() {
        return this.enabled;
    }

    public abstract boolean matches(String pattern);
}
