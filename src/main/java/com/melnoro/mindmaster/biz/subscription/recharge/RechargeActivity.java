package com.melnoro.mindmaster.biz.subscription.recharge;

import android.os.Bundle;

import com.melnoro.mindmaster.view.base.EDBaseActivity;

import app.member.recharge.RechargeFragment;

/**
 * The AI points purchase page outside MainActivity (router path "/buy_ai_zh"): it hosts
 * RechargeFragment, whose back button finishes this activity.
 */
public class RechargeActivity extends EDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new RechargeFragment())
                    .commit();
        }
    }
}
