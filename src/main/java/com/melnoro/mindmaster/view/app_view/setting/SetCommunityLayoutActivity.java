/*
 * Community layout picker: the screen shows two selectable cards and keeps the choice in
 * layoutType. It saves that choice under community_layout_type only when the back icon or confirm
 * button is pressed, then finishes. setLayoutType updates the field and both check icons together.
 * updateCardWidth sizes the card area from the screen size on create and on configuration changes.
 */
package com.melnoro.mindmaster.view.app_view.setting;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.binding.SelectCommunityTypeBinding;
import app.util.ScreenUtils;
import app.util.PrefsUtils;

public class SetCommunityLayoutActivity extends EDBaseActivity implements View.OnClickListener {

    public SelectCommunityTypeBinding binding;

    /**
     * Index of the selected card, 0 or 1, loaded from storage in onCreate.
     */
    public int layoutType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SelectCommunityTypeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.ivBack.setOnClickListener(this);
        binding.tvCommunityTypeDetermine.setOnClickListener(this);
        binding.communityTypeLayout.firstTypeLayout.setOnClickListener(this);
        binding.communityTypeLayout.secondTypeLayout.setOnClickListener(this);

        layoutType = (int)PrefsUtils.getDocumentValue(this, "community_layout_type", 0);
        setLayoutType(layoutType);

        updateCardWidth();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateCardWidth();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The back icon and the confirm button behave alike: both save the current choice and
        // close.
        if (v.getId() == binding.ivBack.getId() || v.getId() == binding.tvCommunityTypeDetermine.getId()) {
            PrefsUtils.putDocumentValue(SetCommunityLayoutActivity.this, "community_layout_type", layoutType);

            finish();
        } else if (v.getId() == binding.communityTypeLayout.firstTypeLayout.getId()) {
            setLayoutType(0);
        } else if (v.getId() == binding.communityTypeLayout.secondTypeLayout.getId()) {
            setLayoutType(1);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void updateCardWidth() {
        ViewGroup.LayoutParams params = binding.communityTypeLayout.typeContentLayout.getLayoutParams();
        int w = ScreenUtils.getScreenWidth(SetCommunityLayoutActivity.this);
        int h = ScreenUtils.getScreenHeight(SetCommunityLayoutActivity.this);

        // Landscape uses half the height and portrait uses 70% of the width. For example,
        // 1080x2340 gives 756, and 2340x1080 gives 540.
        if (w > h) {
            params.width = (int)(h * 0.5f);
        } else {
            params.width = (int)(w * 0.7f);
        }
    }

    /**
     * For 0 or 1, exactly one icon shows as selected; any other value leaves both unselected.
     */
    public final void setLayoutType(int type) {
        layoutType = type;

        binding.communityTypeLayout.ivFirstTypeSelect.setImageResource((type == 0) ? R.drawable.vector_select : R.drawable.vector_no_select);
        binding.communityTypeLayout.ivSecondTypeSelect.setImageResource((type == 1) ? R.drawable.vector_select : R.drawable.vector_no_select);
    }
}
