/*
 * Shows a what's-new dialog of feature items, each with a title, an optional description and an
 * optional picture. The static showUpdateContent builds three items and opens the dialog only
 * after a first install or an upgrade, and a static sShown flag stops a second opening. onAttach
 * captures the screen size. onCreateView inflates the layout, configures the window, computes the
 * dialog size with updateLayout, and adds one row per item, sizing each picture from the dialog
 * width. Phones get a full-screen layout and tablets a centred card whose size is kept across
 * configuration changes; the items survive recreation through the saved-state bundle.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.download.Language;
import app.ui.binding.DialogUpdateContentBinding;
import app.ui.binding.UpdateContentBinding;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;
import account.password.ui.UserSession;

import java.util.ArrayList;
import java.util.List;

public class UpdateContentDialog extends BaseDialogFragment2 {
    /**
     * Returns early unless the session is a first install or an upgrade, and also when sShown is
     * already set.
     */
    public static void showUpdateContent(EDBaseActivity activity) {
        if (!(UserSession.upgradedFromOlder || UserSession.firstInstall)
                || sShown) {
            return;
        }

        // Chinese picks the Chinese pictures; any other language gets the _en variants.
        boolean isChinese = Language.CN.getCode().equals(AppController.getApplication().getLanguageCode());

        List<UpdateItem> items = new ArrayList<>();
        items.add(new UpdateItem(activity.getString(R.string.tip_update_content_title_one),
                activity.getString(R.string.tip_update_content_desc_one),
                isChinese ? R.drawable.icon_whatsnew_clipart :
                        R.drawable.icon_whatsnew_clipart_en));
        items.add(new UpdateItem(activity.getString(R.string.tip_update_content_title_two),
                activity.getString(R.string.tip_update_content_desc_two),
                isChinese ? R.drawable.icon_whatsnew_poster :
                        R.drawable.icon_whatsnew_poster_en));
        items.add(new UpdateItem(activity.getString(R.string.tip_update_content_title_three),
                activity.getString(R.string.tip_update_content_desc_three),
                isChinese ? R.drawable.icon_whatsnew_create :
                        R.drawable.icon_whatsnew_create_en));

        if (items.size() == 0) return;

        // Set before show, so a second call is rejected even before this dialog appears.
        sShown = true;

        UpdateContentDialog dialog = new UpdateContentDialog();
        // Items go through this field rather than fragment arguments. onSaveInstanceState and
        // onCreate carry them across recreation.
        dialog.items = items;
        dialog.show(activity.getSupportFragmentManager(), "UpdateContentDialog");
    }

    // 用来防止重复弹出。
    public static boolean sShown;

    public DialogUpdateContentBinding binding;
    public List<UpdateItem> items = new ArrayList<>();

    /**
     * Kept so that updateLayout(false) can reuse the tablet size and bindItem can derive picture
     * widths.
     */
    public int dialogWidth = 0;
    public int dialogHeight = 0;

    public int screenWidth;
    public int screenHeight;

    /**
     * initialize=true recomputes the tablet card size; false keeps the earlier size and only
     * recentres the card for the new screen. Phones always take the whole screen with zero
     * margins.
     */
    public final void updateLayout(boolean initialize) {
        boolean isPhone = !DeviceState.getInstance().isTabletFlag();
        int contentLeftMargin = 0;
        int contentTopMargin = 0;

        // Phones show the portrait background and hide the card; tablets do the reverse below.
        if (isPhone) {
            dialogWidth = screenWidth;
            dialogHeight = screenHeight;

            contentTopMargin = dialogHeight - dialogHeight;

            binding.portraitBackground.setVisibility(View.VISIBLE);
            binding.publishCard.setVisibility(View.GONE);
        } else {
            if (initialize) {
                // Example: with a 1600 x 2560 screen and the 556 and 432 dimensions resolving to
                // 834 and 648 px, the card is 834 x 648. The margins are then (1600 - 834) / 2 =
                // 383 and (2560 - 648) / 2 = 956.
                int minSize = Math.min(this.screenHeight, screenWidth);
                float maxWidth = (int)getResources().getDimension(R.dimen.width_size_default_556);
                float targetWidth = minSize * 0.8f;
                dialogWidth = (int)Math.min(maxWidth, targetWidth);

                int contentHeight = (int)Math.min((int)getResources().getDimension(R.dimen.width_size_default_432),
                        minSize * 0.8f);
                dialogHeight = contentHeight;
            }

            contentLeftMargin = (int)((screenWidth - dialogWidth) * 0.5f);
            contentTopMargin = (int)((screenHeight - dialogHeight) * 0.5f);

            binding.portraitBackground.setVisibility(View.GONE);
            binding.publishCard.setVisibility(View.VISIBLE);
        }

        // The cast requires rootView's parent layout to supply MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.rootView.getLayoutParams();
        params.width = dialogWidth;
        params.height = dialogHeight;
        params.leftMargin = contentLeftMargin;
        params.topMargin = contentTopMargin;
        binding.rootView.setLayoutParams(params);
    }

    /**
     * Order matters: updateLayout sets dialogWidth before the rows are bound, because bindItem
     * sizes each picture from it.
     */
    public void setupViews() {
        this.configureWindow();
        this.updateLayout(true);

        binding.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        binding.iKnowText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        for (int i = 0; i < items.size(); i++) {
            // Each row is inflated without a parent and added in list order; the index picks the
            // picture proportions.
            UpdateContentBinding itemBinding = UpdateContentBinding.inflate(LayoutInflater.from(getContext()));
            bindItem(itemBinding, items.get(i), i);
            binding.contentLayout.addView(itemBinding.getRoot());
        }
    }

    /**
     * Description and picture are optional: an empty description or a non-positive iconRes hides
     * that view.
     */
    public final void bindItem(UpdateContentBinding itemBinding, UpdateItem updateItem, int index) {
        itemBinding.titleText.setText(updateItem.title);
        if (!TextUtils.isEmpty(updateItem.description)) {
            itemBinding.contentText.setText(updateItem.description);
            itemBinding.contentText.setVisibility(View.VISIBLE);
        } else {
            itemBinding.contentText.setVisibility(View.GONE);
        }

        if (updateItem.iconRes > 0) {
            itemBinding.pictureView.setImageResource(updateItem.iconRes);
            itemBinding.pictureView.setVisibility(View.VISIBLE);
        } else {
            itemBinding.pictureView.setVisibility(View.GONE);
        }

        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) itemBinding.pictureView.getLayoutParams();

        // The picture width is the dialog width minus the width_size_default_50 dimension. The
        // height scales by 214/398 for the first item and 373/398 for the others, matching
        // dimensionRatio. Example: an 800 px width gives 430 px for the first picture and 749 px
        // for the rest.
        int imageWidth = (int)(dialogWidth - AppController.getDimensionPx(R.dimen.width_size_default_50));
        float heightScale = index == 0 ? 0.53768843f : 0.93718594f;
        int imageHeight = (int)(imageWidth * heightScale);
        params.width = imageWidth;
        params.height = imageHeight;
        params.dimensionRatio = index == 0 ? "398:214" : "398:373";
        // Centres the picture horizontally by constraining both sides to the row root.
        params.startToStart = itemBinding.getRoot().getId();
        params.endToEnd = itemBinding.getRoot().getId();
        itemBinding.pictureView.setLayoutParams(params);
    }

    public final void configureWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        // Routes the dialog's dismiss event back to this fragment.
        dialog.setOnDismissListener(this);

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setStatusBarColor(AppController.getColorCompat(R.color.alpha));
        window.setFormat(PixelFormat.TRANSLUCENT);

        window.setWindowAnimations(R.style.animation_btt);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.verticalMargin = 0.0f;
        params.horizontalMargin = 0.0f;
        params.x = 0;
        params.y = 0;
        // Phones dim the content behind the dialog by half; tablets leave it undimmed.
        params.dimAmount = (!DeviceState.getInstance().isTabletFlag() ? 0.5f : 0.0f);

        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Context context = requireContext();
        float density = DensityUtils.getDensity(context);
        // Converts the configuration's dp values to pixels. The layout is then updated without
        // initializing, so a tablet card keeps its size and is only recentred.
        screenWidth = (int) (newConfig.screenWidthDp * density);
        screenHeight = (int) (newConfig.screenHeightDp * density);

        updateLayout(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreen_with_statusBar_black);

        // Restores items saved by onSaveInstanceState. If any of the three entries is missing,
        // items keeps its default empty list and no rows are shown. The lists are read by the
        // titles index, so all three must have the same length.
        if (savedInstanceState != null) {
            ArrayList<String> titles = savedInstanceState.getStringArrayList("update_item_titles");
            ArrayList<String> descriptions = savedInstanceState.getStringArrayList("update_item_descriptions");
            int[] icons = savedInstanceState.getIntArray("update_item_icons");
            if (titles != null && descriptions != null && icons != null) {
                items = new ArrayList<>();
                for (int i = 0; i < titles.size(); i++) {
                    items.add(new UpdateItem(titles.get(i), descriptions.get(i), icons[i]));
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Three parallel collections matched by index, with one entry per item.
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> descriptions = new ArrayList<>();
        int[] icons = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            titles.add(items.get(i).title);
            descriptions.add(items.get(i).description);
            icons[i] = items.get(i).iconRes;
        }
        outState.putStringArrayList("update_item_titles", titles);
        outState.putStringArrayList("update_item_descriptions", descriptions);
        outState.putIntArray("update_item_icons", icons);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogUpdateContentBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    /**
     * A plain holder. iconRes is a drawable resource id; zero or a negative value means no
     * picture.
     */
    public static class UpdateItem {
        public String title;
        public String description;
        public int iconRes;

        public UpdateItem(String title, String description, int iconRes) {
            this.title = title;
            this.description = description;
            this.iconRes = iconRes;
        }
    }
}
