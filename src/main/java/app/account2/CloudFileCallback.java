/*
 * Gives every TaskCallback result an empty body, so a subclass overrides only the results it uses
 * and the rest are dropped silently. EventBus, for example, takes onTextResult alone.
 */
package app.account2;

import app.model.holder.CloudMapFileResult;
import app.model.holder.FileEntryHolder;
import app.model.holder.HeadTailHolder;
import app.model.holder.ItemsWithMeta;
import app.model.holder.PieceListHolder;
import app.model.holder.RecentViewListHolder;
import app.model.holder.TextResult;

/**
 * TaskCallback whose methods do nothing, so a caller overrides only the results it handles.
 */
public class CloudFileCallback implements TaskCallback {
    @Override
    public void onItemsWithMeta(ItemsWithMeta result) {
    }

    /**
     * EventBus overrides this one to post restore results; a plain instance discards it like the
     * others.
     */
    @Override
    public void onTextResult(TextResult result) {
    }

    @Override
    public void onFileEntry(FileEntryHolder result) {
    }

    @Override
    public void onPieceList(PieceListHolder result) {
    }

    @Override
    public void onRecentViewList(RecentViewListHolder result) {
    }

    @Override
    public void onHeadTail(HeadTailHolder result) {
    }

    @Override
    public void onCloudMapFile(CloudMapFileResult result) {
    }
}
