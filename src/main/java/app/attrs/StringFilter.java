package app.attrs;

/**
 * Starts disabled; each subclass imports a file of its own format and sets enabled when the file
 * is encrypted.
 */
public abstract class StringFilter {

    public boolean enabled = false;

    public boolean isEnabled() {
        return this.enabled;
    }

    public abstract boolean importFile(String uri);
}
