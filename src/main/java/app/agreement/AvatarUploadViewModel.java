/*
 * Uploads a cropped avatar image as a multipart form and reports the outcome through avatarResult.
 * uploadAvatar builds the body with buildAvatarBody and sends it on an RxJava io thread. The
 * ResponseObserver callbacks turn the reply into a TaggedState. That state is posted with
 * postValue, so observers receive it on the main thread.
 */
package app.agreement;

import com.melnoro.ednet.retrofit.model.BaseData;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.userinfo.UserInfoApiService;

import app.livedata.SingleEventLiveData;
import app.model.holder.TaggedState;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AvatarUploadViewModel {

    public UserInfoApiService userInfoApi;

    /**
     * Receives one TaggedState per upload that reaches a callback; failures carry the server's
     * info text, successes carry none.
     */
    public SingleEventLiveData<TaggedState> avatarResult = new SingleEventLiveData<>();

    public AvatarUploadViewModel() {
        userInfoApi = ServiceFactory.createService(UserInfoApiService.class);
    }

    /**
     * Parts are added in a fixed order: the optional file, then width, height, x and y. Arguments
     * map by position, so (200, 200, 10, 30) sends width=200, height=200, x=10, y=30.
     */
    public RequestBody buildAvatarBody(File avatarFile, int x1, int y1, int x2, int y2) {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // With a null file the form still carries the four number fields; only the file part is
        // left out.
        if (avatarFile != null) {
            RequestBody fileBody = RequestBody.create(avatarFile, MediaType.get("image/*"));
            bodyBuilder.addFormDataPart("file", avatarFile.getName(), fileBody);
        }
        bodyBuilder.addFormDataPart("width", String.valueOf(x1));
        bodyBuilder.addFormDataPart("height", String.valueOf(y1));
        bodyBuilder.addFormDataPart("x", String.valueOf(x2));
        bodyBuilder.addFormDataPart("y", String.valueOf(y2));
        return bodyBuilder.build();
    }

    public void uploadAvatar(int userId, String avatarPath, int x1, int y1, int x2, int y2) {
        // avatarPath must be non-null, since new File(null) throws NullPointerException before any
        // request is made.
        RequestBody requestBody = buildAvatarBody(new File(avatarPath), x1, y1, x2, y2);
        userInfoApi.uploadAvatar(userId, requestBody)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        String info = "";
                        Object data = baseResponse.data;
                        // instanceof is false for a null payload, so info stays the empty string
                        // when the reply carries no BaseData.
                        if (data instanceof BaseData) {
                            info = ((BaseData) data).info;
                        }
                        TaggedState result = new TaggedState(false, false, info);
                        avatarResult.postValue(result);
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        avatarResult.postValue(new TaggedState(baseResponse.isSuccess(), false));
                    }
                });
    }
}
