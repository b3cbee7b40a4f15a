/*
 * Supplies the privilege dialog's carousel with four drawable resource ids in a fixed order; the
 * list is cleared first, so refilling it never duplicates entries.
 */
package app.member.center;

import com.melnoro.mindmasterg.R;

import java.util.List;

/**
 * 特权弹窗图片资源来源 - 默认实现
 */
public class DefaultPrivilegeIconSource implements PrivilegeIconSource {
    @Override
    public void fillIcons(List<Integer> icons) {
        icons.clear();
        icons.add(R.drawable.icon_privilege_theme);
        icons.add(R.drawable.icon_privilege_templete);
        icons.add(R.drawable.icon_privilege_history);
        icons.add(R.drawable.icon_privilege_pdf);
    }
}
