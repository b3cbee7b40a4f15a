/*
 * Holds direct references to the views of the item_genarated_chat layout, whose root is a
 * LinearLayout and whose children are found by ID. inflate builds the view tree from that layout
 * and hands it to bind. bind looks up each required child in a fixed order, then either returns a
 * binding whose final fields point at those views or throws, naming the first ID it could not
 * find. A binding never changes after construction, so callers read its fields instead of calling
 * findViewById again.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.DotLoadingView;
import com.melnoro.mindmasterg.R;

/**
 * Instances come from bind or inflate. The public constructor only copies references and checks
 * nothing, so a caller using it directly must supply non-null views.
 */
public final class GeneratedChatBinding {
    public final LinearLayout rootView;

    public final ConstraintLayout constraintGeneratedResult;

    public final ConstraintLayout constraintOpe;

    public final ConstraintLayout constraintState;

    public final DotLoadingView dotLoading;

    public final AppCompatImageView ivAiHead;

    public final AppCompatImageView ivCopyChat;

    public final AppCompatImageView ivInsertChatTopic;

    public final AppCompatImageView ivReportChat;

    public final AppCompatImageView ivRetry;

    public final AppCompatTextView tvChatContent;

    public final AppCompatTextView tvChatContentServer;

    public final TextView tvChatError;

    public final TextView tvGeneratedFinish;

    public final TextView tvGeneratedState;

    public final View viewLoading;

    /**
     * Receives constraintLoading and linearRoot along with the stored views but keeps neither in a
     * field. bind passes the root as both rootView and linearRoot, so the same object arrives
     * twice.
     */
    public GeneratedChatBinding(LinearLayout rootView,
            ConstraintLayout constraintGeneratedResult,
            ConstraintLayout constraintLoading, ConstraintLayout constraintOpe,
            LinearLayout linearRoot, ConstraintLayout constraintState,
            DotLoadingView dotLoading, AppCompatImageView ivAiHead,
            AppCompatImageView ivCopyChat, AppCompatImageView ivInsertChatTopic,
            AppCompatImageView ivReportChat, AppCompatImageView ivRetry,
            AppCompatTextView tvChatContent, AppCompatTextView tvChatContentServer,
            TextView tvChatError, TextView tvGeneratedFinish, TextView tvGeneratedState,
            View viewLoading) {
        this.rootView = rootView;
        this.constraintGeneratedResult = constraintGeneratedResult;
        this.constraintOpe = constraintOpe;
        this.constraintState = constraintState;
        this.dotLoading = dotLoading;
        this.ivAiHead = ivAiHead;
        this.ivCopyChat = ivCopyChat;
        this.ivInsertChatTopic = ivInsertChatTopic;
        this.ivReportChat = ivReportChat;
        this.ivRetry = ivRetry;
        this.tvChatContent = tvChatContent;
        this.tvChatContentServer = tvChatContentServer;
        this.tvChatError = tvChatError;
        this.tvGeneratedFinish = tvGeneratedFinish;
        this.tvGeneratedState = tvGeneratedState;
        this.viewLoading = viewLoading;
    }

    /**
     * Returns the LinearLayout that bind cast from its argument. This is the view to place in a
     * list or parent.
     */
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true, parent must be non-null, or addView throws a
     * NullPointerException.
     */
    public static GeneratedChatBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attach set to false lets LayoutInflater build the root's
        // layout params from parent. Whether to attach is then decided by hand on the next lines.
        View root = inflater.inflate(R.layout.item_genarated_chat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The ID checks happen only after the optional addView. A layout that lacks a required
        // view therefore throws here after it may already sit inside parent.
        return bind(root);
    }

    /**
     * rootView must be the LinearLayout root of this item layout, and every child is searched for
     * in its subtree. The first absent ID stops the search. The method then throws a
     * NullPointerException whose message ends with that ID's resource name.
     */
    public static GeneratedChatBinding bind(View rootView) {
        // id is reassigned before each lookup, so after any break it still holds the ID that
        // failed. The throw at the end depends on this.
        int id;
        // Every break leaves this labeled block and falls through to the throw. Only the path on
        // which every view is found reaches the return inside the block.
        missingId: {
            id = R.id.constraint_generated_result;
            ConstraintLayout constraintGeneratedResult = rootView.findViewById(id);
            if (constraintGeneratedResult == null) {
                break missingId;
            }

            // constraint_loading must be present for bind to succeed, even though the result keeps
            // no field for it.
            id = R.id.constraint_loading;
            ConstraintLayout constraintLoading = rootView.findViewById(id);
            if (constraintLoading == null) {
                break missingId;
            }

            id = R.id.constraint_ope;
            ConstraintLayout constraintOpe = rootView.findViewById(id);
            if (constraintOpe == null) {
                break missingId;
            }

            // This cast comes after three lookups. A missing constraint_generated_result,
            // constraint_loading or constraint_ope is therefore reported before a root that is not
            // a LinearLayout raises ClassCastException.
            LinearLayout linearRoot = (LinearLayout) rootView;
            id = R.id.constraint_state;
            ConstraintLayout constraintState = rootView.findViewById(id);
            if (constraintState == null) {
                break missingId;
            }

            id = R.id.dot_loading;
            DotLoadingView dotLoading = rootView.findViewById(id);
            if (dotLoading == null) {
                break missingId;
            }

            id = R.id.iv_ai_head;
            AppCompatImageView ivAiHead = rootView.findViewById(id);
            if (ivAiHead == null) {
                break missingId;
            }

            id = R.id.iv_copy_chat;
            AppCompatImageView ivCopyChat = rootView.findViewById(id);
            if (ivCopyChat == null) {
                break missingId;
            }

            id = R.id.iv_insert_chat_topic;
            AppCompatImageView ivInsertChatTopic = rootView.findViewById(id);
            if (ivInsertChatTopic == null) {
                break missingId;
            }

            id = R.id.iv_report_chat;
            AppCompatImageView ivReportChat = rootView.findViewById(id);
            if (ivReportChat == null) {
                break missingId;
            }

            id = R.id.iv_retry;
            AppCompatImageView ivRetry = rootView.findViewById(id);
            if (ivRetry == null) {
                break missingId;
            }

            id = R.id.tv_chat_content;
            AppCompatTextView tvChatContent = rootView.findViewById(id);
            if (tvChatContent == null) {
                break missingId;
            }

            id = R.id.tv_chat_content_server;
            AppCompatTextView tvChatContentServer = rootView.findViewById(id);
            if (tvChatContentServer == null) {
                break missingId;
            }

            id = R.id.tv_chat_error;
            TextView tvChatError = rootView.findViewById(id);
            if (tvChatError == null) {
                break missingId;
            }

            id = R.id.tv_generated_finish;
            TextView tvGeneratedFinish = rootView.findViewById(id);
            if (tvGeneratedFinish == null) {
                break missingId;
            }

            id = R.id.tv_generated_state;
            TextView tvGeneratedState = rootView.findViewById(id);
            if (tvGeneratedState == null) {
                break missingId;
            }

            id = R.id.view_loading;
            // view_loading is fetched as a plain View, so any view class with that ID satisfies
            // the check.
            View viewLoading = rootView.findViewById(id);
            if (viewLoading == null) {
                break missingId;
            }

            // linearRoot is passed twice, as rootView and as the linearRoot parameter.
            return new GeneratedChatBinding(linearRoot, constraintGeneratedResult,
                    constraintLoading, constraintOpe, linearRoot, constraintState, dotLoading, ivAiHead,
                    ivCopyChat, ivInsertChatTopic, ivReportChat, ivRetry, tvChatContent,
                    tvChatContentServer, tvChatError, tvGeneratedFinish, tvGeneratedState,
                    viewLoading);
        }
        // getResourceName turns the int ID that failed into a readable name of the form
        // package:type/entry.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix joined to that resource name by concat.
        // NullPointerException is unchecked, so callers are not made to declare it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
