package app.account2;

import app.model.holder.CloudMapFileResult;
import app.model.holder.FileEntryHolder;
import app.model.holder.HeadTailHolder;
import app.model.holder.ItemsWithMeta;
import app.model.holder.PieceListHolder;
import app.model.holder.RecentViewListHolder;
import app.model.holder.TextResult;

/**
 * Seven result callbacks, one per holder type: items with metadata, text, a file entry, piece
 * lists, recent views, a head/tail pair and a cloud map file. Implementers must supply every one.
 */
public interface TaskCallback {
    void onItemsWithMeta(ItemsWithMeta result);

    void onTextResult(TextResult result);

    void onFileEntry(FileEntryHolder result);

    void onPieceList(PieceListHolder result);

    void onRecentViewList(RecentViewListHolder result);

    void onHeadTail(HeadTailHolder result);

    void onCloudMapFile(CloudMapFileResult result);
}
