/*
 * Holds file-list rules for the cloud browser: checking and cleaning user-entered names, and
 * ordering CloudMapFileVO lists. sortFiles reads the sort mode (time or name) and a direction flag
 * from preferences, then sorts in place with files before folders. Names are compared with a US or
 * a Chinese collator, chosen from the letters left after their common prefix.
 */
package app.cloud.file;

import android.util.Pair;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.mindmap.layout.XmlElement;
import app.util.PrefsUtils;
import app.util.TextUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Sort FileList
 */
public class FileSortHelper {

    /**
     * Reads the "file_sort_type" flag, which defaults to true (time order). If the stored value
     * cannot be read as a Boolean, it is overwritten with true and true is returned.
     */
    public static boolean isSortByTime() {
        try {
            return (Boolean) PrefsUtils.getDefaultValue(
                    AppController.getApplication(), "file_sort_type", Boolean.TRUE
            );
        } catch (Exception e) {
            PrefsUtils.putDefaultValue(
                    AppController.getApplication(), "file_sort_type", Boolean.TRUE
            );
        }
        return true;
    }

    /**
     * Passes the name through the three cleaning helpers, innermost first, then keeps at most 80
     * chars, the same limit checkFileInvalid enforces; a 100-char name keeps its first 80.
     */
    public static String toFileName(String name) {
        String fileName = XmlElement.stripInvalidChars(TextUtil.removeControlChars(TextUtil.removeIllegalFileChars(name)));
        return fileName.length() > 80 ? fileName.substring(0, 80) : fileName;
    }

    /**
     * Returns the direction flag for the given key, false when unset. An unreadable value is
     * replaced with true, and true is returned.
     */
    public static boolean getSortPref(String key) {
        try {
            return (Boolean) PrefsUtils.getDefaultValue(
                    AppController.getApplication(), key, Boolean.FALSE
            );
        } catch (Exception e) {
            PrefsUtils.putDefaultValue(
                    AppController.getApplication(), key, Boolean.TRUE
            );
        }
        return true;
    }

    /**
     * Returns the pair (valid, tip). Checks run in order and the first failure wins: blank, only
     * dots, illegal file chars, control chars, then length over 80. The two character checks pick
     * a file or folder tip from isFile, and a valid name yields (true, "").
     */
    public static Pair<Boolean, String> checkFileInvalid(final String name, boolean isFile){
        if (TextUtil.isBlank(name)){
            String tip = AppController.getLocalizedString(R.string.tip_input_filename);
            return new Pair<>(false, tip);
        }
        if (TextUtil.isOnlyDots(name)){
            String tip = AppController.getLocalizedString(R.string.tip_cannot_name_dot);
            return new Pair<>(false, tip);
        }
        if (TextUtil.containsIllegalFileChars(name)){
            String tip = isFile ? AppController.getLocalizedString(R.string.tip_file_no_has_especially)
                    : AppController.getLocalizedString(R.string.tip_folder_no_has_especially);
            return new Pair<>(false, tip);
        }

        if (TextUtil.containsControlChars(name)){
            String tip = isFile ? AppController.getLocalizedString(R.string.tip_file_cannot_name_emoji)
                    : AppController.getLocalizedString(R.string.tip_folder_cannot_name_emoji);
            return new Pair<>(false, tip);
        }
        int MAX_LENGTH = 80;
        if (name.length() > MAX_LENGTH){
            String tip = AppController.getLocalizedString(R.string.tip_too_long_file_name);
            return new Pair<>(false, tip);
        }
        return new Pair<>(true, "");
    }



    public static void sortFiles(List<CloudMapFileVO> fileList){
        if (fileList == null) return;
        // The direction key follows the mode, "file_sort_by_time" or "file_sort_by_name", so each
        // mode remembers its own direction.
        final boolean sortByTime = isSortByTime();
        final boolean isUpperCase = getSortPref(sortByTime ?
                "file_sort_by_time" : "file_sort_by_name"
        );
        if (sortByTime) {
            sortByTime(fileList, isUpperCase);
        } else {
            sortByName(fileList, isUpperCase);
        }
    }

    /**
     * Stable sort that only moves folders after files, keeping the relative order inside each
     * group; the caller's list is refilled in place.
     */
    public static void sortFoldersFirst(List<CloudMapFileVO> files) {
        if (files == null) return;

        List<CloudMapFileVO> fileManagerList = new ArrayList<>(files);
        files.clear();

        Collections.sort(fileManagerList, new Comparator<CloudMapFileVO>() {

            @Override
            public int compare(CloudMapFileVO object1, CloudMapFileVO object2) {
                if (object1.isFolder() && !object2.isFolder()) return 1;
                else if (!object1.isFolder() && object2.isFolder()) return -1;

                return 0;
            }
        });

        files.addAll(fileManagerList);
    }


    /**
     * Files come before folders. Within a group, names are compared after their common prefix,
     * ascending by collator when isUpperCase is true and reversed otherwise.
     */
    public static void sortByName(List<CloudMapFileVO> fileList, boolean isUpperCase) {

        List<CloudMapFileVO> fileManagerList = new ArrayList<>(fileList);
        fileList.clear();


        Collections.sort(fileManagerList, new Comparator<CloudMapFileVO>() {
            @Override
            public int compare(final CloudMapFileVO object1, final CloudMapFileVO object2) {

                if (object1.isFolder() && !object2.isFolder()) return 1;
                else if (!object1.isFolder() && object2.isFolder()) return -1;

                String name1 = object1.getFileDisplayName();
                String name2 = object2.getFileDisplayName();
                Collator comparatorA = Collator.getInstance(Locale.US);
                Collator comparatorZH = Collator.getInstance(Locale.CHINESE);
                int len = 0;

                // skip the common prefix and compare only the differing rest
                for (int i = 0; i < name1.length() && i < name2.length(); i++) {
                    if (name1.charAt(i) == name2.charAt(i)) len = i + 1;
                    else break;
                }
                // Example: "Plan2" and "Plan10" share "Plan", so len is 4 and only "2" and "10"
                // are compared. Neither contains a Latin letter, so the Chinese collator decides.
                name1 = name1.substring(len);
                name2 = name2.substring(len);

                // pick the US or the Chinese collator by the Latin and Chinese letters in the rest
                if (name1.matches("[\\s\\S]*[a-zA-Z]+[\\s\\S]*$") || name2.matches("[\\s\\S]*[a-zA-Z]+[\\s\\S]*$")){

                    if (name1.matches("[^[a-zA-Z]]+") || name2.matches("[^[a-zA-Z]]+")){

                        // A CJK ideograph followed later by a Latin letter in either rest selects
                        // the Chinese collator; otherwise the US one is used.
                        if (name1.matches("[\\s\\S]*[\\u4e00-\\u9fa5]+[\\s\\S]*[a-zA-Z]+[\\s\\S]*$")
                                || name2.matches("[\\s\\S]*[\\u4e00-\\u9fa5]+[\\s\\S]*[a-zA-Z]+[\\s\\S]*$")){

                            return isUpperCase ? comparatorZH.compare(name1, name2) : -comparatorZH.compare(name1, name2);
                        } else return isUpperCase ? comparatorA.compare(name1, name2) : -comparatorA.compare(name1, name2);

                    } else {

                        return isUpperCase ? comparatorA.compare(name1, name2) : -comparatorA.compare(name1, name2);
                    }
                }
                else return isUpperCase ? comparatorZH.compare(name1, name2) : -comparatorZH.compare(name1, name2);
            }
        });

        fileList.addAll(fileManagerList);

    }


    // folders last; files are ordered by name, folders by modify time
    public static void sortByTime(List<CloudMapFileVO> fileList, boolean isUpperCase) {
        // Files are compared by name as in sortByName but always ascending; isUpperCase only sets
        // the direction of the folder time order.
        List<CloudMapFileVO> mapfileList = new ArrayList<>(fileList);
        fileList.clear();


        Collections.sort(mapfileList, new Comparator<CloudMapFileVO>() {
            @Override
            public int compare(CloudMapFileVO object1, CloudMapFileVO object2) {

                if (object1.isFolder() && !object2.isFolder()) return 1;
                else if (!object1.isFolder() && object2.isFolder()) return -1;
                else {

                    // Past the first two checks, both items are files or both are folders. Files
                    // always return from the name comparison, so only folder pairs fall through to
                    // the time comparison.
                    if (!object1.isFolder() && !object2.isFolder()) {

                        int len = 0;
                        String name1 = object1.getFileDisplayName();
                        String name2 = object2.getFileDisplayName();
                        Collator comparatorA = Collator.getInstance(Locale.US);
                        Collator comparatorZH = Collator.getInstance(Locale.CHINESE);
                        // skip the common prefix and compare only the differing rest
                        for (int i = 0; i < name1.length() && i < name2.length(); i++) {
                            if (name1.charAt(i) == name2.charAt(i)) len = i + 1;
                            else break;
                        }

                        name1 = name1.substring(len);
                        name2 = name2.substring(len);
                        if (name1.matches("[\\s\\S]*[a-zA-Z]+[\\s\\S]*$") || name2.matches("[\\s\\S]*[a-zA-Z]+[\\s\\S]*$")) {
                            if (name1.matches("[^[a-zA-Z]]+") || name2.matches("[^[a-zA-Z]]+")) {
                                if (name1.matches("[\\s\\S]*[\\u4e00-\\u9fa5]+[\\s\\S]*[a-zA-Z]+[\\s\\S]*$")
                                        || name2.matches("[\\s\\S]*[\\u4e00-\\u9fa5]+[\\s\\S]*[a-zA-Z]+[\\s\\S]*$")) {
                                    return comparatorZH.compare(name1, name2);
                                } else return comparatorA.compare(name1, name2);
                            } else {
                                return comparatorA.compare(name1, name2);
                            }
                        } else return comparatorZH.compare(name1, name2);

                    }

                    // Only the sign of the long difference is used, so large time gaps cannot
                    // overflow an int. With isUpperCase, times 100 and 200 give -1 (older first);
                    // otherwise newer comes first.
                    long result = object1.getModifyTime() - object2.getModifyTime();
                    if (result == 0) return 0;
                    return isUpperCase ? (result > 0 ? 1 : -1) : -(result > 0 ? 1 : -1);

                }


            }
        });
        fileList.addAll(mapfileList);
    }
}
