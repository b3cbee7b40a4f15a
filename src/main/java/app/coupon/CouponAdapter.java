/*
 * Binds Discount entries to rows of the activity_discount_item layout. Each row shows a value
 * drawn with a gradient, a title, a description, an end-time line and a status label. Entries with
 * source 2 use their day count as the value and get sharing labels; all other entries use their
 * amount and info fields. Clicks on available rows are passed to selectListener with the row's
 * layout position. The list is held by reference, so the owner changes its contents and then calls
 * notifyDataSetChanged.
 */
package app.coupon;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics3.AppController;
import app.view.ViewUtils;

import com.melnoro.edbean.data.Discount;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the same list object that the owning page clears and refills, not a copy.
     */
    public List<Discount> discounts;

    /**
     * May be null. In that case a click on an available row is only tracked.
     */
    public OnDiscountClickListener selectListener;

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }

    public CouponAdapter(List<Discount> discounts, OnDiscountClickListener selectListener) {
        this.discounts = discounts;
        this.selectListener = selectListener;
    }

    public class CouponViewHolder extends RecyclerView.ViewHolder {
        public TextView valueView;
        public TextView timeView;
        public TextView useView;
        public TextView unitView;
        public TextView titleView;
        public TextView descriptionView;

        public CouponViewHolder(View itemView) {
            super(itemView);
            valueView = itemView.findViewById(R.id.tv_discount_value);
            timeView = itemView.findViewById(R.id. tv_discount_time);
            useView = itemView.findViewById(R.id. tv_discount_use);
            unitView = itemView.findViewById(R.id.tv_coupon_unit);
            titleView = itemView.findViewById(R.id.tv_coupon_title);
            descriptionView = itemView.findViewById(R.id.tv_discount_destription);
            itemView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // The layout position is used as the index into discounts. This holds only
                    // while the list and the laid-out rows agree, which notifyDataSetChanged
                    // restores after each refill.
                    int adapterPosition = getLayoutPosition();
                    Discount discount = discounts.get(adapterPosition);
                    // Clicks on unavailable entries stop here, so the listener only ever receives
                    // available entries.
                    if (!discount.isAvailable()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (selectListener != null) {
                        selectListener.onDiscountClick(discount, adapterPosition);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_discount_item,
                parent, false);
        return new CouponViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
        Discount discount = discounts.get(position);
        boolean available;
        String amount;
        // For source 2, the description depends on the type: type 1 and type 2 each get their own
        // text, and other types set no text.
        if (discount.getSource() == 2) {
            couponViewHolder.unitView.setText("");
            couponViewHolder.descriptionView.setVisibility(View.VISIBLE);
            if (discount.getType() == 1) {
                couponViewHolder.descriptionView.setText(couponViewHolder.itemView.getContext().getString(R.string.tip_send_member_coupon_statisfy_mobile));
            } else if (discount.getType() == 2) {
                couponViewHolder.descriptionView.setText(couponViewHolder.itemView.getContext().getString(R.string.tip_send_member_coupon_statisfy_all_platform));
            }
            couponViewHolder.titleView.setText(couponViewHolder.itemView.getContext().getString(R.string.tip_send_member_coupon));
            available = discount.isAvailable();
            // The value shown is the day count for source 2 and the amount for every other source.
            amount = String.valueOf(discount.getDay());
        } else {
            if (discount.getDiscountType() == 0) {
                couponViewHolder.unitView.setText("");
            } else {
                couponViewHolder.unitView.setText("");
            }
            // The view is made visible first because holders are recycled. A row that hid its
            // description for an earlier entry must show it again.
            couponViewHolder.descriptionView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(discount.getInfoContent())) {
                couponViewHolder.descriptionView.setVisibility(View.GONE);
            } else {
                couponViewHolder.descriptionView.setText(couponViewHolder.descriptionView.getContext()
                        .getString(R.string.tip_limit) + discount.getInfoContent());
            }
            couponViewHolder.titleView.setText(couponViewHolder.itemView.getContext().getString(R.string.tip_unlock_member_coupon));
            available = discount.isAvailable();
            amount = String.valueOf(discount.getAmount());
        }

        // The value is drawn in the page's green gradient (CouponFragment's tab colours): a
        // LinearGradient needs at least two colours.
        int[] textGradient = {Color.parseColor("#00D594"), Color.parseColor("#00AFB5")};
        // Stops 0 and 1 spread the two colours across the full width of the text.
        float direction[] = {0.0f, 1.0f};
        ViewUtils.applyTextGradient(couponViewHolder.valueView,
                textGradient,
                direction,
                true);
        couponViewHolder.valueView.setText(amount);
        // This replaces the title set above. For source 2, when satisfy is "0" the string receives
        // satisfy and the amount; otherwise it receives the amount twice. Other sources use the
        // info title.
        if (discount.getSource() == 2) {
            if ("0".equals(discount.getSatisfy())) {
                couponViewHolder.titleView.setText(AppController.getLocalizedString(R.string.tip_statisfy_with_only,
                        discount.getSatisfy(), String.valueOf(discount.getAmount())));
            } else {
                couponViewHolder.titleView.setText(AppController.getLocalizedString(R.string.tip_statisfy_with_only,
                        discount.getAmount(), String.valueOf(discount.getAmount())));
            }
        } else {
            couponViewHolder.titleView.setText(discount.getInfoTitle());
        }
        couponViewHolder.timeView.setText(AppController.getLocalizedString(R.string.tip_available_coupon_time_new, discount.getEndTimeText()));
        // Status label: available entries show send (source 2) or use (other sources). Unavailable
        // entries show used or expired, with a separate used text for source 2.
        if (available) {
            if (discount.getSource() == 2) {
                couponViewHolder.useView.setText(couponViewHolder.itemView.getContext().getText(R.string.tip_to_send_coupon));
            } else {
                couponViewHolder.useView.setText(couponViewHolder.itemView.getContext().getText(R.string.tip_to_use_coupon));
            }
        } else {
            if (discount.getSource() == 2) {
                if (discount.isUsed()) {
                    couponViewHolder.useView.setText(couponViewHolder.itemView.getContext().getText(R.string.tip_expired_send_coupon));
                } else {
                    couponViewHolder.useView.setText(couponViewHolder.itemView.getContext().getText(R.string.tip_expired_coupon));
                }
            } else {
                if (discount.isUsed()) {
                    couponViewHolder.useView.setText(couponViewHolder.itemView.getContext().getText(R.string.tip_had_use_coupon));
                } else {
                    couponViewHolder.useView.setText(couponViewHolder.itemView.getContext().getText(R.string.tip_expired_coupon));
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list's current size.
        return discounts.size();
    }
}
