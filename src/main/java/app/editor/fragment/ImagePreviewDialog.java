/*
 * Shows one or more images full screen in a horizontal ViewPager2, with a position counter, a
 * close button and a download action. The caller fills imagePaths through setImage or setImages,
 * and the inner adapter reads that list for both item count and binding. Page changes flow from
 * the pager callback into the dialog-scoped ImagePreviewViewModel and back out to the counter
 * observer, so the counter text is only ever written from the posted position. Download first asks
 * VipLimitChecker and, when allowed, saves every listed path to the gallery.
 */
package app.editor.fragment;

import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.util.MediaSaver;
import app.member.order.VipLimitChecker;
import app.crop.model.FormulaRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImagePreviewDialog extends BaseDialogFragment {

    public ViewPager2 pager;
    /**
     * Final and shared with the adapter; setImage and setImages replace its contents, not the list
     * itself, so the adapter keeps reading the same instance.
     */
    public final List<String> imagePaths = new ArrayList<>();
    public TextView countView;
    public AppCompatImageView closeButton;
    public ImagePreviewViewModel viewModel;
    public View downloadView;


    public class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.ImageViewHolder> {

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_img, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            // Each page shows the image that FormulaRenderer builds from the path at the same
            // index.
            holder.imageView.setImage(FormulaRenderer.fromPath(imagePaths.get(position)));
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {

            public SubsamplingScaleImageView imageView;

            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_show_img);
                // Configured once per holder, since ViewPager2 reuses holders across pages.
                imageView.setZoomEnabled(true);
                imageView.setTileBackgroundColor(Color.WHITE);
            }
        }
    }

    public ImagePreviewDialog() {
    }

    @Override
    public int getDialogWidth() {
        return 0;
    }

    @Override
    public void initListeners() {
        viewModel.pageLiveData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The counter is hidden when exactly one image is shown; with an empty list it
                // stays visible but its text is never set.
                countView.setVisibility(imagePaths.size() == 1 ? View.GONE : View.VISIBLE);
                if (imagePaths.size() > 0) {
                    // The posted index is zero-based, so the third of five images reads "3/5".
                    countView.setText(String.format(Locale.getDefault(), "%d/%d", integer + 1, imagePaths.size()));
                }
            }
        });
    }

    @Override
    public void initArguments() {
        // Scoped to this dialog, so the page index lives in this dialog's ViewModelStore;
        // initListeners reads this field, so it has to be assigned first.
        viewModel = new ViewModelProvider(this).get(ImagePreviewViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countView = rootView.findViewById(R.id.tv_show_img_num);
        closeButton = rootView.findViewById(R.id.iv_close_show_img);
        downloadView = rootView.findViewById(R.id.tv_show_img_download);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        downloadView.setOnClickListener(v -> {
            downloadImages(v);
        });

        pager = rootView.findViewById(R.id.viewpager_image);
        pager.setAdapter(new ImagePagerAdapter());
        pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // postValue queues the update for the main thread instead of notifying inside the
                // pager callback.
                viewModel.pageLiveData.postValue(position);
            }
        });

        if (view instanceof ConstraintLayout) {
            setupLayout((ConstraintLayout) view);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_show_image;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Removes this instance in its own transaction before showing; any exception is printed
        // and not rethrown, so the caller gets no signal and the dialog stays hidden.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(this);
            ft.commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ImagePreviewViewModel extends AndroidViewModel {
        /**
         * Holds the zero-based index of the selected page, written only by the pager callback.
         */
        public final MutableLiveData<Integer> pageLiveData = new MutableLiveData<>();

        public ImagePreviewViewModel(Application application) {
            super(application);
        }
    }

    public void setupLayout(ConstraintLayout layout) {

    }

    public void setImage(@NonNull String imagePath) {
        // Replaces any earlier list with a single path, which also hides the counter.
        imagePaths.clear();
        imagePaths.add(imagePath);
    }

    public void setImages(@NonNull List<String> imagePaths) {
        this.imagePaths.clear();
        this.imagePaths.addAll(imagePaths);
    }

    @SensorsDataInstrumented
    private void downloadImages(View view) {
        // When the check returns false, nothing is saved and only the click is tracked before
        // returning.
        if (!VipLimitChecker.checkAndShowUpgrade(18, getChildFragmentManager())) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        // One save call per path in list order, using the application context.
        for (String p : imagePaths) {
            MediaSaver.saveImageToGallery(AppController.getApplication(), p);
        }

        // Reached only after every save call has returned; the click is tracked on this path too.
        trackPage(getString(R.string.tip_download_image_success));
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
