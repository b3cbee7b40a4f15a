/*
 * Pairs a code string with the BaseState flags, stored exactly as passed, null included.
 */
package app.model.holder;

public class CodeHolder extends BaseState{
    public String code;

    public CodeHolder(boolean enabled, boolean flagged, String code) {
        super(enabled, flagged);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
