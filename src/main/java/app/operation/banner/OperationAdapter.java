/*
 * Shows one extra operation row inside a RecyclerView by wrapping the adapter the view already has
 * and shifting positions around a single insert slot. The constructor takes over the recycler's
 * current adapter and observes it. Every change to the wrapped list then recomputes the slot and
 * the view type and refreshes this adapter as a whole. Positions before the slot pass straight
 * through, the slot itself binds an OperationHolder, and each later position maps to one less in
 * the wrapped adapter. Tapping the row's tag puts the wrapped adapter back on the recycler, which
 * removes the row.
 */
package app.operation.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.ednet.retrofit.model.operation.OperationData;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.Glide;

import app.analytics3.AppController;
import app.router.Router;
import app.util.AppLogger;
import app.util.TextUtil;

import java.util.List;

public class OperationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RecyclerView recyclerView;
    public RecyclerView.Adapter wrappedAdapter;
    public OperationData operation;

    /**
     * Index of the operation row among this adapter's positions; updateInsertPosition sets it.
     */
    public int insertPosition = 5;
    /**
     * View type reserved for the operation row. It is raised above every type the wrapped adapter
     * reports, so the two never collide.
     */
    public int insertViewType = 10000;

    public OperationAdapter(RecyclerView recyclerView, OperationData operation) {
        this.recyclerView = recyclerView;
        // The recycler must already have an adapter set. It is read here, and showAll puts it back
        // later.
        this.wrappedAdapter = recyclerView.getAdapter();
        this.operation = operation;

        // dataObserver is a field initializer, so it is already assigned when the constructor body
        // registers it.
        wrappedAdapter.registerAdapterDataObserver(dataObserver);
        updateInsertPosition();
    }

    @Override
    public int getItemCount() {
        // The count is one more than the wrapped list, for the single operation row, even when the
        // wrapped list is empty.
        return wrappedAdapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == insertPosition) {
            return insertViewType;
        }

        // Example with insertPosition 5: position 7 here is position 6 in the wrapped adapter,
        // while position 3 stays 3.
        if (position > insertPosition) {
            position = position - 1;
        }

        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == insertPosition) {
            // A holder of any other type at the slot is left unbound.
            if (holder instanceof OperationHolder) {
                ((OperationHolder) holder).bindData();
            }
        } else {
            if (position > insertPosition) {
                position = position - 1;
            }

            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (position == insertPosition) {
            if (holder instanceof OperationHolder) {
                ((OperationHolder) holder).bindData();
            }
        } else {
            if (position > insertPosition) {
                position = position - 1;
            }

            wrappedAdapter.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == insertViewType) {
            return new OperationHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_operation_inner_listitem, parent, false));
        }

        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    public final void updateInsertPosition() {
        int count = wrappedAdapter.getItemCount();
        // insert at position 5, or at the end of a shorter list
        insertPosition = count < 5 ? count : 5;

        // Scans every wrapped item's view type. insertViewType only ever grows: an item of type
        // 10000 makes it 10001, and it stays there.
        for (int i = 0; i < count; i++) {
            int vt = wrappedAdapter.getItemViewType(i);
            if (vt >= insertViewType) {
                insertViewType = vt + 1;
            }
        }

        // The whole adapter is refreshed because the slot may have moved, and a moved slot shifts
        // every position after it.
        notifyDataSetChanged();
        AppLogger.logInfo("OperationBanner", "init insertPosition=" + insertPosition + ";insertViewType=" + insertViewType);
    }

    /**
     * Every notification of the wrapped adapter recomputes the insert position.
     */
    public RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        // Every kind of change recomputes the slot and type, including moves that keep the count
        // the same.
        @Override
        public void onChanged() {
            AppLogger.logInfo("OperationBanner", "onChanged");
            updateInsertPosition();
            super.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            AppLogger.logInfo("OperationBanner", "onItemRangeChanged1");
            updateInsertPosition();
            super.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            AppLogger.logInfo("OperationBanner", "onItemRangeChanged payload");
            updateInsertPosition();
            super.onItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            AppLogger.logInfo("OperationBanner", "onItemRangeInserted");
            updateInsertPosition();
            super.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            AppLogger.logInfo("OperationBanner", "onItemRangeRemoved");
            updateInsertPosition();
            super.onItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            AppLogger.logInfo("OperationBanner", "onItemRangeMoved");
            updateInsertPosition();
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        }
    };

    /**
     * Holder for the operation row. It reads the outer adapter's operation and recycler, so it can
     * only exist inside an OperationAdapter.
     */
    public class OperationHolder extends RecyclerView.ViewHolder {

        public OperationHolder(View itemView) {
            super(itemView);
        }

        public final void bindData() {
            AppCompatImageView iconView = itemView.findViewById(R.id.iv_operation_icon);
            TextView titleView = itemView.findViewById(R.id.tv_operation_title);
            TextView descView = itemView.findViewById(R.id.tv_operation_desc);
            TextView showModeView = itemView.findViewById(R.id.tv_operation_tag);

            // With no entry, the row falls back to the placeholder icon and the fixed member
            // texts, and tapping the row body does nothing.
            OperationData.BannerData data = operation.getFirstData();
            if (data != null) {
                if (!TextUtil.isBlank(data.image)) {
                    Glide.with(itemView.getContext())
                            .load(data.image)
                            .placeholder(R.drawable.ic_placeholder_36)
                            .error(R.drawable.ic_placeholder_36)
                            .into(iconView);
                }

                titleView.setText(data.title);
                descView.setText(data.desc);
            } else {
                // show default data
                iconView.setImageResource(R.drawable.ic_placeholder_36);
                titleView.setText(R.string.tip_operation_member_last);
                descView.setText(R.string.tip_operation_member_desc);
            }

            showModeView.setText(AppController.getLocalizedString(R.string.tip_operation_activity) + " ");
            // Tapping the tag removes the row by handing the recycler back its wrapped adapter.
            // Tapping anywhere else on the row follows the banner's action.
            showModeView.setOnClickListener(OperationHolder.this::showAll);
            itemView.setOnClickListener(v -> {
                if (data != null) {
                    onBannerClick(data, v);
                }
            });
        }

        @SensorsDataInstrumented
        private void showAll(View v) {
            // After this the recycler no longer uses this adapter, and the explicit refresh makes
            // the wrapped list rebind from scratch.
            recyclerView.setAdapter(wrappedAdapter);
            wrappedAdapter.notifyDataSetChanged();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @SensorsDataInstrumented
        private void onBannerClick(OperationData.BannerData data, View v) {
            // The source passed to the router is the fixed title that OperationBanners gives for
            // the operation's tag.
            Router.handleActionWithSource(itemView.getContext(), data.action, OperationBanners.getBannerTitle(operation.tag, data));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
