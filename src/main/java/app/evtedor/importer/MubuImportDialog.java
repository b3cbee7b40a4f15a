/*
 * Bottom sheet where a user pastes a share link and submits it to a MubuImportPresenter, which the
 * constructor builds with this dialog as its view. Confirm sends the link with an empty password.
 * Through the callbacks askPassword and importLink the presenter can request a password, which is
 * resubmitted with the same link, or finish by posting the path to the shared activity view model
 * and closing. A global layout listener watches the window's visible frame and sizes a placeholder
 * view to the keyboard's height so the input stays above it; onDismiss removes it.
 */
package app.evtedor.importer;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.melnoro.mindmasterg.R;

import app.analytics3.BaseBottomSheetDialog;
import app.home.tabs.ActivityViewModel;
import app.ui.dialog.TipInputDialog;
import app.util.AppLogger;
import app.util.ScreenUtils;

import androidx.lifecycle.ViewModelProvider;

public class MubuImportDialog extends BaseBottomSheetDialog implements ImportView {

    public ImportSubmitListener submitListener;
    public EditText shareLinkInput;
    public View confirmButton;
    public View howtoButton;
    public View howtoIcon;
    public View howtoLayout;
    public View howtoTriangle;
    public ActivityViewModel viewModel;
    public View keyboardPlaceholder;

    public MubuImportDialog() {
        super();
        this.submitListener = new MubuImportPresenter(this);
    }

    @Override
    public void initData() {
        super.initData();
        viewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);

    }

    @Override
    public void initListeners() {
        super.initListeners();
        shareLinkInput = (EditText) rootView.findViewById(R.id.et_import_mubu_share_link);
        confirmButton = rootView.findViewById(R.id.tv_import_mubu_confirm);
        howtoButton = rootView.findViewById(R.id.tv_import_howto);
        howtoIcon = rootView.findViewById(R.id.iv_import_howto);
        howtoLayout = rootView.findViewById(R.id.ll_import_howto);
        howtoTriangle = rootView.findViewById(R.id.iv_import_howto_triangle);
        keyboardPlaceholder = rootView.findViewById(R.id.v_keyboard_height_placeholder);

        confirmButton.setOnClickListener(this);
        howtoButton.setOnClickListener(this);
        howtoIcon.setOnClickListener(this);

        // Screen measurements are read once here and captured by the listener, so later layout
        // passes reuse these values.
        final int screenHeight = ScreenUtils.getScreenHeight(requireActivity());//获取屏幕的高度
        final int navigationBarHeight = ScreenUtils.getNavigationBarHeight(requireActivity()); // 这里获取了虚拟按键的高度
        final int screenHeightWithNV = ScreenUtils.getRealScreenHeight(requireActivity());//这里获取的是屏幕包含状态栏和虚拟按键的高度
        final int statusBarHeight = ScreenUtils.getStatusBarHeight(requireActivity());

        layoutListener = () -> adjustForKeyboard(screenHeight, statusBarHeight, screenHeightWithNV, navigationBarHeight);

        // Removed again in onDismiss.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * @param screenHeight          Screen height
     * @param statusBarHeight       Status bar height
     * @param screenHeightWithNV    Screen height + Navigation bar height
     * @param navigationBarHeight   Navigation bar height
     */
    private void adjustForKeyboard(int screenHeight, int statusBarHeight, int screenHeightWithNV, int navigationBarHeight) {
        int softInputHeight = 0;
        int statusBarNavigationBarHeight = 0;

        Rect r = new Rect();
        // The visible frame shrinks from the bottom when the soft keyboard opens, so r.bottom
        // tracks the keyboard's top edge.
        getDialog().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        // Layout passes that leave the visible bottom unchanged do no work.
        if (lastVisibleBottom != r.bottom) {
            lastVisibleBottom = r.bottom;

            statusBarNavigationBarHeight = 0; // If the keyboard is opened, this value should be 0;

            // bottomDiff is measured only while it is still zero. Example: a visible frame from 80
            // to 2080 on a 2000 screen has height 2000, so bottomDiff becomes -80.
            if (bottomDiff == 0) {
                if (r.height() == screenHeight) { // This only for the first time, since it is zero
                    bottomDiff = screenHeight - r.bottom;
                } else if (screenHeight == r.bottom) { // Keyboard has never been opened, but just to set in case that this is not the first time of keyboard opened, and it has been closed before.
                    bottomDiff = 0;
                } else if (r.height() < screenHeight && r.bottom > screenHeight) {
                    bottomDiff = screenHeight - r.bottom;
                }
            }

            // When the root view plus the status bar fills the real height, the navigation bar
            // height is counted. The next check resets it to 0 when the visible bottom equals
            // screenHeight.
            if (screenHeightWithNV == rootView.getHeight() + statusBarHeight) {
                statusBarNavigationBarHeight = navigationBarHeight;  // If the keyboard is closed
            }

            if (screenHeight == r.bottom) {
                statusBarNavigationBarHeight = 0;  // If keyboard is opened
            }

            // Example: screenHeight 2000, r.bottom 1200, bottomDiff 0 and no navigation bar term
            // give 800. With bottomDiff -100 the same frame gives 900.
            softInputHeight = screenHeight - r.bottom + (bottomDiff < 0 ? Math.abs(bottomDiff) : statusBarNavigationBarHeight);

            ViewGroup.LayoutParams lp = keyboardPlaceholder.getLayoutParams();
            // A negative result, from a visible bottom below the screen height, collapses the
            // placeholder to zero.
            if (softInputHeight > 0) {
                lp.height = softInputHeight;
            } else {
                lp.height = 0;
            }
            keyboardPlaceholder.setLayoutParams(lp);

            AppLogger.logInfo("ImportMubuLogger", "screenHeight=" + screenHeight);
            AppLogger.logInfo("ImportMubuLogger", "screenHeightWithNV=" + screenHeightWithNV);
            AppLogger.logInfo("ImportMubuLogger", "navigationBarHeight=" + navigationBarHeight);
            AppLogger.logInfo("ImportMubuLogger", "statusBarHeight=" + statusBarHeight);
            AppLogger.logInfo("ImportMubuLogger", "rect.bottom=" + r.bottom);
            AppLogger.logInfo("ImportMubuLogger", "bottomDiff=" + bottomDiff);
            AppLogger.logInfo("ImportMubuLogger", "_nvBarHeight=" + statusBarNavigationBarHeight);
            AppLogger.logInfo("ImportMubuLogger", "keyboardHeight=" + softInputHeight);
        }
    }

    /**
     * Starts at 0 so the first layout pass always measures.
     */
    public int lastVisibleBottom = 0;
    /**
     * Zero means not yet measured; a negative value replaces the navigation-bar term in the height
     * formula.
     */
    public int bottomDiff = 0;


    @Override
    public void askPassword(String sharedLink) {
        TipInputDialog inputDialog = new TipInputDialog();
        inputDialog.setTitle(getString(R.string.tip_import_mubu_pwd_title));
        inputDialog.setHint(getString(R.string.tip_inter_decrypt_pwd));
        inputDialog.setText("");
        // The entered password goes out with the same link through submitListener.
        inputDialog.setCallback(password -> MubuImportDialog.this.submitPassword(sharedLink, password));
        inputDialog.show(requireActivity().getSupportFragmentManager(), "MubuPwdInputDialog");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_import_mubu;
    }

    private void submitPassword(String sharedLink, String password) {
        submitListener.submit(sharedLink, password);
    }

    @Override
    public void importLink(String path) {
        viewModel.cardState.getTitleEvent().postValue(path);
        // Dismissal leads to onDismiss, which detaches the layout listener.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == howtoButton || v == howtoIcon) {
            if (howtoLayout.getVisibility() == View.VISIBLE) {
                howtoLayout.setVisibility(View.GONE);
                howtoTriangle.setVisibility(View.GONE);
            } else {
                howtoLayout.setVisibility(View.VISIBLE);
                howtoTriangle.setVisibility(View.VISIBLE);
            }
        } else if (v == confirmButton) {
            String sharedLink = shareLinkInput.getText().toString();
            // The link text is sent unchecked and with an empty password; askPassword is the
            // callback through which a password can be collected and resubmitted.
            submitListener.submit(sharedLink, "");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Guarded because the listener exists only after initListeners has run.
        if (layoutListener != null)
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDismiss(dialog);
    }
}
