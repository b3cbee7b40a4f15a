/*
 * Callback set on each coupon list page; CouponFragment answers it by sharing or using the
 * Discount.
 */
package app.coupon;

import com.melnoro.edbean.data.Discount;

public interface OnDiscountClickListener {
    void onDiscountClick(Discount discount, int index);
}
