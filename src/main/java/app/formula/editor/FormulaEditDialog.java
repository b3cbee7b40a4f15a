/*
 * Runs a full-screen, bottom-anchored dialog for writing a LaTeX formula, with an edit field, a
 * rendered preview, a five-page template pager and undo/redo. Text reaches the field from typing
 * or from template picks that arrive through the activity-scoped LatexViewModel selectEvent. A
 * TextWatcher snapshots the text before each change into history, while a self-rescheduling poll
 * copies the field into currentFormula once typing pauses and hands it to viewFormulaSave to
 * render. The render callback drives showLatexPreview, which shows the image or a hint and enables
 * or disables the finish button. On finish, after a membership limit check, the formula and the
 * last preview string go to the submit listener. setInitialFormula and setDarkMode are read in
 * show and while the view is built, so they need to be called before show.
 */
package app.formula.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melnoro.mathjax.ShowFormulaView;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.BaseDialogFragment2;
import app.analytics3.AppController;
import app.analytics.Analytics;
import app.crop.model.FormulaRenderer;
import app.formula.FormulaRepository.FormulaItem;
import app.keyboard.popup.KeyboardHeightPopup;
import app.member.order.VipLimitChecker;
import app.ui.binding.LatexDialogBinding;
import app.util.DensityUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for back, undo, redo and finish; the dialog is also passed as its own dismiss
 * listener in configureWindow and onStart.
 */
public class FormulaEditDialog extends BaseDialogFragment2 implements View.OnClickListener {
    public LatexDialogBinding binding;
    public LatexViewModel viewModel;
    public ArrayList<Fragment> pageFragments;
    /**
     * Snapshots of the text from before each recorded edit; historyIndex points at the entry the
     * next undo restores, and -1 means nothing is left to undo.
     */
    public ArrayList<FormulaHistoryItem> history;
    /**
     * Set by undo and redo before they call setText, and cleared by the TextWatcher once that
     * change arrives, so the watcher can tell a history replay from a user edit.
     */
    public boolean isUndoing;
    public boolean isRedoing;
    public int historyIndex = -1;
    /**
     * Text and selection captured in beforeTextChanged; pushHistory stores these because
     * onTextChanged only sees the text after the change.
     */
    public String pendingText = "";
    public int pendingSelectionStart = -1;
    public int pendingSelectionEnd = -1;
    // last edit timestamp (ms) used to detect typing/stabilization
    public long lastEditTime;
    /**
     * Last field text accepted by the poll; the template insert appends to it when the field has
     * no focus, so it can lag the field while typing has not paused.
     */
    public String currentFormula;
    /**
     * Text the dialog opened with; isFormulaChanged compares against it, and the analytics label
     * is Add when it is empty.
     */
    public String initialFormula;
    /**
     * Last string passed to showLatexPreview; getLatexText returns it and it is sent as the second
     * argument of submit.
     */
    public String latexText = "";
    public String textColor = "#000000";

    /**
     * Tab titles in page order; setupTabPager resolves them, and their count of five matches the
     * pages built in setupTabFragments.
     */
    public int[] tabTitleResIds = new int[]{
            R.string.tip_common_formula_template,
            R.string.tip_common_symbol_recent,
            R.string.tip_common_symbol_math,
            R.string.tip_common_symbol_greece,
            R.string.tip_common_symbol_other
    };
    public FormulaSubmitListener submitListener;
    public KeyboardHeightPopup keyboardWatcher;
    public int screenWidth;
    public int screenHeight;
    public int statusBarHeight;
    /**
     * Height of the template panel under the editor; taken from the keyboard height, and
     * layoutPanels replaces values that are zero or above half the container.
     */
    public int panelHeight;
    public boolean darkMode;
    // every message schedules the next poll of the editor text
    public Handler loopHandler = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            scheduleFormulaPoll();
        }
    };

    // publish the pager width to the view model after layout
    private void applyPreviewWidthOnLayout() {
        // getMeasuredWidth is zero before the pager's first layout pass, so callers post this
        // instead of calling it directly.
        viewModel.screenWidth.setValue(binding.viewpagerLatex.getMeasuredWidth());
    }

    // publish the pager width to the view model after a configuration change
    private void applyPreviewWidthOnConfig() {
        // Same value as the layout variant; posted from onConfigurationChanged so the width is
        // read after the new layout.
        viewModel.screenWidth.setValue(binding.viewpagerLatex.getMeasuredWidth());
    }

    /**
     * The arguments bundle stays empty; all configuration goes through the setters.
     */
    public static FormulaEditDialog newInstance() {
        Bundle args = new Bundle();
        FormulaEditDialog dialog = new FormulaEditDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public boolean isFormulaChanged() {
        // Compares the live field text, not currentFormula, so edits the poll has not yet accepted
        // still count as changes.
        return !binding.etLatex.getText().toString().equals(initialFormula);
    }

    public final void redo() {
        if (historyIndex >= history.size() - 1) return;
        isRedoing = true;
        int index = historyIndex;
        // From -1 the index moves by two, matching the step onTextChanged applies when the redo
        // text arrives.
        if (index == -1) index = index + 2;
        else index++;

        // When the jump passes the end, the index is clamped to the last entry and the buttons
        // refresh without changing the text; for example index -1 with one entry gives 1, which is
        // past the end.
        if (index > history.size() - 1) {
            historyIndex = history.size() - 1;
            updateNavButtons();
            return;
        }

        // setText fires the TextWatcher, which advances historyIndex and clears isRedoing.
        FormulaHistoryItem item = history.get(index);
        binding.etLatex.setText(item.getText());
        binding.etLatex.setSelection(item.getSelectionStart(), item.getSelectionEnd());
    }

    public void setDarkMode(boolean b) {
        darkMode = b;
    }

    public void setInitialFormula(String latex) {
        initialFormula = latex;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
    }

    public void setSubmitListener(FormulaSubmitListener listener) {
        submitListener = listener;
    }

    /**
     * Makes the dialog window fill the screen, sit at the bottom with a 0.25 dim behind it, draw
     * under a transparent status bar with dark status icons on API 23 and up, and enter with the
     * animation_btt style. Returns early if the dialog or its window is not available yet.
     */
    public final void configureWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) return;
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window == null) return;
        // transparent status bar drawn by the window itself
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setWindowAnimations(R.style.animation_btt);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attrs.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attrs.verticalMargin = 0f;
        attrs.horizontalMargin = 0f;
        attrs.x = 0;
        attrs.y = 0;
        attrs.dimAmount = 0.25f;
        attrs.gravity = Gravity.BOTTOM;
        window.setAttributes(attrs);
        // transparent window background
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Restores the entry at historyIndex; the TextWatcher then decrements the index and clears
     * isUndoing. On the first undo from the last entry, pushHistory appends the live text as a
     * redo target. Example: history ["", "x"], index 1, field "xy": undo shows "x", history
     * becomes ["", "x", "xy"] and the index ends at 0.
     */
    public final void undo() {
        if (historyIndex < 0) return;
        isUndoing = true;
        FormulaHistoryItem item = history.get(historyIndex);
        binding.etLatex.setText(item.getText());
        binding.etLatex.setSelection(item.getSelectionStart(), item.getSelectionEnd());
    }

    public final void showLatexPreview(String latex, boolean error) {
        // post runs the view changes on the UI thread, whichever thread calls this.
        binding.ivFormulaShow.post(new Runnable() {
            @Override
            public void run() {
                // latexText is assigned inside the test, so a blank string is stored as well and
                // getLatexText then returns it.
                if (!TextUtil.isEmptyOrSpace(latexText = latex)) {
                    if (binding.ivFormulaShow.getVisibility() != View.VISIBLE) {
                        binding.ivFormulaShow.setVisibility(View.VISIBLE);
                    }
                    binding.tvHintLatex.setVisibility(View.GONE);
                    // The string is handed to FormulaRenderer as a path.
                    binding.ivFormulaShow.setImage(FormulaRenderer.fromPath(latexText));
                    binding.tvFinish.setEnabled(true);
                    binding.tvFinish.setTextColor(AppController.getColorCompat(R.color.fill_color_default));
                } else {
                    // Blank input shows a hint instead: the invalid message in the error color
                    // when error is true, otherwise the preview prompt; finish is disabled in both
                    // cases.
                    binding.tvHintLatex.setVisibility(View.VISIBLE);
                    binding.tvHintLatex.setText(getString(error ? R.string.latex_invalid : R.string.latex_preview));
                    binding.tvHintLatex.setTextColor(AppController.getColorCompat(error ? R.color.color_error :
                            (darkMode ? R.color.fill_color_656565 : R.color.fill_color_cccccc)));
                    binding.ivFormulaShow.setVisibility(View.GONE);
                    binding.tvFinish.setEnabled(false);
                    binding.tvFinish.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_161616 : R.color.fill_color_cccccc));
                }
            }
        });
    }

    public final void updateNavButtons() {
        // Undo needs historyIndex within 0 to size-1, redo needs an entry after historyIndex.
        // Example: with three entries, index 0 enables both, index -1 enables only redo.
        boolean canUndo = history.size() > 0 && historyIndex < history.size() && historyIndex > -1;
        boolean canRedo = history.size() > 0 && historyIndex < history.size() - 1;

        binding.ivUndo.setEnabled(canUndo);

        binding.ivRedo.setEnabled(canRedo);

        // Disabled buttons get a lighter tint, chosen per theme.
        binding.ivUndo.setColorFilter(AppController.getColorCompat(canUndo ?
                (darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333) :
                (darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_d6d6d6)));

        binding.ivRedo.setColorFilter(AppController.getColorCompat(canRedo ?
                (darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333) :
                (darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_d6d6d6)));
    }

    @Override
    public void initViews() {
        // Template picks arrive through the shared view model and are inserted with one space
        // padding each side.
        viewModel.selectEvent.observe(getViewLifecycleOwner(), new Observer<FormulaItem>() {
            @Override
            public void onChanged(FormulaItem formulaItem) {
                int start = binding.etLatex.getSelectionStart();
                int end = binding.etLatex.getSelectionEnd();

                String value = " " + formulaItem.getLatex() + " ";
                String newText;
                int cursor;

                // Without focus or any selection, the snippet goes after currentFormula and the
                // cursor moves to the end.
                if (!binding.etLatex.isFocused() || (start < 0 && end < 0)) {
                    newText = currentFormula + value;
                    cursor = newText.length();
                } else {
                    String liveText = binding.etLatex.getText().toString();
                    // Otherwise the selection is replaced. Example: field "a+b" with "+" selected
                    // and snippet \frac gives "a \frac b", cursor at 8, just after the trailing
                    // space.
                    String prefix = liveText.substring(0, Math.max(start, 0));
                    String suffix = liveText.substring(Math.max(end, 0));
                    newText = prefix + value + suffix;
                    cursor = (prefix + value).length();
                }

                // setText passes through the TextWatcher, so each insert becomes one undo step.
                binding.etLatex.setText(newText);
                binding.etLatex.setSelection(cursor);

                // Labels the event with the item's nameZh, falling back to its group name when
                // that is empty.
                Analytics.trackEventPairNoContext("S_Add_Formula", "S_Formula_Type",
                        TextUtils.isEmpty(formulaItem.getNameZh()) ? formulaItem.getGroupName() : formulaItem.getNameZh());
            }
        });
    }

    @Override
    public void initOnCreate() {
        // Scoped to the activity, so it is shared with anything else that requests LatexViewModel
        // from that same activity.
        viewModel = new ViewModelProvider(getActivity()).get(LatexViewModel.class);
    }

    @Override
    public void dismiss() {
        // Avoids the IllegalStateException that dismiss throws once the host has saved its state.
        dismissAllowingStateLoss();
    }

    // records the text before the change as an undo step
    public final void pushHistory(String text) {
        // Skips the first record when the new text equals initialFormula, for example when the
        // poll restores the initial formula into an empty field.
        if (history.size() == 0 && initialFormula.equals(text)) {
            updateNavButtons();
            return;
        }
        // addToEnd marks the first undo from the last entry: the pre-undo text is appended but
        // historyIndex is left for the watcher's decrement.
        boolean addToEnd = historyIndex == history.size() - 1 && isUndoing;
        // A new edit after undos drops the redo branch. Example: four entries with index 1; typing
        // removes entries 2 and 3 before appending.
        boolean trimRemainder = historyIndex < history.size() - 1 && !isUndoing && !isRedoing;
        if (trimRemainder) {
            history.subList(historyIndex + 1, history.size()).clear();
        }
        // Stores the text from before the change; the text argument is only used in the check
        // above.
        history.add(new FormulaHistoryItem(pendingSelectionStart, pendingSelectionEnd, pendingText));
        if (!addToEnd) {
            historyIndex = history.size() - 1;
        }
        updateNavButtons();
    }

    public final void updateEditorLayout() {
        // Sizes the root to the screen height under a 52 dp top gap; layoutPanels splits that same
        // height.
        int topOffset = DensityUtils.dpToPx(getContext(), 52.0F);
        int containerHeight = screenHeight - topOffset;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.viewRoot.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerHeight);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = containerHeight;
        }
        params.leftMargin = 0;
        params.topMargin = topOffset;
        binding.viewRoot.setLayoutParams(params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Screen size must be known before onCreateView lays out the panels.
        measureScreen();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.tvFinish.getId()) {
            // When the membership check returns false the dialog stays open and nothing is
            // submitted; the click is still tracked.
            if (!VipLimitChecker.checkAndShowUpgrade(10, getChildFragmentManager())) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Submits only a formula that differs from the opening one and is not blank; otherwise
            // finish just closes the dialog.
            if (submitListener != null && isFormulaChanged() && !TextUtil.isEmptyOrSpace(currentFormula)) {
                submitListener.submit(currentFormula, getLatexText());
                Analytics.trackEventPairNoContext("S_Add_Formula", "S_Formula_Success",
                        TextUtils.isEmpty(initialFormula) ? "Add" : "Edit");
            }
            dismiss();
        } else if (v.getId() == binding.ivBack.getId()) {
            dismiss();
        } else if (v.getId() == binding.ivUndo.getId()) {
            undo();
        } else if (v.getId() == binding.ivRedo.getId()) {
            redo();
        }
        // Each other branch reaches this tracking call once; the early return above tracks on its
        // own.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-measures, resizes the root, re-renders the current preview and republishes the pager
        // width after the new layout; panel heights are left as they were.
        measureScreen();
        updateEditorLayout();
        if (!TextUtils.isEmpty(latexText)) {
            binding.ivFormulaShow.setImage(FormulaRenderer.fromPath(latexText));
        }
        binding.viewpagerLatex.post(this::applyPreviewWidthOnConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called before inflation so it comes ahead of any WebView the layout creates, as the
        // platform requires.
        WebView.enableSlowWholeDocumentDraw();
        binding = LatexDialogBinding.inflate(inflater, container, false);
        // setupTabFragments must run before setupTabPager, which reads pageFragments for the
        // adapter and the tab strip.
        setupViews();
        setupTabFragments();
        setupTabPager();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the keyboard height popup shown by setupKeyboardWatcher.
        if (keyboardWatcher != null) {
            keyboardWatcher.onShown();
            keyboardWatcher.dismissAndUnregister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().setOnDismissListener(this);
        }
    }

    /**
     * One poll cycle, run 500 ms after the previous one until the first edit, then every 10 ms.
     */
    public final void scheduleFormulaPoll() {
        binding.etLatex.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Before any edit, an empty field with a non-empty initialFormula gets that
                // formula back and rendered; the watcher then sets lastEditTime, so this branch no
                // longer applies.
                if (lastEditTime == 0 && TextUtils.isEmpty(binding.etLatex.getText()) &&
                        !TextUtils.isEmpty(initialFormula)) {
                    binding.etLatex.setText(initialFormula);
                    currentFormula = initialFormula;
                    binding.viewFormulaSave.setFormula(currentFormula);
                    updateNavButtons();
                } else if (!currentFormula.equals(binding.etLatex.getText().toString())) {
                    long nowTime = System.currentTimeMillis();
                    // Accepts the text only after 100 ms without a change, since the watcher
                    // resets lastEditTime on every keystroke. Example: keys at 0, 50 and 90 ms
                    // render once, at the first poll after 190 ms.
                    if (nowTime - lastEditTime > 100L) {
                        lastEditTime = System.currentTimeMillis();
                        currentFormula = binding.etLatex.getText().toString();
                        // An emptied field clears the preview directly instead of going through
                        // the renderer.
                        if (TextUtils.isEmpty(currentFormula)) {
                            showLatexPreview("", false);
                        } else {
                            // Rendering completes in the onImageSaved callback set in setupViews,
                            // which calls showLatexPreview.
                            binding.viewFormulaSave.setFormula(currentFormula);
                        }
                    }
                }

                // Keeps the loop going through loopHandler.
                loopHandler.sendMessage(loopHandler.obtainMessage());
            }
        }, lastEditTime == 0 ? 500L : 10L);
    }

    public final void applyDarkTheme() {
        // Colors the fixed views for darkMode; in this class it is called only from setupViews.
        binding.viewBackground.setBackgroundResource(darkMode ?
                R.drawable.bg_member_detail_dark : R.drawable.bg_member_detail);
        binding.tvTitle.setTextColor(AppController.getColorCompat(darkMode ?
                R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.ivBack.setColorFilter(AppController.getColorCompat(darkMode ?
                R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.cardPreview.setCardBackgroundColor(AppController.getColorCompat(darkMode ?
                R.color.fill_color_282828 : R.color.fill_color_e6f9f6));
        binding.ivFormulaShow.setBackgroundColor(AppController.getColorCompat(darkMode ?
                R.color.fill_color_282828 : R.color.fill_color_e6f9f6));
        binding.tvHintLatex.setBackgroundColor(AppController.getColorCompat(darkMode ?
                R.color.fill_color_282828 : R.color.fill_color_e6f9f6));
        binding.tvHintLatex.setTextColor(AppController.getColorCompat(darkMode ?
                R.color.fill_color_656565 : R.color.fill_color_cccccc));
        binding.etLatex.setTextColor(AppController.getColorCompat(darkMode ?
                R.color.fill_color_bdbdbd : R.color.fill_color_333333));
        binding.etLatex.setHintTextColor(AppController.getColorCompat(darkMode ?
                R.color.fill_color_656565 : R.color.fill_color_cccccc));
        binding.cardEdit.setBackground(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), darkMode ?
                R.drawable.bg_text_label_dark : R.drawable.bg_edit_latex, null));
    }

    public String getLatexText() {
        return latexText;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The analytics label reads initialFormula here, so setInitialFormula has to be called
        // first.
        super.show(manager, tag);
        Analytics.trackEventPairNoContext("S_Add_Formula", "S_Formula_Click",
                TextUtils.isEmpty(initialFormula) ? "Add" : "Edit");
    }

    public final void addFormulaWatcher() {
        binding.etLatex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Every change, including undo, redo and inserts, marks the edit time the poll
                // waits on.
                lastEditTime = System.currentTimeMillis();
                // Snapshots the pre-change text for user edits, and for the first undo from the
                // last entry so that text can be appended as the redo target.
                if ((isUndoing && historyIndex == history.size() - 1) ||
                        (!isUndoing && !isRedoing)) {
                    pendingText = s.toString();
                    pendingSelectionStart = binding.etLatex.getSelectionStart();
                    pendingSelectionEnd = binding.etLatex.getSelectionEnd();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((isUndoing && historyIndex == history.size() - 1) ||
                        (!isUndoing && !isRedoing)) {
                    pushHistory(s.toString());
                }

                // Undo completes here: the index steps back one and the flag is cleared.
                if (isUndoing) {
                    historyIndex--;
                    isUndoing = false;
                    updateNavButtons();
                }

                if (isRedoing) {
                    // Mirrors the step taken in redo: plus two from -1, otherwise plus one.
                    if (historyIndex == -1) {
                        historyIndex = historyIndex + 2;
                    } else {
                        historyIndex++;
                    }

                    // Reaching the last entry removes it, being the text appended by the first
                    // undo, and leaves the index on the new last entry, so the next undo starts
                    // again from the top.
                    if (historyIndex == history.size() - 1) {
                        history.remove(historyIndex);
                        historyIndex--;
                    }

                    isRedoing = false;
                    updateNavButtons();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Builds the five pages in tab order: a list page, a grid page, then three tab pages for
     * indexes 1 to 3.
     */
    public final void setupTabFragments() {
        if (pageFragments == null) {
            pageFragments = new ArrayList<>();
        } else {
            pageFragments.clear();
        }

        List<Fragment> retained = getChildFragmentManager().getFragments();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Removes pages of these types still held by the child fragment manager, such as restored
        // ones; commitNow completes this before the new instances are created.
        for (Fragment fragment : retained) {
            if (fragment instanceof LatexTemplateListFragment) {
                transaction.remove(fragment);
            } else if (fragment instanceof LatexTemplateTabFragment) {
                transaction.remove(fragment);
            } else if (fragment instanceof LatexTemplateGridFragment) {
                transaction.remove(fragment);
            }
        }
        transaction.commitNow();

        pageFragments.add(LatexTemplateListFragment.newInstance(0, darkMode));
        pageFragments.add(LatexTemplateGridFragment.newInstance(-1, darkMode));
        pageFragments.add(LatexTemplateTabFragment.newInstance(1, darkMode));
        pageFragments.add(LatexTemplateTabFragment.newInstance(2, darkMode));
        pageFragments.add(LatexTemplateTabFragment.newInstance(3, darkMode));
    }

    public final void setupKeyboardWatcher() {
        // Shows a popup that measures the keyboard; each positive height change is posted to the
        // root and, when new, reruns updateEditorLayout and layoutPanels.
        keyboardWatcher = new KeyboardHeightPopup(binding.constraintLatexRoot, getActivity());
        KeyboardHeightPopup.HeightListener listener = new KeyboardHeightPopup.HeightListener() {
            @Override
            public void onHeightChanged(int height) {
                binding.constraintLatexRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        if (height > 0 && panelHeight != height) {
                            panelHeight = height;
                            updateEditorLayout();
                            layoutPanels();
                        }
                    }
                });
            }
        };
        keyboardWatcher.setListener(listener);
        keyboardWatcher.show();
        // Replaces any value from setPanelHeight with the current keyboard height.
        panelHeight = keyboardWatcher.getKeyboardHeight();
    }

    public final void measureScreen() {
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        // In portrait, where height exceeds width, the status bar height is added to the screen
        // height; landscape keeps the value as given.
        if (screenHeight > screenWidth) {
            screenHeight += statusBarHeight;
        }
    }

    public final void layoutPanels() {
        int topOffset = DensityUtils.dpToPx(getContext(), 52.0F);
        // The screen height is used, matching the root container height set in updateEditorLayout.
        int containerHeight = screenHeight - topOffset;

        // A panel height of zero or above half the container becomes a third of it.
        if (panelHeight <= 0 || panelHeight > containerHeight * 0.5F) {
            panelHeight = (int) (containerHeight / 3.0F);
        }

        // After the panel and 110 dp, 54.3% goes to the preview and the rest to the edit card.
        // Example: 1844 px container, panel 0, 110 dp = 330 px: panel 614, remaining 900, preview
        // 488, edit 412.
        int remaining = containerHeight - panelHeight - DensityUtils.dpToPx(getContext(), 110.0F);
        int previewHeight = (int) (remaining * 0.543F);
        int editHeight = remaining - previewHeight;

        LinearLayout.LayoutParams previewParams = (LinearLayout.LayoutParams) binding.cardPreview.getLayoutParams();
        if (previewParams == null) {
            previewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewHeight);
        } else {
            previewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            previewParams.height = previewHeight;
        }
        binding.cardPreview.setLayoutParams(previewParams);

        LinearLayout.LayoutParams editParams = (LinearLayout.LayoutParams) binding.cardEdit.getLayoutParams();
        if (editParams == null) {
            editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editHeight);
        } else {
            editParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            editParams.height = editHeight;
        }
        binding.cardEdit.setLayoutParams(editParams);

        LinearLayout.LayoutParams templateParams = (LinearLayout.LayoutParams) binding.constraintTemplate.getLayoutParams();
        if (templateParams == null) {
            templateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight);
        } else {
            templateParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            templateParams.height = panelHeight;
        }
        binding.constraintTemplate.setLayoutParams(templateParams);

        binding.viewpagerLatex.post(this::applyPreviewWidthOnLayout);
    }

    public final void setupTabPager() {
        binding.viewpagerLatex.setAdapter(new FormulaPagerAdapter(getActivity()));
        binding.viewpagerLatex.setOffscreenPageLimit(pageFragments.size() - 1);
        // With the limit equal to the page count, all five pages stay created once loaded.
        binding.viewpagerLatex.setOffscreenPageLimit(pageFragments.size());

        // Titles and pages are matched by position.
        String[] tabTitles = new String[tabTitleResIds.length];
        for (int i = 0; i < tabTitleResIds.length; i++) {
            tabTitles[i] = AppController.getLocalizedString(tabTitleResIds[i]);
        }

        binding.tabLatex.setViewPager(binding.viewpagerLatex, tabTitles, requireActivity(), pageFragments);
        binding.tabLatex.setCurrentTab(0, false);
        binding.tabLatex.setTextSelectColor(AppController.getColorCompat(R.color.fill_color_default));
        binding.tabLatex.setTextUnselectColor(AppController.getColorCompat(darkMode ?
                R.color.fill_color_bdbdbd : R.color.fill_color_000000));
    }

    /**
     * Order matters: history exists before the watcher and button updates use it, panel layout
     * follows the keyboard height, and currentFormula is set before the poll starts comparing
     * against it.
     */
    public final void setupViews() {
        history = new ArrayList<>();
        setupKeyboardWatcher();
        applyDarkTheme();
        configureWindow();
        updateEditorLayout();
        layoutPanels();
        updateNavButtons();
        binding.ivFormulaShow.setZoomEnabled(true);
        binding.ivBack.setOnClickListener(this);
        binding.ivUndo.setOnClickListener(this);
        binding.ivRedo.setOnClickListener(this);
        binding.tvFinish.setOnClickListener(this);
        currentFormula = "";
        // The initial text is set before the watcher is added, so it is not recorded as an edit.
        binding.etLatex.setText(initialFormula);
        binding.ivFormulaShow.setVisibility(TextUtil.isEmptyOrSpace(initialFormula) ? View.GONE : View.VISIBLE);
        // Starts the poll loop; its first cycle runs after 500 ms.
        loopHandler.sendMessage(loopHandler.obtainMessage());
        if (TextUtils.isEmpty(initialFormula)) {
            showLatexPreview("", false);
        }
        binding.viewFormulaSave.setTextColor(textColor);
        binding.viewFormulaSave.setSaveImgInterface(new ShowFormulaView.SaveImageCallback() {
            @Override
            public void onImageSaved(String latex, boolean error) {
                showLatexPreview(latex, error);
            }
        });
        addFormulaWatcher();
    }

    /**
     * Receives currentFormula and the last preview string.
     */
    public interface FormulaSubmitListener {
        void submit(String latex, String text);
    }

    /**
     * Returns the prebuilt instances from pageFragments by position rather than creating new ones.
     */
    public class FormulaPagerAdapter extends FragmentStateAdapter {
        public FormulaPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return pageFragments.size();
        }
    }

}
