/*
 * Loads the clipart catalogue from app assets off the main thread and passes the groups to the UI.
 * load schedules loadData on the RxJava computation scheduler. loadData first parses the library
 * list into groupsById, keyed by group id, and only then walks that map to parse each group's
 * symbol file into its items. Each finished group is posted to loadedGroups on the main thread,
 * and selectedGroup holds the group chosen in the list for the detail screen. openItem and
 * isSvgSupported share one rule: items from index 8 on need privilege 32.
 */
package app.clipart.group;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmasterg.R;

import androidx.lifecycle.AndroidViewModel;

import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;
import app.member.order.VipLimitChecker;
import app.mindmap.layout.PageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.xmlpull.v1.XmlPullParser;

public class ClipartViewModel extends AndroidViewModel {

    /**
     * LinkedHashMap keeps the groups in the order their Gallary tags appear, so they are loaded,
     * posted and listed in that order.
     */
    public final Map<String, ClipartGroup> groupsById = new LinkedHashMap<>();
    public SingleEventLiveData<ClipartGroup> selectedGroup = new SingleEventLiveData<>();
    public SingleEventLiveData<ClipartGroup> loadedGroups = new SingleEventLiveData<>();

    public ClipartViewModel(Application application) {
        super(application);
    }

    // Items from the ninth on need privilege 32
    public static boolean isSvgSupported(ClipartItem item) {
        // A true result marks the item as locked, and GroupDetailAdapter shows it with a border.
        // Index 8 without privilege 32 gives true. Index 7 gives false, and because &&
        // short-circuits, the checker is never consulted.
        return item.getIndex() >= 8 && !VipLimitChecker.isAllowed(32);
    }

    /**
     * The Boolean is the value emitted by load and is not read. The order of the two calls
     * matters, because loadAllGroups iterates the groups that loadLibNames has just added.
     */
    private void loadData(Boolean aBoolean) throws Throwable {
        loadLibNames();
        loadAllGroups();
    }

    public SingleEventLiveData<ClipartGroup> getSelectedGroup() {
        return selectedGroup;
    }

    public List<ClipartItem> getSelectedItems() {
        // Returns the selected group's own list, or a fresh empty list when nothing is selected,
        // so a missing selection never gives callers null.
        ClipartGroup value = selectedGroup.getValue();
        if (null != value) {
            return value.getItems();
        }
        return new ArrayList<>();
    }

    public SingleEventLiveData<ClipartGroup> getLoadedGroups() {
        return loadedGroups;
    }

    public void openItem(FragmentManager fragmentManager, ClipartItem item) {
        try {
            // Items before index 8 are inserted at once. Later items are inserted only when
            // checkAndShowUpgrade returns true for privilege 32. Any exception from the check or
            // the insert is caught, and the call simply ends.
            if (item.getIndex() < 8 || VipLimitChecker.checkAndShowUpgrade(32, fragmentManager)) {
                PageManager.getCurrentPage().getEditor().insertClipArt(item.getPath());
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("CheckResult")
    public void load() {
        // just(true) emits a single value, so each load call runs loadData once on a computation
        // thread. The returned disposable is not kept.
        Observable.just(true).observeOn(Schedulers.computation()).subscribe(this::loadData);
    }

    public void loadLibNames() {
        // The library list is chosen by the lower-cased app language; for example, a code "EN"
        // reads clipart/config/library/LibNames_en.xml.
        String path = "clipart/config/library/LibNames_" + AppController.getApplication().getLanguageCode().toLowerCase() + ".xml";
        parseGroupLibrary(path);
    }

    public final void loadGroupSymbols(ClipartGroup group) {
        // Spaces are removed from the id in every path. For example, the id "Basic Shapes" reads
        // clipart/config/Symbols/BasicShapes.xml and builds item paths that start with
        // clipart/res/BasicShapes/BasicShapes-.
        String symbolPath = "clipart/config/Symbols/" + group.getId().replace(" ", "") + ".xml";
        String prefix = "clipart/res/" + group.getId().replace(" ", "") + "/" + group.getId().replace(" ", "") + "-";

        XmlPullParser xmlPullParser = Xml.newPullParser();
        List<ClipartItem> items = new ArrayList<>();
        // The list is attached before parsing starts. A failed or empty parse therefore still
        // leaves the group with a non-null list, possibly a partial one, which GroupListAdapter
        // relies on when it reads the size.
        group.setItems(items);
        try (InputStream stream = AppController.getApplication().getAssets().open(symbolPath)) {
            xmlPullParser.setInput(stream, AppController.getLocalizedString(R.string.utf_8));
            int eventType = xmlPullParser.getEventType();
            // The language carries over to following items that have none
            String lang = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("Item".equals(xmlPullParser.getName())) {
                        // If an Item has no PromptU attribute, this value stays null. The replace
                        // below then throws, and the catch ends the parse while keeping the items
                        // read so far.
                        String attributeValue = xmlPullParser.getAttributeValue("", "PromptU");
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            if ("PromptU".equals(xmlPullParser.getAttributeName(i))) {
                                attributeValue = xmlPullParser.getAttributeValue(i);
                            }
                            if ("Lang".equals(xmlPullParser.getAttributeName(i))) {
                                lang = xmlPullParser.getAttributeValue(i);
                            }
                            if ("NameU".equals(xmlPullParser.getAttributeName(i))) {
                                xmlPullParser.getAttributeValue(i);
                            }
                        }

                        // Continuing the example, PromptU "Red Star" gives
                        // clipart/res/BasicShapes/BasicShapes-RedStar.svg.
                        String path = prefix + attributeValue.replace(" ", "") + ".svg";

                        ClipartItem.Builder builder = ClipartItem.newBuilder();
                        builder.setName(attributeValue);
                        builder.setLang(lang);
                        builder.setPath(path);
                        items.add(builder.build());
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every group is published once its symbols are read, whether the parse failed or not. This
        // runs on the computation thread, so each group is set on the main thread in its own task.
        new Handler(Looper.getMainLooper()).post(() -> loadedGroups.setValue(group));
    }

    public final void loadAllGroups() {
        for (Map.Entry<String, ClipartGroup> entry : groupsById.entrySet()) {
            ClipartGroup group = entry.getValue();
            loadGroupSymbols(group);
        }
    }

    public final void parseGroupLibrary(String path) {
        // Both values live outside the loop, so a Gallary tag that lacks Name or NameU reuses the
        // value from the previous tag.
        String groupId = "";
        String groupName = groupId;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        InputStream stream = null;
        try {
            try {
                stream = AppController.getApplication().getAssets().open(path);
            } catch (Exception e) {
                // Fall back to the default library list
                stream = AppController.getApplication().getAssets().open("clipart/config/LibNames.xml");
            }
            xmlPullParser.setInput(stream, AppController.getLocalizedString(R.string.utf_8));
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "Gallary".equals(xmlPullParser.getName())) {
                    for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                        if ("Name".equals(xmlPullParser.getAttributeName(i))) {
                            groupName = xmlPullParser.getAttributeValue(i);
                        }
                        if ("NameU".equals(xmlPullParser.getAttributeName(i))) {
                            groupId = xmlPullParser.getAttributeValue(i);
                        }
                    }
                    // A repeated NameU only updates that group's name. Each id therefore appears
                    // once and keeps its first position.
                    ClipartGroup group = groupsById.get(groupId);
                    if (null != group) {
                        group.setName(groupName);
                    } else {
                        ClipartGroup.Builder builder = ClipartGroup.newBuilder();
                        builder.setId(groupId);
                        builder.setName(groupName);
                        ClipartGroup newGroup = builder.build();
                        groupsById.put(groupId, newGroup);
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e2) {
        } catch (Throwable th) {
            // Throwables that are not Exceptions close the stream and are rethrown. Ordinary
            // Exceptions, including a failed fallback open, are dropped, and the groups added so
            // far stay in the map.
            if (null != stream) {
                try {
                    stream.close();
                } catch (IOException e3) {
                }
            }
            throw th;
        }
        // Closes the stream after a normal finish or a dropped Exception; it is still null if
        // neither asset could be opened.
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e4) {
            }
        }
    }
}
