/*
 * Shows MemberCenterFragment inside a dialog-styled container. This activity acts as the
 * ImmersiveLayoutHelper Host and supplies the layout mode, the decor size and the content view
 * through its overrides. After the helper is set up in onCreate, its tablet mode and content width
 * are written into the fragment's arguments. A new intent reloads member info in the fragment that
 * already exists.
 */
package com.melnoro.mindmaster.view.app_view.member;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmaster.view.base.ContainerActivity;

import app.member.center.MemberCenterFragment;
import app.analytics3.ImmersiveLayoutHelper;
import app.util.DensityUtils;

public class MemberCenterActivity extends ContainerActivity implements ImmersiveLayoutHelper.Host {

    public ImmersiveLayoutHelper helper;

    @Override
    public Class getFragmentClass() {
        return MemberCenterFragment.class;
    }

    @Override public int getDecorHeight() {
        // Portrait uses 832 dp and any other orientation 754 dp, both with a width of 556 dp; at
        // density 2.0, 832 dp converts to about 1664 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return DensityUtils.dpToPx(this, 832.0F);
        return DensityUtils.dpToPx(this, 754.0F);
    }

    @Override
    public int getDecorWidth() {
        return DensityUtils.dpToPx(this, 556.0F);
    }

    @Override
    public boolean usesDialogLayout() {
        return true;
    }

    @Override
    public View getContentView() {
        return container;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code MemberPrivilegeTableActivity.start passes when launched from
        // an Activity, so result 1 from there closes this page as well.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // helper is assigned in onCreate, which must run before any configuration change reaches
        // this method.
        helper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new ImmersiveLayoutHelper(this);
        helper.setupLayout(savedInstanceState);

        Fragment fragment = getFragment();
        // The existing Bundle is changed in place, so nothing is passed when the fragment has no
        // arguments.
        if (fragment != null && fragment.getArguments() != null) {
            fragment.getArguments().putBoolean("tabletStyle", helper.isTabletMode());
            fragment.getArguments().putInt("tabletDialogWidth", helper.getContentWidth());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MemberCenterFragment fragment = (MemberCenterFragment) getFragment();
        fragment.reloadMemberInfo();
    }
}
