/*
 * Sends an image to AiOcrService for text recognition and posts the outcome to the results
 * LiveEvent. buildImageBody shrinks large files on disk and then wraps the path in a multipart
 * form. recognize fires one request per call with no queue or busy flag, so results from
 * overlapping calls can arrive in any order.
 */
package app.ai.recognition;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.aigc.RecognizeOcrData;
import com.melnoro.ednet.retrofit.service.ai.AiOcrService;

import app.account2.SimpleResult;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.BitmapUtils;
import app.util.FileUtils;
import lib.data.LiveEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class OcrRecognizer {
    public AiOcrService service = ServiceFactory.createService(AiOcrService.class);
    public LiveEvent<OcrResult> results = new LiveEvent<>();

    public RequestBody buildImageBody(String imagePath) {
        File imageFile = new File(imagePath);
        // images of 4 MB or more are compressed before upload
        long fileSize = FileUtils.getFileSize(imageFile);
        // The limit is 4 * 1024 * 1024 = 4194304 bytes. A file of exactly that size is also
        // compressed.
        if (fileSize >= 1024 * 1024 * 4) {
            BitmapUtils.compressToSize(imagePath, 1024 * 1024 * 4);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        String mediaType = "image/*";
        // The body is built from the path after compression, so it uploads whatever file is there
        // at that point.
        RequestBody requestBody = RequestBody.create(imageFile, MediaType.get(mediaType));
        builder.addFormDataPart("image_file", imageFile.getName(), requestBody);
        // The platform field is always "mobile".
        builder.addFormDataPart("platform", "mobile");
        return builder.build();
    }

    public LiveEvent<OcrResult> getResults() {
        return results;
    }

    /**
     * buildImageBody runs on the calling thread before the io scheduler takes over, so the size
     * check and any compression happen there.
     */
    public void recognize(int userId, String imagePath) {
        service.recognizeOcr(userId, buildImageBody(imagePath))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<RecognizeOcrData>>(){

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);

                        results.post(new OcrResult(false, response.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse<RecognizeOcrData> response) {
                        RecognizeOcrData data = response.data;
                        OcrResult result = new OcrResult(true, response.getMsg());
                        // Keeps the words of each result entry in server order, one entry per
                        // line.
                        for(int i=0; i<data.words_result.size(); i++){
                            result.lines.add(data.words_result.get(i).words);
                        }
                        results.post(result);
                    }
                });
    }

    /**
     * lines stays empty on failure and holds one string per recognized line on success.
     */
    public class OcrResult extends SimpleResult {
        public OcrResult(boolean success, String message) {
            super(success, message);
        }

        public List<String> lines = new ArrayList<>();
    }
}
