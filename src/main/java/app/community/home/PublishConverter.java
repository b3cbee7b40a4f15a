/*
 * Builds an EDPublish from a WorkInfoData in a single static call. It copies the scalar fields,
 * writes a base64 avatar to a local file, builds a thumbnail URL, merges tags and domain tags into
 * one deduplicated comma-separated subtitle, and splits medals into user and brand lists. Only the
 * avatar step touches disk.
 */
package app.community.home;

import android.text.TextUtils;
import android.util.Base64;

import com.melnoro.edbean.data.EDMedal;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.ednet.retrofit.model.community.MedalInfoData;
import com.melnoro.ednet.retrofit.model.community.WorkInfoData;

import app.net.url.NetConfig;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 社区和我的作品转换工具
 */
public class PublishConverter {

    /**
     * workInfoData must be non-null. The avatar, tags, domain tags and medals are each checked
     * before use, and any part that is skipped leaves the matching EDPublish field unset.
     */
    public static EDPublish toPublish(WorkInfoData workInfoData) {
        EDPublish coverPublishData = new EDPublish();
        // Each setter takes the getter on the same line. The pairs are used as written, not
        // matched by name, so change them line by line.
        coverPublishData.setAuthorName(workInfoData.getTitle());
        coverPublishData.setFilePath(workInfoData.getAuthor());


        coverPublishData.setPreviewUrl(workInfoData.getUrl());
        coverPublishData.setPrice(workInfoData.getPrice());
        coverPublishData.setTitle(workInfoData.getObj());


        coverPublishData.setDescription(workInfoData.getDescription());

        coverPublishData.setScoreCount(workInfoData.getFuser());

        coverPublishData.setShareCount(workInfoData.getMember_free());
        coverPublishData.setPublishType(workInfoData.getId());

        coverPublishData.setState(workInfoData.getAllow_copy());
        coverPublishData.setViewCount(workInfoData.getPv());
        coverPublishData.setVersion(workInfoData.getPage_num());
        coverPublishData.setLikeCount(workInfoData.getLike());
        coverPublishData.setReadCount(workInfoData.getCollect());
        coverPublishData.setSortOrder(workInfoData.getUser_id());
        coverPublishData.setRank(workInfoData.getMaster_vip());
        coverPublishData.setCommentCount(workInfoData.getDislike());
        coverPublishData.setSummary(workInfoData.getCreated_at());
        coverPublishData.setCreateTime(workInfoData.getNick_name());
        coverPublishData.setDurationText(workInfoData.getBg_color());

        String icoBase64 = workInfoData.getAvatar();
        String cover = workInfoData.getAvatar_url();
        // 头像 base64 解码后保存为本地文件
        if (!TextUtils.isEmpty(icoBase64)) {
            // The file name is the SHA-256 of the key prefix, publish type and ".png", with ".0"
            // appended. The icon URL becomes that local path.
            String iconKey = TextUtil.sha256(ScreenUtils.getKeyPrefix() + coverPublishData.getPublishType() + ".png") + ".0";
            byte[] data = Base64.decode(icoBase64, Base64.DEFAULT);
            String savePath = FileUtils.getSaveDir() + iconKey;
            BitmapUtils.saveBytes(data, savePath);

            coverPublishData.setIconUrl(savePath);
        }

        coverPublishData.setCover(cover);
        // The cover is copied even when empty. Tags holds a thumbnail URL made of the asset base
        // URL, the preview URL and "thumb.png".
        coverPublishData.setTags(NetConfig.getAssetBaseUrl() + coverPublishData.getPreviewUrl() + "thumb.png");

        // 标签赋值
        if ((workInfoData.getTags() != null)) {
            // Joins the tags with ",". A comma follows every kept tag except the last kept one.
            String tags = "";
            // keptTags drops repeats. A comma follows each kept tag unless it sits at the last
            // index, and a trailing comma is trimmed. For example, ["a","b","a"] gives "a," then
            // "a,b,", skips the second "a", and trims to "a,b".
            List<String> keptTags = new ArrayList<>();
            for (int i = 0; i < workInfoData.getTags().length; i++) {
                String tag = workInfoData.getTags()[i];
                if (!keptTags.contains(tag)) {
                    keptTags.add(tag);
                    tags += tag;
                    if (i != workInfoData.getTags().length - 1) {
                        tags += ",";
                    }
                }
            }
            if (tags.endsWith(",")) {
                tags = tags.substring(0, tags.length() - 1);
            }
            coverPublishData.setSubtitle(tags);
        }

        // 合并领域标签，跳过已有的标签
        if (workInfoData.getTag_domain() != null) {
            // Reads the subtitle that the tags block above set, if any.
            String tags = coverPublishData.getSubtitle() == null ? "" : coverPublishData.getSubtitle();
            // Splitting the current subtitle seeds the duplicate check, so domain tags already
            // present are skipped. An empty subtitle splits into one empty string, so an empty
            // domain tag is skipped as well.
            String[] tagsList = tags.split(",");
            List<String> tagsArr = new ArrayList<>(Arrays.asList(tagsList));
            // A non-empty subtitle gets a separator first. For example, subtitle "a,b" with domain
            // ["b","c"] becomes "a,b,", skips "b", adds "c" at the last index, and gives "a,b,c".
            if (!TextUtils.isEmpty(tags)) {
                if (tags.length() > 0) {
                    tags += ",";
                }
            }

            for (int i = 0; i < workInfoData.getTag_domain().length; i++) {
                String tag = workInfoData.getTag_domain()[i];
                if (!tagsArr.contains(tag)) {
                    tagsArr.add(tag);

                    tags += tag;
                    if (i != workInfoData.getTag_domain().length - 1) {
                        tags += ",";
                    }
                }
            }
            if (tags.endsWith(",")) {
                tags = tags.substring(0, tags.length() - 1);
            }
            coverPublishData.setSubtitle(tags);
        }


        // 勋章处理
        if (workInfoData.getMedalInfoDataList() != null && workInfoData.getMedalInfoDataList().size() > 0) {
            EDMedal edMedal = new EDMedal();
            List<EDMedal.MedalItem> edMedalBrand = new ArrayList<>();
            List<EDMedal.MedalItem> edMedalUser = new ArrayList<>();
            edMedal.setBrandMedals(edMedalBrand);
            edMedal.setUserMedals(edMedalUser);

            for (int i = 0; i < workInfoData.getMedalInfoDataList().size(); i++) {
                MedalInfoData medal = workInfoData.getMedalInfoDataList().get(i);
                EDMedal.MedalItem edMedalUserTemp = new EDMedal.MedalItem();
                edMedalUserTemp.setTitle(medal.getTitle());
                edMedalUserTemp.setCreatedTime(medal.getCreated_at());
                edMedalUserTemp.setImageUrl(medal.getImage_url());
                edMedalUserTemp.setType(medal.getType());
                if (edMedalUserTemp.getType() == 1) {
                    edMedalUser.add(edMedalUserTemp);
                } else {
                    edMedalBrand.add(edMedalUserTemp);
                }
            }
            // Takes sortOrder from the publish object, which was filled earlier from getUser_id.
            edMedal.setSortOrder(coverPublishData.getSortOrder());

            coverPublishData.setMedal(edMedal);
        }

        return coverPublishData;
    }
}
