/*
 * Base of RequestCache, CollectCallback, PaymentSignal and PathBuilder. Each overrides a few show
 * methods to post to LiveData, and any reply left alone is dropped with no error. Method names do
 * not describe their payloads, so wire a reply by its parameter type: showUserInfo carries
 * RequestCache's follow result and showGift PathBuilder's album list.
 */
package app.account2.callback;

import app.account2.CommentView;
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
import app.model.holder.PublishListHolder;
import app.model.holder.PublishListSafe;
import app.model.holder.PublishListWithToken;
import app.model.holder.ReadyState;
import app.model.holder.SectionListHolder;
import app.model.holder.SizeHolder;
import app.model.holder.TextPairResult;
import app.model.holder.TitleHolder;
import app.model.holder.CodeHolder;

/**
 * ServerApiClient listener whose methods do nothing, so a caller overrides only the replies it
 * handles (the cloud page takes the collected publishes of showProfile, the publish screen the
 * keyword array of showNotice, the other listeners their own replies).
 */
public class PublishListListener implements CommentView {
    @Override
    public void showNotice(ArrayHolder holder) {
    }

    @Override
    public void showFeed(ReadyState state) {
    }

    @Override
    public void showUserInfo(SizeHolder holder) {
    }

    @Override
    public void showFollow(CaptionPriorityHolder holder) {
    }

    @Override
    public void showTags(LoadingState state) {
    }

    /**
     * Overridden by both RequestCache and PathBuilder to post the users' medals.
     */
    @Override
    public void showMedals(MedalListHolder holder) {
    }

    @Override
    public void showWorkTags(WorkTagsEvent object) {
    }

    /**
     * PathBuilder posts this PublishHolder as a work's info.
     */
    @Override
    public void showWorkList(PublishHolder holder) {
    }

    @Override
    public void showWorkStatus(TitleHolder holder) {
    }

    /**
     * RequestCache and PaymentSignal both post this BoundsHolder as user statistics.
     */
    @Override
    public void showWorkDetail(BoundsHolder holder) {
    }

    @Override
    public void showWorkSave(ItemListHolder holder) {
    }

    @Override
    public void showSearch(SectionListHolder holder) {
    }

    /**
     * The AlbumListHolder here is the album list that PathBuilder keeps.
     */
    @Override
    public void showGift(AlbumListHolder holder) {
    }

    /**
     * PathBuilder treats this TextPairResult as the operation pendant.
     */
    @Override
    public void showAlbum(TextPairResult result) {
    }

    @Override
    public void showProfile(PublishListWithToken result) {
    }

    /**
     * PathBuilder treats this LabelHolder as a downloaded thumbnail.
     */
    @Override
    public void showLevel(LabelHolder holder) {
    }

    @Override
    public void showShare(CodeHolder holder) {
    }

    @Override
    public void showTopic(BlankState state) {
    }

    /**
     * RequestCache posts this LevelTextHolder as the user's profile.
     */
    @Override
    public void showBanner(LevelTextHolder holder) {
    }

    /**
     * RequestCache reads this FollowInfoHolder as follow and fan counts, PathBuilder as the follow
     * list: same type, different pages.
     */
    @Override
    public void showTheme(FollowInfoHolder result) {
    }

    @Override
    public void showRank(JsonArrayHolder holder) {
    }

    @Override
    public void showVote(CountHolder holder) {
    }

    /**
     * RequestCache, CollectCallback, PaymentSignal and PathBuilder all leave this and
     * showSearchWorks empty, so these replies go nowhere through them.
     */
    @Override
    public void showUserWorks(PublishListHolder holder) {
    }

    @Override
    public void showSearchWorks(PublishListSafe holder) {
    }
}
