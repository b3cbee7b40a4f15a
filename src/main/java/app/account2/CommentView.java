/*
 * Declares the callbacks a screen implements to receive results, one for each kind of holder,
 * state or result object from app.model.holder. Each method takes a single object and returns
 * nothing, so all outcome data, success or failure, has to travel inside that object.
 */
package app.account2;

import app.model.holder.PublishListHolder;
import app.model.holder.PublishListSafe;
import app.model.holder.AlbumListHolder;
import app.model.holder.ArrayHolder;
import app.model.holder.BlankState;
import app.model.holder.BoundsHolder;
import app.model.holder.CaptionPriorityHolder;
import app.model.holder.CountHolder;
import app.model.holder.WorkTagsEvent;
import app.model.holder.FollowInfoHolder;
import app.model.holder.JsonArrayHolder;
import app.model.holder.LabelHolder;
import app.model.holder.LevelTextHolder;
import app.model.holder.LoadingState;
import app.model.holder.MedalListHolder;
import app.model.holder.ItemListHolder;
import app.model.holder.PublishHolder;
import app.model.holder.PublishListWithToken;
import app.model.holder.ReadyState;
import app.model.holder.SectionListHolder;
import app.model.holder.SizeHolder;
import app.model.holder.TextPairResult;
import app.model.holder.TitleHolder;
import app.model.holder.CodeHolder;

/**
 * Implementers must handle every method, since the interface declares no default bodies.
 */
public interface CommentView {

    void showNotice(ArrayHolder holder);

    void showFeed(ReadyState state);

    void showUserInfo(SizeHolder holder);

    void showFollow(CaptionPriorityHolder holder);

    void showTags(LoadingState state);

    void showMedals(MedalListHolder holder);

    void showWorkTags(WorkTagsEvent object);

    void showWorkList(PublishHolder holder);

    void showWorkStatus(TitleHolder holder);

    void showWorkDetail(BoundsHolder holder);

    void showWorkSave(ItemListHolder holder);

    void showSearch(SectionListHolder holder);

    void showGift(AlbumListHolder holder);

    void showAlbum(TextPairResult result);

    void showProfile(PublishListWithToken result);

    void showLevel(LabelHolder holder);

    void showShare(CodeHolder holder);

    void showTopic(BlankState state);

    void showBanner(LevelTextHolder holder);

    void showTheme(FollowInfoHolder result);

    void showRank(JsonArrayHolder holder);

    void showVote(CountHolder holder);

    /**
     * The two work-list callbacks take different types: PublishListHolder for a user's works and
     * PublishListSafe for search works.
     */
    void showUserWorks(PublishListHolder holder);

    void showSearchWorks(PublishListSafe holder);
}
