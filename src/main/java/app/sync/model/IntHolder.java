package app.sync.model;

/**
 * Holder object for int primitive.
 */
public class IntHolder {
    /**
     * Public and non-final, so anyone holding a reference can change it.
     */
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
