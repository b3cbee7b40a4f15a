/*
 * Keeps one process-wide list of BackgroundController documents with a current index, and names
 * new DiagramPage objects so they avoid names already in a document. All state lives in the static
 * instance and is reached through static methods. addPage makes the new document current, and
 * removePage shifts the index so that it stays on a valid entry.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.text.TextUtils;

import com.melnoro.edbean.R;

import java.util.ArrayList;
import java.util.List;

public class PageManager {
    public static PageManager instance = new PageManager();
    public final List<BackgroundController> pages = new ArrayList<>();
    public int currentIndex = 0;

    public static void clearAll() {
        instance.pages.clear();
        instance.currentIndex = 0;
    }

    public static BackgroundController addPage(Context mContext) {
        BackgroundController doc = BackgroundController.create(mContext);

        instance.pages.add(doc);
        // The document just appended becomes the current one.
        instance.currentIndex = instance.pages.indexOf(doc);
        return doc;
    }

    public static DiagramPage createPage(BackgroundController document, String pageName) {
        if (document == null) return null;

        DiagramPage page = new DiagramPage(document);
        List<String> names = new ArrayList<>();
        boolean useDefaultName = false;
        int i = 1;
        String baseName;
        
        for (int i1 = 0; i1 < document.getPages().size(); i1++) {
            names.add(document.getPages().get(i1).getName());
        }
        // An empty name tries tip_page_name plus "-1", then "-2" and so on. A given name that is
        // taken gets a counter appended to the original, so "Plan" becomes "Plan-1", or "Plan-2"
        // if that is taken too.
        if (TextUtils.isEmpty(pageName)) {
            pageName = document.getContext().getString(R.string.tip_page_name) + "-1";
            useDefaultName = true;
            baseName = "";
            i = 2;
        } else {
            baseName = pageName;
            i = 1;
        }

        while (names.contains(pageName)) {
            if (useDefaultName) {
                pageName = document.getContext().getString(R.string.tip_page_name) + "-" + i;
            } else {
                pageName = baseName + "-" + i;
            }
            i++;
        }

        page.setName(pageName);
        return page;
    }

    /**
     * 按指定宽高创建页面
     */
    public static DiagramPage createPageWithSize(BackgroundController document, String pageName,int width,int height) {
        if (document == null) return null;

        // Same naming rule as createPage; only the DiagramPage constructor differs, taking width
        // and height.
        DiagramPage page = new DiagramPage(document,width,height);
        List<String> names = new ArrayList<>();
        boolean useDefaultName = false;
        int i = 1;
        String baseName;

        for (int i1 = 0; i1 < document.getPages().size(); i1++) {
            names.add(document.getPages().get(i1).getName());
        }
        if (TextUtils.isEmpty(pageName)) {
            pageName = document.getContext().getString(R.string.tip_page_name) + "-1";
            useDefaultName = true;
            baseName = "";
            i = 2;
        } else {
            baseName = pageName;
            i = 1;
        }

        while (names.contains(pageName)) {
            if (useDefaultName) {
                pageName = document.getContext().getString(R.string.tip_page_name) + "-" + i;
            } else {
                pageName = baseName + "-" + i;
            }
            i++;
        }

        page.setName(pageName);
        return page;
    }

    public static DiagramPage createBackupPage(BackgroundController document, String pageName) {

        if (document == null) return null;

        DiagramPage page = new DiagramPage(document);
        List<String> names = new ArrayList<>();
        boolean useDefaultName = false;
        int i = 1;
        String baseName;
        
        for (int i1 = 0; i1 < document.getPages().size(); i1++) {
            names.add(document.getPages().get(i1).getName());
        }
        if (TextUtils.isEmpty(pageName)) {
            pageName = document.getContext().getString(R.string.tip_page_name) + "-1";
            useDefaultName = true;
            baseName = "";
            i = 2;
        } else {
            baseName = pageName;
            i = 1;
        }

        while (names.contains(pageName)) {
            if (useDefaultName) {
                pageName = document.getContext().getString(R.string.tip_page_name) + "-" + i;
            } else {
                // A taken name becomes "Plan_bak1", "Plan_bak2" and so on, while empty input still
                // uses the "-n" default scheme.
                pageName = baseName + "_bak" + i;
            }
            i++;
        }

        page.setName(pageName);
        return page;
    }

    public static boolean hasPageName(BackgroundController document, String pageName) {
        List<String> names = new ArrayList<>();
        
        for (int i1 = 0; i1 < document.getPages().size(); i1++) {
            names.add(document.getPages().get(i1).getName());
        }
        // An exact, case-sensitive match; document must be non-null.
        return names.contains(pageName);
    }

    public static BackgroundController getCurrentPage() {
        // Null only for an empty list; otherwise currentIndex is trusted, which this class's
        // methods keep in range.
        if (instance.pages.size() == 0) return null;

        return instance.pages.get(instance.currentIndex);
    }

    public static BackgroundController getPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= instance.pages.size()) return null;
        return instance.pages.get(pageIndex);
    }

    public int getCurrentIndex() {
        // Reads the static instance's field, so any PageManager object reports the shared index.
        return instance.currentIndex;
    }

    public static PageManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        SelectTool.loadLabels(context);
    }

    public static String generatePageName(Context mContext, BackgroundController curDoc) {
        // The counter starts at 1, so when "-1" is taken the first retry rebuilds "-1" and the
        // next gives "-2"; the result is still the lowest free number, and curDoc must be
        // non-null.
        if (mContext == null) return "";

        List<String> names = new ArrayList<>();
        for (int i = 0; i < curDoc.getPages().size(); i++) {
            names.add(curDoc.getPages().get(i).getName());
        }
        String pageName = mContext.getString(R.string.tip_page_name) + "-1";
        int i = 1;
        while (names.contains(pageName)) {
            pageName = mContext.getString(R.string.tip_page_name) + "-" + i;
            i++;
        }
        return pageName;
    }

    public static void removePage(int position) {
        if (position < 0 || position >= instance.pages.size()) return;

        instance.pages.remove(position);
        // Removing an earlier page shifts the index to follow the same document; removing the
        // current one selects the previous page, or the new first page at 0. With [A, B, C] and
        // current 2, removing 0 leaves current 1, still C.
        if (position < instance.currentIndex || (position == instance.currentIndex && position > 0)) {
            instance.currentIndex--;
        }
    }
}
