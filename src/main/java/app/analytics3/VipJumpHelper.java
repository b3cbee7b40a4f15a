/*
 * Routes users to the unlock screens: the target is GlobalUnlockActivity when isMindMasterGFlag()
 * is true and MemberCenterActivity otherwise. startFeatureLimitActivity tags the intent with why
 * the screen was opened, and showTaskSnackbar offers a shortcut to TaskActivity.
 */
package app.analytics3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melnoro.mindmaster.global.subscription.GlobalUnlockActivity;
import com.melnoro.mindmaster.view.app_view.member.MemberCenterActivity;
import com.melnoro.mindmaster.view.app_view.mine.task.TaskActivity;
import com.melnoro.mindmaster.view.custom_view.TaskSnackbar;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import app.util.DeviceState;
import app.util.ScreenUtils;
import app.util.TextUtil;

public class VipJumpHelper{

    /**
     * Empty hooks that a subclass can override to react when an activity is shown or hidden.
     */
    public void onActivityShown(Activity activity){
    }
    public void onActivityHidden(Activity activity){
    }

    public static Class getUnlockTargetClass(){
        if (DeviceState.getInstance().isMindMasterGFlag()) {
           return GlobalUnlockActivity.class;
        } else {
            return MemberCenterActivity.class;
        }
    }

    public void showTaskSnackbar(Activity activity, View view, int bottomMargin) {
        // The duration argument is 5000 and the maximum width is the whole screen width. The
        // action opens TaskActivity and then reports the click.
        TaskSnackbar snackbar = TaskSnackbar.make(view, activity.getString(R.string.tip_finish_task_tip), 5000);
        snackbar.setMaxWidth(ScreenUtils.getScreenWidth(activity));
        snackbar.setBottomMargin(bottomMargin);

        snackbar.setAction(null, true, v -> {
            activity.startActivity(new Intent(activity, TaskActivity.class));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        snackbar.show();
    }

    /**
     * @param functionLimitType 功能限制
     * @param buyNowType        立即购买
     */
    public void startFeatureLimitActivity(Context context, String functionLimitType, String buyNowType, String AI_functionLimit) {
        Intent intent;
        Class targetClass = getUnlockTargetClass();
        intent = new Intent(context, targetClass);
        // Each non-blank argument adds its own extra and overwrites expose_type, so the last
        // non-blank one wins. With functionLimitType and AI_functionLimit both set, expose_type is
        // "AI功能限制" and both limit extras stay.
        if (!TextUtil.isBlank(functionLimitType)) {
            intent.putExtra("feature_limit_type", functionLimitType);
            intent.putExtra("expose_type", "功能限制触发");
        }
        if (!TextUtil.isBlank(buyNowType)) {
            intent.putExtra("buynow_type", buyNowType);
            intent.putExtra("expose_type", "直接购买触发");
        }
        if (!TextUtil.isBlank(AI_functionLimit)) {
            intent.putExtra("AIfeature_limit_type", AI_functionLimit);
            intent.putExtra("expose_type", "AI功能限制");
        }

        // When all three arguments are blank, the activity opens with no extras.
        context.startActivity(intent);
    }

}
