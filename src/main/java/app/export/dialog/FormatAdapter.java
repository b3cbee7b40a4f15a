/*
 * Shows a list of ExportFormat values as cards and reports taps to one listener. Each bind sets
 * the card style from the adapter-wide dark-mode flag, hides a blank description, and shows the
 * VIP badge for limited formats when there is no subscription. Status and style are read only
 * while binding, so setFormats and setDarkMode redraw every card, and subscription changes need a
 * notifyDataSetChanged from outside.
 */
package app.export.dialog;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.member.order.VipLimitChecker;
import app.util.DensityUtils;
import app.util.TextUtil;

import java.util.List;

/**
 * 导出格式列表适配器
 */
public class FormatAdapter extends RecyclerView.Adapter<FormatAdapter.FormatViewHolder> {
    /**
     * Null until setOnFormatClickListener is called; until then, taps are only tracked.
     */
    public OnFormatClickListener listener;
    /**
     * Kept by reference rather than copied; null gives an empty grid through getItemCount.
     */
    public List<ExportFormat> formats;
    public boolean isDarkMode = false;

    @Override
    public FormatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_export_format, parent, false);
        return new FormatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FormatViewHolder holder, int position) {
        // Only called for positions below getItemCount, so formats is non-null here.
        ExportFormat format = formats.get(position);
        holder.bind(format);
    }

    @Override
    public int getItemCount() {
        return formats != null ? formats.size() : 0;
    }

    /**
     * Replaces the list and rebinds every card, with no diffing.
     */
    public void setFormats(List<ExportFormat> formats) {
        this.formats = formats;
        notifyDataSetChanged();
    }

    public void setOnFormatClickListener(OnFormatClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinding is how the new mode takes effect, since colours are set only in bind.
     */
    public void setDarkMode(boolean isDarkMode) {
        this.isDarkMode = isDarkMode;
        notifyDataSetChanged();
    }

    public interface OnFormatClickListener {
        void onFormatClick(ExportFormat format);
    }

    /**
     * Inner class, so it reads the adapter's isDarkMode and listener at bind and click time.
     */
    public class FormatViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public AppCompatImageView typeIcon;
        public AppCompatImageView vipIcon;
        public TextView titleView;
        public TextView descView;

        /**
         * Looks up the card views once per holder; holders are reused across positions.
         */
        public FormatViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.bg_export_format_item);
            typeIcon = itemView.findViewById(R.id.iv_export_format_type);
            vipIcon = itemView.findViewById(R.id.iv_export_format_vip);
            titleView = itemView.findViewById(R.id.tv_export_format_title);
            descView = itemView.findViewById(R.id.tv_export_format_desc);
        }

        @SensorsDataInstrumented
        private void onItemClick(ExportFormat format, View view) {
            if (listener != null) {
                listener.onFormatClick(format);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Every visual property and the click target are set on each bind, because a recycled
         * holder still carries the previous card's state.
         */
        public void bind(ExportFormat format) {
            // Set background color and corner radius
            if (isDarkMode) {
                container.setBackgroundResource(R.drawable.bg_round_8_white_alpha_5);
                titleView.setTextColor(AppController.getColorCompat(R.color.fill_color_ffffff));
                descView.setTextColor(AppController.getColorCompat(R.color.fill_color_eef0f2));
            } else {
                // A new drawable per bind carries the card's own colour with an 8dp radius; dark
                // mode uses a fixed resource instead and ignores backgroundColor.
                GradientDrawable background = new GradientDrawable();
                background.setColor(format.getBackgroundColor());
                background.setCornerRadius(DensityUtils.dpToPx(AppController.getApplication(), 8f));
                container.setBackground(background);
                titleView.setTextColor(AppController.getColorCompat(R.color.fill_color_333333));
                descView.setTextColor(AppController.getColorCompat(R.color.fill_color_909090));
            }

            // Set icon
            typeIcon.setImageResource(format.getIconResId());

            // Set title and description
            titleView.setText(format.getTitle());
            // Visibility is set both ways so a recycled holder never keeps a hidden or stale
            // description.
            if(TextUtil.isBlank(format.getDescription())){
                descView.setVisibility(View.GONE);
            }else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(format.getDescription());
            }

            // Show/hide VIP icon based on whether the format requires VIP
            if(!VipLimitChecker.hasSubscription()&&VipLimitChecker.isLimitedFeature(format.getFormatType())){
                // Subscription status is read at bind time, so the badge only updates when the
                // card is rebound.
                vipIcon.setVisibility(View.VISIBLE);
            }else{
                vipIcon.setVisibility(View.GONE);
            }
            // Click listener
            itemView.setOnClickListener(view -> onItemClick(format, view));
        }
    }
}
