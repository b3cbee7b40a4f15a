/*
 * Implements each of the nine SubscribeEventHandler callbacks with an empty body and keeps no
 * state, so an instance ignores every event until a subclass overrides the callbacks it needs.
 */
package app.account2.style;

import app.member.order.SubscribeEventHandler;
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
 * SubscribeEventHandler whose methods do nothing, so a caller overrides only the events it
 * handles.
 */
public class ColorState implements SubscribeEventHandler {
    /**
     * Every override here returns without reading its argument, so a null event is accepted and
     * nothing happens.
     */
    @Override
    public void onFirstEvent(ActivityListResult e) {
    }

    @Override
    public void onSecondEvent(ProductInfo e) {
    }

    @Override
    public void onThirdEvent(PendingState e) {
    }

    @Override
    public void onFourthEvent(DiscountListHolder e) {
    }

    @Override
    public void onFifthEvent(ExtraState e) {
    }

    @Override
    public void onSixthEvent(IdleState e) {
    }

    @Override
    public void onSeventhEvent(RecordState e) {
    }

    @Override
    public void onEighthEvent(RatioCountHolder e) {
    }

    @Override
    public void onNinthEvent(FlagCountHolder e) {
    }
}
