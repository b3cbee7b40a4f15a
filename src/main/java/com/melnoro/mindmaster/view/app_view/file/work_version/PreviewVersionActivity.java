/*
 * Previews one saved version of a cloud document by rendering its pages read-only in an embedded
 * web view, driven entirely by CloudPreviewViewModel LiveData. The intent seeds the view model;
 * when a saved document id arrives, its editor is attached to the web view, and page-index changes
 * repaint the view and recolour the header to suit the page background. Page changes published on
 * a shared bus channel are routed into the same progress LiveData. A bottom sheet holding a
 * page-list fragment opens and closes only through the view model's open flag, and it can be
 * toggled by the switch text or closed by tapping above it. Any failed load or invalid intent
 * closes the activity.
 */
package com.melnoro.mindmaster.view.app_view.file.work_version;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.palette.graphics.Palette;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.FillStyle;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.format.types.FillType;
import app.model.holder.DescriptionHolder;
import app.model.holder.NoteFlagHolder;
import app.ui.binding.PreviewVersionBinding;
import app.util.ScreenUtils;
import app.livedata.LiveDataBus;
import app.editor.control.PageListener;
import app.cloud.preview.CloudPreviewViewModel;
import app.cloud.preview.PagePreviewFragment;
import app.main.ui.page.screen.file.version.PageListenerAdapter;

public class PreviewVersionActivity extends EDBaseActivity implements View.OnClickListener {
    public PreviewVersionBinding binding;
    public CloudPreviewViewModel viewModel;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    /**
     * Values arriving on this shared channel are used as page indexes, not document ids.
     */
    public final LiveDataBus.LiveChannel<Integer> pageChangeBus = LiveDataBus.getInstance()
            .getOrCreateChannel("bus_key_doc_active_page_change", Integer.class);

    public final Observer<Integer> activePageObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer docId) {
            // Writing into progress reuses the progress observer, so a bus event and a direct page
            // selection take the same repaint path.
            viewModel.getProgress().setValue(docId);
        }
    };

    /**
     * Id of the document shown, used to look it up in PageManager; it stays -1 until the first
     * saved id arrives.
     */
    public int currentIndex = -1;

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(CloudPreviewViewModel.class);
        viewModel.getFileCallback().getResult().observe(this, new Observer<NoteFlagHolder>() {
            @Override
            public void onChanged(NoteFlagHolder flag) {
                if (!flag.isSuccess()) finish();
            }
        });
        viewModel.getDownloadCallback().getResult().observe(this, new Observer<DescriptionHolder>() {
            @Override
            public void onChanged(DescriptionHolder description) {
                if (!description.isSuccess()) finish();
            }
        });
        viewModel.getSavedId().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer docId) {
                BackgroundController doc = PageManager.getPage(docId);
                if (doc == null) {
                    finish();
                    return;
                }
                // The id is stored before anything else so that the progress observer, which fires
                // from the setValue below, finds the right document.
                currentIndex = docId;
                // The edit page is loaded only once, when no editor has been attached yet; later
                // ids reuse the loaded page and only swap the editor.
                if (binding.previewWebView.getDocAider() == null) {
                    binding.previewWebView.loadUrl("file:///android_asset/edit/edit.html");
                    JSHookAop.loadUrl(binding.previewWebView, "file:///android_asset/edit/edit.html");
                    binding.previewWebView.requestReset();
                }

                if (binding.previewWebView.getDocAider() == null || binding.previewWebView.getDocAider() != doc.getEditor()) {
                    binding.previewWebView.setDocAider(doc.getEditor());
                    doc.getEditor().setViewListener(binding.previewWebView.getViewListener());
                }
                binding.previewWebView.markReady();
                binding.previewWebView.refreshView();
                // Clearing both flags hides the loading frame and the page-list sheet through
                // their observers.
                viewModel.clearDownloadDone();
                viewModel.clearOpenDone();


                DiagramPage curPage = doc.getEditor().getActiveMap();
                if (curPage != null) {
                    // Starts the preview on the editor's active page. The index comes from the
                    // page's position in the document's page list.
                    viewModel.getProgress().setValue(doc.getPages().indexOf(curPage));
                }

                // Removing before observing keeps exactly one registration when saved ids arrive
                // more than once.
                pageChangeBus.removeObserver(activePageObserver);
                pageChangeBus.observe(PreviewVersionActivity.this, activePageObserver);
            }
        });
        viewModel.getProgress().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer pageIndex) {
                // Does nothing until a document has been set, because currentIndex is still -1 and
                // the lookup yields null.
                BackgroundController doc = PageManager.getPage(currentIndex);
                if (doc == null) return;
                DiagramPage page = doc.getPages().get(pageIndex);
                if (page == null) return;
                // At depth 2 any selection is cleared so the read-only view shows no highlighted
                // shape.
                if (doc.getEditor().getDepth() == 2)
                    doc.getEditor().setSelectedShape(null);
                binding.previewWebView.markReady();
                binding.previewWebView.refreshView();
                applyPageBackground(page);

                viewModel.clearDownloadDone();
            }
        });
        viewModel.getDownloadDone().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean contentVisible) {
                int visibility = contentVisible ? View.VISIBLE : View.GONE;
                // Visibility is only written when it differs, so repeated values do not relayout.
                if (binding.loadingFrame.getVisibility() != visibility)
                    binding.loadingFrame.setVisibility(visibility);
            }
        });

        viewModel.getOpenDone().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isOpen) {
                if (isOpen) {
                    PagePreviewFragment previewFragment;
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment old = getSupportFragmentManager()
                            .findFragmentByTag(PagePreviewFragment.class.getName());
                    // The fragment is reused when it is found by its tag. Anything else under that
                    // tag is removed before a new one is added, so only one page list exists.
                    if (old instanceof PagePreviewFragment) {
                        previewFragment = (PagePreviewFragment) old;
                    } else {
                        previewFragment = new PagePreviewFragment();
                        if (old != null)
                            transaction.remove(old);
                        transaction.add(binding.pagePreviewFrame.getId(), previewFragment,
                                PagePreviewFragment.class.getName());
                    }
                    transaction.setMaxLifecycle(previewFragment, Lifecycle.State.RESUMED);
                    // commitNow runs the transaction synchronously, so the fragment is attached
                    // and resumed before the sheet expands.
                    transaction.commitNow();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        });

        viewModel.getLoadingFlag().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // True means a dark background, giving a white icon and text; false gives black.
                binding.pageBackIcon.setColorFilter(isLoading ? Color.WHITE : Color.BLACK);
                binding.pageSwitchText.setTextColor(isLoading ? Color.WHITE : Color.BLACK);
            }
        });
    }

    /**
     * The header colour is chosen from the page fill. For a solid colour, a first YIQ component of
     * 120 is at most 180, so the flag is set and the header turns white, while 200 turns it black.
     * No fill gives black. For a texture the decision is made asynchronously from the bitmap's
     * palette, and an unreadable texture or any other fill type leaves the flag unchanged.
     */
    public final void applyPageBackground(DiagramPage page) {
        FillStyle fillStyle = page.getFillStyle();
        if (fillStyle.getType() == FillType.PT_SolidColor) {
            int argb = fillStyle.getFirstColor().getArgb();
            String hexColor = ColorUtils.colorToHex(argb);

            double[] yiq = new double[3];
            ColorUtils.hexToYiq(hexColor, yiq);
            viewModel.setLoading(yiq[0] <= 180);
        } else if (fillStyle.getType() == FillType.PT_None) {
            viewModel.setLoading(false);
        } else if (fillStyle.getType() == FillType.PT_Texture) {
            Bitmap texture = page.loadBackgroundBitmap();
            if (texture == null) return;
            Palette.from(texture).generate(this::applyPaletteBrightness);
        }
    }

    /**
     * Runs as the asynchronous Palette callback. It uses the dominant swatch with the same 180
     * threshold, and falls back to black when there is no palette or no dominant swatch.
     */
    private void applyPaletteBrightness(Palette palette) {
        if (palette == null) return;
        Palette.Swatch swatch = palette.getDominantSwatch();
        if (swatch != null) {
            double[] yiq = new double[3];
            ColorUtils.toYiq(swatch.getRgb(), yiq);
            viewModel.setLoading(yiq[0] <= 180);
        } else {
            viewModel.setLoading(false);
        }
    }

    public final PageListener pageChangeListener = new PageListenerAdapter() {
        @Override
        public void onSceneReady() {
            // Posting the frame call to the view's queue runs it on the UI thread after the
            // current work finishes.
            binding.previewWebView.post(new Runnable() {
                @Override
                public void run() {
                    binding.previewWebView.onFrame(0L);
                }
            });

        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        float currentX = ev.getX();
        float currentY = ev.getY();
        float topY = binding.pagePreviewLayout.getTop();

        // a tap above the page list that misses the switch text closes the list
        if (action == MotionEvent.ACTION_UP && topY > currentY) {
            boolean inArea = currentX >= binding.pageSwitchText.getLeft()
                    && currentX <= binding.pageSwitchText.getRight()
                    && currentY >= binding.pageSwitchText.getTop()
                    && currentY <= binding.pageSwitchText.getBottom();
            if (!inArea) {
                viewModel.clearOpenDone();
            }
        }
        // The event is always passed on, so the tap check only adds closing and never swallows
        // touches.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.pageBackIcon.getId()) {
            finish();
        } else if (v.getId() == binding.pageSwitchText.getId()) {
            // While the sheet is dragging or settling, a tap does nothing.
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                viewModel.markOpenDone();
            } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                viewModel.clearOpenDone();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PreviewVersionBinding.inflate(getLayoutInflater());
        ViewGroup.LayoutParams params = binding.statusBarPlaceholder.getLayoutParams();
        // The placeholder height is set before the layout is attached, so the content starts below
        // the status bar.
        params.height = ScreenUtils.getStatusBarHeight(this);
        setContentView(binding.getRoot());

        binding.pageSwitchText.setOnClickListener(this);
        binding.pageBackIcon.setOnClickListener(this);

        binding.previewWebView.setEditStates(false);
        binding.previewWebView.setOnlyShow(true);
        binding.previewWebView.setPageListener(pageChangeListener);

        bottomSheetBehavior = BottomSheetBehavior.from(binding.pagePreviewLayout);

        // The sheet is half the screen height, but when that half is 680 or less it becomes 80% of
        // the screen, capped at 680. Example: a 2000 px screen gives 1000; 1200 gives 600, then
        // 960 capped to 680; 800 gives 400, then 640.
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int previewHeight = screenHeight / 2;
        if (previewHeight <= 680) {
            previewHeight = screenHeight * 0.8 < 680
                    ? (int) (screenHeight * 0.8)
                    : 680;
        }
        ViewGroup.LayoutParams contentParams = binding.pagePreviewLayout.getLayoutParams();
        contentParams.height = previewHeight;
        binding.pagePreviewLayout.setLayoutParams(contentParams);

        // Zero peek, skip-collapsed and no dragging leave only the hidden and expanded states,
        // both set from the open flag.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setSkipCollapsed(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setDraggable(false);

        // This line reads viewModel, so initData must have run before this point.
        viewModel.clearOpenDone();
        finishIfInvalidIntent(getIntent());

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent rather than the one that
        // first started the activity.
        setIntent(intent);
        finishIfInvalidIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel.discardSavedVersion();
    }

    public final void finishIfInvalidIntent(Intent intent) {
        // Any intent the view model cannot start from ends the activity at once.
        if (!viewModel.initFromIntent(intent)) {
            finish();
        }
    }
}
