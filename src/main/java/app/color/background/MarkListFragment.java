/*
 * Mark panel: loads the current page's mark groups into a MarkGroupAdapter and highlights the
 * marks already attached to the shape being edited. The shape can arrive from a LiveDataBus
 * channel, from the activity-scoped StyleViewModel's theme live data, or from the callback when
 * zoom live data fires; each path ends in updateMarkPositions, which rebuilds the
 * group-to-positions map and hands it to the adapter. Tapping a mark goes to the Callback when one
 * is set, otherwise a styled topic is created on the current page's editor. initPresenter must run
 * before initData, whose observers use the view model.
 */
package app.color.background;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

import app.editor.fragment.StyleViewModel;
import app.livedata.LiveDataBus;
import app.marks.Mark;
import app.marks.MarkGroup;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.TodoMark;

import java.util.ArrayList;
import java.util.List;

/**
 * 图标面板
 */


public class MarkListFragment extends BaseThemeFragment {

    /**
     * Factory with an empty arguments bundle; the panel takes no parameters.
     */
    public static MarkListFragment newInstance(){
        Bundle args = new Bundle();

        MarkListFragment fragment = new MarkListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cleared and refilled in place on every update; the same instance is passed to the adapter.
     */
    private final SparseArray<List<Integer>> markPositions;
    /**
     * Mirrors the last non-empty group list from loadGroups; updateMarkPositions indexes into it,
     * so its order must match the adapter's rows.
     */
    private final List<MarkGroup> items;
    private MarkGroupAdapter adapter;
    private RecyclerView markRecycler;

    public interface Callback {
        void onMarkAdded(String value, String labelName);

        DiagramShape getCurrentMark();
    }

    private Callback listener = null;
    /**
     * Last shape whose marks were shown; it also decides whether taps are allowed in canEdit.
     */
    private DiagramShape currentShapeMark;

    public MarkListFragment() {
        super();
        markPositions = new SparseArray<>();
        items = new ArrayList<>();
    }

    @Override
    public void onNightModeChanged() {
        // Sends payload 1 in dark mode and 0 otherwise so rows only recolor; needs the adapter
        // built in onViewCreated.
        adapter.notifyStateChanged(isDarkMode);
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * Walks backwards so removing an entry does not shift entries not yet visited; empty groups
     * and the group named "daibanGrpFuncUsed" are dropped, and if none remain the old items are
     * kept.
     */
    private void loadGroups() {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null || doc.getEditor() == null) return;
        List<MarkGroup> groups = doc.getEditor().getMarkGroups();
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (groups.get(i).getMarks().size() == 0) {
                groups.remove(i);
            } else if ("daibanGrpFuncUsed".equals(groups.get(i).getName())) {
                groups.remove(i);
            }
        }
        if (groups.size() == 0) return;
        items.clear();
        items.addAll(groups);

        if (adapter != null) adapter.setItems(groups);
    }

    /**
     * With a null mark the editor's selected shape is used; nothing is done when there is no page,
     * no editor or no selection.
     */
    private void updateMarkPositions(DiagramShape mark) {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) return;
        if (mark == null) {
            if (doc.getEditor().getEditor() == null)
                return;
            mark = doc.getEditor().getSelectedShape();
            if (mark == null)
                return;
        }

        // The owner is the shape itself when it has a listener, else its parent's when it is in a
        // page; without one all highlights are cleared.
        Shape markOwner = mark.asListener() != null ? mark.asListener() : mark.isInPage() ? mark.getParent().asListener() : null;
        if (markOwner == null) {
            markPositions.clear();
            if (adapter != null) adapter.setMarkPositions(markPositions);
            return;
        }

        markPositions.clear();
        // Each child carrying a mark is compared with every mark of every group by thumb against
        // group and name against key; e.g. children matching group 2 at positions 5 and 1 give {2:
        // [5, 1]}.
        for (Shape child : markOwner.getChildren()) {
            TodoMark cellMark = child.asTable();
            if (cellMark == null) continue;
            for (int i = 0; i < items.size(); i++) {
                MarkGroup g = items.get(i);
                for (int pos = 0; pos < g.getMarks().size(); pos++) {
                    Mark m = g.getMarks().get(pos);
                    if (m.getThumb().equals(cellMark.getMarkGroup())
                            && m.getName().equals(cellMark.getMarkKey())) {
                        // The first hit in a group creates its list; append also works when keys
                        // arrive out of order, falling back to a normal insert.
                        if (markPositions.indexOfKey(i) >= 0)
                            markPositions.get(i).add(pos);
                        else {
                            List<Integer> indexes = new ArrayList<>();
                            indexes.add(pos);
                            markPositions.append(i, indexes);
                        }
                    }
                }
            }
        }

        if (adapter != null) adapter.setMarkPositions(markPositions);
    }

    @Override
    public void bindEvents() {

        // Bound to the view lifecycle, so the observer stops when the view is destroyed.
        LiveDataBus.getInstance()
                .getOrCreateChannel("bus_key_doc_shape_mark_change", DiagramShape.class)
                .observe(this.getViewLifecycleOwner(), new Observer<DiagramShape>() {
                    @Override
                    public void onChanged(DiagramShape shape) {
                        updateMarkPositions(shape);
                    }
                });


    }

    @Override
    public void initData() {
        super.initData();

        viewModel.getThemeLive()
                .observe(this.getViewLifecycleOwner(), new Observer<DiagramShape>() {
                    @Override
                    public void onChanged(DiagramShape diagramShape) {
                        // A repeat of the same shape is ignored; a shape without its own listener
                        // that sits in a page is mapped to its parent's listener, so the owner's
                        // marks are shown.
                        if(currentShapeMark == diagramShape) return;
                        if (diagramShape != null && diagramShape.asListener() == null && diagramShape.isInPage()) {
                            currentShapeMark = diagramShape.getParent().asListener();
                        } else {
                            currentShapeMark = diagramShape;
                        }
                        updateMarkPositions(currentShapeMark);
                    }
                });
        viewModel.getZoomLevelLive()
                .observe(this.getViewLifecycleOwner(), new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        // The zoom level value is forwarded as the width bound the adapter uses to
                        // recount grid columns.
                        adapter.notifyMarkChanged(integer);
                    }
                });
        viewModel.getZoomLive()
                .observe(this.getViewLifecycleOwner(), new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        // Without a callback there is no way to ask for the current mark, so the
                        // event is dropped.
                        if(listener == null) return;
                        DiagramShape diagramShape = listener.getCurrentMark();
                        if(currentShapeMark == diagramShape) return;
                        currentShapeMark = diagramShape;
                        updateMarkPositions(currentShapeMark);
                    }
                });
    }

    @Override
    public void initPresenter() {
        // Scoped to the activity, so this panel shares one StyleViewModel with other fragments of
        // the same activity.
        viewModel = new ViewModelProvider(this.requireActivity()).get(StyleViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the panel's display name from the mark tab string.
        fragmentName = getString(R.string.tip_tab_mark);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        markRecycler = view.findViewById(R.id.recyclerview_mark_root);
        markRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts empty because the differ has no list yet; loadGroups below submits
        // the groups after the adapter is attached.
        adapter = new MarkGroupAdapter(markRecycler, items);
        adapter.setListener(new MarkGroupAdapter.Listener() {
            @Override
            public void onAddMark(String category, String labelName) {
                BackgroundController doc = PageManager.getCurrentPage();
                if (doc == null) return;
                if (listener != null) {
                    listener.onMarkAdded(category, labelName);
                } else {
                    // With no Callback the topic is created directly, and subscribe() starts the
                    // returned stream with no result handling.
                    doc.getEditor().createStyledTopic(category, labelName).subscribe();
                }
            }

            @Override
            public boolean canEdit() {
                // Taps are allowed when no shape is tracked or the tracked shape has its own
                // listener.
                return currentShapeMark == null || currentShapeMark.asListener() != null;
            }
        });
        markRecycler.setAdapter(adapter);

        loadGroups();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mark_list;
    }
}
