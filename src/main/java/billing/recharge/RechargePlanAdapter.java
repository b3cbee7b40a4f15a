/*
 * Shows recharge plans in a RecyclerView, one row per plan with its points, price and a popular
 * tag on the first row. A tapped plan's SKU is reported to the registered PlanClickListener.
 * setPlans replaces the list, and applySkuPrices later writes store prices from a SKU details map
 * into the matching plans, so those rows switch from the fallback US-dollar price to the store's
 * price. Both methods redraw every row.
 */
package billing.recharge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.melnoro.ednet.retrofit.model.member.RechargeAIData;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import app.analytics3.AppController;
import app.util.TextUtil;

import java.util.List;
import java.util.Map;

public class RechargePlanAdapter extends RecyclerView.Adapter<RechargePlanAdapter.PlanViewHolder> {

    /**
     * The list is stored by reference, and applySkuPrices changes these same plan objects. It is
     * null until setPlans, and the adapter shows no rows while it is null.
     */
    public List<RechargeAIData> plans;
    public PlanClickListener planClickListener;

    public interface PlanClickListener {
        void onPlanSelected(String productId);
    }

    @Override
    public int getItemCount() {
        return plans != null ? plans.size() : 0;
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        RechargeAIData plan = plans.get(position);
        holder.bind(plan, position);
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_plan, parent, false);
        return new PlanViewHolder(view);
    }

    public void setPlans(List<RechargeAIData> plans) {
        this.plans = plans;
        notifyDataSetChanged();
    }

    public void setPlanClickListener(PlanClickListener planClickListener) {
        this.planClickListener = planClickListener;
    }

    /**
     * 将 Google Play SkuDetails 中的价格应用到列表中对应的套餐上。
     *
     * @param skuDetailsMap key: productId, value: SkuDetails
     */
    public void applySkuPrices(Map<String, SkuDetails> skuDetailsMap) {
        // This must run after setPlans, because prices are stored only on the current plan
        // objects. A call made earlier changes nothing.
        if (skuDetailsMap == null || plans == null) {
            return;
        }
        for (RechargeAIData plan : plans) {
            // A plan with no matching entry keeps its previous skuPrice. For example, a map that
            // holds only "p1" updates just the plan whose getSku() returns "p1".
            SkuDetails skuDetails = skuDetailsMap.get(plan.getSku());
            if (skuDetails != null) {
                plan.setSkuPrice(skuDetails.getPrice());
            }
        }
        notifyDataSetChanged();
    }

    public final class PlanViewHolder extends RecyclerView.ViewHolder {

        public View planLayout;
        public TextView pointsText;
        public TextView priceText;
        public View popularTag;

        public PlanViewHolder(View itemView) {
            super(itemView);

            planLayout = itemView.findViewById(R.id.ll_recharge_item);
            pointsText = itemView.findViewById(R.id.tv_recharge_plan_points);
            priceText = itemView.findViewById(R.id.tv_recharge_plan_price);
            popularTag = itemView.findViewById(R.id.constraint_recharge_popular_tag);
        }

        public void bind(RechargeAIData plan, int position) {
            // The points are formatted with the "#,### " pattern from a locale-aware formatter, so
            // 12000 shows as "12,000 " where the comma is the grouping separator, followed by the
            // localized points label.
            pointsText.setText(String.format("%s%s", TextUtil.getLocaleDecimalFormat("#,### ").format(plan.getPoints()), AppController.getLocalizedString(R.string.recharge_ai_points)));
            // Once applySkuPrices has set a store price, that price is shown. A blank or
            // whitespace-only value falls back to the plan's own price with "US $" in front.
            if (TextUtil.isEmptyOrSpace(plan.getSkuPrice())) {
                priceText.setText("US $" + plan.getPrice());
            } else {
                priceText.setText(plan.getSkuPrice());
            }
            // Only position 0 shows the tag. Holders are recycled, so every other position must
            // hide it explicitly.
            if (position == 0) {
                popularTag.setVisibility(View.VISIBLE);
            } else {
                popularTag.setVisibility(View.GONE);
            }
            // The listener is set again on every bind, so a recycled holder reports the SKU of the
            // plan it now shows. The click is tracked whether or not a listener is set.
            planLayout.setOnClickListener(view -> {
                if (planClickListener != null) {
                    planClickListener.onPlanSelected(plan.getSku());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }
    }
}
