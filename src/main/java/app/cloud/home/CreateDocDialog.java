/*
 * Hosts a CloudHomeFragment inside a full-screen dialog that works differently by device. On
 * tablets it shows a card whose height is capped to fit the screen, and it closes with a plain
 * dismiss. On phones it shows a bottom sheet that starts hidden, dims the window as it slides, and
 * dismisses the dialog once it is hidden again. onCreate reads cloudType and type from the
 * arguments, and onAttach and onConfigurationChanged keep screenHeight current. onCreateView
 * inflates the binding and calls setupViews, which sets up the window, the sheet and the child
 * fragment in that order. onResume then moves the sheet to collapsed after a short delay.
 */
package app.cloud.home;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.mindmaster.view.custom_view.LockBottomSheetBehavior;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.binding.CreateDocumentBinding2;
import app.home.tabs.ActivityViewModel;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;

public class CreateDocDialog extends BaseDialogFragment2 {


    /**
     * Set in onCreateView. setupViews, setupBottomSheet and onResume all read it, so none of them
     * may run before inflation.
     */
    public CreateDocumentBinding2 binding;



    /**
     * Stays null on tablets because setupBottomSheet returns early there; each use outside
     * setupBottomSheet checks for null.
     */
    public LockBottomSheetBehavior<ConstraintLayout> bottomSheet;

    /**
     * Taken from the arguments in onCreate, 0 when absent, and handed to CloudHomeFragment.
     */
    public int cloudType;
    /**
     * newInstance never puts this key, so it is "" unless a caller adds "type" to the arguments
     * itself.
     */
    public String type;
    /**
     * In pixels. It is set in onAttach, recomputed from dp times density on configuration changes,
     * and read only by the tablet height cap in setupViews.
     */
    public int screenHeight;

    public ActivityViewModel viewModel;
    
    
    /**
     * The value travels in the arguments bundle rather than a field, so it is still there when the
     * fragment is recreated.
     */
    public static CreateDocDialog newInstance(int cloudType) {
        // 创建 Bundle 实例
        Bundle args = new Bundle();
        args.putInt("cloudType", cloudType);

        // 创建 DialogFragment 实例
        CreateDocDialog fragment = new CreateDocDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void initOnCreate() {
        // The view model is activity-scoped, so other fragments in the same activity can ask this
        // dialog to close by posting false (hideCreate), as showCreate's true opens it.
        viewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);

        // The observer is bound to this fragment's lifecycle. Only false acts here; true is left
        // to the code that opens the dialog.
        viewModel.getCreateVisible().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                if(!visible) {
                    collapseOrDismiss();
                }
            }
        });

    }

    /**
     * Tablets have no sheet, so they dismiss at once. On phones the sheet is hidden and the
     * STATE_HIDDEN callback then dismisses, so the close goes through the slide. Before the sheet
     * exists on a phone, the call does nothing.
     */
    public void collapseOrDismiss() {
        DeviceState instance = DeviceState.getInstance();
        if(instance.isTabletFlag()) {
            dismiss();
        }else {
            if (bottomSheet != null) {
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
    }

    
    public final void setupBottomSheet() {
        DeviceState instance = DeviceState.getInstance();
        if(instance.isTabletFlag()) {
            return;
        }
        // Used as the sheet's collapsed height, which is the resting state that onResume moves it
        // to.
        int peekHeight = (int)AppController.getDimensionPx(R.dimen.width_size_default_500);

        // The cast needs the layout to attach a LockBottomSheetBehavior to constraintCreate; any
        // other behavior type throws here.
        bottomSheet = (LockBottomSheetBehavior) BottomSheetBehavior.from(binding.constraintCreate);
        bottomSheet.setPeekHeight(peekHeight);
        bottomSheet.setHideable(true);
        bottomSheet.setSkipCollapsed(true);
        bottomSheet.setLocked(true);
        // Starts hidden, so the delayed move to collapsed in onResume brings the sheet up from
        // below.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

                // dims the background along with the sheet's slide offset
                Dialog dialog = getDialog();
                if (dialog == null) return;

                Window window = dialog.getWindow();
                if (window == null) return;

                WindowManager.LayoutParams attrs = window.getAttributes();

                if (attrs == null) return;

                // The slide offset is 1 when expanded, 0 when collapsed and negative between
                // collapsed and hidden. That gives a dim of 1.0 when expanded and 0.5 when
                // collapsed, the same 0.5 that setupWindow sets on phones. At −0.5 the dim is
                // 0.25, and at −1 (hidden) it is 0.
                attrs.dimAmount = 1.0f - (1.0f-slideOffset)*(0.5f);
                window.setAttributes(attrs);
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                //noinspection SwitchStatementWithoutDefaultBranch
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        // A drag that started on the bar has ended here; relock the sheet.
                        CreateDocDialog.this.bottomSheet.setLocked(true);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        // A drag that started on the bar has ended here; relock the sheet.
                        CreateDocDialog.this.bottomSheet.setLocked(true);
                        break;
                    // Hidden is reached by a backdrop tap, by collapseOrDismiss or by dragging
                    // down, and each of these ends the dialog here.
                    case BottomSheetBehavior.STATE_HIDDEN:
                        dismiss();
                        break;
                }
            }
        });
        binding.frameDragBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unlocked only while a finger is down on the bar. The sheet is relocked on
                // release, on cancel, or once the sheet settles after a drag.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    bottomSheet.setLocked(false);
                }
                if(event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    bottomSheet.setLocked(true);
                }
                // Returning false lets the touch continue on to the sheet, so the drag itself is
                // still handled by the behavior.
                return false;
            }
        });
    }

    public void setupViews() {

        // The phone backdrop hides the sheet rather than dismissing, so the dialog closes through
        // the STATE_HIDDEN callback after the slide.
        binding.coordinatorCreate.setOnClickListener(new View.OnClickListener() {
             @Override
             @SensorsDataInstrumented
             public void onClick(View v) {
                if(bottomSheet!=null) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                 SensorsDataAutoTrackHelper.trackViewOnClick(v);
             }
         });


        // On tablets there is no sheet, so a tap outside the card dismisses directly.
        binding.rootTablet.setOnClickListener(new View.OnClickListener() {
             @Override
             @SensorsDataInstrumented
             public void onClick(View v) {
                 dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
             }
         });


        // 平板
        DeviceState instance = DeviceState.getInstance();
        if(instance.isTabletFlag()) {
            
            binding.cardShapeMenu.setVisibility(View.VISIBLE);
            binding.coordinatorCreate.setVisibility(View.GONE);
            // 计算最大高度
            int navHeight = ScreenUtils.getNavigationBarHeight();
            float maxHeightFrBlockHead = AppController.getDimensionPx(R.dimen.width_size_default_111);
            float maxHeightFrMoreHead = AppController.getDimensionPx(R.dimen.width_size_default_40);
            // All terms are in pixels. For example, with screenHeight 1000, heads of 300 and 120
            // and a navigation bar of 80, the menu gets 500. It is applied only when it is below
            // the 480 dimension; otherwise the card keeps the height from its layout.
            int maxFrMenu = (int)(screenHeight - maxHeightFrBlockHead - maxHeightFrMoreHead - navHeight);
            if(maxFrMenu < AppController.getDimensionPx(R.dimen.width_size_default_480)) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)binding.cardShapeMenu.getLayoutParams();
                layoutParams.height = maxFrMenu;
                binding.cardShapeMenu.setLayoutParams(layoutParams);
            }
        }
        // 手机
        else {
            binding.cardShapeMenu.setVisibility(View.GONE);
            binding.coordinatorCreate.setVisibility(View.VISIBLE);
        }

        // Must run before setupBottomSheet, which reads the dialog window only through its own
        // callbacks. Both run here because the dialog already exists by the time onCreateView is
        // called.
        setupWindow();

        // 手机底部弹窗
        setupBottomSheet();


        // Without an activity, the child fragment is not added, but the window and sheet setup
        // above has already run.
        if(getActivity() == null) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Looked up by tag so that a restored child fragment is shown again instead of a second
        // copy being added.
        final CloudHomeFragment findFramgent = (CloudHomeFragment)fm.findFragmentByTag("createDocumentFragment");

        if (findFramgent == null) {
            final CloudHomeFragment cloudHomeFragment = CloudHomeFragment.newInstance(cloudType,type);
            // The container is chosen per device so the fragment lands in whichever card
            // setupViews made visible.
            ft.add(DeviceState.getInstance().isTabletFlag()? binding.frameCreateDocTablet.getId():binding.frameCreateDoc.getId(), cloudHomeFragment, "createDocumentFragment");
        } else {
            ft.show(findFramgent);
        }

        // Commits synchronously, so the child fragment is in place before onCreateView returns the
        // root view.
        ft.commitNow();
    }

    public final void setupWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) return;

        // Routes the dialog's dismissal to this fragment, which DialogFragment handles as its
        // OnDismissListener.
        dialog.setOnDismissListener(this);

        Window window = dialog.getWindow();
        if (window == null) return;

        // Lets the window draw the status bar background, so the color set below applies. The
        // light-status-bar flag needs API 23, hence the version check.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setStatusBarColor(AppController.getColorCompat(R.color.alpha));
        window.setFormat(PixelFormat.TRANSLUCENT);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.verticalMargin = 0.0f;
        params.horizontalMargin = 0.0f;
        params.x = 0;
        params.y = 0;
        // Phones start at the 0.5 dim that onSlide gives at collapsed; tablets get no dim.
        params.dimAmount = !DeviceState.getInstance().isTabletFlag()?0.5f:0f;
        window.setAttributes(params);

        // A transparent window background leaves only the layout's own cards and backdrop visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Initialises ScreenUtils before setupViews calls getNavigationBarHeight.
        ScreenUtils.init(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // screenHeightDp is in dp, so it is scaled by density to pixels; for example, 800 dp at
        // density 2.75 gives 2200.
        float density = DensityUtils.getDensity(requireContext());
        int width = newConfig.screenWidthDp;
        screenHeight = (int)(newConfig.screenHeightDp * density);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is built, which is why it is here and not in
        // onCreateView.
        setStyle(STYLE_NORMAL, R.style.DialogFullScreen_with_statusBar_black);
        if(getArguments() != null && getArguments().containsKey("cloudType")) {
            cloudType = getArguments().getInt("cloudType");
        }else {
            cloudType = 0;
        }
         if(getArguments() != null && getArguments().containsKey("type")) {
             type = getArguments().getString("type");
         }else {
             type = "";
         }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CreateDocumentBinding2.inflate(inflater, container, false);
        
        setupViews();
        
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a sheet left expanded is brought back to collapsed too. The 50
        // ms delay lets the sheet first settle in its hidden state.
        binding.getRoot().postDelayed(new Runnable() {
             @Override
             public void run() {
                 if (bottomSheet!=null) {
                     bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                 }
             }
        }, 50);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
