package core.shared.mind.model;

import com.melnoro.edbean.edobject.EDDocument;

/**
 * Holds the document open in the editor, so the screens it opens (outline, style panels) work on
 * the same document and not on a copy. The editor sets it after it creates a document and clears
 * it before it creates the next one.
 */
public class DocumentHolder {

    public static EDDocument current;

    public static EDDocument current() {
        return current;
    }

    public static void setCurrent(EDDocument document) {
        current = document;
    }

    public static void clear() {
        current = null;
    }
}
