/*
 * Orders mixed file and folder lists in place, either by name or by update time. The choice and
 * its direction come from stored preferences. Both orders keep folders ahead of files. Within each
 * group they compare either names, using locale collators, or update times.
 */
package app.webfile;

import com.melnoro.ednet.retrofit.model.webfile.WebFileData;

import app.cloud.file.FileSortHelper;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WebFileSorter {


    public static void sort(List<WebFileData> data) {
        if (data == null) {
            return;
        }

        // The preference key for the direction follows the chosen mode.
        boolean byTime = FileSortHelper.isSortByTime();
        String key = byTime ? "file_sort_by_time" : "file_sort_by_name";
        boolean ascending = FileSortHelper.getSortPref(key);
        if (byTime) {
            // The direction is inverted for time: a stored true calls sortByTime with false, which
            // puts the oldest first.
            sortByTime(data, !ascending);
        } else {
            sortByName(data, ascending);
        }
    }

    public static void sortByName(List<WebFileData> data, final boolean ascending) {

        Collections.sort(data, new Comparator<WebFileData>() {

            @Override
            public int compare(WebFileData arg0, WebFileData arg1) {

                // Folders sort before files whatever the direction, and the ascending flag applies
                // only inside each group.
                if (arg0.isFile() && !arg1.isFile()) {
                    return 1;
                } else if (!arg0.isFile() && arg1.isFile()) {
                    return -1;
                }

                String name1 = arg0.isFile() ? arg0.getName() : arg0.getFolderName();
                String name2 = arg1.isFile() ? arg1.getName() : arg1.getFolderName();

                if (name1 == null) {
                    name1 = "";
                }

                if (name2 == null) {
                    name2 = "";
                }

                Collator enUs = Collator.getInstance(Locale.US);
                Collator zhCn = Collator.getInstance(Locale.CHINESE);
                // Skips the shared leading characters so the collator sees only where the names
                // differ. For example, "文档a" and "文档b" compare as "a" and "b".
                int index = 0;
                int len1 = name1.length();
                int len2 = name2.length();
                int lim = Math.min(len1, len2);
                while (index < lim) {
                    char c1 = name1.charAt(index);
                    char c2 = name2.charAt(index);
                    if (c1 != c2) {
                        break;
                    }
                    index++;
                }

                name1 = name1.substring(index);
                name2 = name2.substring(index);
                int rc;
                // Picks a collator from the remainders. If neither contains a Latin letter, the
                // Chinese collator is used. Otherwise the US collator is used, unless a remainder
                // matches the non-letter pattern and a remainder has a CJK character followed
                // later by a Latin letter. For "a" against "b" the US collator decides.
                if (name1.matches("[\\s\\S]*[a-zA-Z]+[\\s\\S]*$") || name2.matches("[\\s\\S]*[a-zA-Z]+[\\s\\S]*$")) {
                    if ((name1.matches("[^[a-zA-Z]]+") || name2.matches("[^[a-zA-Z]]+"))
                            && (name1.matches("[\\s\\S]*[\\u4e00-\\u9fa5]+[\\s\\S]*[a-zA-Z]+[\\s\\S]*$")
                            || name2.matches("[\\s\\S]*[\\u4e00-\\u9fa5]+[\\s\\S]*[a-zA-Z]+[\\s\\S]*$"))) {
                        rc = zhCn.compare(name1, name2);
                    } else {
                        rc = enUs.compare(name1, name2);
                    }
                } else {
                    rc = zhCn.compare(name1, name2);
                }
                return ascending ? rc : -rc;
            }
        });
    }


    /**
     * With ascending true the newest comes first: an update time of 200 against 100 gives -1, so
     * the 200 item is placed first. False reverses this.
     */
    public static void sortByTime(List<WebFileData> data, final boolean ascending) {

        Collections.sort(data, new Comparator<WebFileData>() {

            @Override
            public int compare(WebFileData arg0, WebFileData arg1) {

                if (arg0.isFile() && !arg1.isFile()) {
                    return 1;
                } else if (!arg0.isFile() && arg1.isFile()) {
                    return -1;
                }

                int rc;
                if (arg0.getUpdatedAt() - arg1.getUpdatedAt() == 0) {
                    rc = 0;
                } else if (arg0.getUpdatedAt() - arg1.getUpdatedAt() > 0) {
                    rc = -1;
                } else {
                    rc = 1;
                }
                return ascending ? rc : -rc;
            }
        });
    }
}
