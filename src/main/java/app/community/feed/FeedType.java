package app.community.feed;

//社区
public enum FeedType {

    NORMAL,            //普通
    Commend,           // 推荐
    Focus,             // 关注
    PersonalWork,      // 个人作品

    TOPIC,//话题
    TAG,//标签

    WEEK_HOT,//一周热门
    SEARCH,//模糊搜索

    ;


    public static FeedType fromIndex(int index) {
        // Only ordinals up to WEEK_HOT map directly; SEARCH's ordinal and other values fall back
        // to NORMAL.
        if (index >= NORMAL.ordinal() && index <= WEEK_HOT.ordinal()) {
            return FeedType.values()[index];
        }
        return FeedType.NORMAL;
    }
}
