/*
 * Shows AI recharge packages as a single-selection list with a highlighted choice and promotional
 * badges. setItems replaces the whole list. setSelectedIndex stores the highlighted position and
 * rebinds every row. A click does not change the selection by itself: it only forwards the
 * position and item to the listener, and RechargeFragment then calls setSelectedIndex. Badges
 * depend on position only. The last item is labelled most cost-effective and the item at position
 * 1 most popular.
 */
package app.member.recharge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.ednet.retrofit.model.member.RechargeAIData;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.util.TextUtil;

import java.util.List;

public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.PackageViewHolder> {
    /**
     * Null until setItems is called. getItemCount returns 0 in that case, so no bind happens
     * before data arrives.
     */
    public List<RechargeAIData> items;
    /**
     * Not checked against the list size. An index past the end simply leaves no row highlighted.
     */
    public int selectedIndex = 0;
    public OnPackageSelectedListener itemClickListener;

    public RechargeAdapter() {

    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge, parent, false);
        return new PackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(List<RechargeAIData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnPackageSelectedListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // A full rebind is needed because both the old row and the new row must update their
        // selected state.
        notifyDataSetChanged();
    }

    public final class PackageViewHolder extends RecyclerView.ViewHolder {

        public View priceBackground;
        //ai点数
        public TextView dotNumText;
        public TextView priceText;
        //折扣的背景
        public View discountMonthBackground;
        //折扣的文字
        public TextView discountMonthText;

        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            priceBackground = itemView.findViewById(R.id.constraint_price_bg);
            dotNumText = itemView.findViewById(R.id.tv_ai_dot_num);
            priceText = itemView.findViewById(R.id.tv_price_money);
            discountMonthBackground = itemView.findViewById(R.id.iv_unlock_discount_month_bg);
            discountMonthText = itemView.findViewById(R.id.tv_unlock_discount_month);
        }

        public void bind(RechargeAIData item, int position) {
            // Points are grouped with the locale's separator, and the pattern keeps a trailing
            // literal space. For example, 12000 points become "12,000 " followed by the localized
            // points suffix.
            dotNumText.setText(String.format("%s%s", TextUtil.getLocaleDecimalFormat("#,### ").format(item.getPoints()), AppController.getLocalizedString(R.string.recharge_ai_points)));
//            本地化的金额
            if(TextUtil.isEmptyOrSpace(item.getSkuPrice())){
                // The raw price is shown when the localized SKU price is null, empty or blank.
                priceText.setText(item.getPrice());
            }else {
                priceText.setText(item.getSkuPrice());
            }
            // The last position is tested first. With only two items, position 1 is also the last,
            // so it shows "most cost effective" rather than "most popular".
            if (position == items.size() - 1) {
                discountMonthBackground.setVisibility(View.VISIBLE);
                discountMonthText.setVisibility(View.VISIBLE);
                discountMonthText.setText(R.string.tip_recharge_most_cost_effective);
            } else if (position == 1) {
                discountMonthBackground.setVisibility(View.VISIBLE);
                discountMonthText.setVisibility(View.VISIBLE);
                discountMonthText.setText(R.string.tip_recharge_most_popular);
            } else {
                // Hiding the badge explicitly matters because recycled holders keep whatever
                // visibility they had from a previous row.
                discountMonthBackground.setVisibility(View.GONE);
                discountMonthText.setVisibility(View.GONE);
            }

            if (selectedIndex == position) {
                priceBackground.setSelected(true);
            } else {
                priceBackground.setSelected(false);
            }


            // The lambda captures the position at bind time. This stays accurate because every
            // list or selection change goes through notifyDataSetChanged.
            priceBackground.setOnClickListener(v -> onPackageClick(position, item, v));
        }

        @SensorsDataInstrumented
        private void onPackageClick(int pos, RechargeAIData item, View v) {
            // Without a listener the click is still tracked, but nothing else happens.
            if (itemClickListener != null) {
                itemClickListener.onPackageSelected(pos, item);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public interface OnPackageSelectedListener {
        void onPackageSelected(int position, RechargeAIData item);
    }
}
