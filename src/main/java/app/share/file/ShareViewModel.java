/*
 * Holds the sign loaders, uploaders and repositories behind the share flow, choosing between two
 * sets of them by DeviceState's flag. The parameter types chain the steps: a sign request from
 * shareAt, shareDefault or shareByType; an upload through shareUploader with the sign result; then
 * shareWithPlatform to record the upload result. Results are reported by those helper objects, not
 * here; sharingState is the only value this class sets.
 */
package app.share.file;

import android.app.Application;

import account.password.ui.UserSession;
import app.account3.ShareCheckRepository;
import app.util.DeviceState;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class ShareViewModel extends AndroidViewModel {
    public MutableLiveData<Boolean> isSharing = new MutableLiveData<>();

    /**
     * Changed with setValue, so showSharing and hideSharing must be called on the main thread.
     */
    public final MutableLiveData<Boolean> sharingState = new MutableLiveData<>();
    public ShareCheckRepository shareCheckRepository;
    public FirstSvgMsgUploader firstSvgMsgUploader = new FirstSvgMsgUploader();
    public FirstSvgSignLoader firstSvgSignLoader = new FirstSvgSignLoader();
    public FirstGlobalSignLoader firstGlobalSignLoader = new FirstGlobalSignLoader();
    public SecondSvgMsgUploader secondSvgMsgUploader = new SecondSvgMsgUploader();
    public SecondSvgSignLoader secondSvgSignLoader = new SecondSvgSignLoader();
    public SecondGlobalSignLoader secondGlobalSignLoader = new SecondGlobalSignLoader();
    public ShareUploader shareUploader;
    public ShareListLoader shareListLoader;
    public ShareFileRepository shareFileRepository;

    public ShareViewModel(Application application) {
        super(application);

        new ShareFileServiceHolder();
        shareListLoader = new ShareListLoader();
        shareUploader = new ShareUploader();
        shareFileRepository = new ShareFileRepository();
        shareCheckRepository = new ShareCheckRepository();
    }

    public void loadShareData() {
        shareCheckRepository.checkCanShare(UserSession.getInstance().getUserId());
    }

    public void shareDefault() {
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            firstGlobalSignLoader.loadFirstGlobalSign(UserSession.getInstance().getUserId());
        } else {
            firstSvgSignLoader.loadFirstSign(UserSession.getInstance().getUserId());
        }
    }

    public void shareByType(int plan) {
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            secondGlobalSignLoader.loadSecondGlobalSign(UserSession.getInstance().getUserId(), plan);
        } else {
            secondSvgSignLoader.loadSecondSign(UserSession.getInstance().getUserId(), plan);
        }
    }

    public void cancelShare() {
        shareListLoader.loadShareList(UserSession.getInstance().getUserId());
    }

    /**
     * A positive selection is passed as the plan, so 2 becomes loadSecondSign with plan 2 when the
     * flag is off; zero or below falls back to the default sign request.
     */
    public void shareAt(int selection) {
        if (selection > 0) {
            shareByType(selection);
        } else {
            shareDefault();
        }
    }

    public void hideSharing() {
        sharingState.setValue(false);
    }

    public void showSharing() {
        sharingState.setValue(true);
    }

    /**
     * With the flag set, the result's isSharedFlag picks the first or the second SVG message
     * uploader. Without it, the result goes to ShareFileRepository together with the user's avatar
     * URL.
     */
    public void shareWithPlatform(ShareUploader.ShareResult shareResult) {
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            if (shareResult.isSharedFlag()) {
                firstSvgMsgUploader.uploadFirstSvgMsg(UserSession.getInstance().getUserId(), shareResult);
            } else {
                secondSvgMsgUploader.uploadSecondSvgMsg(UserSession.getInstance().getUserId(), shareResult);
            }
        } else {
            shareFileRepository.updateShareFile(UserSession.getInstance().getUserId(), UserSession.getInstance().getAvatarUrl(), shareResult);
        }
    }

    /**
     * Takes a non-global sign result and hands it to submitUpload.
     */
    public void requestShareFile(FirstSvgSignLoader.SignResult result, ShareDialogFragment.ShareParams shareParams) {
        shareUploader.submitUpload(result, shareParams);
    }

    /**
     * Takes a global sign result and hands it to submitStorageUpload.
     */
    public void requestShareList(FirstGlobalSignLoader.GlobalSignResult response, ShareDialogFragment.ShareParams shareParams) {
        shareUploader.submitStorageUpload(response, shareParams);
    }
}
