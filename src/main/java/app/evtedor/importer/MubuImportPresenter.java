/*
 * Turns a submitted share link and an optional password into a remote request for file data. On
 * success it stores the data in MubuImporter and tells the view to import that file id. The link
 * is checked locally with MubuImportHelper.parseShareLink before any request is sent. The server
 * messages "errorLink" and "needPwd" map to specific view prompts, and any other failure shows a
 * general failure tip. Results are observed on the main looper, and each subscription is added to
 * the presenter's disposables.
 */
package app.evtedor.importer;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.cloudfile.MubuOriginData;
import com.melnoro.ednet.retrofit.service.file.ConvertApiService;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.TextUtil;
import app.view.base.BasePresenter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

public class MubuImportPresenter extends BasePresenter implements ImportSubmitListener {
    private ImportView view;
    private ConvertApiService convertApi;

    public MubuImportPresenter(ImportView view) {
        this.view = view;
    }

    @Override
    public void submit(String link, String pwd) {
        MubuLinkData linkData = MubuImportHelper.parseShareLink(link);
        // An invalid link shows the link-error tip and sends no request.
        if (!linkData.isValid()) {
            view.showProgress(R.string.tip_import_mubu_link_error);
            return;
        }

        // A typed password wins; otherwise the password parsed from the link is used, and a blank
        // result becomes null, so no password is sent.
        String password = pwd;
        if (TextUtil.isBlank(password)) {
            password = linkData.getPassword();
        }

        if (TextUtil.isBlank(password)) password = null;

        // Effectively final copy for the observer, used to tell a wrong password apart from a
        // missing one.
        String finalPwd = password;
        // Work runs on an io thread, and results are posted through a main-looper Handler so the
        // view calls run on the UI thread.
        getConvertApi().getMubuFileData(UserSession.getInstance().getUserId(), linkData.getFileId(), password).subscribeOn(Schedulers.io()).observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post)).subscribe(new ResponseObserver<BaseResponse<MubuOriginData>>() {
            @Override
            public void onStart(Disposable d) {
                super.onStart(d);
                // Registers the subscription in the inherited disposables collection, so the
                // presenter can cancel it.
                disposables.add(d);
            }

            @Override
            public void onSuccess(BaseResponse<MubuOriginData> response) {
                // A successful reply with null data does nothing, and the view is not notified.
                if (response.data != null) {
                    saveImport(linkData.getFileId(), response.data);
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                super.onFailure(response);
                if (Objects.equals("errorLink", response.getMsg())) {
                    view.showProgress(R.string.tip_import_mubu_link_error);
                } else if (Objects.equals("needPwd", response.getMsg())) {
                    // The view is always asked for a password; if a non-blank password was already
                    // sent, the wrong-password tip is shown as well.
                    view.askPassword(link);
                    if (!TextUtil.isBlank(finalPwd)) {
                        view.showProgress(R.string.tip_import_mubu_pwd_error);
                    }
                } else {
                    view.showProgress(R.string.tip_request_fail);
                }
            }
        });
    }

    /**
     * Created on first use and reused for later submits.
     */
    public ConvertApiService getConvertApi() {
        if (this.convertApi == null) {
            this.convertApi = ServiceFactory.createService(ConvertApiService.class);
        }

        return this.convertApi;
    }

    public void saveImport(String fileId, MubuOriginData data) {
        // The origin cache is cleared before storing, and the view is then given the same file id
        // to import.
        MubuImporter.clearOriginCache();
        MubuImporter.putOriginData(fileId, data);
        view.importLink(fileId);
    }
}
