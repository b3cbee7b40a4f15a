/*
 * Decides at each check whether to show the expiry reminder, using the member end time and the
 * days-left value saved at the previous check, both kept in preferences under keys that include
 * the user id. Remaining time is bucketed at 15, 7, 3 and 0 days, and the dialog appears only on
 * the first check after the count drops into a lower bucket, so checks within the same bucket stay
 * silent.
 */
package app.member.order;

import androidx.fragment.app.FragmentManager;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.util.DeviceState;
import app.util.PrefsUtils;

/**
 * 会员过期提醒辅助类
 * 用于管理会员过期提醒的逻辑
 */
public class VipExpRemindHelper {
    
    /**
     * 获取会员结束时间的key
     */
    public static String getEndTimeKey() {
        // Appending the user id keeps end time and reminder history separate for each account on
        // the device.
        return "user_member_end_detail_timer" + UserSession.getInstance().getUserId();
    }
    
    /**
     * 获取上次提醒时剩余天数的key
     */
    public static String getLastRemindKey() {
        return "user_member_last_remind_time" + UserSession.getInstance().getUserId();
    }
    
    /**
     * 显示会员过期提醒对话框
     * @param fm FragmentManager
     * @param daysLeft 剩余天数，大于0表示还有几天到期，否则表示已经过期
     */
    public static void showRemindDialog(FragmentManager fm, int daysLeft) {
        VipExpRemindDialog dialog = VipExpRemindDialog.newInstance(daysLeft);
        dialog.show(fm, "VipExpRemindDialog");
    }
    
    /**
     * 检查并显示会员过期提醒
     */
    public static void checkAndShowRemind(FragmentManager fm) {
        // Any exception, such as a preference stored with another type, ends the check silently
        // without a dialog.
        try {
            if (DeviceState.getInstance().isMindMasterGFlag()) {
                return;
            }
            // 检查用户是否登录
            if (!UserSession.getInstance().isLoggedIn()) {
                return;
            }

            // 获取上次提醒时的剩余天数和过期时间
            long remindDays = (Long) PrefsUtils.getDefaultValue(AppController.getApplication(), getLastRemindKey(), Long.MAX_VALUE);
            long expirationTime = (Long) PrefsUtils.getDefaultValue(AppController.getApplication(), getEndTimeKey(), 0L);

            // A missing or zero end time means there is nothing to remind about.
            if (expirationTime <= 0) {
                return;
            }

            // 计算当前剩余天数
            long currentTime = System.currentTimeMillis();
            // Integer division truncates toward zero, so 1.5 days left gives 1, and anything under
            // one full day, past or future, gives 0 and takes the expired branch.
            long daysLeft = (expirationTime - currentTime) / (1000 * 60 * 60 * 24);

            if (daysLeft > 15) {
                PrefsUtils.putDefaultValue(AppController.getApplication(), getLastRemindKey(), Long.MAX_VALUE);
            } else if (daysLeft > 7) {
                if (remindDays > 15) {
                    // 进入15天内弹一次
                    showRemindDialog(fm, (int) daysLeft);
                }
            } else if (daysLeft > 3) {
                // Example: the previous check saved 9 and now 6 days remain; 6 falls in the 4 to 7
                // bucket and 9 > 7, so the dialog shows; the next check at 5 finds 6 saved and
                // stays silent.
                if (remindDays > 7) {
                    // 进入7天内弹一次
                    showRemindDialog(fm, (int) daysLeft);
                }
            } else if (daysLeft > 0) {
                if (remindDays > 3) {
                    // 进入3天内弹一次
                    showRemindDialog(fm, (int) daysLeft);
                }
            } else {
                // 已过期只弹一次
                if (remindDays > 0) {
                    showRemindDialog(fm, (int) daysLeft);
                }
            }
            // 保存当前的剩余天数
            PrefsUtils.putDefaultValue(AppController.getApplication(), getLastRemindKey(), daysLeft);
        } catch (Exception e) {

        }
    }
}
