/*
 * Loads the user's recycle-bin listing from one of two cloud file services and publishes it
 * through a single LiveData. refresh uses the AWS service when DeviceState's flag is set and the
 * OSS service otherwise. Both paths convert the response with CloudFileConverter, pass the list
 * through FileSortHelper.sortFoldersFirst and post it. A failed request posts an empty list with
 * the message "error", so observers get a result either way. Callbacks run on an io thread, which
 * is why postValue is used rather than setValue.
 */
package app.recyclebin;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.cloudfile.RecycleBinFileListData;
import com.melnoro.ednet.retrofit.service.file.AwsCloudFileApiService;
import com.melnoro.ednet.retrofit.service.file.OssCloudFileApiService;

import account.password.ui.UserSession;

import app.cloud.file.CloudFileConverter;
import app.cloud.file.CloudFileResult;
import app.cloud.file.FileSortHelper;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.DeviceState;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class RecycleBinRepository implements RecentContract {
    /**
     * One LiveData serves both services; every refresh overwrites its value.
     */
    private final MutableLiveData<CloudFileResult> resultLiveData;
    private OssCloudFileApiService ossApi;
    private AwsCloudFileApiService awsApi;

    /**
     * context is not used; both services come from ServiceFactory.
     */
    public RecycleBinRepository(Context context) {
        this.ossApi = ServiceFactory.createService(OssCloudFileApiService.class);
        this.awsApi = ServiceFactory.createService(AwsCloudFileApiService.class);
        resultLiveData = new MutableLiveData<>();
    }

    @Override
    public void refresh() {
        fetchRecycleBin();
    }

    @Override
    public MutableLiveData<CloudFileResult> getResult() {
        return resultLiveData;
    }

    /**
     * 处理服务端数据源
     */
    private void fetchAwsRecycleBin() {
        awsApi.getRecycleBinFileList(UserSession.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<RecycleBinFileListData>>() {
                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        resultLiveData.postValue(CloudFileResult.builder()
                                .setItems(new ArrayList<>())
                                .setMessage("error")
                                .build());
                    }

                    @Override
                    public void onSuccess(BaseResponse<RecycleBinFileListData> response) {
                        // A null data body is passed on to the converter as null. The second
                        // argument is 1 on this path and 0 on the OSS path.
                        List<CloudMapFileVO> files = CloudFileConverter.fromRecycleBinList(response.data == null ? null : response.data.recycleBinFileList, 1);
                        // The list is sorted before posting, so observers never see it unsorted.
                        FileSortHelper.sortFoldersFirst(files);
                        resultLiveData.postValue(CloudFileResult.builder()
                                .setItems(files)
                                .build());
                    }
                });
    }

    private void fetchOssRecycleBin() {
        ossApi.getRecycleBinFileList(UserSession.getInstance().getUserId())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<RecycleBinFileListData>>() {
                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        resultLiveData.postValue(CloudFileResult.builder()
                                .setItems(new ArrayList<>())
                                .setMessage("error")
                                .build());
                    }

                    @Override
                    public void onSuccess(BaseResponse<RecycleBinFileListData> response) {
                        List<CloudMapFileVO> files = CloudFileConverter.fromRecycleBinList(response.data == null ? null : response.data.recycleBinFileList, 0);
                        FileSortHelper.sortFoldersFirst(files);
                        resultLiveData.postValue(CloudFileResult.builder()
                                .setItems(files)
                                .build());
                    }
                });
    }

    private void fetchRecycleBin() {
        // The same DeviceState flag also picks the AWS or OSS helper in
        // RecycleBinViewModel.removeFromCloud.
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            fetchAwsRecycleBin();
        } else {
            fetchOssRecycleBin();
        }
    }
}
