/*
 * Shows a floating, non-dimming search and replace panel over the editor and forwards every user
 * action to a TextResolver, writing the returned "index/count" string into resultText.
 * onViewCreated binds the views and input listeners, initArguments fetches the activity-scoped
 * StyleViewModel, and initListeners observes it for dark mode, for a second state that swaps the
 * search bar for closeInReadButton, and for undo/redo availability. onClick dispatches clicks by
 * view id. The search actions hide the keyboard, read both inputs null-safely and call the
 * controller. Undo, redo, the start of a search and dismissal are reported to the optional
 * SearchDialogListener. mode, set through showWithMode before showing, picks between a full-width
 * panel and a fixed-width one offset from the top.
 */
package app.search.settings.v1;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmaster.view.custom_view.ClearEditText;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.editor.fragment.StyleViewModel;
import app.icons.LayoutState;
import app.livedata.BoolPair;
import app.theme.ThemeColors;

public class SearchDialog extends BaseDialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

  public ConstraintLayout layout;

  /**
   * A value of 0 gives a full-width window with a flat card and the layout_animate_ttb_enter
   * animation. A positive value gives width_size_default_350 and is also used as the window's y
   * offset in pixels. A negative value gets the fixed width but no offset.
   */
  public int mode;
  /**
   * Holds the last value from getVisibleLive, which is passed to applyColorScheme as the dark-mode
   * switch.
   */
  public boolean enabled;
  /**
   * 0 selects the search tab and hides replaceBar; any other value selects the replace tab and
   * shows replaceBar.
   */
  public int tabIndex = 0;

  public LinearLayout searchBar;
  public TextView searchTab;
  public TextView replaceTab;
  public AppCompatImageView closeButton;
  public ClearEditText searchInput;
  public TextView resultText;
  public AppCompatImageView prevButton;
  public AppCompatImageView nextButton;
  public AppCompatImageView settingButton;
  public AppCompatImageView closeInReadButton;
  public LinearLayout replaceBar;
  public ClearEditText replaceInput;
  public AppCompatImageView undoButton;
  public AppCompatImageView redoButton;
  public AppCompatImageView replaceButton;
  public AppCompatImageView replaceAllButton;


  /**
   * Defaults to DefaultSearchController, which follows the current page. Because it is a public
   * field it can be replaced by any TextResolver, such as a WrappedSearchController bound to one
   * DocumentBridge.
   */
  public TextResolver searchController = new DefaultSearchController();

  public SearchDialogListener callback;
  public StyleViewModel viewModel;

  /**
   * Called through SearchSettingDialog's change listener: release closes the searcher, then
   * findNext reruns the current text with getSearchFlags read afresh and refreshes resultText.
   */
  private void onSettingsChanged() {
    searchController.release();
    findNext();
  }

  /**
   * The arguments bundle is empty, so mode stays 0 unless showWithMode sets it.
   */
  public static SearchDialog newInstance() {
    Bundle args = new Bundle();
    SearchDialog instance = new SearchDialog();
    instance.setArguments(args);
    return instance;
  }

  /**
   * Requires onViewCreated to have bound every view, since each one is dereferenced without a null
   * check. The search tab's drawable also depends on LayoutState.isViewStateIdle(), which is
   * evaluated on each call.
   */
  public final void applyColorScheme(boolean darkModeEnabled) {
    if (darkModeEnabled) {
      layout.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_1c1c1c));

      searchTab.setBackgroundResource(LayoutState.isViewStateIdle() ? R.drawable.search_tab_left_selector_dark : R.drawable.search_tab_selector_dark);
      replaceTab.setBackgroundResource(R.drawable.search_tab_right_selector_dark);

      searchInput.setTextColor(ThemeColors.colorDimGray);
      replaceInput.setTextColor(ThemeColors.colorDimGray);
      searchInput.setHintTextColor(ThemeColors.colorDimGray);
      replaceInput.setHintTextColor(ThemeColors.colorDimGray);

      searchInput.setBackgroundStrokeColor(ThemeColors.colorSilver);
      replaceInput.setBackgroundStrokeColor(ThemeColors.colorSilver);

      resultText.setTextColor(ThemeColors.colorSilver);

      closeButton.setColorFilter(ThemeColors.colorSilver);
      closeInReadButton.setColorFilter(ThemeColors.colorSilver);
      prevButton.setColorFilter(ThemeColors.colorSilver);
      nextButton.setColorFilter(ThemeColors.colorSilver);
      settingButton.setColorFilter(ThemeColors.colorSilver);
      undoButton.setColorFilter(ThemeColors.colorSilver);
      redoButton.setColorFilter(ThemeColors.colorSilver);
      replaceButton.setColorFilter(ThemeColors.colorSilver);
      replaceAllButton.setColorFilter(ThemeColors.colorSilver);
    } else {
      layout.setBackgroundColor(Color.WHITE);
      searchTab.setBackgroundResource(LayoutState.isViewStateIdle() ? R.drawable.search_tab_left_selector : R.drawable.search_tab_selector);
      replaceTab.setBackgroundResource(R.drawable.search_tab_right_selector);

      searchInput.setTextColor(ThemeColors.colorDeepGray);
      replaceInput.setTextColor(ThemeColors.colorDeepGray);
      searchInput.setHintTextColor(ThemeColors.colorSilver);
      replaceInput.setHintTextColor(ThemeColors.colorSilver);

      searchInput.setBackgroundStrokeColor(ThemeColors.colorMidGray);
      replaceInput.setBackgroundStrokeColor(ThemeColors.colorMidGray);

      resultText.setTextColor(ThemeColors.colorDeepGray);

      closeButton.setColorFilter(ThemeColors.colorDeepGray);
      closeInReadButton.setColorFilter(ThemeColors.colorDeepGray);
      prevButton.setColorFilter(ThemeColors.colorDeepGray);
      nextButton.setColorFilter(ThemeColors.colorDeepGray);
      settingButton.setColorFilter(ThemeColors.colorDeepGray);
      undoButton.setColorFilter(0);
      redoButton.setColorFilter(0);
      replaceButton.setColorFilter(ThemeColors.colorDeepGray);
      replaceAllButton.setColorFilter(ThemeColors.colorDeepGray);
    }
  }

  /**
   * Recolours and selects the two tabs from tabIndex and shows replaceBar only for the replace
   * tab. It then calls onLayoutRefreshed, an empty hook here that a subclass can override.
   */
  public final void updateTabs() {
    if (tabIndex == 0) {
      searchTab.setTextColor(Color.WHITE);
      replaceTab.setTextColor(ThemeColors.colorDefault);
    } else {
      searchTab.setTextColor(ThemeColors.colorDefault);
      replaceTab.setTextColor(Color.WHITE);
    }
    searchTab.setSelected(tabIndex == 0);
    replaceTab.setSelected(tabIndex != 0);
    replaceBar.setVisibility(tabIndex == 0 ? View.GONE : View.VISIBLE);
    onLayoutRefreshed(layout);
  }

  /**
   * rootView comes from BaseDialogFragment. Before the view exists, or while it has no window
   * token, the call does nothing.
   */
  public final void hideKeyboard() {
    if (rootView != null && rootView.getWindowToken() != null) {
      InputMethodManager manager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (manager != null) {
        manager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
  }

  /**
   * Used after undo, redo, clearing and a settings change to refresh the count without notifying
   * callback; unlike the other search actions it leaves the input focused.
   */
  public final void findNext() {
    hideKeyboard();
    String input = searchInput.getText() != null ? searchInput.getText().toString() : "";
    String result = searchController.lookup(input);
    resultText.setText(result);
  }

  /**
   * Tells callback a search is starting, then calls format, which SearchControllerBase routes to
   * findWholeWord, ending in queryIndex with true as its last argument.
   */
  public final void findWholeWord() {
    if (callback != null) {
      callback.onSearchStart();
    }
    hideKeyboard();
    searchInput.clearFocus();
    String input = searchInput.getText() != null ? searchInput.getText().toString() : "";
    String result = searchController.format(input);
    resultText.setText(result);
  }

  /**
   * Same sequence as findWholeWord, but it calls trim, which reaches SearchControllerBase.findAll
   * and queryIndex with false as the last argument.
   */
  public final void findAll() {
    if (callback != null) {
      callback.onSearchStart();
    }
    hideKeyboard();
    searchInput.clearFocus();
    String input = searchInput.getText() != null ? searchInput.getText().toString() : "";
    String result = searchController.trim(input);
    resultText.setText(result);
  }

  /**
   * The replace actions skip onSearchStart and clearFocus. combine reaches
   * SearchControllerBase.replaceOne, where a blank search text calls flush instead of replacing,
   * whatever replaceInput holds.
   */
  public final void replaceOne() {
    hideKeyboard();
    String input = searchInput.getText() != null ? searchInput.getText().toString() : "";
    String replacement = replaceInput.getText() != null ? replaceInput.getText().toString() : "";
    String result = searchController.combine(input, replacement);
    resultText.setText(result);
  }

  /**
   * joinPair reaches SearchControllerBase.replaceAll; an empty replaceInput is passed on as ""
   * rather than skipped.
   */
  public final void replaceAll() {
    hideKeyboard();
    String input = searchInput.getText() != null ? searchInput.getText().toString() : "";
    String replacement = replaceInput.getText() != null ? replaceInput.getText().toString() : "";
    String result = searchController.joinPair(input, replacement);
    resultText.setText(result);
  }

  /**
   * This is the keyboard submit path. It makes the same format call as findWholeWord, so Enter and
   * nextButton lead to the same controller method.
   */
  public final void findFromSubmit() {
    if (callback != null) {
      callback.onSearchStart();
    }
    hideKeyboard();
    searchInput.clearFocus();
    String input = searchInput.getText() != null ? searchInput.getText().toString() : "";
    String result = searchController.format(input);
    resultText.setText(result);
  }

  public void setCallback(SearchDialogListener callback) {
    this.callback = callback;
  }

  /**
   * mode must be set before show, because onViewCreated and onStart read it while the dialog is
   * built.
   */
  public void showWithMode(FragmentManager manager, int mode) {
    this.mode = mode;
    show(manager, "SearchDialogFragment");
  }

  @Override
  public void initListeners() {
    // Observing with getViewLifecycleOwner ties these observers to the fragment's view, so they
    // stop when that view is destroyed.
    viewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean enabled) {
        SearchDialog.this.enabled = enabled;
        applyColorScheme(SearchDialog.this.enabled);
        updateTabs();
      }
    });

    viewModel.getOpacityLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
      @Override
      public void onChanged(Integer visibility) {
        // A value of 0 shows the search bar with closeButton. Any other value hides the search
        // bar, shows closeInReadButton and forces the search tab, so replaceBar is hidden as well.
        if (visibility == 0) {
          searchBar.setVisibility(View.VISIBLE);
          closeButton.setVisibility(View.VISIBLE);
          closeInReadButton.setVisibility(View.GONE);
        } else {
          searchBar.setVisibility(View.GONE);
          closeButton.setVisibility(View.GONE);
          closeInReadButton.setVisibility(View.VISIBLE);
          tabIndex = 0;
          updateTabs();
        }
      }
    });

    viewModel.getFileLive().observe(getViewLifecycleOwner(), new Observer<BoolPair>() {
      @Override
      public void onChanged(BoolPair undoRedo) {
        // alpha drives undo and beta drives redo. Only the activated state changes: clicks still
        // reach onClick whatever that state is.
        undoButton.setActivated(undoRedo.alpha);
        redoButton.setActivated(undoRedo.beta);
      }
    });
  }

  @Override
  public void initArguments() {
    // Scoped to the activity, so the same StyleViewModel instance is shared with other fragments
    // of that activity. initListeners and onResume dereference viewModel and need this to have run
    // first.
    viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
  }

  @Override
  @SensorsDataInstrumented
  public void onClick(View v) {
    // Every branch compares ids of the bound views, so onClick is only valid after onViewCreated.
    // The tracking call at the end runs for every click, matched or not.
    if (v.getId() == closeButton.getId()) {
      hideKeyboard();
      dismiss();
    } else if (v.getId() == closeInReadButton.getId()) {
      hideKeyboard();
      dismiss();
    } else if (v.getId() == prevButton.getId()) {
      // Through findAll and findWholeWord, prevButton ends in queryIndex with false and nextButton
      // ends in queryIndex with true.
      findAll();
    } else if (v.getId() == nextButton.getId()) {
      findWholeWord();
    } else if (v.getId() == replaceButton.getId()) {
      // Through replaceAll and replaceOne, replaceButton reaches insertText with false and
      // replaceAllButton reaches insertText with true.
      replaceAll();
    } else if (v.getId() == replaceAllButton.getId()) {
      replaceOne();
    } else if (v.getId() == searchTab.getId()) {
      tabIndex = 0;
      updateTabs();
    } else if (v.getId() == replaceTab.getId()) {
      tabIndex = 1;
      updateTabs();
    } else if (v.getId() == undoButton.getId()) {
      // After the listener's onUndo, and likewise after onRedo below, findNext re-queries the same
      // search text to refresh resultText.
      if (callback != null) {
        callback.onUndo();
      }
      findNext();
    } else if (v.getId() == redoButton.getId()) {
      if (callback != null) {
        callback.onRedo();
      }
      findNext();
    } else if (v.getId() == settingButton.getId()) {
      // The change listener is attached after show. onSettingsChanged then closes the searcher and
      // reruns the search.
      SearchSettingDialog dialog = new SearchSettingDialog();
      dialog.show(getParentFragmentManager(), "searchSettingFragment");
      dialog.setChangeListener(SearchDialog.this::onSettingsChanged);
    }

    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setStyle has to run in onCreate, before the dialog is created, for the theme to apply.
    setStyle(STYLE_NORMAL, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Runs on every dismissal path, including the close buttons, the back key and any direct
    // dismiss call.
    super.onDismiss(dialog);
    if (callback != null) {
      callback.dismiss();
    }
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // onStart makes the dialog non-cancelable, so this listener is what lets the back key close
    // it; returning true consumes the key.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      dismiss();
      return true;
    }
    return false;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Boolean.TRUE.equals treats a LiveData value that is not yet set as light mode.
    applyColorScheme(Boolean.TRUE.equals(viewModel.getVisibleLive().getValue()));
    updateTabs();
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog == null) return;
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnKeyListener(this);
    Window window = dialog.getWindow();
    if (window == null) return;
    // No dim and a transparent window background leave the editor visible around the card.
    window.setDimAmount(0.0f);
    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    window.setBackgroundDrawableResource(R.color.transparent);
    window.setWindowAnimations(R.style.DialogOutAndInStyle);
    WindowManager.LayoutParams params = window.getAttributes();
    // For example, mode 0 gives a full-width panel at the top end. Mode 120 gives
    // width_size_default_350, pinned to the top end and moved down 120 pixels.
    params.width = mode == 0 ? WindowManager.LayoutParams.MATCH_PARENT : (int) getResources().getDimension(R.dimen.width_size_default_350);
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.END | Gravity.TOP;
    if (mode > 0) params.y = mode;
    window.setAttributes(params);
    // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the editor behind it, and
    // FLAG_WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE.
    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
      WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
      WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // A touch outside the dialog drops the focus and keyboard of the inputs
        if (event.getActionMasked() != MotionEvent.ACTION_OUTSIDE) return false;
        View focusedView = window.getCurrentFocus();
        if (focusedView == null) return false;
        // Only the two input fields are handled, and onSearchFocusLost fires only for the search
        // field. The listener returns false on every path, so the outside touch is never consumed.
        if (focusedView == searchInput || focusedView == replaceInput) {
          InputMethodManager manager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          if (manager != null) {
            manager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
          }
          focusedView.clearFocus();
          if (focusedView == searchInput) {
            onSearchFocusLost(searchInput);
          }
        }
        return false;
      }
    });
  }

  /**
   * Empty hook, called when an outside touch takes focus from searchInput; a subclass can override
   * it.
   */
  public void onSearchFocusLost(ClearEditText searchInput) {

  }

  @Override
  public int getDialogWidth() {
    return 0;
  }

  @Override
  public int getLayoutId() {
    return R.layout.layout_search_topic;
  }

  @Override
  public void onViewCreated(View rootView, Bundle savedInstanceState) {
    super.onViewCreated(rootView, savedInstanceState);

    layout = rootView.findViewById(R.id.constraint_search);
    CardView cardView = rootView.findViewById(R.id.card_search);

    // Mode 0 flattens the card, with no corner radius and a small bottom margin, and uses
    // layout_animate_ttb_enter. Other modes keep the card as it is and use
    // layout_animate_rtl_enter.
    if (mode == 0) {
      ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
      cardParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.width_size_default_3));
      cardView.setLayoutParams(cardParams);
      cardView.setRadius(0);
      layout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_animate_ttb_enter));
    } else {
      layout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_animate_rtl_enter));
    }

    searchBar = rootView.findViewById(R.id.ll_search_bar);
    searchTab = rootView.findViewById(R.id.tv_search_tab);
    replaceTab = rootView.findViewById(R.id.tv_replace_tab);
    closeButton = rootView.findViewById(R.id.iv_close_search);
    searchTab.setOnClickListener(this);
    replaceTab.setOnClickListener(this);
    closeButton.setOnClickListener(this);

    searchInput = rootView.findViewById(R.id.et_search_topic);
    resultText = rootView.findViewById(R.id.tv_search_result);
    prevButton = rootView.findViewById(R.id.iv_search_topic_pre);
    nextButton = rootView.findViewById(R.id.iv_search_topic_next);
    settingButton = rootView.findViewById(R.id.iv_search_setting);
    closeInReadButton = rootView.findViewById(R.id.iv_close_search_in_read);
    closeInReadButton.setOnClickListener(this);
    prevButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
    settingButton.setOnClickListener(this);
    searchInput.setShouldShowDeleteBtn(true);
    searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the keyboard's search action or a hardware Enter key-down. The Enter key-up
        // returns false, so one press submits once.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
          findFromSubmit();
          return true;
        }
        return false;
      }
    });
    searchInput.setClearTextListener(new ClearEditText.OnClearTextListener() {
      @Override
      public void onClear() {
        // Clearing the field resets the searcher, then findNext runs with the current text and
        // updates resultText.
        searchController.reset();
        findNext();
      }
    });

    replaceBar = rootView.findViewById(R.id.ll_search_replace);
    replaceInput = rootView.findViewById(R.id.et_replace_topic);
    undoButton = rootView.findViewById(R.id.iv_replace_undo);
    redoButton = rootView.findViewById(R.id.iv_replace_redo);
    replaceButton = rootView.findViewById(R.id.iv_replace_topic);
    replaceAllButton = rootView.findViewById(R.id.iv_replace_all_topic);
    undoButton.setOnClickListener(this);
    redoButton.setOnClickListener(this);
    replaceButton.setOnClickListener(this);
    replaceAllButton.setOnClickListener(this);
    replaceInput.setShouldShowDeleteBtn(true);
    replaceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done or Enter on the replace field calls replaceAll, the same path as replaceButton.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
          replaceAll();
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Empty hook, called at the end of every updateTabs after the replace bar is shown or hidden; a
   * subclass can override it.
   */
  public void onLayoutRefreshed(View layout) {

  }

  @Override
  public void show(FragmentManager manager, String tag) {
    // Any Exception from the removal or from show is printed and swallowed, so a failed show
    // leaves the dialog hidden and the caller is not told.
    try {
      // Remove a previous instance before showing again
      FragmentTransaction transaction = manager.beginTransaction();
      transaction.remove(this);
      transaction.commit();
      super.show(manager, tag);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Implemented by the host. onSearchStart fires before findWholeWord, findAll and Enter submits.
   * onUndo and onRedo fire before the count is refreshed, and dismiss is called from onDismiss.
   */
  public interface SearchDialogListener {
    void onSearchStart();

    void onUndo();

    void onRedo();

    void dismiss();
  }
}
