/*
 * Declares document operations for closing, inserting formatted text at a position, counting,
 * searching by key, and flushing.
 */
package doc.editor.input;

public interface DocumentBridge {

    void close();

    int insertText(String text, String format, int position, boolean replace);

    int getCount();

    int queryIndex(String key, int start, boolean forward);

    int findPosition(String key, int start);

    void flush();

    int getCurrentIndex();

    int refreshSearch(String key, int flags);
}
