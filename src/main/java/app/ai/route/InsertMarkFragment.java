package app.ai.route;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.livedata.LiveDataBus;
import app.marks.Mark;
import app.marks.MarkGroup;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.TodoMark;
import app.ui.binding.MenuPictureBinding;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

public class InsertMarkFragment extends BaseFragment2 implements View.OnClickListener {

    public MenuPictureBinding binding;
    public ImageViewModel markViewModel;
    public StyleViewModel sharedViewModel;
    /**
     * One map instance is cleared and refilled, never replaced, and the same object is handed to
     * the adapter. Its keys are indices into groups.
     */
    public final SparseArray<List<Integer>> selectedMarks = new SparseArray<>();

    public MarkGroupAdapter groupAdapter;
    /**
     * The adapter is constructed with this list. loadGroups replaces its contents.
     */
    public final List<MarkGroup> groups = new ArrayList<>();
    /**
     * Last value received from the page LiveData.
     */
    public int mode;
    /**
     * The shape that selections were last built for. It is compared by reference to skip rebuilds,
     * and canInsert reads it.
     */
    public DiagramShape currentDoc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fragmentName = AppController.getLocalizedString(R.string.tip_tab_mark);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = MenuPictureBinding.inflate(inflater, container, false);
        this.binding.ivBack.setOnClickListener(this);
        this.binding.tvTitle.setText(AppController.getLocalizedString(R.string.tip_insert_mark));
        this.binding.recyclerFile.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.groupAdapter = new MarkGroupAdapter(this.binding.recyclerFile, this.groups);
        this.groupAdapter.setListener(new MarkGroupAdapter.GroupSelectionListener() {
            @Override
            public void onInsert(String thumb, String key) {
                Analytics.trackEventPairNoContext(
                        "S_Add_Mark",
                        "S_Add_Mark",
                        key
                );
                InsertMarkFragment.this.markViewModel.postStringPair(
                        thumb,
                        key
                );
            }

            @Override
            public boolean canInsert() {
                // Inserting is allowed when no shape is targeted, or when the shape yields a
                // listener shape.
                return InsertMarkFragment.this.currentDoc == null || InsertMarkFragment.this.currentDoc.asListener() != null;
            }
        });
        this.binding.recyclerFile.setAdapter(this.groupAdapter);
        this.loadGroups();
        return this.binding.getRoot();
    }

    public final void loadGroups() {
        // Each early return leaves the groups and adapter exactly as they were.
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) {
            return;
        }
        if (doc.getEditor() == null) {
            return;
        }
        List<MarkGroup> ms = doc.getEditor().getMarkGroups();

        // Skip empty groups and the "daibanGrpFuncUsed" group
        for (int j = ms.size() - 1; j >= 0; --j) {
            // Walking from the end means each remove(j) only shifts entries that have already been
            // checked.
            MarkGroup mg = ms.get(j);
            if (mg.getMarks().size() == 0 || "daibanGrpFuncUsed".equals(mg.getName())) {
                ms.remove(j);
            }
        }

        if (ms.size() == 0) {
            return;
        }

        // The fragment's list and the adapter both get the filtered groups.
        this.groups.clear();
        this.groups.addAll(ms);

        if (this.groupAdapter != null) {
            this.groupAdapter.setGroups(ms);
        }
    }

    @Override
    public void bindEvents() {
        // Shapes posted on this channel trigger a rebuild for that shape, but currentDoc is not
        // updated.
        LiveDataBus.getInstance().getOrCreateChannel(
                "bus_key_doc_shape_mark_change",
                DiagramShape.class
        ).observe(this.getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape s) {
                InsertMarkFragment.this.buildSelections(s);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        this.sharedViewModel.getPageLive().observe(this.getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Page 0 shows the back button with an unpadded title. Any other page hides it and
                // indents the title.
                InsertMarkFragment.this.binding.ivBack.setVisibility(integer == 0 ? View.VISIBLE : View.GONE);
                int paddingStart = (int) InsertMarkFragment.this.getResources().getDimension(R.dimen.width_size_default_24);
                InsertMarkFragment.this.binding.tvTitle.setPadding(integer == 0 ? 0 : paddingStart, 0, 0, 0);
                InsertMarkFragment.this.mode = integer;
                InsertMarkFragment.this.syncDoc();
            }
        });
        this.sharedViewModel.getThemeLive().observe(this.getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape s) {
                // The same shape instance needs no rebuild.
                if (InsertMarkFragment.this.currentDoc == s) {
                    return;
                }
                InsertMarkFragment.this.currentDoc = s;
                InsertMarkFragment.this.buildSelections(InsertMarkFragment.this.currentDoc);
            }
        });
        this.sharedViewModel.getZoomLive().observe(this.getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                InsertMarkFragment.this.syncDoc();
            }
        });
        this.sharedViewModel.getVisibleLive().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean b) {
                // True picks the lighter colours. The rows are then fully rebound so nested grids
                // restyle.
                InsertMarkFragment.this.binding.ivBack.setColorFilter(AppController.getColorCompat(b ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
                InsertMarkFragment.this.binding.tvTitle.setTextColor(AppController.getColorCompat(b ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
                InsertMarkFragment.this.binding.viewLine.setBackgroundColor(AppController.getColorCompat(b ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
                if (InsertMarkFragment.this.groupAdapter != null) {
                    InsertMarkFragment.this.groupAdapter.notifyDataSetChanged();
                }
            }
        });

        this.markViewModel.getMenuEvent().observe(
                this.getViewLifecycleOwner(),
                new Observer<ImageViewModel.MenuEvent>() {
                    @Override
                    public void onChanged(ImageViewModel.MenuEvent event) {
                        // Only menu position 12 is handled. Its content width is stored through
                        // setSelectedIndex and later sizes every grid's image cells.
                        if (event.getMenuPosition() != 12) {
                            return;
                        }
                        if (InsertMarkFragment.this.groupAdapter == null) {
                            return;
                        }
                        InsertMarkFragment.this.groupAdapter.setSelectedIndex(event.getContentWidth());
                    }
                }
        );
    }

    /**
     * Rebuilds only when the editor's selected shape differs by reference from currentDoc.
     */
    public final void syncDoc() {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) {
            return;
        }
        DiagramShape s = doc.getEditor().getSelectedShape();
        if (this.currentDoc == s) {
            return;
        }
        this.currentDoc = s;
        this.buildSelections(this.currentDoc);
    }

    /**
     * With no shape given, the active map's root topic is used. The shape's own listener is used
     * if it has one, otherwise its parent's when the shape is in a page. Without either, the
     * selections are emptied.
     */
    public final void buildSelections(DiagramShape doc) {
        BackgroundController page = PageManager.getCurrentPage();
        if (page == null) {
            return;
        }

        if (doc == null) {
            if (page.getEditor().getActiveMap() == null) {
                return;
            }
            doc = page.getEditor().getActiveMap().getRootTopic();
        }

        Shape listener;
        if (doc.asListener() != null) {
            listener = doc.asListener();
        } else if (doc.isInPage()) {
            listener = doc.getParent().asListener();
        } else {
            listener = null;
        }

        if (listener == null) {
            this.selectedMarks.clear();
            if (this.groupAdapter != null) {
                this.groupAdapter.setSelections(this.selectedMarks);
            }
            return;
        }

        this.selectedMarks.clear();

        // Collect, per group, the indices of the marks already set on the shape
        for (Shape child : listener.getChildren()) {
            TodoMark td = child.asTable();
            if (td == null) {
                continue;
            }

            for (int i = 0; i < this.groups.size(); ++i) {
                MarkGroup g = this.groups.get(i);
                for (int idx = 0; idx < g.getMarks().size(); ++idx) {
                    Mark m = g.getMarks().get(idx);
                    // Example: groups [A, B], where B's mark at index 2 has thumb "x" and name
                    // "y". A child with group "x" and key "y" gives {1: [2]}. A match in several
                    // groups is recorded in each, and repeated children add repeated indices.
                    if (m.getThumb().equals(td.getMarkGroup()) && m.getName().equals(td.getMarkKey())) {
                        int pos = this.selectedMarks.indexOfKey(i);
                        if (pos >= 0) {
                            this.selectedMarks.get(i).add(idx);
                        } else {
                            List<Integer> list = new ArrayList<>();
                            list.add(idx);
                            this.selectedMarks.append(i, list);
                        }
                    }
                }
            }
        }

        // The adapter resubmits its rows with a refresh, so each grid rebinds its selected flags.
        if (this.groupAdapter != null) {
            this.groupAdapter.setSelections(this.selectedMarks);
        }
    }

    @Override
    public void initPresenter() {
        // Both are scoped to the activity, so other fragments in that activity share the same
        // instances.
        this.sharedViewModel = new ViewModelProvider(this.requireActivity()).get(StyleViewModel.class);
        this.markViewModel = new ViewModelProvider(this.requireActivity()).get(ImageViewModel.class);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the back button acts. Every click is still tracked.
        if (v.getId() == this.binding.ivBack.getId()) {
            this.markViewModel.goBack();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
