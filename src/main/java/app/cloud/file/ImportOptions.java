/*
 * Holds plain public import settings: a title, an index range, a label, enabled and hidden
 * switches and two lists of Boolean flags.
 */
package app.cloud.file;

import java.util.ArrayList;
import java.util.List;

public class ImportOptions {
    public String title;
    public int startIndex;
    public int endIndex;
    public boolean enabled;
    public String label;
    public boolean hidden;
    public List<Boolean> selectedFlags;
    public List<Boolean> pendingFlags;

    public ImportOptions() {
        new ArrayList<>();
        pendingFlags = new ArrayList<>();
    }
}
