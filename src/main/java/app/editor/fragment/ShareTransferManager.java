/*
 * Connects the editor to the cloud services. The constructor builds each controller around a
 * callback object, and the public methods forward to those controllers. File entry results are
 * posted to transferResult. A list result whose item matches the open file's share path stores its
 * share id and passes two strings to the view model. A member callback clears
 * UserSession.needInfoRefresh, and thumbnail results are ignored. transferResult and syncHelper
 * are declared last, but like all field initializers they are set before the constructor body
 * runs.
 */
package app.editor.fragment;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmasterg.R;

import app.account2.CloudFileController;
import app.account2.CloudFileListener;
import app.account2.CloudObjectService;
import app.account2.CloudServiceBase;
import app.account2.ShapeStateBinder;
import app.account2.CloudFileCallback;
import app.account2.callback.ItemListCallback;
import app.account2.state.CloudState;
import app.account2.style.ColorState;
import app.account2.style.ShapeState;
import app.analytics3.AppController;
import app.file2.DatabaseManager;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.model.TopicSummary;
import app.member.order.ActionCallback;
import app.member.order.MemberPresenter;
import app.member.order.VipLimitChecker;
import app.model.holder.CloudFileHolder;
import app.model.holder.ExtraState;
import app.model.holder.FileEntryHolder;
import app.model.holder.ObjectListResult;
import app.net.url.NetConfig;
import app.account2.ItemModel;
import account.password.ui.UserSession;

import java.io.File;
import java.util.List;

public class ShareTransferManager {
    public final StyleViewModel presenter;
    /**
     * Posts before calling super, so observers get the entry on the main thread even though the
     * controller answers elsewhere.
     */
    public final CloudFileCallback fileState = new CloudFileCallback() {
        @Override public void onFileEntry(FileEntryHolder entryHolder) {
            transferResult.postValue(entryHolder);
            super.onFileEntry(entryHolder);
        }
    };
    /**
     * Built over fileState, so transferFile results end up in transferResult.
     */
    public final CloudFileListener fileListener;
    public final ItemListCallback listState;
    public final ShapeState shapeState;
    public final ActionCallback memberPresenter;
    public final ColorState colorState;
    public final CloudServiceBase cloudService;
    /**
     * Receives the results of sendDocument's fetchThumbnail and ignores them.
     */
    public final CloudState cloudState = new CloudState() {
        @Override
        public void onCloudFileResult(CloudFileHolder cloudFileHolder) {

        }
    };

    public ShareTransferManager(StyleViewModel presenter) {
        this.presenter = presenter;
        fileListener = new CloudFileController(fileState);
        // Works on a clone of the current cloud file. A missing page or file, or a failed list,
        // returns before super.onListResult runs.
        listState = new ItemListCallback() {
            @Override
            public void onListResult(ObjectListResult listHolder) {

                BackgroundController doc = PageManager.getCurrentPage();
                if (doc == null || doc.getCloudFile() == null) {
                    return;
                }
                // Only this clone gets the share id and is written to the DAO. The page's own
                // cloud file is not changed.
                MapFile cloudFile = doc.getCloudFile().clone();

                if (!listHolder.isSuccess()) {
                    return;
                }
                List<TopicSummary> result = listHolder.getItems();
                StringBuilder fullPathBuilder = new StringBuilder();
                // With username "u", Personal "P", Share "S" and file name "Map", this yields
                // "u/P/S/Map", joined with the platform separator. Items match only on an exact
                // author string.
                fullPathBuilder.append(AppController.getApplication().getUsername()).append(File.separator)
                        .append(AppController.getLocalizedString(R.string.Personal_str)).append(File.separator)
                        .append(AppController.getLocalizedString(R.string.Share_str)).append(File.separator)
                        .append(cloudFile.getFileDisplayName());
                String fullPath = fullPathBuilder.toString();
                for (TopicSummary topicJson : result) {
                    if (!topicJson.getAuthor().equals(fullPath)) {
                        continue;
                    }
                    // Only the first matching item is used. It passes tag + name, and the asset
                    // base URL + subtitle + localized preview suffix, to the view model.
                    getPresenter(ShareTransferManager.this).stubAction(topicJson.getTag() + topicJson.getName());
                    getPresenter(ShareTransferManager.this).stubString(NetConfig.getAssetBaseUrl() + topicJson.getSubtitle() + AppController.getLocalizedString(R.string.preview_str));
                    // The share id comes from the item's index. It is stored through the map file
                    // DAO whatever the file's cloud type.
                    cloudFile.setShareId(topicJson.getIndex());
                    DatabaseManager.getMapFileDao().update(cloudFile);
                    break;
                }

                super.onListResult(listHolder);
            }
        };
        shapeState = new ShapeState();
        // Both are constructed around the callbacks, and no reference to them is kept here.
        new ItemModel(listState);
        new ShapeStateBinder(shapeState);
        // colorState is assigned inside the argument, so it is set before MemberPresenter is
        // constructed with it.
        memberPresenter = new MemberPresenter(colorState = new ColorState() {
            @Override
            public void onFifthEvent(ExtraState extraState) {
                UserSession.needInfoRefresh = false;
            }
        });
        cloudService = new CloudObjectService(cloudState);
    }

    public CloudFileCallback getTransferListener() {
        return fileState;
    }

    public void transferFile(int selectedIndex, String fullPath, String md5, int upOrDown, CloudMapFileVO vo) {
        fileListener.onShare(selectedIndex, fullPath, md5, upOrDown, vo);
    }

    /**
     * Forwards userId and token to memberPresenter's onFailure.
     */
    public void bindAccount(int userId, String token) {
        memberPresenter.onFailure(userId, token);
    }

    /**
     * Adds VipLimitChecker's limits JSON to the status and payload size before forwarding.
     */
    public void notifyProgress(int status, int payloadSize) {
        memberPresenter.onResult(status, payloadSize, VipLimitChecker.getLimitsJson());
    }

    /**
     * Forwards to fetchThumbnail. Its answer goes to cloudState, which does nothing with it.
     */
    public void sendDocument(int upOrDown, CloudMapFileVO vo, String message, int flag) {
        cloudService.fetchThumbnail(upOrDown, vo, message, flag);
    }

    public static StyleViewModel getPresenter(ShareTransferManager shareTransferManager) {
        return shareTransferManager.presenter;
    }

    /** Uploads the open document and reports the outcome to the editor screen. */
    public final app.mind.diagram.sync.SyncHelper syncHelper = new app.mind.diagram.sync.SyncHelper();

    public app.mind.diagram.sync.SyncHelper getSyncHelper() {
        return syncHelper;
    }

    /**
     * The outcome of transferFile, the cloud rename of the open file, for the editor's menu.
     * CloudFileController answers on a network thread, so fileState posts it.
     */
    public final androidx.lifecycle.MutableLiveData<FileEntryHolder> transferResult = new androidx.lifecycle.MutableLiveData<>();

    /**
     * Observers receive each FileEntryHolder posted by fileState.
     */
    public androidx.lifecycle.MutableLiveData<FileEntryHolder> getTransferResult() {
        return transferResult;
    }
}
