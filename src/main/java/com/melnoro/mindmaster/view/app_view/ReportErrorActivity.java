/*
 * Full-screen prompt that records whether the user agrees to automatic error reporting. Each
 * button stores its answer under "auto_report" through PrefsUtils (1 for agree, 2 for refuse),
 * sets the application's auto-report flag to match and closes the screen.
 */
package com.melnoro.mindmaster.view.app_view;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.util.PrefsUtils;

import com.melnoro.mindmasterg.R;

public class ReportErrorActivity extends EDBaseActivity {

    public TextView tvRefuse;
    public TextView tvAssent;
    public ConstraintLayout constraintLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_report_error);

        constraintLayout = (ConstraintLayout) findViewById(R.id.constraint_report);
        tvRefuse = (TextView) findViewById(R.id.tv_report_refuse);
        tvAssent = (TextView) findViewById(R.id.tv_report_assent);


        tvRefuse.setOnClickListener((view) -> {
            PrefsUtils.putDefaultValue(this, "auto_report", 2);
            AppController.getApplication().setAutoReport(false);
            this.finish();
        });

        tvAssent.setOnClickListener((view) -> {
            PrefsUtils.putDefaultValue(this, "auto_report", 1);
            AppController.getApplication().setAutoReport(true);
            this.finish();
        });
    }

    /**
     * Leaving with back counts as a refusal only when no answer is stored yet, which the read
     * returns as 0. An earlier choice is kept unchanged.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (((Integer) PrefsUtils.getDefaultValue(this, "auto_report", 0)) == 0) {
            PrefsUtils.putDefaultValue(this, "auto_report", 2);
            AppController.getApplication().setAutoReport(false);
        }
    }
}
