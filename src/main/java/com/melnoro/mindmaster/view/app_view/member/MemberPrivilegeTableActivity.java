/*
 * Opens the member privilege table as a dialog-styled page. start builds an intent that names
 * MemberPrivilegeTableFragment in the fragment extra, merges the caller's extras and launches it.
 * The activity uses the same sizing as the member center and gives ImmersiveLayoutHelper its
 * layout through the Host overrides. It then writes tablet mode and content width into the
 * fragment's arguments on top of a transparent page background.
 */
package com.melnoro.mindmaster.view.app_view.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmaster.view.base.ContainerActivity;
import com.melnoro.mindmasterg.R;

import app.member.center.MemberPrivilegeTableFragment;
import app.analytics3.ImmersiveLayoutHelper;
import app.util.DensityUtils;

public final class MemberPrivilegeTableActivity
        extends ContainerActivity implements ImmersiveLayoutHelper.Host {

    /**
     * 供任意层级 Activity 启动“会员权益列表”的静态入口。
     *
     * @param context 启动上下文（可为 Activity / Application 等）
     */
    public static void start(Context context, Bundle args) {
        Class cls = MemberPrivilegeTableFragment.class;
        Intent intent = new Intent();
        intent.setClass(context, MemberPrivilegeTableActivity.class);
        // A context that is not an Activity has no task to join, so NEW_TASK is required. Such a
        // launch also cannot return a result, which is why only Activity callers use
        // startActivityForResult below.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The Class object travels as a Serializable extra. Caller extras are merged afterwards,
        // so an args key named fragment would replace it.
        intent.putExtra("fragment", cls);
        if (args != null) {
            intent.putExtras(args);
        }

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }

    }


    public ImmersiveLayoutHelper helper;

    /**
     * 框架调用，用于确定 Fragment 类型。
     *
     * @return 要展示的 Fragment 的 Class 对象
     */
    @Override
    public Class getFragmentClass() {
        return MemberPrivilegeTableFragment.class;
    }

    /**
     * 框架调用，用于确定是否使用对话框布局。
     *
     * @return true 使用对话框布局
     */
    @Override
    public boolean usesDialogLayout() {
        return true;
    }

    /**
     * 返回容器高度（像素）。
     *
     * @return 容器高度（像素）
     */
    @Override
    public int getDecorHeight() {
        // Orientation values other than portrait, including undefined, take the 754 dp height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return DensityUtils.dpToPx(this, 832.0F);
        return DensityUtils.dpToPx(this, 754.0F);
    }

    /**
     * 返回容器宽度（像素）。
     *
     * @return 容器宽度（像素）
     */
    @Override
    public int getDecorWidth() {
        return DensityUtils.dpToPx(this, 556.0F);
    }

    /**
     * 返回当前页面内容视图。
     *
     * @return 内容根视图
     */
    @Override
    public View getContentView() {
        return container;
    }

    /**
     * 响应系统配置变更，同步布局状态。
     *
     * @param newConfig 新配置对象
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        helper.onConfigurationChanged(newConfig);
    }

    /**
     * 初始化页面内容区域与沉浸式辅助。
     *
     * @param savedInstanceState 恢复的实例状态
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 背景使用透明色
        findViewById(R.id.fl_page_content).setBackgroundResource(R.color.transparent);

        helper = new ImmersiveLayoutHelper(this);
        helper.setupLayout(savedInstanceState);

        // This runs after setupLayout so that the helper's tablet mode and width already reflect
        // the current layout.
        Fragment fragment = getFragment();
        if (fragment != null && fragment.getArguments() != null) {
            fragment.getArguments().putBoolean("tabletStyle", helper.isTabletMode());
            fragment.getArguments().putInt("tabletDialogWidth", helper.getContentWidth());
        }
    }

}
