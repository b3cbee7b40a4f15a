/*
 * Declares one callback per community reply, each taking its own holder type, with no default
 * bodies, so an implementation must define every method even when it uses only a few.
 */
package app.account2;

import app.app.model.holder.CancelPublishHolder;
import app.app.model.holder.CommentResultHolder;
import app.app.model.holder.DownloadHolder;
import app.app.model.holder.FollowListHolder;
import app.app.model.holder.FollowResultHolder;
import app.app.model.holder.IndustryListHolder;
import app.app.model.holder.InteractWorksHolder;
import app.app.model.holder.KeywordsHolder;
import app.app.model.holder.PendantHolder;
import app.app.model.holder.ProfessionListHolder;
import app.app.model.holder.ReportHolder;
import app.app.model.holder.ShareUrlHolder;
import app.app.model.holder.UploadPolicyHolder;
import app.app.model.holder.UserProfileHolder;
import app.app.model.holder.UserStatisticsHolder;
import app.app.model.holder.UsersStatHolder;
import app.app.model.holder.WorkActionHolder;
import app.app.model.holder.WorkInfoHolder;
import app.app.model.holder.WorkUsedHolder;
import app.app.model.holder.WorksUpdateHolder;
import app.model.holder.AlbumListHolder;
import app.model.holder.MedalListHolder;

/**
 * Receives the result of each ServerApiClient request as a holder; the holder's first flag marks success, the second a transport failure.
 */
public interface CommunityListener {

    /**
     * AlbumListHolder is also the payload that PublishListListener.showGift takes, which
     * PathBuilder posts as its album list.
     */
    void onAlbumListLoaded(AlbumListHolder holder);

    void onCancelPublishResult(CancelPublishHolder holder);

    void onCommentResult(CommentResultHolder holder);

    /**
     * Holder types come from two packages: most replies use app.app.model.holder, while albums and
     * medals use app.model.holder, so a new method must import from the right one.
     */
    void onFileDownloaded(DownloadHolder holder);

    void onFollowListLoaded(FollowListHolder holder);

    void onFollowResult(FollowResultHolder holder);

    void onIndustryListLoaded(IndustryListHolder holder);

    void onInteractWorksLoaded(InteractWorksHolder holder);

    void onKeywordsLoaded(KeywordsHolder holder);

    /**
     * MedalListHolder is the same type that RequestCache.showMedals and PathBuilder.showMedals
     * post, so medal data looks the same on both paths.
     */
    void onMedalsLoaded(MedalListHolder holder);

    void onPendantLoaded(PendantHolder holder);

    void onProfessionListLoaded(ProfessionListHolder holder);

    void onReportResult(ReportHolder holder);

    void onShareUrlLoaded(ShareUrlHolder holder);

    void onUploadPolicyLoaded(UploadPolicyHolder holder);

    void onUserProfileLoaded(UserProfileHolder holder);

    void onUserStatisticsLoaded(UserStatisticsHolder holder);

    void onUsersStatLoaded(UsersStatHolder holder);

    void onWorkActionRecorded(WorkActionHolder holder);

    void onWorkInfoLoaded(WorkInfoHolder holder);

    void onWorkUsedChecked(WorkUsedHolder holder);

    void onWorksUpdated(WorksUpdateHolder holder);
}
