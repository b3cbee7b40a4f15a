/*
 * Sends community and work requests and turns each reply into a holder object for the CommentView
 * listener. Most request methods go through the CommunityService field with a ResponseCallback: a
 * transport failure reports a holder with its second flag set, a 200 reply whose JSON object has
 * status success reports the first flag set with the parsed values, and other replies report both
 * flags cleared. parsePublish and parseMedal turn work and medal objects into the shared beans
 * that several handlers use. The two paged work lists use the retrofit service on the RxJava io
 * scheduler instead, and the WorkView methods forward to the request methods.
 */
package app.account2;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.EDAlbum;
import com.melnoro.edbean.data.EDFollow;
import com.melnoro.edbean.data.EDMedal;
import com.melnoro.edbean.data.EDPublish;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.app.data.cache.CommunityCache;
import account.password.ui.UserSession;
import app.app.model.bean.Profession;
import app.mindmap.model.Dimensions;
import app.mindmap.model.SortableName;
import app.model.holder.AlbumListHolder;
import app.model.holder.ArrayHolder;
import app.model.holder.BlankState;
import app.model.holder.BoundsHolder;
import app.model.holder.CaptionPriorityHolder;
import app.model.holder.CodeHolder;
import app.model.holder.CountHolder;
import app.model.holder.FollowInfoHolder;
import app.model.holder.ItemListHolder;
import app.model.holder.JsonArrayHolder;
import app.model.holder.LabelHolder;
import app.model.holder.LevelTextHolder;
import app.model.holder.LoadingState;
import app.model.holder.MedalListHolder;
import app.model.holder.PublishHolder;
import app.model.holder.PublishListHolder;
import app.model.holder.PublishListSafe;
import app.model.holder.PublishListWithToken;
import app.model.holder.ReadyState;
import app.model.holder.SectionListHolder;
import app.model.holder.SizeHolder;
import app.model.holder.TextPairResult;
import app.model.holder.TitleHolder;
import app.model.holder.WorkTagsEvent;
import app.net.ResponseCallback;
import app.analytics3.AppController;
import app.community.action.WorkCoverLoader;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.WorkInfoData;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.app.net.api.CommunityService;
import app.net.url.NetConfig;
import app.net.url.UserUrls;
import app.http.TransferListener;
import app.util.BitmapUtils;
import app.device.DeviceInfo;
import app.util.FileUtils;
import app.util.TextUtil;

/**
 * Serves three interfaces at once. The CommunityModel and WorkModel methods each send one request
 * and report its outcome to the listener, and the WorkView methods at the end forward to those
 * same request methods. The instance keeps no per-request state apart from isSubmitting, so one
 * client can have several requests in flight.
 */
public class ServerApiClient implements CommunityModel, WorkModel, WorkView {
    /**
     * Guards postComment against a second post while one is in flight: it is set before the
     * request is sent and cleared by either callback. Being public, it can also be read or reset
     * from outside the class, and postComment's only test is this flag.
     */
    public boolean isSubmitting;
    /**
     * Callback-style client behind every request here except getWorkList and searchWorks. Each of
     * its calls takes a ResponseCallback, and that callback's onFailure or handleBody produces the
     * listener report.
     */
    public CommunityService api = new CommunityService();
    /** The retrofit works service; the work list requests go through it. */
    public CommunityApiService workApi = ServiceFactory.createService(CommunityApiService.class);
    /**
     * Receives every result. Each request method reports through one fixed show method of this
     * listener. The callbacks call it without a null check, so it must be set before any request
     * is sent.
     */
    public CommentView listener;

    /**
     * Keeps the given listener. Nothing else is set up here; both service fields are created along
     * with the instance.
     */
    public ServerApiClient(CommentView listener) {
        this.listener = listener;
    }

    @Override
    public void batchUpdateWorks(int userId, List<Integer> workIds) {
        if (userId <= 0) {
            return;
        }
        api.batchUpdateWorks(userId, workIds, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showTags(new LoadingState(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                // The body is read in full before the status code is checked, so an error reply's
                // body is consumed too. An empty body counts as failure.
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed = null;
                    try {
                        // A reply that is not valid JSON throws here. The exception is printed and
                        // parsed stays null, and the instanceof test below turns that into the
                        // failure report instead of letting the exception escape the callback.
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // String.valueOf makes a missing status read as the text null, so only a
                    // status equal to success passes. A reply that parses to a JSON array or a
                    // scalar fails the instanceof test.
                    if (parsed instanceof JSONObject
                            && "success".equals(String.valueOf(((JSONObject) parsed).get("status")))) {
                        listener.showTags(new LoadingState(true, false));
                        return;
                    }
                }
                // Reached for a non-200 code, an empty body, unparseable JSON or any other status;
                // the success and transport flags are both false.
                listener.showTags(new LoadingState(false, false));
            }
        });
    }

    @Override
    public void submitReport(int userId, String content, String contact, String email, int type) {
        api.submitReport(userId, content, contact, email, type, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The second TitleHolder flag marks a transport failure, where no reply arrived at
                // all.
                listener.showWorkStatus(new TitleHolder(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    listener.showWorkStatus(new TitleHolder(true, false));
                    return;
                }
                if (!TextUtils.isEmpty(result) && result.contains("email")) {
                    JSONObject object = JSON.parseObject(result);
                    if (object != null && object.containsKey("email")) {
                        JSONArray jsonArray = object.getJSONArray("email");
                        if (jsonArray.size() > 0) {
                            jsonArray.getString(0);
                        }
                    }
                }
                listener.showWorkStatus(new TitleHolder(false, false));
            }
        });
    }

    @Override
    public void getInteractWorks(int userId, String page, String type, String pageSize) {
        this.api.getInteractWorks(userId, page, type, pageSize, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showProfile(new PublishListWithToken(false, true, null, type));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                // Here the code is checked before the body is read, so the body of a non-200 reply
                // is never read.
                if (200 == response.code()) {
                    String result = body.string();
                    if (!TextUtils.isEmpty(result)) {
                        Object parsed;
                        try {
                            parsed = JSON.parse(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            parsed = null;
                        }
                        if (parsed instanceof JSONObject) {
                            JSONObject object = (JSONObject) parsed;
                            if (String.valueOf(object.get("status")).equals("success")) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                // parsePublishList skips null entries and returns an empty list
                                // for a missing data array, so an empty page still counts as
                                // success.
                                List<EDPublish> list = parsePublishList(jsonArray);
                                // For the like and collect lists, each work's flag is set to -1
                                // before the list is cached, so the cache receives the marked
                                // works. Example: type like with three works sets liked to -1 on
                                // all three and stores that list as the liked works. Any other
                                // type is reported without touching the cache.
                                if ("like".equals(type)) {
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).setLiked(-1);
                                    }
                                    CommunityCache.getInstance().setLikedWorks(list);
                                } else if ("collect".equals(type)) {
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).setCollected(-1);
                                    }
                                    CommunityCache.getInstance().setCollectedWorks(list);
                                }
                                listener.showProfile(new PublishListWithToken(true, false, list, type));
                                return;
                            }
                        }
                    }
                }
                listener.showProfile(new PublishListWithToken(false, false, null, type));
            }
        });
    }

    @Override
    public void follow(int userId, int targetId, int action) {
        if (userId <= 0) {
            return;
        }
        this.api.follow(userId, targetId, action, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showUserInfo(new SizeHolder(false, true, targetId, action));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed = null;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (parsed instanceof JSONObject
                            && "success".equals(String.valueOf(((JSONObject) parsed).get("status")))) {
                        listener.showUserInfo(new SizeHolder(true, false, targetId, action));
                        return;
                    }
                }
                listener.showUserInfo(new SizeHolder(false, false, targetId, action));
            }
        });
    }

    /**
     * Collects the medal_info array of a user or work object into an EDMedal. Items of type 1 go
     * to the special list and all others to the ordinary list, and each list is sorted newest
     * first. Returns null when medal_info is missing or empty, so callers attach a medal only when
     * the array has items. The returned medal has no user id; each caller sets it.
     */
    public final EDMedal parseMedal(JSONObject object) {
        EDMedal medal = new EDMedal();
        List<EDMedal.MedalItem> medals = new ArrayList<>();
        List<EDMedal.MedalItem> specialMedals = new ArrayList<>();
        medal.setMedals(medals);
        medal.setSpecialMedals(specialMedals);
        JSONArray jsonArray = object.getJSONArray("medal_info");
        if (jsonArray != null && jsonArray.size() != 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Null array entries are skipped. Only the array size decides the null result, so
                // an array holding only nulls still returns a medal whose lists are both empty.
                if (jsonObject != null) {
                    EDMedal.MedalItem item = new EDMedal.MedalItem();
                    // type must be present and numeric: getInteger returns null for a missing key,
                    // and unboxing that into int throws NullPointerException, which propagates to
                    // the caller.
                    int type = jsonObject.getInteger("type");
                    String title = jsonObject.getString("title");
                    String imageUrl = jsonObject.getString("image_url");
                    String createdAt = jsonObject.getString("created_at");
                    item.setType(type);
                    item.setTitle(title);
                    item.setImageUrl(imageUrl);
                    // The time stays 0 when created_at does not match the pattern, so such items
                    // sort after all dated ones.
                    long createdTime = 0L;
                    // The pattern is read in the device's default time zone. A new formatter is
                    // made for each item, so no SimpleDateFormat, which is not thread-safe, is
                    // shared between callbacks.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    try {
                        Date date = format.parse(createdAt);
                        if (date != null) {
                            createdTime = date.getTime();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    item.setCreatedTime(createdTime);
                    if (type == 1) {
                        specialMedals.add(item);
                    } else {
                        medals.add(item);
                    }
                }
            }
            // Newest medals first
            Collections.sort(medals, new Comparator<EDMedal.MedalItem>() {
                @Override
                public int compare(EDMedal.MedalItem item, EDMedal.MedalItem other) {
                    // Compares with explicit branches instead of subtraction, so a long difference
                    // never has to fit an int. Example: times 5000 and 3000 return -1, which puts
                    // the 5000 item first.
                    long time = item.getCreatedTime();
                    long otherTime = other.getCreatedTime();
                    if (time > otherTime) {
                        return -1;
                    }
                    if (time < otherTime) {
                        return 1;
                    }
                    return 0;
                }
            });
            // Gives the special medals the same newest-first order. Collections.sort is stable, so
            // items with equal times, such as several undated ones at 0, keep their order from the
            // reply.
            Collections.sort(specialMedals, new Comparator<EDMedal.MedalItem>() {
                @Override
                public int compare(EDMedal.MedalItem item, EDMedal.MedalItem other) {
                    long time = item.getCreatedTime();
                    long otherTime = other.getCreatedTime();
                    if (time > otherTime) {
                        return -1;
                    }
                    if (time < otherTime) {
                        return 1;
                    }
                    return 0;
                }
            });
            return medal;
        }
        return null;
    }

    /**
     * Builds an EDPublish from one work object. Numeric fields are read with getString and
     * converted with TextUtil.toInt, so they can arrive as numbers or as numeric strings. When
     * an avatar is present, parsing also writes it to disk.
     */
    public EDPublish parsePublish(JSONObject object) {
        EDPublish publish = new EDPublish();
        publish.setAuthorName(object.getString("title"));
        publish.setFilePath(object.getString("author"));
        publish.setPreviewUrl(object.getString("url"));
        publish.setPrice(object.getString("price"));
        publish.setTitle(object.getString("obj"));
        publish.setDescription(object.getString("description"));
        publish.setScoreCount(TextUtil.parseIntSafe(object.getString("fuser")));
        publish.setShareCount(TextUtil.parseIntSafe(object.getString("member_free")));
        publish.setPublishType(TextUtil.parseIntSafe(object.getString("id")));
        publish.setState(TextUtil.parseIntSafe(object.getString("allow_copy")));
        publish.setViewCount(TextUtil.parseIntSafe(object.getString("pv")));
        publish.setVersion(TextUtil.parseIntSafe(object.getString("page_num")));
        publish.setLikeCount(TextUtil.parseIntSafe(object.getString("like")));
        publish.setReadCount(TextUtil.parseIntSafe(object.getString("collect")));
        publish.setSortOrder(TextUtil.parseIntSafe(object.getString("user_id")));
        publish.setRank(TextUtil.parseIntSafe(object.getString("master_vip")));
        publish.setCommentCount(TextUtil.parseIntSafe(object.getString("dislike")));
        publish.setSummary(object.getString("created_at"));
        publish.setCreateTime(object.getString("nick_name"));
        publish.setDurationText(object.getString("bg_color"));
        // Both avatar keys are read up front, and each ends up in a different field below: avatar
        // in the icon field as a saved file, avatar_url in the cover field as given.
        String avatar = object.getString("avatar");
        String avatarUrl = object.getString("avatar_url");
        // The avatar comes as Base64 and is cached as a local file
        if (!TextUtils.isEmpty(avatar)) {
            // The name is built from the device id and publish.getPublishType() (the work id),
            // which is read after the fields above have been set on publish.
            String fileName = TextUtil.sha256(DeviceInfo.getDeviceId() + publish.getPublishType() + ".png") + ".0";
            // Base64.DEFAULT accepts line breaks in the text. Input that is not Base64 makes
            // decode throw IllegalArgumentException, which leaves parsePublish and the callback
            // that called it.
            byte[] bytes = Base64.decode(avatar, Base64.DEFAULT);
            // The file sits in the avatar directory. The hashed name depends only on the device
            // and the work, so parsing the same work again on this device targets the same path.
            String avatarPath = FileUtils.getAvatarDir() + fileName;
            BitmapUtils.saveBytes(bytes, avatarPath);
            // When avatar is empty, this branch is skipped and the icon field is not set by this
            // method.
            publish.setIconUrl(avatarPath);
        }
        // The cover is set from avatar_url on every path. When the key is missing, fastjson's
        // getString yields null, so the cover is set to null.
        publish.setCover(avatarUrl);
        // Built from the preview value already stored, as asset base + preview + thumb.png. With
        // base B and preview p/ the text is Bp/thumb.png; no separator is inserted between the
        // parts.
        publish.setTags(NetConfig.getAssetBaseUrl() + publish.getPreviewUrl() + "thumb.png");
        // tags collects the subtitle built from tag_domain; it stays empty unless that key is
        // present.
        String tags = "";
        if (object.containsKey("tags")) {
            JSONArray tagArray = object.getJSONArray("tags");
            if (tagArray != null) {
                String joined = "";
                // A tag is skipped when it already occurs as an entry of the joined text. Example: ["a",
                // "b"] joins to "a,b".
                for (int i = 0; i < tagArray.size(); i++) {
                    String tag = tagArray.getString(i);
                    // Wrapping both sides in commas matches whole entries only. Example: for ["a",
                    // "a", "b"] the first item leaves a, in the text. The second is skipped
                    // because ,a,, contains ,a, and the result ends as a,b.
                    if (!("," + joined + ",").contains("," + tag + ",")) {
                        joined = joined + tag;
                        // A comma is added after every kept tag unless it is the last array item.
                        // A skipped last item therefore leaves a trailing comma, which the trim
                        // below removes.
                        if (i != tagArray.size() - 1) {
                            joined = joined + ",";
                        }
                    }
                }
                // Example: ["a", "b", "a"] builds a,b, because the final a is skipped after the
                // comma was already written; this trims it to a,b.
                if (joined.endsWith(",")) {
                    joined = joined.substring(0, joined.length() - 1);
                }
                publish.setSubtitle(joined);
            }
        }
        // Domain tags are merged into the subtitle without repeating any entry already there.
        // Example: subtitle a,b with tag_domain ["b", "c"] starts from a,b, and skips b. It then
        // appends c and ends as a,b,c.
        if (object.containsKey("tag_domain")) {
            JSONArray domainArray = object.getJSONArray("tag_domain");
            if (domainArray != null) {
                // The subtitle must be non-null at this point, since split is called on it
                // directly.
                String current = publish.getSubtitle();
                // An empty subtitle splits into one empty entry, which only an empty domain tag
                // would match.
                String[] parts = current.split(",");
                List<String> tagList = new ArrayList<>(Arrays.asList(parts));
                // A comma joins the old subtitle to the new tags only when at least one domain tag
                // follows. An empty old subtitle adds nothing, so no leading comma appears.
                if (!TextUtils.isEmpty(current)) {
                    if (domainArray.size() > 0) {
                        tags = current + ",";
                    } else {
                        tags = current;
                    }
                }
                for (int i = 0; i < domainArray.size(); i++) {
                    String domain = domainArray.getString(i);
                    // tagList grows as domains are added, so a domain repeated inside tag_domain
                    // is also kept only once.
                    if (!tagList.contains(domain)) {
                        tagList.add(domain);
                        tags = tags + domain;
                        if (i != domainArray.size() - 1) {
                            tags = tags + ",";
                        }
                    }
                }
                // As in the tags step, a skipped last domain leaves a trailing comma. An empty
                // domain array after a non-empty subtitle leaves the subtitle unchanged.
                if (tags.endsWith(",")) {
                    tags = tags.substring(0, tags.length() - 1);
                }
                publish.setSubtitle(tags);
            }
        }
        // The medal's user id comes from getSortOrder, which holds the user_id value parsed above,
        // so this step must stay after those setters.
        EDMedal medal = parseMedal(object);
        if (medal != null) {
            medal.setUserId(publish.getSortOrder());
            publish.setMedal(medal);
        }
        return publish;
    }

    /**
     * Maps each non-null object of array through parsePublish in order. A null array gives an
     * empty list, never null.
     */
    public final List<EDPublish> parsePublishList(JSONArray array) {
        List<EDPublish> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            if (jsonObject != null) {
                list.add(parsePublish(jsonObject));
            }
        }
        return list;
    }

    @Override
    public void getUserProfile(int userId) {
        if (userId <= 0) {
            return;
        }
        api.getUserProfile(userId, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showBanner(new LevelTextHolder(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed = null;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (parsed instanceof JSONObject) {
                        JSONObject object = (JSONObject) parsed;
                        if ("success".equals(String.valueOf(object.get("status")))) {
                            JSONObject data = object.getJSONObject("data");
                            if (data != null) {
                                JSONObject moreProfile = data.getJSONObject("more_profile");
                                // master_vip lives in the nested more_profile object; when that
                                // object is missing, the value is 0.
                                int masterVip = moreProfile != null
                                        ? TextUtil.parseIntSafe(moreProfile.getString("master_vip")) : 0;
                                String avatarUrl = data.getString("avatar_url");
                                // Unlike parsePublish, this passes the Base64 avatar on as text
                                // and writes nothing to disk.
                                String avatar = data.getString("avatar");
                                String profile = data.getString("profile");
                                String nickName = data.getString("nick_name");
                                listener.showBanner(new LevelTextHolder(true, false, masterVip, avatarUrl,
                                        avatar, profile, nickName));
                                return;
                            }
                        }
                    }
                }
                listener.showBanner(new LevelTextHolder(false, false));
            }
        });
    }

    @Override
    public void postComment(int userId, int workId, String content, int replyId) {
        // While a post is in flight, a second call returns here silently, with no request and no
        // listener report. The caller sees only the first post's result.
        if (isSubmitting) {
            return;
        }
        isSubmitting = true;
        this.api.postComment(userId, workId, content, replyId, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // ServerApiClient.this names the outer instance, because this inside the callback
                // is the anonymous ResponseCallback.
                ServerApiClient client = ServerApiClient.this;
                client.isSubmitting = false;
                client.listener.showFollow(new CaptionPriorityHolder(false, true, workId, content, replyId));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                // The flag is cleared first, before the body is read, so later posts stay allowed
                // even when reading the body throws.
                ServerApiClient.this.isSubmitting = false;
                if (200 == response.code()) {
                    String result = body.string();
                    if (!TextUtils.isEmpty(result)) {
                        Object parsed = null;
                        try {
                            parsed = JSON.parse(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parsed instanceof JSONObject
                                && "success".equals(String.valueOf(((JSONObject) parsed).get("status")))) {
                            listener.showFollow(new CaptionPriorityHolder(true, false, workId, content, replyId));
                            return;
                        }
                    }
                }
                listener.showFollow(new CaptionPriorityHolder(false, false, workId, content, replyId));
            }
        });
    }

    @Override
    public void getPendant() {
        api.getPendant(new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showAlbum(new TextPairResult(false, true, null, null));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        parsed = null;
                    }
                    if (parsed instanceof JSONObject) {
                        JSONObject object = (JSONObject) parsed;
                        if ("success".equals(String.valueOf(object.get("status")))) {
                            // msg is used as the base of the image address.
                            String msg = object.getString("msg");
                            JSONObject data = object.getJSONObject("data");
                            if (data != null) {
                                // Joins msg, a slash, image_path and web_pendant.png with no other
                                // separators. msg M and image_path p/ give M/p/web_pendant.png,
                                // and a missing msg puts the text null at the front.
                                String imageUrl = msg + "/" + data.getString("image_path") + "web_pendant.png";
                                String targetUrl = data.getString("target_url");
                                listener.showAlbum(new TextPairResult(true, false, imageUrl, targetUrl));
                                return;
                            }
                        }
                    }
                }
                listener.showAlbum(new TextPairResult(false, false, null, null));
            }
        });
    }

    @Override
    public void checkWorkUsed(int userId, String workId) {
        if (userId == 0) {
            return;
        }
        api.checkWorkUsed(userId, workId, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showVote(new CountHolder(false, true, 0));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed = null;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (parsed instanceof JSONObject) {
                        JSONObject object = (JSONObject) parsed;
                        // A success status reports 1 without looking at data.
                        if ("success".equals(String.valueOf(object.get("status")))) {
                            listener.showVote(new CountHolder(true, false, 1));
                            return;
                        }
                        // Any other status still reports with the success flag set: -1 when
                        // data.used is above 0, otherwise 0. Example: status fail with data
                        // {"used": 3} reports -1, and a reply with no data or no used key reports
                        // 0. A used value that is not integer text makes parseInt throw
                        // NumberFormatException.
                        JSONObject data = object.getJSONObject("data");
                        int used = data != null && data.containsKey("used")
                                ? Integer.parseInt(String.valueOf(data.get("used"))) : 0;
                        listener.showVote(new CountHolder(true, false, used > 0 ? -1 : 0));
                        return;
                    }
                }
                // Only replies that cannot be read this far reach this report: a non-200 code, an
                // empty body, or JSON that is not an object.
                listener.showVote(new CountHolder(false, false, 0));
            }
        });
    }

    @Override
    public void getKeywords(int userId, String keyword) {
        api.getKeywords(userId, keyword, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showNotice(new ArrayHolder(false, true, null));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        parsed = null;
                    }
                    if (parsed instanceof JSONObject) {
                        JSONObject object = (JSONObject) parsed;
                        if ("success".equals(String.valueOf(object.get("status")))) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            if (jsonArray != null) {
                                // Drop blank entries
                                for (int i = jsonArray.size() - 1; i >= 0; i--) {
                                    // Walking from the end keeps the indexes of unvisited items
                                    // stable as entries are removed. Example: ["a", " ", "b"]
                                    // keeps b at 2, removes the blank at 1 and keeps a, giving
                                    // ["a", "b"]. Null entries are removed too, since isEmpty
                                    // treats null as empty.
                                    String word = jsonArray.getString(i);
                                    if (TextUtils.isEmpty(word) || word.trim().length() == 0) {
                                        jsonArray.remove(i);
                                    }
                                }
                                // The array handed over is the JSONArray taken from the reply, now
                                // without blanks. An empty result still counts as success.
                                listener.showNotice(new ArrayHolder(true, false, jsonArray));
                                return;
                            }
                        }
                    }
                }
                listener.showNotice(new ArrayHolder(false, false, null));
            }
        });
    }

    @Override
    public void getWorkInfo(int workId) {
        api.getWorkInfo(workId, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showWorkList(new PublishHolder(false, true, null));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        parsed = null;
                    }
                    if (parsed instanceof JSONObject) {
                        JSONObject object = (JSONObject) parsed;
                        if ("success".equals(String.valueOf(object.get("status")))) {
                            JSONObject data = object.getJSONObject("data");
                            if (data != null) {
                                EDPublish publish = ServerApiClient.this.parsePublish(data);
                                if (publish != null) {
                                    listener.showWorkList(new PublishHolder(true, false, publish));
                                    return;
                                }
                            }
                        }
                    }
                }
                listener.showWorkList(new PublishHolder(false, false, null));
            }
        });
    }

    @Override
    public void getUserStatistics(int userId, int visitorId) {
        if (userId <= 0) {
            return;
        }
        api.getUserStatistics(userId, visitorId, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showWorkDetail(new BoundsHolder(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed = null;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (parsed instanceof JSONObject) {
                        JSONObject object = (JSONObject) parsed;
                        if ("success".equals(String.valueOf(object.get("status")))) {
                            JSONObject data = object.getJSONObject("data");
                            if (data != null) {
                                // All five counts must be present: each getInteger is unboxed into
                                // int, so a missing key throws NullPointerException out of the
                                // callback and no report is sent.
                                int workNum = data.getInteger("work_num");
                                int pvNum = data.getInteger("pv_num");
                                int likeNum = data.getInteger("like_num");
                                int collectNum = data.getInteger("collect_num");
                                int usedNum = data.getInteger("used_num");
                                // had_focused is the only optional count; it defaults to 0.
                                int hadFocused = data.containsKey("had_focused")
                                        ? data.getInteger("had_focused").intValue() : 0;
                                listener.showWorkDetail(new BoundsHolder(true, false, workNum, pvNum,
                                        likeNum, collectNum, usedNum, hadFocused));
                                return;
                            }
                        }
                    }
                }
                listener.showWorkDetail(new BoundsHolder(false, false));
            }
        });
    }

    @Override
    public void batchDeleteWorks(int userId, List<Integer> workIds) {
        if (userId <= 0) {
            return;
        }
        api.batchDeleteWorks(userId, workIds, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showTags(new LoadingState(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed = null;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (parsed instanceof JSONObject
                            && "success".equals(String.valueOf(((JSONObject) parsed).get("status")))) {
                        listener.showTags(new LoadingState(true, false));
                        return;
                    }
                }
                listener.showTags(new LoadingState(false, false));
            }
        });
    }

    @Override
    public void recordWorkAction(int userId, int workId, int action, String source) {
        this.api.recordWorkAction(userId, workId, action, source, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showTopic(new BlankState(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                if (200 == response.code()) {
                    String result = body.string();
                    if (!TextUtils.isEmpty(result)) {
                        Object parsed = null;
                        try {
                            parsed = JSON.parse(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parsed instanceof JSONObject
                                && "success".equals(String.valueOf(((JSONObject) parsed).get("status")))) {
                            // Example: action 1 with a success reply returns here without a
                            // report, while action 2 reports a BlankState with the success flag
                            // set.
                            if (action == 2) {
                                listener.showTopic(new BlankState(true, false));
                            }
                            return;
                        }
                    }
                }
                if (action == 2) {
                    listener.showTopic(new BlankState(false, false));
                }
            }
        });
    }

    @Override
    public void cancelPublish(int userId, String name, int workId) {
        if (userId == 0) {
            return;
        }
        api.cancelPublish(userId, workId, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showFeed(new ReadyState(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed = null;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (parsed instanceof JSONObject
                            && "success".equals(String.valueOf(((JSONObject) parsed).get("status")))) {
                        listener.showFeed(new ReadyState(true, false));
                        return;
                    }
                }
                listener.showFeed(new ReadyState(false, false));
            }
        });
    }

    @Override
    public void getUsersStat(List<Integer> userIds) {
        api.getUsersStat(userIds, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showWorkSave(new ItemListHolder(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed = null;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (parsed instanceof JSONObject) {
                        JSONObject object = (JSONObject) parsed;
                        if ("success".equals(String.valueOf(object.get("status")))) {
                            JSONObject data = object.getJSONObject("data");
                            List<Dimensions> list = new ArrayList<>();
                            if (data != null) {
                                JSONArray jsonArray = data.getJSONArray("profile");
                                // A success reply needs data.profile to be an array. A missing
                                // data or profile falls through to the failure report, while an
                                // empty profile array reports success with an empty list.
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        JSONObject profile = jsonArray.getJSONObject(i);
                                        // width: user id, height: fans, depth: works
                                        Dimensions stat = new Dimensions();
                                        stat.setWidth(TextUtil.parseIntSafe(profile.getString("user_id")));
                                        stat.setHeight(TextUtil.parseIntSafe(profile.getString("fans_num")));
                                        stat.setDepth(TextUtil.parseIntSafe(profile.getString("works_num")));
                                        list.add(stat);
                                    }
                                    listener.showWorkSave(new ItemListHolder(true, false, list));
                                    return;
                                }
                            }
                        }
                    }
                }
                listener.showWorkSave(new ItemListHolder(false, false));
            }
        });
    }

    @Override
    public void downloadFile(String url, String path) {
        this.api.get(url, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showLevel(new LabelHolder(false, true, url));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                if (200 == response.code()) {
                    InputStream stream = body.byteStream();
                    FileOutputStream output = null;
                    try {
                        if (!TextUtils.isEmpty(path)) {
                            // The parent directory is everything before the last separator; a path
                            // with no separator gives an empty directory name.
                            int lastIndexOf = path.lastIndexOf(File.separator);
                            String dir = path.substring(0, Math.max(lastIndexOf, 0));
                            new File(dir).mkdirs();
                        }
                        long contentLength = body.contentLength();
                        File file = new File(path);
                        // An existing file whose size equals the reply's content length is
                        // reported as downloaded without reading the body. The finally block still
                        // closes the stream on that early return.
                        if (file.exists()) {
                            // Already downloaded when the local size matches
                            if (contentLength == FileUtils.getFileSize(file)) {
                                listener.showLevel(new LabelHolder(true, false, url));
                                return;
                            }
                        } else {
                            file.createNewFile();
                        }
                        // This constructor truncates an existing file, so a copy of another size
                        // is replaced rather than appended to.
                        output = new FileOutputStream(file);
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // stream.
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = stream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                        output.flush();
                        listener.showLevel(new LabelHolder(true, false, url));
                    } catch (IOException e) {
                        // A failed read or write deletes the partial file, so a later call cannot
                        // find it and take it as complete, and then reports failure.
                        e.printStackTrace();
                        new File(path).delete();
                        listener.showLevel(new LabelHolder(false, false, url));
                    } finally {
                        if (output != null) {
                            output.close();
                        }
                        stream.close();
                    }
                    return;
                }
                if (404 == response.code()) {
                    listener.showLevel(new LabelHolder(false, false, url));
                }
            }
        });
    }

    @Override
    public void uploadFiles(String host, int userId, String accessId, String policy, String signature,
                            List<String> paths, String prefix, TransferListener callback) {
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            // The extension is the text after the last dot: photo.png gives png. A name with no
            // dot gives the whole name, since lastIndexOf returns -1 and substring(0) keeps
            // everything.
            int lastIndexOf = file.getName().lastIndexOf(".");
            // The directory is passed with a trailing slash and the file name separately. A path
            // with no parent makes getParent return null, which gives the text null/.
            api.uploadToOss(prefix, accessId, policy, signature, file.getParent() + "/", file.getName(),
                    file.getName().substring(lastIndexOf + 1), host, callback);
        }
    }

    @Override
    public void getUsersMedals(List<Integer> userIds) {
        api.getUsersMedals(userIds, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showMedals(new MedalListHolder(false, true, null));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        parsed = null;
                    }
                    if (parsed instanceof JSONObject) {
                        JSONObject object = (JSONObject) parsed;
                        if ("success".equals(String.valueOf(object.get("status")))) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            if (jsonArray != null) {
                                List<EDMedal> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (jsonObject != null) {
                                        EDMedal medal = parseMedal(jsonObject);
                                        if (medal != null) {
                                            list.add(medal);
                                            // The user id is read from the entry itself, since
                                            // parseMedal leaves it unset.
                                            medal.setUserId(TextUtil.parseIntSafe(String.valueOf(jsonObject.get("user_id"))));
                                        }
                                    }
                                }
                                listener.showMedals(new MedalListHolder(true, false, list));
                                return;
                            }
                        }
                    }
                }
                listener.showMedals(new MedalListHolder(false, false, null));
            }
        });
    }

    @Override
    public void getAlbumList() {
        api.getAlbumList(new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showGift(new AlbumListHolder(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed = null;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (parsed instanceof JSONObject) {
                        JSONObject object = (JSONObject) parsed;
                        if ("success".equals(String.valueOf(object.get("status")))) {
                            List<EDAlbum> list = new ArrayList<>();
                            JSONArray jsonArray = object.getJSONArray("data");
                            // A success reply without a data array still reports success, with an
                            // empty list.
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (jsonObject != null) {
                                        EDAlbum album = new EDAlbum();
                                        album.setId(TextUtil.parseIntSafe(jsonObject.getString("id")));
                                        album.setTitle(jsonObject.getString("title"));
                                        album.setCreatedAt(jsonObject.getString("created_at"));
                                        album.setCoverUrl(jsonObject.getString("cover_url"));
                                        album.setOrder(TextUtil.parseIntSafe(jsonObject.getString("order")));
                                        // Every album gets the same asset base URL as its host.
                                        album.setHost(NetConfig.getAssetBaseUrl());
                                        list.add(album);
                                    }
                                }
                            }
                            listener.showGift(new AlbumListHolder(true, false, list));
                            return;
                        }
                    }
                }
                listener.showGift(new AlbumListHolder(false, false));
            }
        });
    }

    @Override
    public void getIndustryList() {
        api.get(UserUrls.getTagClassUrl(), new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showRank(new JsonArrayHolder(false, true, null));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        parsed = null;
                    }
                    if (parsed instanceof JSONObject) {
                        JSONObject object = (JSONObject) parsed;
                        if ("success".equals(String.valueOf(object.get("status")))) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            if (jsonArray != null) {
                                List<JSONObject> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject industry = jsonArray.getJSONObject(i);
                                    // An entry without an lv2 array is left out of the result.
                                    // lv1id must be present, since getInteger is unboxed into int.
                                    JSONArray subList = industry.getJSONArray("lv2");
                                    int levelOneId = industry.getInteger("lv1id");
                                    if (subList != null) {
                                        // Fixed display order of the top-level categories
                                        if (levelOneId == 2) {
                                            industry.put("sort", Integer.valueOf(1));
                                        } else if (levelOneId == 4) {
                                            industry.put("sort", Integer.valueOf(2));
                                        } else if (levelOneId == 5) {
                                            industry.put("sort", Integer.valueOf(3));
                                        } else if (levelOneId == 3) {
                                            industry.put("sort", Integer.valueOf(4));
                                        } else if (levelOneId == 1) {
                                            industry.put("sort", Integer.valueOf(5));
                                        } else if (levelOneId == 6) {
                                            industry.put("sort", Integer.valueOf(6));
                                        } else {
                                            // Every other lv1id shares 7 and so comes after the
                                            // six listed ones. Example: lv1id values 1, 2 and 9
                                            // get 5, 1 and 7 and come out in the order 2, 1, 9.
                                            industry.put("sort", Integer.valueOf(7));
                                        }
                                        // The sort key is written into the reply object itself, so
                                        // the array sent to the listener carries a sort field on
                                        // each entry.
                                        list.add(industry);
                                        // Replace long sub-category names with short display names
                                        for (int j = 0; j < subList.size(); j++) {
                                            // Each test below re-reads lv2name, so a name already
                                            // replaced by one test is compared again by the later
                                            // tests. lv2name must be present, since equals is
                                            // called on the value.
                                            JSONObject sub = subList.getJSONObject(j);
                                            if (sub.getString("lv2name")
                                                    .equals("\u4f01\u4e1a\u5bb6/\u7ba1\u7406\u8005")) {
                                                sub.put("lv2name", "\u4f01\u4e1a\u7ba1\u7406");
                                            }
                                            if (sub.getString("lv2name").equals("\u7a0b\u5e8f\u5458")) {
                                                sub.put("lv2name", "\u8f6f\u4ef6\u5f00\u53d1");
                                            }
                                            if (sub.getString("lv2name")
                                                    .equals("\u8fd0\u8425/\u5e02\u573a\u8425\u9500")) {
                                                sub.put("lv2name", "\u5e02\u573a\u8fd0\u8425");
                                            }
                                            if (sub.getString("lv2name")
                                                    .equals("\u4eba\u4e8b/\u57f9\u8bad/\u884c\u653f")) {
                                                sub.put("lv2name", "\u4eba\u4e8b\u884c\u653f");
                                            }
                                            if (sub.getString("lv2name").equals("\u6cd5\u5f8b/\u6cd5\u52a1")) {
                                                sub.put("lv2name", "\u6cd5\u5f8b");
                                            }
                                            if (sub.getString("lv2name")
                                                    .equals("\u533b\u5b66/\u836f\u5b66/\u4fdd\u5065")) {
                                                sub.put("lv2name", "\u533b\u836f");
                                            }
                                            if (sub.getString("lv2name")
                                                    .equals("\u94f6\u884c/\u91d1\u878d/\u8bc1\u5238/\u4fdd\u9669")) {
                                                sub.put("lv2name", "\u91d1\u878d\u8bc1\u5238");
                                            }
                                            if (sub.getString("lv2name")
                                                    .equals("\u7535\u5546/\u5fae\u5546/\u96f6\u552e")) {
                                                sub.put("lv2name", "\u9500\u552e");
                                            }
                                            if (sub.getString("lv2name")
                                                    .equals("\u7f16\u8f91/\u5a92\u4f53/\u51fa\u7248")) {
                                                sub.put("lv2name", "\u5a92\u4f53\u51fa\u7248");
                                            }
                                            if (sub.getString("lv2name")
                                                    .equals("\u673a\u68b0/\u7535\u5b50/\u5236\u9020\u4e1a")) {
                                                sub.put("lv2name", "\u673a\u68b0\u5236\u9020");
                                            }
                                            if (sub.getString("lv2name")
                                                    .equals("\u57ce\u5e02/\u5efa\u7b51/\u623f\u5730\u4ea7")) {
                                                sub.put("lv2name", "\u623f\u5730\u4ea7");
                                            }
                                            if (sub.getString("lv2name").equals("\u5176\u4ed6\u6280\u80fd")) {
                                                sub.put("lv2name", "\u5176\u4ed6");
                                            }
                                            if (sub.getString("lv2name")
                                                    .equals("\u7814\u7a76\u751f\u8003\u8bd5")) {
                                                sub.put("lv2name", "\u8003\u7814");
                                            }
                                            if (sub.getString("lv2name")
                                                    .equals("\u6559\u5e08\u8d44\u683c\u8bc1")) {
                                                sub.put("lv2name", "\u6559\u5e08\u8003\u8bc1");
                                            }
                                        }
                                    }
                                }
                                // Sorts ascending by sort. The sort is stable, so entries sharing
                                // key 7 keep their reply order.
                                Collections.sort(list, new Comparator<JSONObject>() {
                                    @Override
                                    public int compare(JSONObject object, JSONObject other) {
                                        int sort = object.getInteger("sort");
                                        int otherSort = other.getInteger("sort");
                                        if (sort > otherSort) {
                                            return 1;
                                        }
                                        if (sort < otherSort) {
                                            return -1;
                                        }
                                        return 0;
                                    }
                                });
                                // The original array is emptied and refilled, which drops entries
                                // without lv2. The listener receives the same JSONArray object,
                                // now in display order.
                                jsonArray.clear();
                                jsonArray.addAll(list);
                                listener.showRank(new JsonArrayHolder(true, false, jsonArray));
                                return;
                            }
                        }
                    }
                }
                listener.showRank(new JsonArrayHolder(false, false, null));
            }
        });
    }

    @Override
    public void getShareUrl(String workId) {
        api.getShareUrl(workId, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showShare(new CodeHolder(false, true, null));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        parsed = null;
                    }
                    if (parsed instanceof JSONObject) {
                        JSONObject object = (JSONObject) parsed;
                        // Unlike the other handlers, status is cast here rather than converted. A
                        // non-text status such as a number throws ClassCastException out of the
                        // callback, and a missing one reads as null and fails the test.
                        if ("success".equals((String) object.get("status"))) {
                            JSONObject data = object.getJSONObject("data");
                            if (data != null) {
                                // String.valueOf turns a missing url into the text null, which is
                                // still reported as success.
                                String url = String.valueOf(data.get("url"));
                                listener.showShare(new CodeHolder(true, false, url));
                                return;
                            }
                        }
                    }
                }
                listener.showShare(new CodeHolder(false, false, null));
            }
        });
    }

    @Override
    public void getProfessionList(int userId, String language) {
        if (userId <= 0) {
            return;
        }
        this.api.get(UserUrls.getWorkListUrl(userId, language), new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showSearch(new SectionListHolder(false, true, null));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        parsed = null;
                    }
                    if (parsed instanceof JSONObject) {
                        JSONObject object = (JSONObject) parsed;
                        if ("success".equals(String.valueOf(object.get("status")))) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            if (jsonArray != null) {
                                List<Profession> list = new ArrayList<>();
                                // The same entries as sections (order: id) for the listener
                                List<SortableName> sections = new ArrayList<>();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Profession profession = new Profession();
                                    // name must be present, since equals is called on it in each
                                    // test below.
                                    profession.setId(jsonObject.getInteger("id"));
                                    String name = jsonObject.getString("name");
                                    // Replace long profession names with short display names
                                    if (name.equals("\u4f01\u4e1a\u5bb6/\u7ba1\u7406\u8005")) {
                                        name = "\u4f01\u4e1a\u7ba1\u7406";
                                    }
                                    if (name.equals("\u7a0b\u5e8f\u5458")) {
                                        name = "\u8f6f\u4ef6\u5f00\u53d1";
                                    }
                                    if (name.equals("\u8fd0\u8425/\u5e02\u573a\u8425\u9500")) {
                                        name = "\u5e02\u573a\u8fd0\u8425";
                                    }
                                    if (name.equals("\u4eba\u4e8b/\u57f9\u8bad/\u884c\u653f")) {
                                        name = "\u4eba\u4e8b\u884c\u653f";
                                    }
                                    if (name.equals("\u6cd5\u5f8b/\u6cd5\u52a1")) {
                                        name = "\u6cd5\u5f8b";
                                    }
                                    if (name.equals("\u533b\u5b66/\u836f\u5b66/\u4fdd\u5065")) {
                                        name = "\u533b\u836f";
                                    }
                                    if (name.equals("\u94f6\u884c/\u91d1\u878d/\u8bc1\u5238/\u4fdd\u9669")) {
                                        name = "\u91d1\u878d\u8bc1\u5238";
                                    }
                                    if (name.equals("\u7535\u5546/\u5fae\u5546/\u96f6\u552e")) {
                                        name = "\u9500\u552e";
                                    }
                                    if (name.equals("\u7f16\u8f91/\u5a92\u4f53/\u51fa\u7248")) {
                                        name = "\u5a92\u4f53\u51fa\u7248";
                                    }
                                    if (name.equals("\u673a\u68b0/\u7535\u5b50/\u5236\u9020\u4e1a")) {
                                        name = "\u673a\u68b0\u5236\u9020";
                                    }
                                    if (name.equals("\u57ce\u5e02/\u5efa\u7b51/\u623f\u5730\u4ea7")) {
                                        name = "\u623f\u5730\u4ea7";
                                    }
                                    if (name.equals("\u5176\u4ed6\u6280\u80fd")) {
                                        name = "\u5176\u4ed6";
                                    }
                                    if (name.equals("\u7814\u7a76\u751f\u8003\u8bd5")) {
                                        name = "\u8003\u7814";
                                    }
                                    if (name.equals("\u6559\u5e08\u8d44\u683c\u8bc1")) {
                                        name = "\u6559\u5e08\u8003\u8bc1";
                                    }
                                    // The shortened name is written back into the reply object, so
                                    // the cached JSON below holds the short names too.
                                    jsonObject.put("name", name);
                                    profession.setName(name);
                                    list.add(profession);
                                    SortableName section = new SortableName();
                                    section.setOrder(profession.getId());
                                    section.setName(name);
                                    sections.add(section);
                                }
                                // Cache the list for the signed-in user
                                if (userId == UserSession.getInstance().getUserId()) {
                                    String cachePath = FileUtils.getProfessionCachePath();
                                    // The cache file holds the rewritten array as JSON text in the
                                    // platform default charset. It is written only when userId is
                                    // the signed-in user, so another user's list is reported but
                                    // never replaces the cache.
                                    FileUtils.writeBytes(new File(cachePath), jsonArray.toJSONString().getBytes());
                                    CommunityCache.getInstance().setProfessions(list);
                                }
                                listener.showSearch(new SectionListHolder(true, false, sections));
                                return;
                            }
                        }
                    }
                }
                listener.showSearch(new SectionListHolder(false, false, null));
            }
        });
    }

    @Override
    public void getFollowList(String type, int userId, int page, int pageSize, int viewerId) {
        if (userId <= 0) {
            return;
        }
        this.api.getFollowList(type, userId, page, pageSize, viewerId, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showTheme(new FollowInfoHolder(false, true, null, 0, type, null));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String result = body.string();
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    Object parsed = null;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (parsed instanceof JSONObject) {
                        JSONObject object = (JSONObject) parsed;
                        if ("success".equals(String.valueOf(object.get("status")))) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            // msg is passed to the listener with the list; a missing msg becomes
                            // the text null.
                            String msg = String.valueOf(object.get("msg"));
                            if (jsonArray != null) {
                                List<EDFollow> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    EDFollow follow = new EDFollow();
                                    follow.setUserId(jsonObject.getInteger("user_id"));
                                    follow.setNickName(jsonObject.getString("nick_name"));
                                    follow.setAvatarUrl(jsonObject.getString("avatar_url"));
                                    follow.setWorksNum(jsonObject.getInteger("works_num"));
                                    follow.setFansNum(jsonObject.getInteger("fans_num"));
                                    follow.setMasterVip(TextUtil.parseIntSafe(jsonObject.getString("master_vip")));
                                    // had_focused is optional; when it is absent, the follow keeps
                                    // EDFollow's own value.
                                    if (jsonObject.containsKey("had_focused")) {
                                        follow.setHadFocused(jsonObject.getInteger("had_focused"));
                                    }
                                    // parseMedal returns null for a user without medals, so the
                                    // follow's medal is set only when there is at least one item.
                                    EDMedal medal = parseMedal(jsonObject);
                                    if (medal != null) {
                                        medal.setUserId(follow.getUserId());
                                        follow.setMedal(medal);
                                    }
                                    list.add(follow);
                                }
                                // The success report carries userId; both failure reports carry 0
                                // in its place.
                                listener.showTheme(new FollowInfoHolder(true, false, list, userId, type, msg));
                                return;
                            }
                        }
                    }
                }
                listener.showTheme(new FollowInfoHolder(false, false, null, 0, type, null));
            }
        });
    }

    @Override
    public void getUploadPolicy() {
        api.getUploadPolicy(new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.showWorkTags(new WorkTagsEvent(false, true, null, null, 0, null, null, null));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                if (200 == response.code()) {
                    String result = body.string();
                    if (!TextUtils.isEmpty(result)) {
                        Object parsed = null;
                        try {
                            parsed = JSON.parse(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parsed instanceof JSONObject) {
                            JSONObject object = (JSONObject) parsed;
                            if ("success".equals(String.valueOf(object.get("status")))) {
                                JSONObject data = object.getJSONObject("data");
                                if (data != null) {
                                    String host = String.valueOf(data.get("host"));
                                    String id = String.valueOf(data.get("id"));
                                    // exp must be parsed as a JSON integer: the cast throws
                                    // ClassCastException for a value parsed as another type, such
                                    // as a long or text, and NullPointerException when the key is
                                    // missing. The string fields instead turn a missing key into
                                    // the text null.
                                    int exp = (Integer) data.get("exp");
                                    String policy = String.valueOf(data.get("policy"));
                                    String sign = String.valueOf(data.get("sign"));
                                    String prefix = String.valueOf(data.get("prefix"));
                                    listener.showWorkTags(new WorkTagsEvent(true, false, host, id, exp, policy, sign, prefix));
                                    return;
                                }
                            }
                        }
                    }
                }
                listener.showWorkTags(new WorkTagsEvent(false, false, null, null, 0, null, null, null));
            }
        });
    }

    @Override
    public void postReply(int userId, int commentId, String content, int replyId) {}

    /**
     * One page (from 1) of a user's published works, newest first; sort 1 turns the order round.
     * The works reach the listener's showUserWorks. The works service has no own-works variant,
     * so mine changes nothing in the request.
     */
    @Override
    public void getWorkList(int userId, int page, boolean mine, int pageSize, int sort) {
        // The offset is (page - 1) * pageSize. Page 3 with 20 per page asks for items from 40 on,
        // and page 1 starts at 0. The app's current language code is sent with the request.
        workApi.getPersonalWork(userId, (page - 1) * pageSize, pageSize, "TIME", sort == 1 ? "ASC" : "DESC",
                        AppController.getApplication().getLanguageCode())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<List<WorkInfoData>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<WorkInfoData>> response) {
                        // WorkCoverLoader.toPublishList turns the reply's WorkInfoData items into
                        // EDPublish beans for the PublishListHolder.
                        listener.showUserWorks(new PublishListHolder(true, false, WorkCoverLoader.toPublishList(response.data)));
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        // The second flag is set when ResponseObserver passes no response at all,
                        // which matches the transport-failure flag in the callback handlers.
                        listener.showUserWorks(new PublishListHolder(false, response == null, null));
                    }
                });
    }

    @Override
    public void reportWork(int userId, int workId, String reason) {}

    @Override
    public void getFansList(int userId, int page, int pageSize, int viewerId) {}

    @Override
    public void getCommentList(int userId, int workId, int page, int pageSize, int sort, String type) {}

    /**
     * One page (from 1) of the published works matching keyword in a category: the second-level
     * category when one is given, else the first-level one. sort picks the order as the feed's
     * sort types do (0 time, 1 views, 2 likes, 3 score), most first. The works reach the
     * listener's showSearchWorks.
     */
    @Override
    public void searchWorks(int userId, int levelOne, int levelTwo, int page, int pageSize, int sort, String keyword) {
        // The sort index picks from TIME, PV, LIKE and SCORE, so sort 2 sends LIKE. A value
        // outside 0 to 3 throws ArrayIndexOutOfBoundsException before any request is made.
        // Example: levelOne 5 with levelTwo 0 searches category 5, and levelTwo 12 overrides it.
        workApi.getNormalWorks((page - 1) * pageSize, pageSize, null, new String[]{"TIME", "PV", "LIKE", "SCORE"}[sort], "DESC",
                        keyword, AppController.getApplication().getLanguageCode(), levelTwo > 0 ? levelTwo : levelOne, 0)
                .subscribeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<List<WorkInfoData>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<WorkInfoData>> response) {
                        // Results go through the same WorkCoverLoader conversion as getWorkList,
                        // but arrive in a PublishListSafe at showSearchWorks.
                        listener.showSearchWorks(new PublishListSafe(true, false, WorkCoverLoader.toPublishList(response.data)));
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        listener.showSearchWorks(new PublishListSafe(false, response == null, null));
                    }
                });
    }

    @Override
    public void getReplyList(int userId, int commentId, String type, int page, int pageSize) {}

    // WorkView: the callers' names for the requests above; each sends the same request.

    @Override
    public void showWorkMessage(String workId) {
        // The share link arrives later through listener.showShare.
        getShareUrl(workId);
    }

    @Override
    public void showWorkList(List<Integer> userIds) {
        // The counts arrive later through listener.showWorkSave.
        getUsersStat(userIds);
    }

    @Override
    public void showWorkTag(int userId, String token) {
        // The professions arrive through listener.showSearch; a userId of zero or below sends
        // nothing.
        getProfessionList(userId, token);
    }

    @Override
    public void showWorkEmpty() {
        // The albums arrive later through listener.showGift.
        getAlbumList();
    }

    @Override
    public void showWorkTitle(int userId, String workId) {
        // The result arrives through listener.showVote; only a userId of exactly 0 sends nothing.
        checkWorkUsed(userId, workId);
    }

    @Override
    public void saveWorkInfo(int workId, String title, String content, String workTitle, int userId) {
        submitReport(workId, title, content, workTitle, userId);
    }

    @Override
    public void saveWorkDetail(int userId, String token, String type, String language) {
        getInteractWorks(userId, token, type, language);
    }

    @Override
    public void setWorkStatus(int userId, int targetId, int action) {
        // The result arrives through listener.showUserInfo; a userId of zero or below sends
        // nothing.
        follow(userId, targetId, action);
    }

    @Override
    public void showWork(int userId) {
        // The profile arrives through listener.showBanner; a userId of zero or below sends
        // nothing.
        getUserProfile(userId);
    }

    @Override
    public void showWorkLike(int userId, int visitorId) {
        // The counts arrive through listener.showWorkDetail; a userId of zero or below sends
        // nothing.
        getUserStatistics(userId, visitorId);
    }

    @Override
    public void showWorkGroup(List<Integer> userIds) {
        // The medals arrive later through listener.showMedals.
        getUsersMedals(userIds);
    }

    @Override
    public void showWorkError() {
        // The sorted categories arrive later through listener.showRank.
        getIndustryList();
    }

    @Override
    public void hideWork() {
        // The policy values arrive later through listener.showWorkTags.
        getUploadPolicy();
    }

    @Override
    public void clearWork() {
        // The pendant image and link arrive later through listener.showAlbum.
        getPendant();
    }

    @Override
    public void publishWork(String host, int userId, String accessId, String policy, String signature,
                            List<String> paths, String prefix, TransferListener listener) {
        // The parameter named listener shadows the field, so the TransferListener given here, not
        // the CommentView, receives the upload results.
        uploadFiles(host, userId, accessId, policy, signature, paths, prefix, listener);
    }

    @Override
    public void showWorkUser(String url, String path) {
        // The result arrives through listener.showLevel; for codes other than 200 and 404, nothing
        // arrives.
        downloadFile(url, path);
    }

    @Override
    public void showWorkShare(int userId, int workId, int action, String source) {
        // The result arrives through listener.showTopic, and only for action 2 or a transport
        // failure.
        recordWorkAction(userId, workId, action, source);
    }

    @Override
    public void showWorkRange(String type, int userId, int page, int pageSize, int viewerId) {
        // The list arrives through listener.showTheme; a userId of zero or below sends nothing.
        getFollowList(type, userId, page, pageSize, viewerId);
    }

    @Override
    public void showWorkNote(int userId, String token, int workId) {
        // The result arrives through listener.showFeed; only a userId of exactly 0 sends nothing.
        cancelPublish(userId, token, workId);
    }

    @Override
    public void setWorkTags(int userId, List<Integer> ids) {
        // The result arrives through listener.showTags; a userId of zero or below sends nothing.
        batchUpdateWorks(userId, ids);
    }

    @Override
    public void showWorkCover(int count, String language) {
        // The cleaned keywords arrive later through listener.showNotice.
        getKeywords(count, language);
    }

    @Override
    public void showWorkIds(int userId, List<Integer> ids) {
        // The result arrives through listener.showTags, the same report batchUpdateWorks gives; a
        // userId of zero or below sends nothing.
        batchDeleteWorks(userId, ids);
    }

    /**
     * Sets the user's mark of one type (like, collect) on a work: status 1 sets it, 0 clears it.
     * The reply is not reported.
     */
    @Override
    public void showWorkItem(int userId, int workId, String type, int status) {
        // The body is a small JSON object: id is the work, type the kind of mark, and f the status
        // value.
        JSONObject params = new JSONObject();
        params.put("id", workId);
        params.put("type", type);
        params.put("f", status);
        // Posted to the user attribute address built for userId. Both callbacks are empty, so
        // neither a reply nor a transport failure reaches the listener, and callers learn nothing
        // of the outcome.
        api.postJson(UserUrls.getUserAttrRootUrl(userId), params.toJSONString(), new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
            }
        });
    }
}
