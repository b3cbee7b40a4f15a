/*
 * Declares nine event callbacks, each receiving a different model holder or state object, so an
 * implementer reacts to each kind of subscription data through its own method; nothing here fixes
 * the order in which they are called.
 */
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
    void onFirstEvent(ActivityListResult e);
    void onSecondEvent(ProductInfo e);
    void onThirdEvent(PendingState e);
    void onFourthEvent(DiscountListHolder e);
    void onFifthEvent(ExtraState e);
    void onSixthEvent(IdleState e);
    void onSeventhEvent(RecordState e);
    void onEighthEvent(RatioCountHolder e);
    void onNinthEvent(FlagCountHolder e);
}
