/*
 * A dialog for editing a LaTeX formula, with a text field, a rendered preview, undo and redo, and
 * a two-page pager of symbol and formula templates. A self-rescheduling handler loop polls the
 * field and hands settled text to formulaSaveView; that view's save callback reports the rendered
 * latex to updatePreview. Templates chosen through the activity-scoped LatexViewModel are spliced
 * into the field, and each text change is recorded by a TextWatcher into formulaHistory. Dark
 * mode, the initial formula and the save callback must be set before the view is created, because
 * setupViews reads them only once. On finish, the listener receives the last polled formula text
 * and its rendered latex.
 */
package app.formula.editor2;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mathjax.ShowFormulaView;
import com.melnoro.mindmasterg.R;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.ui.binding.LatexTabletDialogBinding;
import app.formula.FormulaRepository;
import app.formula.editor.FormulaHistoryItem;
import app.formula.editor.LatexTemplateListFragment;
import app.formula.editor.LatexTemplateTabFragment;
import app.formula.editor.LatexViewModel;
import app.analytics.Analytics;
import app.crop.model.FormulaRenderer;
import app.member.order.VipLimitChecker;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class FormulaEditDialog extends BaseDialogFragment2 implements View.OnClickListener {
    /**
     * Filled by readDimensions; in portrait, screenHeight also includes the navigation bar height,
     * so it can be compared with the bottom of the full visible frame.
     */
    public int screenWidth, screenHeight, navBarHeight;
    /**
     * isRestoringSelection is set by selectPrevious and cleared by the watcher's onTextChanged
     * during the same setText call.
     */
    public boolean isDarkMode, isRestoringSelection;
    public LatexViewModel viewModel;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * formula is the text last pushed to the renderer by the polling loop, earlyFormula is the
     * text the dialog opened with, and latex is the last result reported by the renderer (blank
     * when there is nothing to show).
     */
    public String formula, earlyFormula, latex = "";
    public String formulaTextColor = "#000000";
    public ArrayList<Fragment> pages;
    /**
     * Each entry holds the text and selection from just before one edit; currentIndex points at
     * the entry undo would restore next, and -1 means nothing is left to undo.
     */
    public ArrayList<FormulaHistoryItem> formulaHistory;
    public int currentIndex = -1;
    /**
     * These three values are captured in beforeTextChanged and copied into the next history entry
     * by addToHistory.
     */
    public String previousText = "";
    public int selectionStart = -1;
    public int selectionEnd = -1;
    public LatexTabletDialogBinding binding;
    /**
     * Stamped on every text change and on every push to the renderer; it stays 0 until the first
     * change, which decides both the first-run branch and the 500 ms delay in scheduleRefresh.
     */
    public long currentTime;
    /**
     * 键盘高度
     */
    public int keyboardOffset = 0;
    /**
     * Set by selectNext and consumed by onTextChanged during the same setText call.
     */
    public boolean isNavigatingForward;

    /**
     * Publishes the pager's measured width to the shared view model; callers post it so it runs
     * after a layout pass, once the width has been measured.
     */
    private void syncPreviewWidth() {
        viewModel.screenWidth.setValue(binding.latexPager.getMeasuredWidth());
    }

    /**
     * Called on finish with the field text last pushed to the renderer and the latex it produced.
     */
    public interface FormulaSaveListener {
        void onFormulaSaved(String formula, String latex);
    }

    public FormulaSaveListener callback;
    /**
     * insetBottom holds the real screen height; the layout listener compares it with screenHeight
     * plus the navigation bar height.
     */
    public int insetTop;
    public int insetBottom;

    public FormulaEditDialog() {
    }

    /**
     * The arguments bundle is empty; the dialog is configured through the setters before it is
     * shown.
     */
    public static FormulaEditDialog newInstance() {
        Bundle args = new Bundle();
        FormulaEditDialog fragment = new FormulaEditDialog();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * When earlyFormula is null, equals returns false, so any text counts as changed.
     */
    public boolean hasChanged() {
        return !binding.latexEditText.getText().toString().equals(earlyFormula);
    }


    /**
     * 撤销
     */
    public final void selectPrevious() {
        // Restores the snapshot at currentIndex. The index itself is lowered in onTextChanged,
        // which setText triggers, so the flag must be set before setText.
        if (currentIndex < 0) {
            return;
        }

        isRestoringSelection = true;
        FormulaHistoryItem prevHistory = formulaHistory.get(currentIndex);
        binding.latexEditText.setText(prevHistory.getText());
        binding.latexEditText.setSelection(prevHistory.getSelectionStart(), prevHistory.getSelectionEnd());
    }

    /**
     * 前进
     */
    public final void selectNext() {
        // The step target is currentIndex + 1, or + 2 when currentIndex is -1; if that target is
        // past the end, only the index is clamped to the last entry and the buttons are refreshed.
        if (currentIndex >= formulaHistory.size() - 1) {
            return;
        }

        isNavigatingForward = true;
        int nextIndex = currentIndex == -1 ? currentIndex + 2 : currentIndex + 1;
        if (nextIndex > formulaHistory.size() - 1) {
            currentIndex = formulaHistory.size() - 1;
            updateButtons();
            return;
        }

        FormulaHistoryItem nextHistory = formulaHistory.get(nextIndex);
        binding.latexEditText.setText(nextHistory.getText());
        binding.latexEditText.setSelection(nextHistory.getSelectionStart(), nextHistory.getSelectionEnd());
    }

    public void setDarkMode(boolean isDarkMode) {
        this.isDarkMode = isDarkMode;
    }

    public void setEarlyFormula(String earlyFormula) {
        this.earlyFormula = earlyFormula;
    }


    public void setKeyboardOffset(int keyboardOffset) {
        this.keyboardOffset = keyboardOffset;
    }

    public void setCallback(FormulaSaveListener callback) {
        this.callback = callback;
    }

    public final void updateButtons() {
        // Undo is enabled when currentIndex lies within 0..size-1, and redo when currentIndex is
        // below size-1. For example, with three entries and index 0, both are enabled; with index
        // 2, only undo is.
        boolean isPrevAllowed = formulaHistory.size() > 0 && currentIndex < formulaHistory.size() && currentIndex > -1;
        boolean isNextAllowed = formulaHistory.size() > 0 && currentIndex < formulaHistory.size() - 1;

        binding.undoButton.setEnabled(isPrevAllowed);
        binding.redoButton.setEnabled(isNextAllowed);
        // Each button is tinted with a strong color when enabled and a faint one when disabled,
        // with separate shades for dark and light themes.
        binding.undoButton.setColorFilter(AppController.getColorCompat(isPrevAllowed ? (isDarkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333) : (isDarkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_d6d6d6)));
        binding.redoButton.setColorFilter(AppController.getColorCompat(isNextAllowed ? (isDarkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333) : (isDarkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_d6d6d6)));
    }


    /**
     * 应用主题
     */
    public final void applyTheme() {
        // Runs only from setupViews, so a later call to setDarkMode does not recolor views that
        // are already built.
        binding.backgroundCard.setCardBackgroundColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_1c1c1c : R.color.fill_color_ffffff));
        binding.titleText.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.backButton.setColorFilter(AppController.getColorCompat(isDarkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.previewCard.setCardBackgroundColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_282828 : R.color.fill_color_e6f9f6));
        binding.formulaImage.setBackgroundColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_282828 : R.color.fill_color_e6f9f6));
        binding.hintLatexText.setBackgroundColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_282828 : R.color.fill_color_e6f9f6));
        binding.hintLatexText.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_656565 : R.color.fill_color_cccccc));
        binding.latexEditText.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
        binding.latexEditText.setHintTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_656565 : R.color.fill_color_cccccc));
        binding.editCard.setBackground(ResourcesCompat.getDrawable(getResources(), isDarkMode ? R.drawable.bg_text_label_dark : R.drawable.bg_edit_latex, null));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Screen sizes change with rotation, so they are read again and the card is resized with
        // no keyboard inset, since the keyboard is hidden right after.
        super.onConfigurationChanged(newConfig);
        readDimensions();
        layoutSize(newConfig, 0);
        hideKeyboard();
        // The preview is redrawn from the stored latex when there is some.
        if (!TextUtils.isEmpty(latex)) {
            binding.formulaImage.setImage(FormulaRenderer.fromPath(latex));
        }

        // Posted so the pager width is read after the new layout has been measured.
        binding.latexPager.post(new Runnable() {
            @Override
            public void run() {
                viewModel.screenWidth.setValue(binding.latexPager.getMeasuredWidth());
            }
        });
    }

    public String getLatex() {
        return latex;
    }

    @Override
    public void dismiss() {
        // Allowing state loss avoids the exception a plain dismiss throws once the host has saved
        // its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // The event value is "Add" when the dialog opened with no formula and "Edit" otherwise.
        Analytics.trackEventPairNoContext("S_Add_Formula", "S_Formula_Click", TextUtils.isEmpty(earlyFormula) ? "Add" : "Edit");
    }

    public void hideKeyboard() {
        // The keyboard is only hidden when the field is attached to a window, because a null token
        // gives nothing to hide from.
        if (binding.latexEditText.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(binding.latexEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sizes are read here so that layoutSize, which runs in onCreateView, already has the
        // screen dimensions.
        readDimensions();
    }

    @Override
    public void initOnCreate() {
        // Scoped to the host activity, so every fragment of that activity that asks for
        // LatexViewModel gets this same instance, shared through selectEvent and screenWidth.
        viewModel = new ViewModelProvider(getActivity()).get(LatexViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This static switch has to be set before any WebView is created, so it comes before the
        // layout is inflated.
        WebView.enableSlowWholeDocumentDraw();
        binding = LatexTabletDialogBinding.inflate(inflater, container, false);
        // The order matters: setupFragments fills pages before setupViewPager builds the adapter
        // from it.
        setupViews();
        setupFragments();
        setupViewPager();
        return binding.getRoot();
    }

    public final void setupViews() {
        // Created first because updateButtons and the text watcher both read the list.
        formulaHistory = new ArrayList<>();

        setupLayoutListener();

        applyTheme();

        configureDialog();

        layoutSize(getResources().getConfiguration(), 0);

        updateButtons();
        binding.formulaImage.setZoomEnabled(true);

        binding.backButton.setOnClickListener(this);
        binding.undoButton.setOnClickListener(this);
        binding.redoButton.setOnClickListener(this);
        binding.finishText.setOnClickListener(this);

        formula = "";
        // The initial text is set before addTextWatcher runs, so loading it does not become a
        // history entry.
        binding.latexEditText.setText(earlyFormula);
        binding.formulaImage.setVisibility(TextUtil.isEmptyOrSpace(earlyFormula) ? View.GONE : View.VISIBLE);
        // Sends the first message, which starts the refresh loop described at scheduleRefresh.
        refreshHandler.sendMessage(refreshHandler.obtainMessage());
        // With no initial formula, the placeholder hint is shown at once, since the renderer will
        // not be called.
        if (TextUtils.isEmpty(earlyFormula)) {
            updatePreview("", false);
        }
        binding.formulaSaveView.setTextColor(formulaTextColor);
        // The renderer reports its latex and an invalid flag here, which closes the loop from
        // typed text to preview.
        binding.formulaSaveView.setSaveImgInterface(new ShowFormulaView.SaveImageCallback() {
            @Override
            public void onImageSaved(String latex, boolean invalid) {
                updatePreview(latex, invalid);
            }
        });
        addTextWatcher();
    }

    /**
     * 更新预览
     *
     * @param latex   公式
     * @param invalid 公式是否无效
     */
    public final void updatePreview(String latex, boolean invalid) {
        // Posted to run on the image view's thread after pending layout. Blank latex shows the
        // hint (an error text if invalid, the placeholder otherwise) and disables finish, so
        // finish can only be tapped while a rendered formula is shown.
        binding.formulaImage.post(new Runnable() {
            @Override
            public void run() {
                // Stored even when blank, so getLatex returns the most recent result.
                FormulaEditDialog.this.latex = latex;
                if (!TextUtil.isEmptyOrSpace(latex)) {
                    if (binding.formulaImage.getVisibility() != View.VISIBLE) {
                        binding.formulaImage.setVisibility(View.VISIBLE);
                    }
                    binding.hintLatexText.setVisibility(View.GONE);
                    binding.formulaImage.setImage(FormulaRenderer.fromPath(FormulaEditDialog.this.latex));
                    binding.finishText.setEnabled(true);
                    binding.finishText.setTextColor(AppController.getColorCompat(R.color.fill_color_default));
                } else {
                    binding.hintLatexText.setVisibility(View.VISIBLE);
                    binding.hintLatexText.setText(getString(invalid ? R.string.latex_invalid : R.string.latex_preview));
                    binding.hintLatexText.setTextColor(AppController.getColorCompat(invalid ? R.color.color_error : (isDarkMode ? R.color.fill_color_161616 : R.color.fill_color_cccccc)));
                    binding.formulaImage.setVisibility(View.GONE);
                    binding.finishText.setEnabled(false);
                    binding.finishText.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_161616 : R.color.fill_color_cccccc));
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The binding is null if the view was never created, and then no listener was registered.
        if (null != binding) {
            binding.latexTitleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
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
            // Attaches this fragment as the dismiss listener again each time it starts.
            getDialog().setOnDismissListener(this);
        }
    }

    public final void setupFragments() {
        // Removes template fragments already held by the child manager; commitNow applies this
        // synchronously, so they are gone before the new pages are made.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof LatexTemplateListFragment) {
                ft.remove(fragment);
            } else if (fragment instanceof LatexTemplateTabFragment) {
                ft.remove(fragment);
            }
        }
        ft.commitNow();
        if (null == pages) {
            pages = new ArrayList<>();
        } else {
            pages.clear();
        }
        // Page order is fixed: index 0 is symbols and index 1 is formulas, matching onPageSelected
        // and the two tab clicks in onClick.
        pages.add(SymbolPagerFragment.newInstance());
        pages.add(FormulaPagerFragment.newInstance());
    }

    public final void setupViewPager() {
        binding.latexPager.setAdapter(new PagerFragmentAdapter(getActivity(), pages));
        // With two pages the limit is 1, so the page that is not shown stays alive.
        binding.latexPager.setOffscreenPageLimit(pages.size() - 1);
        binding.latexPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The selected tab label gets white text on the accent color, and the other gets
                // black on grey.
                binding.commonSymbolText.setTextColor(AppController.getColorCompat(position == 0 ? R.color.fill_color_ffffff : R.color.fill_color_000000));
                binding.commonSymbolText.setBackgroundColor(AppController.getColorCompat(position == 0 ? R.color.fill_color_00C4A1 : R.color.fill_color_f3f3f3));
                binding.commonFormulaText.setTextColor(AppController.getColorCompat(position == 1 ? R.color.fill_color_ffffff : R.color.fill_color_000000));
                binding.commonFormulaText.setBackgroundColor(AppController.getColorCompat(position == 1 ? R.color.fill_color_00C4A1 : R.color.fill_color_f3f3f3));
            }
        });
        binding.latexPager.setCurrentItem(0, false);
        binding.commonSymbolText.setOnClickListener(this);
        binding.commonFormulaText.setOnClickListener(this);
        binding.latexPager.post(this::syncPreviewWidth);
    }

    public final void addTextWatcher() {
        binding.latexEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Every change refreshes the timestamp, which the polling loop uses as a 100 ms
                // debounce.
                currentTime = System.currentTimeMillis();
                // Skips the snapshot during undo and redo, except for an undo from the top entry,
                // where the current text must be saved first so that it can be redone.
                if (!(isRestoringSelection && currentIndex == formulaHistory.size() - 1) && (isRestoringSelection || isNavigatingForward)) {
                    return;
                }
                previousText = s.toString();
                selectionStart = binding.latexEditText.getSelectionStart();
                selectionEnd = binding.latexEditText.getSelectionEnd();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ordinary edits and an undo from the top entry add a snapshot; other undo and
                // redo steps only move the index.
                if ((isRestoringSelection && currentIndex == formulaHistory.size() - 1)) {
                    addToHistory(s.toString());
                } else if (!isRestoringSelection && !isNavigatingForward) {
                    addToHistory(s.toString());
                }
                if (isRestoringSelection) {
                    // Example: history [a, b], index 1, field shows c. Undo shows b, appends c to
                    // give [a, b, c], and the index drops to 0.
                    currentIndex--;
                    isRestoringSelection = false;
                    updateButtons();
                }
                if (isNavigatingForward) {
                    // When the step lands on the last entry, that entry is removed and the index
                    // steps back, so the saved top state is consumed by one redo.
                    currentIndex = currentIndex == -1 ? currentIndex + 2 : currentIndex + 1;
                    if (currentIndex == formulaHistory.size() - 1) {
                        formulaHistory.remove(currentIndex);
                        currentIndex--;
                    }
                    isNavigatingForward = false;
                    updateButtons();
                }
            }

        });
    }

    public final void addToHistory(String newText) {
        // Nothing is recorded while history is empty and the text still equals the initial
        // formula, as when the refresh loop puts earlyFormula back into an empty field.
        if (formulaHistory.size() == 0 && TextUtils.equals(earlyFormula, newText)) {
            updateButtons();
        } else {
            // replacing marks an undo from the top: the entry is appended without moving the
            // index, so it becomes the redo target.
            boolean replacing = currentIndex == formulaHistory.size() - 1 && isRestoringSelection;
            // A normal edit after undos drops the redo tail. Example: [a, b, c] with index 0, then
            // typing, removes b and c, appends the new entry, and the index becomes 1.
            boolean clearFuture = currentIndex < formulaHistory.size() - 1 && !isRestoringSelection && !isNavigatingForward;
            if (clearFuture) {
                formulaHistory.subList(currentIndex + 1, formulaHistory.size()).clear();
            }

            formulaHistory.add(new FormulaHistoryItem(selectionStart, selectionEnd, previousText));
            if (!replacing) {
                currentIndex = formulaHistory.size() - 1;
            }

            updateButtons();
        }
    }

    public final void scheduleRefresh() {
        // The delay is 500 ms before the first change and 10 ms after it. Each run sends one
        // message, so this method and refreshHandler keep re-triggering each other.
        binding.latexEditText.postDelayed(new Runnable() {
            public void run() {
                // First-run case: if nothing has been typed yet, the field is empty and an initial
                // formula exists, the initial formula is written back and rendered.
                if (currentTime == 0 && TextUtils.isEmpty(binding.latexEditText.getText()) && !TextUtils.isEmpty(earlyFormula)) {
                    binding.latexEditText.setText(earlyFormula);
                    formula = earlyFormula;
                    binding.formulaSaveView.setFormula(formula);
                    updateButtons();
                } else if (!formula.equals(binding.latexEditText.getText().toString())) {
                    long currentTime2 = System.currentTimeMillis();
                    // The text is pushed only after 100 ms with no change. Typing at shorter
                    // intervals keeps postponing the push until the user pauses.
                    if (currentTime2 - currentTime > 100) {
                        currentTime = System.currentTimeMillis();
                        formula = binding.latexEditText.getText().toString();
                        // Empty text clears the preview directly instead of going through the
                        // renderer.
                        if (TextUtils.isEmpty(formula)) {
                            updatePreview("", false);
                        } else {
                            binding.formulaSaveView.setFormula(formula);
                        }
                    }
                }

                refreshHandler.sendMessage(refreshHandler.obtainMessage());
            }
        }, currentTime == 0 ? 500 : 10);
    }

    /**
     * Created on the looper of the thread that builds the fragment; every message it dispatches
     * schedules the next refresh.
     */
    public Handler refreshHandler = new Handler(Looper.myLooper()) {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            scheduleRefresh();
        }
    };


    public final void layoutSize(Configuration configuration, int inset) {
        boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Example for a 1080 x 2400 portrait screen: width 864, height min(864, 1920) = 864, and
        // marginStart 108. In landscape the width factor is 0.7 and the height is 0.642 of the
        // width.
        int width = (int) (screenWidth * (isPortrait ? 0.8F : 0.7F));
        int height = (int) Math.min((float) width * (isPortrait ? 1.f : 0.642f), (float) screenHeight * 0.8f);
        int marginStart = (int) ((float) (screenWidth - width) * 0.5f);

        ConstraintLayout.LayoutParams previewParams = (ConstraintLayout.LayoutParams) binding.previewCard.getLayoutParams();
        int availableHeight = screenHeight - inset;
        int marginTop;
        // Example with inset 1700: available 700 < 864, so the card height becomes 700, the
        // preview 210, and the top margin 0. With inset 0 the top margin is (2400 - 864) / 2 =
        // 768.
        if (availableHeight < height) {
            previewParams.height = (int) ((float) availableHeight * 0.3f);
            height = availableHeight;
            marginTop = 0;
        } else {
            marginTop = (int) ((float) (availableHeight - height) * 0.5f);
            previewParams.height = (int) AppController.getDimensionPx(R.dimen.width_size_default_148);
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.contentRoot.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }

        params.leftMargin = marginStart;
        params.topMargin = marginTop;
        binding.contentRoot.setLayoutParams(params);
        // Reveals contentRoot if it is not already visible; later calls leave it as it is.
        if (binding.contentRoot.getVisibility() != View.VISIBLE) {
            binding.contentRoot.setVisibility(View.VISIBLE);
        }
    }

    public final void readDimensions() {
        Context ctx = getContext();
        insetTop = ScreenUtils.getTopInset(ctx);
        // Despite the field name, this holds the real screen height, which the layout listener
        // checks against screenHeight plus the navigation bar.
        insetBottom = ScreenUtils.getRealScreenHeight(getActivity());
        screenWidth = ScreenUtils.getScreenWidth(ctx);
        screenHeight = ScreenUtils.getScreenHeight(ctx);
        navBarHeight = ScreenUtils.getNavigationBarHeight(ctx);
        // Only in portrait (height greater than width) is the navigation bar added to
        // screenHeight.
        if (screenHeight > screenWidth) {
            screenHeight += navBarHeight;
        }
    }

    public final void setupLayoutListener() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // No dialog means no window frame is worth measuring.
                if (getDialog() == null) return;
                // offset follows the frame: if the frame height equals screenHeight it is
                // screenHeight minus bottom, if the bottom equals screenHeight it is 0, and if a
                // shorter frame ends past screenHeight it is negative; otherwise it is 0.
                Rect bonis = new Rect();
                binding.getRoot().getWindowVisibleDisplayFrame(bonis);
                // 可见区域与屏幕高度的差值，用于推算键盘占用的高度
                int offset = bonis.height() == screenHeight ? screenHeight - bonis.bottom : bonis.bottom == screenHeight ? 0 : (bonis.height() < screenHeight && bonis.bottom > screenHeight ? screenHeight - bonis.bottom : 0);
                // The top inset is added only when screenHeight plus the navigation bar equals the
                // real screen height, and only while the frame bottom differs from screenHeight.
                int finalOffset = screenHeight + navBarHeight == insetBottom ? insetTop : 0;

                int keyboardHeight = screenHeight != bonis.bottom ? finalOffset : 0;
                // Example: screenHeight 2400 with the keyboard open and the frame bottom at 1500
                // gives offset 0, so the inset is 900 plus the top-inset term. With the keyboard
                // closed (bottom 2400) the inset is 0.
                int inset = (screenHeight - bonis.bottom) + (offset < 0 ? Math.abs(offset) : keyboardHeight);
                // The card is relaid only when the inset changes, because layoutSize causes
                // another layout pass that would otherwise repeat the work.
                if (keyboardOffset != inset) {
                    keyboardOffset = inset;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            layoutSize(getResources().getConfiguration(), keyboardOffset);
                        }
                    });
                }
            }
        };
        // Registration is posted until the title view is attached; onDestroy removes it from the
        // same view.
        binding.latexTitleLayout.post(new Runnable() {
            public void run() {
                binding.latexTitleLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        });
    }

    public final void configureDialog() {
        Dialog dlg = getDialog();
        // Without a dialog or window there is nothing to configure, and the method returns early.
        if (dlg == null) return;

        dlg.setCanceledOnTouchOutside(true);
        dlg.setOnDismissListener(this);

        android.view.Window window = dlg.getWindow();
        if (window == null) return;

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // The light status bar flag exists only from API 23 on.
        if (Build.VERSION.SDK_INT >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setWindowAnimations(R.style.animation_btt);

        // The window fills the screen with a transparent background and 0.25 dim, and the card is
        // placed inside it by the margins from layoutSize.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.verticalMargin = 0;
        params.horizontalMargin = 0;
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.25f;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void initViews() {
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
        viewModel.selectEvent.observe(this.getViewLifecycleOwner(), new Observer<FormulaRepository.FormulaItem>() {
            @Override
            public void onChanged(FormulaRepository.FormulaItem formulaItem) {
                String content;
                int cursor;
                final int activeStart = binding.latexEditText.getSelectionStart();
                final int activeEnd = binding.latexEditText.getSelectionEnd();
                // Example: field "ab" with the caret at 1 and template latex x gives addValue " x
                // ", content "a x b" and cursor 1 + 3 = 4.
                final String addValue = " " + formulaItem.getLatex() + " ";
                // With focus and a caret or selection, the selected range is replaced. Otherwise
                // the template is appended and the caret goes to the end. The splice uses the
                // live text of the field.
                final String current = binding.latexEditText.getText().toString();
                // getSelectionStart and getSelectionEnd return -1 when there is no selection;
                // Math.max clamps them so substring gets valid indices.
                if (binding.latexEditText.isFocused() && (activeStart >= 0 || activeEnd >= 0)) {
                    final String leftSide = current.substring(0, Math.max(activeStart, 0));
                    cursor = leftSide.length() + addValue.length();
                    content = leftSide + addValue + current.substring(Math.max(activeEnd, 0));
                } else {
                    content = current + addValue;
                    cursor = content.length();
                }
                binding.latexEditText.setText(content);
                binding.latexEditText.setSelection(cursor);
                // The event value is the group name, or the item's Chinese name when the group is
                // empty.
                Analytics.trackEventPairNoContext("S_Add_Formula", "S_Formula_Type", TextUtils.isEmpty(formulaItem.getGroupName()) ? formulaItem.getNameZh() : formulaItem.getGroupName());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // If the limit check returns false, the dialog stays open. Otherwise the listener is
        // called only when the text differs from the initial formula and the polled formula is not
        // blank, and the dialog then closes either way.
        if (view.getId() == binding.finishText.getId()) {
            if (!VipLimitChecker.checkAndShowUpgrade(10, getChildFragmentManager())) {
                return;
            }
            if (null != callback && hasChanged() && !TextUtil.isEmptyOrSpace(formula)) {
                callback.onFormulaSaved(formula, getLatex());
                Analytics.trackEventPairNoContext("S_Add_Formula", "S_Formula_Success", TextUtils.isEmpty(earlyFormula) ? "Add" : "Edit");
            }
            dismiss();
        } else if (view.getId() == binding.backButton.getId()) {
            dismiss();
        } else if (view.getId() == binding.undoButton.getId()) {
            selectPrevious();
        } else if (view.getId() == binding.redoButton.getId()) {
            selectNext();
        } else if (view.getId() == binding.commonSymbolText.getId()) {
            // setCurrentItem without a flag scrolls smoothly, and onPageSelected then recolors the
            // tab labels.
            binding.latexPager.setCurrentItem(0);
        } else if (view.getId() == binding.commonFormulaText.getId()) {
            binding.latexPager.setCurrentItem(1);
        }
    }
}
