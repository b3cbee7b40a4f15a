/*
 * Contract for filling a list with the privilege dialog's drawable resource ids.
 */
package app.member.center;

import java.util.List;

/**
 * 特权弹窗图片资源来源
 */
public interface PrivilegeIconSource {
    void fillIcons(List<Integer> icons);
}
