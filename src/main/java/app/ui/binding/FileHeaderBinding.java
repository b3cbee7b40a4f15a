/*
 * Binds the view tree of a header layout: bind takes its root, which must be a ConstraintLayout,
 * looks up eight child views by id in a fixed order and, only if every one is found, builds an
 * instance whose final fields expose the root and seven of those children. The first absent id
 * ends the chain with a NullPointerException naming that id's resource, so a caller gets either a
 * fully populated binding or an exception.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class FileHeaderBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView fileBackIcon;

    @NonNull
    public final AppCompatImageView fileMoreIcon;

    @NonNull
    public final AppCompatImageView fileSearchIcon;

    @NonNull
    public final AppCompatImageView unlockIcon;

    @NonNull
    public final LinearLayout checkInLayout;

    @NonNull
    public final TextView cloudTitleText;

    @NonNull
    public final TextView clearAllText;

    /**
     * bind passes the same ConstraintLayout as the first two arguments; rootView is taken from the
     * second.
     */
    public FileHeaderBinding(@NonNull ConstraintLayout constraintLayout, @NonNull ConstraintLayout rootView, @NonNull AppCompatImageView ivCheckIn, @NonNull AppCompatImageView ivFileBack, @NonNull AppCompatImageView ivFileMore, @NonNull AppCompatImageView ivFileSearch, @NonNull AppCompatImageView ivUnlock, @NonNull LinearLayout checkInLayout, @NonNull TextView cloudTitleText, @NonNull TextView clearAllText) {
        this.rootView = rootView;
        this.fileBackIcon = ivFileBack;
        this.fileMoreIcon = ivFileMore;
        this.fileSearchIcon = ivFileSearch;
        this.unlockIcon = ivUnlock;
        this.checkInLayout = checkInLayout;
        this.cloudTitleText = cloudTitleText;
        this.clearAllText = clearAllText;
    }

    public static FileHeaderBinding bind(View view) {
        // The cast comes before any lookup, so a root of another type throws ClassCastException
        // instead of the missing-view error.
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        // id always holds the resource id of the lookup about to run, so when a check fails the
        // throw after the chain reports exactly that view; for example, if iv_unlock is absent, id
        // was set to R.id.iv_unlock just before its lookup and the message names it.
        int id = R.id.iv_check_in;
        AppCompatImageView ivCheckIn = view.findViewById(R.id.iv_check_in);
        if (ivCheckIn != null) {
            id = R.id.iv_file_back;
            AppCompatImageView ivFileBack = view.findViewById(R.id.iv_file_back);
            if (ivFileBack != null) {
                id = R.id.iv_file_more;
                AppCompatImageView ivFileMore = view.findViewById(R.id.iv_file_more);
                if (ivFileMore != null) {
                    id = R.id.iv_file_search;
                    AppCompatImageView ivFileSearch = view.findViewById(R.id.iv_file_search);
                    if (ivFileSearch != null) {
                        id = R.id.iv_unlock;
                        AppCompatImageView ivUnlock = view.findViewById(R.id.iv_unlock);
                        if (ivUnlock != null) {
                            id = R.id.ll_check_in;
                            LinearLayout llCheckIn = view.findViewById(R.id.ll_check_in);
                            if (llCheckIn != null) {
                                id = R.id.tv_cloud_title;
                                TextView tvCloudTitle = view.findViewById(R.id.tv_cloud_title);
                                if (tvCloudTitle != null) {
                                    id = R.id.tv_file_clear_all;
                                    TextView tvFileClearAll = view.findViewById(R.id.tv_file_clear_all);
                                    if (tvFileClearAll != null) {
                                        // Reached only when all eight lookups returned non-null.
                                        return new FileHeaderBinding(constraintLayout, constraintLayout, ivCheckIn, ivFileBack, ivFileMore, ivFileSearch, ivUnlock, llCheckIn, tvCloudTitle, tvFileClearAll);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed check falls through the nested ifs to here; getResourceName turns the
        // numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
