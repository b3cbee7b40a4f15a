/*
 * Describes a membership benefit as an icon resource and a title, and supplies three fixed benefit
 * lists for the basic, pro and team tiers. Each list is built on first request and then kept in a
 * static field, so later calls return the same list object.
 */
package app.member.center;

import com.melnoro.mindmasterg.R;

import java.util.ArrayList;
import java.util.List;

public class MemberPrivilege {
    /**
     * Cached lists shared by every caller; each one stays null until its getter first runs.
     */
    public static List<MemberPrivilege> proPrivileges;
    public static List<MemberPrivilege> teamPrivileges;
    /**
     * The three caches are independent, so rebuilding one list does not touch the others.
     */
    public static List<MemberPrivilege> basicPrivileges;

    /**
     * Drawable resource id shown next to the title.
     */
    public int iconRes;
    /**
     * Display text, kept in Chinese as written in the lists below.
     */
    public String title;

    /**
     * Stores both values as given; neither is checked.
     */
    public MemberPrivilege(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    /**
     * Builds eight basic entries when the cache is null or empty, so a caller that clears the
     * returned list causes a full rebuild on the next call.
     */
    public static List<MemberPrivilege> getBasicPrivileges() {
        if (basicPrivileges == null || basicPrivileges.size() == 0) {
            // The order of the add calls is the order in which callers receive the entries.
            basicPrivileges = new ArrayList<>();
            basicPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_no_watermark, "导出无水印"));
            basicPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_poster, "解锁海报风格"));
            basicPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_pen, "触控笔"));
            basicPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_graffiti, "涂鸦"));
            basicPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_remind, "日历提醒"));
            basicPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_voice, "语音输入"));
            basicPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_numbers, "智能编号"));
            basicPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_rainbow, "彩虹色"));
        }

        return basicPrivileges;
    }

    /**
     * Builds twenty team entries under the same null-or-empty rule. Some icons, such as the
     * rainbow and OCR ones, also appear in the other lists.
     */
    public static List<MemberPrivilege> getTeamPrivileges() {
        if (teamPrivileges == null || teamPrivileges.size() == 0) {
            teamPrivileges = new ArrayList<>();
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_exports, "多格式导出"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_storage, "超大云存储"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_sync, "多端同步"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_community, "社区特权"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_formula, "公式编辑器"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_gantt, "甘特图"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_table, "表格"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_images, "无损图片"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_print, "高级打印"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_history, "历史版本"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_twoway_links, "双向链接"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_knowledge_domains, "知识图谱"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_rainbow, "彩虹色"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_custom_style, "自定义风格"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_hand_draw, "魔法手绘"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_bg, "自定义背景"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_clipart, "剪贴画"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_styles, "全部样式"));
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_ocr, "OCR"));
            // This entry closes the team list and has no counterpart in the other two lists.
            teamPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_more, "其他功能"));
        }

        return teamPrivileges;
    }

    /**
     * Builds fifteen pro entries under the same rule. Unlike the team list, it includes the to-do
     * and encryption icons.
     */
    public static List<MemberPrivilege> getProPrivileges() {
        if (proPrivileges == null || proPrivileges.size() == 0) {
            // A new ArrayList replaces any empty cached one. The returned list is mutable, so
            // changes made by one caller are seen by every later caller.
            proPrivileges = new ArrayList<>();
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_exports, "多格式导出"));
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_poster, "解锁海报风格"));
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_rainbow, "彩虹色"));
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_styles, "全部样式"));
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_formula, "公式编辑器"));
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_pen, "触控笔"));
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_voice, "语音输入"));
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_graffiti, "涂鸦"));
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_todo, "待办"));
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_remind, "日历提醒"));
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_community, "社区特权"));
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_no_watermark, "导出无水印"));
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_ocr, "OCR"));
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_encrypt, "文件加密"));
            proPrivileges.add(new MemberPrivilege(R.drawable.ic_member_privilege_numbers, "智能编号"));
        }

        return proPrivileges;
    }

    /**
     * The getters return the public fields, which callers may also change directly.
     */
    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
