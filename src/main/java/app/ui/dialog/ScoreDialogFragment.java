/*
 * Decides when to ask for a rating and shows a square rating dialog that sends the user either to
 * the app store page or to the feedback mail sheet. showIfNeeded reads the saved rating, a
 * shown-count and a score_start value from PrefsUtils. After a rating above 3 it shows the prompt
 * only while the count is 0. For lower ratings it also allows a second showing when score_start
 * equals 3. Choosing a rating stores it, routes the user and dismisses the dialog.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.rating.NiceRatingBar;
import com.melnoro.mindmasterg.R;

import app.analytics3.AnalyticsReporter;
import app.ui.binding.ScoreDialogBinding;
import app.util.MarketUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

import java.lang.reflect.Field;

public class ScoreDialogFragment extends DialogFragment {



    public ScoreDialogBinding binding;

    /**
     * Returns at once when MarketUtils reports no store for the channel. score_count counts
     * showings, and score_time is stamped only when the count goes from 0 to 1.
     */
    public static void showIfNeeded(EDBaseActivity activity) {

        if (!MarketUtils.isStoreAvailable(activity, AnalyticsReporter.getChannel())) {
            return;
        }
        boolean show = false;
        int showTime = (int) PrefsUtils.getOtherValue(activity, "score_start", 0);
        float rating = (float) PrefsUtils.getOtherValue(activity, "score_rting", 0f);
        int count = (int) PrefsUtils.getOtherValue(activity, "score_count", 0);
        // For example, an unrated user has rating 0 and count 0, so the prompt shows and the count
        // becomes 1. With rating 2 and count 1, it shows again only if score_start is 3, and the
        // count then becomes 2, after which neither branch shows it.
        if (rating > 3) {
            //如果没显示过
            if (count == 0) {
                PrefsUtils.putOtherValue(activity, "score_count", count + 1);
                PrefsUtils.putOtherValue(activity, "score_time", System.currentTimeMillis());
                show = true;
            }
        } else if (rating <= 3) {

            if (count == 0 || (count == 1 && showTime == 3)) {
                if (count == 0) {
                    PrefsUtils.putOtherValue(activity, "score_time", System.currentTimeMillis());
                }
                PrefsUtils.putOtherValue(activity, "score_count", count + 1);
                show = true;
            }

        }

        if (show) {
            new ScoreDialogFragment().show(activity.getSupportFragmentManager(), "scoreDialog");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = ScoreDialogBinding.inflate(inflater, container, false);
        binding.rejectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dismiss();
            }
        });

        binding.ratingScore.setRatingListener(new NiceRatingBar.RatingListener() {
            @Override
            public void onRatingChanged(float newRating) {
                PrefsUtils.putOtherValue(requireContext(), "score_rting", newRating);

                // Ratings above 3 open this package's store listing for the channel. Ratings of 3
                // or less show FeedbackDialog through the activity's fragment manager, so it is
                // not owned by this dialog, which dismisses right after.
                if (newRating > 3) {
                    MarketUtils.openAppInMarket(requireContext(), requireContext().getPackageName(), AnalyticsReporter.getChannel());
                } else {

                    FeedbackDialog feedbackDialog = new FeedbackDialog();
                    feedbackDialog.show(requireActivity().getSupportFragmentManager(), "feedbackMailDialog");

                }
                dismiss();

            }
        });
        return binding.getRoot();
    }

    @Override
    public void onStart() {

        super.onStart();

        // The square side is 80% of the shorter screen side, e.g. 1080 x 2340 gives 864 x 864. The
        // size check skips resizing when that works out to 0.
        int minSize = Math.min(ScreenUtils.getScreenWidth(requireContext()), ScreenUtils.getScreenHeight(requireContext()));

        minSize = (int) (minSize * 0.8);

        if (minSize != 0) {
            ViewGroup.LayoutParams layoutParams = binding.rootLayout.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(minSize, minSize);
                binding.rootLayout.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = minSize;
                layoutParams.height = minSize;
                binding.rootLayout.setLayoutParams(layoutParams);
            }
        }

        if (getDialog() != null) {
            // Back presses and outside touches can't close the dialog; only the reject text or
            // choosing a rating does.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawableResource(R.color.alpha);
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(this);
            transaction.commit();

            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");

            dismissed.setAccessible(true);

            dismissed.set(this, false);

            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");

            shownByMe.setAccessible(true);

            shownByMe.set(this, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }


}
