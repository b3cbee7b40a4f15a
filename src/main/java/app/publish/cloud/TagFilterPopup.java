/*
 * Shows a drop-down under an anchor view listing the given tags that contain a typed keyword, and
 * hands taps to the abstract onTagSelected. filter rebuilds the matching list, sizes the list
 * container to 40 dp per match capped at 160 dp, and shows the popup at the anchor's width. An
 * empty keyword or no matches dismisses it instead. The adapter reads from filteredItems, which is
 * rebuilt on each filter call.
 */
package app.publish.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics3.AppController;
import app.util.DensityUtils;

import com.melnoro.mindmasterg.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TagFilterPopup extends PopupWindow {

    public RelativeLayout filterLayout;
    public final View contentView;

    public RecyclerView recyclerView;

    public final TagFilterAdapter adapter;

    public final List<String> filteredItems = new ArrayList<>();

    public abstract void onTagSelected(View view, String text);

    /**
     * initViews must run before setSelected, because setSelected uses the recyclerView assigned
     * there.
     */
    public TagFilterPopup(ViewGroup parent, boolean isDark) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_publish_tag_filter, parent, false);
        setContentView(contentView);
        // Outside touches are not delivered to the popup, so it closes through filter or an
        // explicit dismiss.
        setOutsideTouchable(false);

        adapter = new TagFilterAdapter(filteredItems, new TagFilterAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(View view, String text) {
                onTagSelected(view, text);
            }
        });
        initViews(parent.getContext());
        setSelected(isDark);
    }

    public void setSelected(boolean selected) {
        recyclerView.setSelected(selected);
        adapter.setSelected(selected);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews(Context context) {
        filterLayout = contentView.findViewById(R.id.scroll_filter_Tag);
        recyclerView = contentView.findViewById(R.id.recycler_tag_filter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Asks parents not to intercept touches so the list can scroll inside a scrolling parent.
        // Returning false leaves the event to the RecyclerView itself.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                recyclerView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    public void showAtAnchor(View anchor) {
        // This only repositions a popup that is already showing.
        update(anchor, 0, 0, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Matching is a case-sensitive substring test on each item.
     */
    public void filter(View anchor, List<String> items, String keyword) {
        // 基于输入过滤显示下拉列表
        if (TextUtils.isEmpty(keyword)) {
            dismiss();
            return;
        }
        // 输入时搜索
        filteredItems.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).contains(keyword)) {
                filteredItems.add(items.get(i));
            }
        }
        if (filteredItems.size() > 0) {
            // 计算高度
            int height = DensityUtils.dpToPx(AppController.getApplication(), filteredItems.size() > 4 ? 160f : filteredItems.size() * 40);
            ViewGroup.LayoutParams layoutParams = filterLayout.getLayoutParams();
            // Creates full-width params when the layout has none yet, otherwise only the height
            // changes.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            } else {
                layoutParams.height = height;
            }
            filterLayout.setLayoutParams(layoutParams);
            // 更新
            adapter.updateItems(keyword, filteredItems);
            // Width follows the anchor on each call, before the popup is shown beneath it.
            setWidth(anchor.getWidth());
            showAsDropDown(anchor);
        } else {
            dismiss();
        }
    }
}
