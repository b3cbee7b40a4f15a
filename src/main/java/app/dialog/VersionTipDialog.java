/*
 * Shows a dialog fragment that lists new-feature tips for the installed version. onAttach records
 * the screen width that getDialogWidth uses. onViewCreated binds views from the inherited
 * rootView, sets a version heading, and wires a RecyclerView to VersionTipAdapter, which reads
 * items straight from the tips list by position. The cancel text dismisses the dialog and records
 * the click through the Sensors auto-track helper.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.analytics3.BaseDialogFragment;
import app.util.ScreenUtils;

public class VersionTipDialog extends BaseDialogFragment {
    public TextView cancelButton;
    public TextView versionNameView;
    public RecyclerView tipRecyclerView;
    /**
     * Backing list for the adapter, read directly with no copy. After changing it, a notify call
     * on the adapter is needed for the RecyclerView to show the change.
     */
    public List<VersionTipItem> tips = new ArrayList();
    public int screenWidth;
    public VersionTipAdapter adapter;

    @Override
    public int getDialogWidth() {
        // Uses the width captured in onAttach, so the result is 0 before attach. For a 1080-pixel
        // screen it returns (int)(1080 × 0.84) = 907.
        return (int) (((float) this.screenWidth) * 0.84f);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Captured when a Context first becomes available; getDialogWidth reads it later.
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        ScreenUtils.init(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the platform title bar, so only the custom layout shows.
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog or its window can be null, for example when the fragment is not shown as a
        // dialog, so styling is skipped then. The transparent background lets the layout's own
        // shape show instead of the theme's frame.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setWindowAnimations(com.melnoro.mindmasterg.R.style.DialogOutAndInStyle);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is inherited from BaseDialogFragment and must already hold the inflated layout
        // here. Each cast fails if its id points to a different view type.
        this.cancelButton = (TextView) this.rootView.findViewById(com.melnoro.mindmasterg.R.id.tv_version_cancel);
        this.versionNameView = (TextView) this.rootView.findViewById(com.melnoro.mindmasterg.R.id.tv_version_name);
        this.tipRecyclerView = (RecyclerView) this.rootView.findViewById(com.melnoro.mindmasterg.R.id.recyclerview_version_tip);
        LinearLayout versionTipLinearLayout = (LinearLayout) this.rootView.findViewById(com.melnoro.mindmasterg.R.id.ll_version_tip);
        // The heading is V, then the version name, then 新功能; a version name of 2.3.1 gives
        // V2.3.1新功能.
        this.versionNameView.setText("V" + ScreenUtils.getVersionName(getContext()) + "新功能");
        this.adapter = new VersionTipAdapter();
        this.tipRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.tipRecyclerView.setAdapter(this.adapter);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View internalView) {
                // dismiss runs before the tracking call, so the click is still recorded while the
                // dialog closes.
                VersionTipDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(internalView);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return com.melnoro.mindmasterg.R.layout.dialog_version_tip;
    }

    /**
     * Plain holder for a title and an optional detail; a null or empty detail hides the detail
     * view when bound.
     */
    public class VersionTipItem {
        public String detail;
        public String title;

        public VersionTipItem() {
        }
    }

    /**
     * A non-static inner class, so it can read the enclosing dialog's tips list.
     */
    public class VersionTipAdapter extends RecyclerView.Adapter<VersionTipAdapter.VersionTipViewHolder> {
        @Override
        public int getItemCount() {
            return VersionTipDialog.this.tips.size();
        }

        @Override
        public VersionTipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VersionTipViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.melnoro.mindmasterg.R.layout.dialog_version_tip_item, parent, false));
        }

        @Override
        public void onBindViewHolder(VersionTipViewHolder holder, int getItemCount) {
            holder.titleView.setText(VersionTipDialog.this.tips.get(getItemCount).title);
            if (TextUtils.isEmpty(VersionTipDialog.this.tips.get(getItemCount).detail)) {
                holder.detailView.setVisibility(View.GONE);
                return;
            }
            holder.detailView.setVisibility(View.VISIBLE);
            holder.detailView.setText(VersionTipDialog.this.tips.get(getItemCount).detail);
        }

        public class VersionTipViewHolder extends RecyclerView.ViewHolder {
            public TextView detailView;
            public TextView titleView;

            /**
             * Looks up both text views once per holder, so binding does no findViewById calls.
             */
            public VersionTipViewHolder(View itemView) {
                super(itemView);
                this.titleView = (TextView) itemView.findViewById(com.melnoro.mindmasterg.R.id.tv_version_tip);
                this.detailView = (TextView) itemView.findViewById(com.melnoro.mindmasterg.R.id.tv_version_tip_detail);
            }
        }
    }
}
