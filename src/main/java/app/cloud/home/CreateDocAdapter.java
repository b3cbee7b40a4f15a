/*
 * Shows a list of LabelEntry items as tiles, each with an icon taken from the entry's code and a
 * name taken from its label, and passes taps to an OnItemClickListener by position. Each view
 * holder registers its click handler once, when it is created. On every tap the handler reports a
 * page visit. When a listener is set, it also logs a document-type event chosen by the tapped
 * position and then calls the listener. The switch assumes that positions 0 to 8 line up with
 * those document types; taps at higher positions still reach the listener, but log no type event.
 */
package app.cloud.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.mindmap.model.LabelEntry;

import java.util.List;

public class CreateDocAdapter extends RecyclerView.Adapter<CreateDocAdapter.CreateDocViewHolder> {

    /**
     * Held by reference, and getItemCount reads its size directly, so it must not be null, and
     * outside changes only show up after the matching RecyclerView notify calls.
     */
    public final List<LabelEntry> items;

    /**
     * May be null; the click handler then skips both the type events and the callback, but still
     * reports the visit and the click tracking.
     */
    public final OnItemClickListener listener;

    public CreateDocAdapter(List<LabelEntry> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Receives the layout position of the tapped tile, not the entry, so the caller must index
     * into the same list this adapter shows.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CreateDocAdapter.CreateDocViewHolder holder, int position) {

        // Resolved to pixels on each bind and used as the gap to the right of every tile except
        // the last.
        int size = (int) AppController.getDimensionPx(R.dimen.width_size_default_12);

        ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams)holder.contentLayout.getLayoutParams();
        // Set on every bind because holders are recycled: a holder that once showed the last item
        // would otherwise keep a margin of 0. With 9 items, position 8 gets 0 and positions 0 to 7
        // get the gap, so the row ends with no trailing space.
        contentLayoutParams.rightMargin = (holder.getLayoutPosition() == getItemCount() - 1) ?0 : size;

        // The entry's code is used as a drawable resource id.
        holder.icon.setImageResource(items.get(position).code);
        holder.nameText.setText(items.get(position).label);
    }

    @NonNull
    @Override
    public CreateDocAdapter.CreateDocViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing the parent without attaching gives the root layout params fitted to the
        // RecyclerView, which adds the view itself.
        View rootViewById = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_create_doc_by_layout, parent, false);

        return new CreateDocAdapter.CreateDocViewHolder(rootViewById);
    }

    /**
     * A non-static inner class, so the click handler can read the adapter's listener field.
     */
    public class CreateDocViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView icon;

        public TextView nameText;

        public ConstraintLayout contentLayout;

        public View rootView;

        public CreateDocViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;


            // Views are looked up once per holder and reused on every later bind.
            contentLayout = itemView.findViewById(R.id.constraint_content);
            icon = itemView.findViewById(R.id.iv_create_block);
            nameText = itemView.findViewById(R.id.tv_create_name);

            // Registered once per holder. The position is read when the click happens, so a
            // recycled holder reports the slot it shows at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    AnalyticsReporter.reportCanvasVisit("App_homepage_layout");

                    int layoutPosition = getLayoutPosition();
                    if (listener != null) {
                        switch (layoutPosition) {
                            case 0:
                                AppController.getApplication();
                                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.NEW, AnalyticsReporter.RADIAL_MAP);
                                Analytics.trackEvent("S_New", "S_New_Type", "Radial_Map");
                                break;
                            case 1:
                                AppController.getApplication();
                                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.NEW, AnalyticsReporter.RIGHT_MAP);
                                Analytics.trackEvent("S_New", "S_New_Type", "Right_Map");
                                break;
                            case 2:
                                AppController.getApplication();
                                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.NEW, AnalyticsReporter.TREE_MAP);
                                Analytics.trackEvent("S_New", "S_New_Type", "Tree_Map");
                                break;
                            case 3:
                                AppController.getApplication();
                                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.NEW, AnalyticsReporter.ORG_CHART_MAP);
                                Analytics.trackEvent("S_New", "S_New_Type", "Org_Chart_Map");
                                break;
                            case 4:
                                AppController.getApplication();
                                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.NEW, AnalyticsReporter.FISHBONE_RIGHT);
                                Analytics.trackEvent("S_New", "S_New_Type", "Fishbone_Right");
                                break;
                            case 5:
                                AppController.getApplication();
                                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.NEW, AnalyticsReporter.HORIZONTAL_TIMELINE);
                                Analytics.trackEvent("S_New", "S_New_Type", "Horizontal_Timeline");
                                break;
                            case 6:
                                AppController.getApplication();
                                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.NEW, AnalyticsReporter.WINDING_TIMELINE);
                                Analytics.trackEvent("S_New", "S_New_Type", "Winding_Timeline");
                                break;
                            case 7:
                                AppController.getApplication();
                                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.NEW, AnalyticsReporter.VERTICAL_TIMELINE);
                                Analytics.trackEvent("S_New", "S_New_Type", "Vertical_Timeline");
                                break;
                            case 8:
                                AppController.getApplication();
                                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.NEW, AnalyticsReporter.OUTLINE_MAP);
                                break;

                        }

                        // Called after the type events, with the same layout position that chose
                        // them.
                        listener.onItemClick(layoutPosition);
                    }
                    // Click tracking runs last and on every tap, whether or not a listener is set.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

}
