/*
 * A bottom-sheet menu of actions on a comment. Each action button forwards to
 * CommentOptionsListener when one is set and then dismisses; the close button only dismisses. show
 * decides which rows appear from the owner flag: owners get delete but not reply or report, others
 * get reply and report but not delete, and copy and close always show. setOwner therefore has to
 * be called before show to take effect.
 */
package app.community.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.DensityUtils;

/**
 * 评论点击item弹窗组件
 */
public class CommentOptionsDialog extends BottomSheetDialog implements View.OnClickListener {
    private TextView replyView, copyView, reportView, deleteView, closeView;
    /**
     * Divider views, shown or hidden together with their matching action.
     */
    private TextView replyLine, copyLine, reportLine, deleteLine;
    private CommentOptionsListener listener;
    /**
     * Taken from the content's parent container and null-checked in onStart.
     */
    private BottomSheetBehavior behavior;
    // 评论楼主才可以删除，举报是禁用，copy不受影响
    private boolean isOwner;

    public CommentOptionsDialog(@NonNull Context context) {
        super(context);
        initViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initViews() {

        DensityUtils.init(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_ope_comment, null);

        replyView = (TextView) dialogView.findViewById(R.id.tv_reply);
        copyView = (TextView) dialogView.findViewById(R.id.tv_copy);
        reportView = (TextView) dialogView.findViewById(R.id.tv_report);
        deleteView = (TextView) dialogView.findViewById(R.id.tv_delete);
        closeView = (TextView) dialogView.findViewById(R.id.tv_close);

        replyLine = dialogView.findViewById(R.id.line_reply);
        copyLine = dialogView.findViewById(R.id.line_copy);
        reportLine = dialogView.findViewById(R.id.line_report);
        deleteLine = dialogView.findViewById(R.id.line_delete);

        replyView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        setContentView(dialogView);

        // Has to follow setContentView, because before that call dialogView has no parent.
        behavior = BottomSheetBehavior.from((View) dialogView.getParent());

    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public void setListener(CommentOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == replyView.getId()) {
            if (null != listener) {
                listener.onReply();
            }
            dismiss();
        } else if (v.getId() == copyView.getId()) {
            if (null != listener) {
                listener.onCopy();
            }
            dismiss();
        } else if (v.getId() == reportView.getId()) {
            if (null != listener) {
                listener.onReport();

            }
            dismiss();
        } else if (v.getId() == deleteView.getId()) {
            if (null != listener) {
                listener.onDelete();
            }
            dismiss();
        } else if (v.getId() == closeView.getId()) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != behavior) {
            // Makes the Material sheet container transparent so that the layout's own background
            // shows, then opens the sheet fully expanded and skips the collapsed state when it is
            // hidden.
            getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
        }

    }

    @Override
    public void show() {
        // Visibility is applied after super.show on every show, so a changed owner flag takes
        // effect the next time the dialog opens.
        super.show();
        // 按是否楼主切换各项的显示
        deleteView.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        deleteLine.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        replyView.setVisibility(isOwner ? View.GONE : View.VISIBLE);
        replyLine.setVisibility(isOwner ? View.GONE : View.VISIBLE);
        reportView.setVisibility(isOwner ? View.GONE : View.VISIBLE);
        reportLine.setVisibility(isOwner ? View.GONE : View.VISIBLE);
    }

    public interface CommentOptionsListener {
        /**
         * 回复
         */
        void onReply();

        /**
         * 复制
         */
        void onCopy();

        /**
         * 删除
         */
        void onDelete();

        /**
         * 举报
         */
        void onReport();
    }

}
