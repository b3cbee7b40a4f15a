package app.member.order;

import app.model.holder.ActivityListResult;
import app.model.holder.DiscountListHolder;
import app.model.holder.ExtraState;
import app.model.holder.FlagCountHolder;
import app.model.holder.IdleState;
import app.model.holder.PendingState;
import app.model.holder.ProductInfo;
import app.model.holder.RatioCountHolder;
import app.model.holder.RecordState;

/**
 * 会员订阅事件处理
 */
public interface SubscribeEventHandler {
    /**
     * Each event holder type has its own method, so an implementer handles every kind without type
     * checks.
     */
    void onActivityList(ActivityListResult e);
    void onProductInfo(ProductInfo e);
    void onPendingState(PendingState e);
    void onDiscountList(DiscountListHolder e);
    void onExtraState(ExtraState e);
    void onIdleState(IdleState e);
    void onRecordState(RecordState e);
    void onRatioCount(RatioCountHolder e);
    void onFlagCount(FlagCountHolder e);
}
