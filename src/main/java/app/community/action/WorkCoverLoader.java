/*
 * Downloads and caches cover images for community works and converts server WorkInfoData records
 * into EDPublish items. loadCovers walks a list of publishes and reuses a file found through
 * findCachedPath or at an MD5-named path. Otherwise it starts a GET through the shared
 * HttpRequester with a CoverCallback, which hands the body to downloadFile, and downloadFile
 * reports progress to a SaveListener. Each publish decrements a shared counter, and the list is
 * posted to the LiveData when the counter reaches zero. toPublish maps the reply fields, saves a
 * base64 avatar to disk and merges tag arrays into a comma-separated subtitle.
 */
package app.community.action;

import android.text.TextUtils;
import android.util.Base64;

import com.melnoro.edbean.data.EDMedal;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.ednet.retrofit.model.community.MedalInfoData;
import com.melnoro.ednet.retrofit.model.community.WorkInfoData;

import androidx.lifecycle.MutableLiveData;

import app.analytics3.AppController;
import app.http.HttpRequester;
import app.mindmap.model.FileEntry;
import app.net.url.NetConfig;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.Md5Util;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class WorkCoverLoader {

    /**
     * One shared requester serves every cover download started by loadCovers.
     */
    public static final HttpRequester downloader = new HttpRequester();

    public WorkCoverLoader() {
    }

    /**
     * failed is true when nothing usable was written, and finish marks the last call for a file.
     */
    public interface DownloadListener {
        void onWriteResult(boolean failed, boolean finish, String fileName);
    }

    public static void downloadFile(Response response, ResponseBody body, String filePath, DownloadListener downloadListener) throws IOException {
        writeResponseToFile(response, body, filePath, downloadListener);
    }

    /**
     * Streams a 200 response body into filePath in 1024-byte chunks, reporting each chunk with
     * finish false and the end with finish true. Any other status reports a failed finish without
     * touching the file. An IOException while writing is caught: the partial file is deleted and a
     * failed finish is reported. An IOException from closing the streams propagates to the caller.
     */
    public static void writeResponseToFile(Response response, ResponseBody body, String filePath, DownloadListener downloadListener) throws IOException {


        if (HttpURLConnection.HTTP_OK == response.code()) {
            InputStream inputStream = body.byteStream();
            FileOutputStream fileOutputStream = null;
            try {

                if (!TextUtils.isEmpty(filePath)) {

                    // Creates the parent directory first; for example "/cache/img/abc" gives
                    // "/cache/img", and a path without a separator clamps the index to 0, giving
                    // an empty parent path.
                    String parentPath = filePath.substring(0, Math.max(filePath.lastIndexOf(File.separator), 0));
                    File parentFile = new File(parentPath);
                    parentFile.mkdirs();
                }

                File file = new File(filePath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                fileOutputStream = new FileOutputStream(file);
                body.contentLength();

                for (byte[] buf = new byte[1024]; ; ) {
                    int read = inputStream.read(buf);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buf, 0, read);
                    // Reported after every chunk, so listeners must ignore calls where finish is
                    // false.
                    downloadListener.onWriteResult(false, false, filePath);
                }

                fileOutputStream.flush();
                downloadListener.onWriteResult(false, true, filePath);

            } catch (IOException e) {
                e.printStackTrace();
                // The partial file is removed so that a later loadCovers does not treat it as a
                // complete cached cover.
                new File(filePath).delete();
                downloadListener.onWriteResult(true, true, filePath);
            } finally {

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }

                inputStream.close();
            }
        } else if (404 == response.code()) {
            downloadListener.onWriteResult(true, true, filePath);
        } else {
            downloadListener.onWriteResult(true, true, filePath);
        }
    }

    /**
     * The counter starts at data.size() and the LiveData is posted only when a decrement reaches
     * zero, so an empty list is never posted. Cached covers are counted down synchronously here
     * and downloaded ones from network callbacks, so the final post can come from either thread.
     */
    public static void loadCovers(List<EDPublish> data, MutableLiveData<List<EDPublish>> liveData) {
        AtomicInteger remaining = new AtomicInteger(data.size());
        for (int k = 0; k < data.size(); ++k) {
            EDPublish publish = data.get(k);
            // A path registered in the application's FileEntry list takes precedence; otherwise
            // the cover URL in tags is MD5-hashed to name a file in the image cache directory, so
            // the same URL always maps to the same file.
            String path = findCachedPath(publish);
            if (TextUtils.isEmpty(path)) {
                path = FileUtils.getImageCachePath() + Md5Util.md5(publish.getTags());
            }
            File file = new File(path);

            // A download starts only when no file exists at that path; the list itself is passed
            // to each callback, which updates its publish in place.
            if (!file.exists()) {
                CoverCallback callback = new CoverCallback(remaining, liveData, data, path, publish);
                downloader.execGetPlain(publish.getTags(), callback);
            } else {
                // An existing file fills the same publish fields that SaveListener fills after a
                // download: the two values BitmapUtils.getImageSize writes into the array, and
                // category set to the local path.
                int[] dpArr = new int[2];
                BitmapUtils.getImageSize(path, dpArr);
                data.get(k).setDownloadCount(dpArr[0]);
                data.get(k).setRatingCount(dpArr[1]);
                data.get(k).setCategory(path);

                if (remaining.decrementAndGet() == 0) {
                    liveData.postValue(data);
                }
            }
        }
    }

    /**
     * Maps one server record onto an EDPublish, and other code reads the values back under these
     * EDPublish names; for example the title goes to authorName and the user id to sortOrder. The
     * publish type is the work id when it is positive, otherwise the record id.
     */
    public static EDPublish toPublish(WorkInfoData data) {
        EDPublish publishItem = new EDPublish();
        publishItem.setAuthorName(data.getTitle());
        publishItem.setFilePath(data.getAuthor());
        publishItem.setPreviewUrl(data.getUrl());
        publishItem.setPrice(data.getPrice());
        publishItem.setTitle(data.getObj());
        publishItem.setDescription(data.getDescription());
        publishItem.setScoreCount(data.getFuser());
        publishItem.setShareCount(data.getMember_free());
        publishItem.setPublishType(data.getWork_id() > 0 ? data.getWork_id() : data.getId());
        publishItem.setState(data.getAllow_copy());
        publishItem.setViewCount(data.getPv());
        publishItem.setVersion(data.getPage_num());
        publishItem.setLikeCount(data.getLike());
        publishItem.setReadCount(data.getCollect());
        publishItem.setSortOrder(data.getUser_id());
        publishItem.setRank(data.getMaster_vip());
        publishItem.setCommentCount(data.getDislike());
        publishItem.setSummary(data.getCreated_at());
        publishItem.setCreateTime(data.getNick_name());
        publishItem.setDurationText(data.getBg_color());
        String img64Str = data.getAvatar();
        String imgUrl = data.getAvatar_url();
        // A non-empty base64 avatar is decoded and written to the avatar directory under a SHA-256
        // name built from the key prefix and the publish type, so each publish type maps to one
        // stable file; iconUrl then points to that local file.
        if (!TextUtils.isEmpty(img64Str)) {

            String imgName = TextUtil.sha256(ScreenUtils.getKeyPrefix() + publishItem.getPublishType() + ".png") + ".0";
            byte[] avatarData = Base64.decode(img64Str, Base64.DEFAULT);
            String path = FileUtils.getAvatarDir() + imgName;

            BitmapUtils.saveBytes(avatarData, path);
            publishItem.setIconUrl(path);
        }
        publishItem.setCover(imgUrl);
        // tags gets the asset base URL, then previewUrl, then "thumb.png"; loadCovers and
        // findCachedPath use this value as the cover download URL and cache key.
        publishItem.setTags(NetConfig.getAssetBaseUrl() + publishItem.getPreviewUrl() + "thumb.png");

        String[] tags = data.getTags();

        if (tags != null) {
            String ss = "";
            // A comma precedes each appended tag except the first. For example,
            // ["a","b","c"] gives "a,b,c".
            for (int k = 0; k < data.getTags().length; ++k) {
                String tag = data.getTags()[k];
                // A tag is skipped only when it already appears as a whole comma-separated entry;
                // wrapping both sides in commas avoids partial matches, so with ss "ab" the tag
                // "a" checks ",ab," for ",a," and is still added.
                if (!("," + ss + ",").contains("," + tag + ",")) {
                    if (ss.length() > 0) {
                        ss += ",";
                    }
                    ss += tag;
                }
            }
            publishItem.setSubtitle(ss);
        }
        // Domain tags are appended to the subtitle built above, skipping any already present; for
        // example subtitle "a,b" with domain tags ["b","c"] starts ss as "a,b,", skips "b" and
        // adds "c", giving "a,b,c".
        if (data.getTag_domain() != null) {
            String str = publishItem.getSubtitle() == null ? "" : publishItem.getSubtitle();

            // An empty subtitle splits into a single empty entry, so an empty domain tag counts as
            // already present.
            String[] arr = str.split(",");
            List<String> arrList = new ArrayList<>(Arrays.asList(arr));

            String ss = "";
            if (!TextUtils.isEmpty(str)) {
                if (str.length() > 0) {
                    ss = str + ",";
                } else {
                    ss = str;
                }
            }
            for (int k = 0; k < data.getTag_domain().length; ++k) {
                String tag = data.getTag_domain()[k];
                if (!arrList.contains(tag)) {
                    arrList.add(tag);
                    ss += tag;
                    // A comma follows each added tag except the last domain tag; if the last tags
                    // are skipped, a trailing comma is left, as with ["c","b"] after "a,b" giving
                    // "a,b,c,", and the next line strips it.
                    if (k != data.getTag_domain().length - 1) {
                        ss += ",";
                    }
                }
            }
            if (ss.endsWith(",")) ss = ss.substring(0, ss.length() - 1);
            publishItem.setSubtitle(ss);
        }
        List<MedalInfoData> medalInfoDataList = data.getMedalInfoDataList();
        if (medalInfoDataList != null && medalInfoDataList.size() > 0) {
            EDMedal medal = new EDMedal();
            List<EDMedal.MedalItem> initiationMedal = new ArrayList<>();
            List<EDMedal.MedalItem> honourMedal = new ArrayList<>();
            medal.setInitiationMedals(initiationMedal);
            medal.setHonourMedals(honourMedal);
            // Type 1 medals go to the honour list and every other type goes to the initiation
            // list.
            for (int k = 0; k < medalInfoDataList.size(); ++k) {
                MedalInfoData infoData = medalInfoDataList.get(k);
                EDMedal.MedalItem medalItem = new EDMedal.MedalItem();
                medalItem.setTitle(infoData.getTitle());
                medalItem.setCreatedTime(infoData.getCreated_at());
                medalItem.setImageUrl(infoData.getImage_url());
                medalItem.setType(infoData.getType());
                if (medalItem.getType() == 1) {
                    honourMedal.add(medalItem);
                } else {
                    initiationMedal.add(medalItem);
                }
            }

            // The medal's user id is the record's user id, read back from sortOrder.
            medal.setUserId(publishItem.getSortOrder());
            publishItem.setMedal(medal);
        }

        return publishItem;
    }

    /**
     * Converts the records in order, one EDPublish per record, through toPublish.
     */
    public static List<EDPublish> toPublishList(List<WorkInfoData> data) {
        List<EDPublish> publishes = new ArrayList<>();
        for (int k = 0; k < data.size(); ++k) {
            publishes.add(toPublish(data.get(k)));
        }
        return publishes;
    }

    /**
     * Returns the path of an existing cached file for the publish's cover, or an empty string.
     */
    public static String findCachedPath(EDPublish publish) {

        // Scans a copy of the application's entry list; a match needs a name equal to the
        // publish's tags (the cover URL) and a file still on disk, and the first such entry is
        // returned.
        List<FileEntry> listeners = new ArrayList<>(AppController.getApplication().getListeners());
        for (int k = 0; k < listeners.size(); ++k) {

            if (listeners.get(k) == null) {
                continue;
            }
            if (listeners.get(k).getName().equals(publish.getTags()) &&
                    (new File(listeners.get(k).getPath())).exists()) {
                return listeners.get(k).getPath();
            }
        }
        return "";
    }

}
