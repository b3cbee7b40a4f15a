/*
 * Uploads recorded audio files one at a time to AiService for speech recognition. enqueue appends
 * paths to pendingFiles, and processNext takes the head only while busy is false. recognize sets
 * busy, removes the path and sends a multipart upload on the io scheduler. Each response posts a
 * RecognitionResult to results2, clears busy and calls processNext, so the queue drains in order
 * with one request in flight. The queue methods synchronize on this instance because the callbacks
 * run on io threads.
 */
package app.ai.recognition;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.aigc.RecognizeAudioData;
import com.melnoro.ednet.retrofit.service.ai.AiService;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.AppLogger;
import lib.data.LiveEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class AudioRecognizer {
    public LiveEvent<RecognitionResult> results2 = new LiveEvent<>();
    /**
     * True from the start of recognize until its success or failure callback runs.
     */
    public AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * FIFO of audio paths that have not been sent yet. The path being sent has already been
     * removed.
     */
    public List<String> pendingFiles = new ArrayList<>();
    public String deviceId;
    /**
     * recognize overwrites format, sampleRate and deviceId on each call, and processNext passes
     * the current fields on, so values given to a direct recognize call carry over to later queued
     * files.
     */
    public String format = "pcm";
    public int sampleRate = 16000;
    public String product = "mind";
    public AiService service = ServiceFactory.createService(AiService.class);

    public AudioRecognizer(){
        deviceId = AppController.getApplication().getAndroidId();
    }

    /**
     * Drops queued files and clears busy. A request already sent still posts its result and then
     * calls processNext.
     */
    public synchronized void reset(){
        pendingFiles.clear();
        busy.set(false);
    }

    /**
     * Builds a form with product, device_id, format and rate as text fields, for example rate
     * "16000", plus the audio under "file" as an octet-stream part named after the file.
     */
    public RequestBody buildUploadBody(String audioPath, String format, int sampleRate, String deviceId, String product) {
        File imageFile = new File(audioPath);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        String mediaType = "application/octet-stream";
        RequestBody requestBody = RequestBody.create(imageFile, MediaType.get(mediaType));

        builder.addFormDataPart("product", product);
        builder.addFormDataPart("device_id", deviceId);
        builder.addFormDataPart("format", format);
        builder.addFormDataPart("rate", String.valueOf(sampleRate));

        builder.addFormDataPart("file", imageFile.getName(), requestBody);
        return builder.build();
    }

    public LiveEvent<RecognitionResult> getResults() {
        return results2;
    }

    /**
     * The path is queued first, so a call made while busy is picked up when the current request
     * completes.
     */
    public synchronized void enqueue(String audioPath){
        pendingFiles.add(audioPath);
        if(busy.get()){
            return;
        }

        processNext();
    }

    public final synchronized void processNext(){
        if(busy.get() || pendingFiles.size() == 0){
            return;
        }

        recognize(pendingFiles.get(0), format, sampleRate, deviceId);
    }

    // format：音频格式，例如pcm
    // rate：音频采样率
    public final synchronized void recognize(String audioPath, String format, int sampleRate, String deviceId) {
        busy.set(true);

        this.format = format;
        this.sampleRate = sampleRate;
        this.deviceId = deviceId;
        // remove(Object) drops only the first equal entry, so a path queued twice is sent twice.
        pendingFiles.remove(audioPath);
        AppLogger.logInfo("AudioRecorder", "请求接口：" + audioPath);
        service.recognizeAudio(buildUploadBody(audioPath, format, sampleRate, deviceId, product))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<RecognizeAudioData>>(){

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        AppLogger.logError("AudioRecorder", response.getMsg());

                        // A failure posts success=false with the server message and no text.
                        results2.post(new RecognitionResult(false, response.getMsg()));

                        busy.set(false);
                        processNext();
                    }

                    @Override
                    public void onSuccess(BaseResponse<RecognizeAudioData> response) {
                        RecognizeAudioData data = response.data;
                        RecognitionResult result = new RecognitionResult(true, response.getMsg());
                        result.text = data.result;

                        results2.post(result);
                        AppLogger.logInfo("AudioRecorder", data.result);

                        // busy must be cleared before processNext, which returns at once while
                        // busy is true.
                        busy.set(false);
                        processNext();
                    }
                });
    }

    /**
     * Inner (non-static) class, so instances are created through an AudioRecognizer.
     */
    public class RecognitionResult extends SimpleResult{
        public String text;

        public RecognitionResult(boolean success, String message) {
            super(success, message);
        }

        public String getText() {
            return text;
        }
    }
}
