/*
 * Shows a single image, loaded with Glide from the URL given to newInstance, in a transparent
 * dialog whose width is the screen width minus 104 dp. When the image arrives, the height of its
 * view is set from the image's aspect ratio at that width. Tapping the image calls the optional
 * click listener and dismisses the dialog. Without arguments, the dialog dismisses itself.
 */
package app.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.Glide;

import app.analytics3.BaseDialogFragment;
import app.util.DensityUtils;
import app.util.ScreenUtils;

public class SingleImageDialog extends BaseDialogFragment {

    public ImageView imageView = null;
    public View.OnClickListener clickListener = null;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_single_image;
    }

    public static SingleImageDialog newInstance(String imgUrl){
        SingleImageDialog dialog = new SingleImageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("image", imgUrl);
        dialog.setArguments(bundle);
        return  dialog;
    }

    @Override
    public int getDialogWidth() {
        // For example, a screen 1080 wide at a density where 104 dp equals 312 pixels gives a
        // width of 768.
        return ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dpToPx(getContext(), 104f);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The transparent window background leaves only the image visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Bundle bundle = getArguments();
        if (bundle != null){
            String imgUrl = bundle.getString("image");
            imageView = rootView.findViewById(R.id.iv_single_image);

            // A transparent placeholder keeps the area empty while the image loads.
            com.bumptech.glide.RequestBuilder<Drawable> imageRequest = Glide.with(imageView).load(imgUrl).placeholder(R.color.transparent);
            imageRequest.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    // Returning false from both callbacks lets Glide still put the resource or the
                    // error onto the target itself.
                    return false;
                }

                // Example: a 1200 × 800 image at a dialog width of 768 gets a height of 768 × 800
                // / 1200 = 512. Any exception, such as layout params that are not ConstraintLayout
                // params, leaves the height unchanged.
                @Override
                public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, com.bumptech.glide.request.target.Target<Drawable> target, @NonNull com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    // Scale the image height to the dialog width, keeping the aspect ratio
                    try{
                        ((ConstraintLayout.LayoutParams)imageView.getLayoutParams()).height = (int) (getDialogWidth() * resource.getIntrinsicHeight() * 1.0f / resource.getIntrinsicWidth());
                    } catch (Exception e) {

                    }
                    return false;
                }
            });
            imageRequest.into(imageView);
            imageView.setOnClickListener(v -> onImageClicked(v));
        } else {
            // Without arguments there is no URL to load, so the dialog closes itself.
            dismiss();
        }
    }

    @SensorsDataInstrumented
    private void onImageClicked(View v) {
        // The listener runs before dismiss, while the dialog is still attached.
        if (clickListener != null)
            clickListener.onClick(v);
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
