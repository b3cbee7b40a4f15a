/*
 * A bottom-anchored dialog fragment for viewing and editing a node's note text. Callers set the
 * note, media path, editable flag and dark-mode flag before it is shown, because onCreateView
 * reads them once to set up the edit field, window, colours and edit state. The panel is re-sized
 * on configuration change, when a finger lifts in the editor, and whenever the activity-scoped
 * style view model publishes a new level, which is subtracted from the usable height. On dismiss,
 * if the text changed and a current page exists, the text is written back into the note and
 * committed to that page's editor.
 */
package app.comment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.editor.fragment.StyleViewModel;
import app.hyperlink.NoteItem;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.ui.binding.FragmentNoteDialogBinding;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;

public class NoteEditDialog extends BaseDialogFragment2 implements View.OnClickListener {
    public FragmentNoteDialogBinding binding;

    public NoteItem note;
    /**
     * Passed to the editor as its added font size, and negated when the text is loaded back into
     * the note, so 6 is stored as -6.
     */
    public int fontSize = 6;
    public int screenHeight;
    public int screenWidth;
    public StyleViewModel viewModel;
    /**
     * Only read by the click handlers: any positive value makes a tap on the input area return
     * without focusing the editor or raising the keyboard.
     */
    public int inputHeight;
    public String mediaPath;
    public boolean editable;
    public  boolean darkMode;

    public static NoteEditDialog  newInstance(){
        Bundle args = new Bundle();
        NoteEditDialog fragment = new NoteEditDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initOnCreate() {
        // Scoped to the activity, so a level published by another fragment of the same activity
        // reaches this dialog. onCreateView observes it, so it has to be set before the view is
        // created.
        viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    public boolean isTextModified(){
        return  binding.noteEditText.isModified();
    }

    /**
     * Wraps the editor's current text, loads it into the note's text block with the negated font
     * size, releases the note and rebuilds its HTML for the given page. Clearing the modified flag
     * afterwards makes isTextModified false, so a later dismiss does not commit the same text
     * again. Requires note to be non-null.
     */
    public NoteItem saveNote(BackgroundController currentPage) {
        SpannableString string = new SpannableString( binding.noteEditText.getText());
        note.getTextBlock().loadPlainText(string, mediaPath,-fontSize, currentPage,null);
        note.release();
        note.updateHtml(currentPage);
        binding.noteEditText.setModified(false);
        return note;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setNote(NoteItem note) {
        this.note = note;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The finish label and the outer content area both dismiss, and dismissing runs the
        // save-on-dismiss listener.
        if (v.getId() ==  binding.tvNodeFinish.getId()) {
            dismiss();
        } else if (v.getId() == binding.contentRoot.getId()) {
            dismiss();
        } else if (v.getId()== binding.noteEditText.getId()) {
            binding.noteEditText.setFocusable(true);
            binding.noteEditText.requestFocus();
            binding.noteEditText.setCursorVisible(true);
        } else if (v.getId()== binding.linearInput.getId()) {
            // Read-only notes, or a positive inputHeight, skip focusing. The tracking call is
            // repeated here because the early return bypasses the one at the end.
            if (!editable || inputHeight > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            binding.noteEditText.setFocusable(true);
            binding.noteEditText.requestFocus();
            binding.noteEditText.setCursorVisible(true);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(binding.noteEditText, InputMethodManager.SHOW_IMPLICIT);
        } else if (v.getId()==binding.viewRoot.getId()) {
            // Clicks on the panel itself do nothing.
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses level 0, so any level last published by the view model is not applied until it
        // changes again.
        adjustLayout(newConfig, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         binding = FragmentNoteDialogBinding.inflate(inflater,container,false);


        binding.tvNodeFinish.setOnClickListener(this);
        binding.contentRoot.setOnClickListener(this);
        binding.noteEditText.setHint(R.string.tip_start_to_edit_note);
        // The editor receives the note, media path and font size before the view is returned, so
        // the setters must already have run.
        binding.noteEditText.setEDNote(note);
        binding.noteEditText.setMediaPath(mediaPath);
        binding.noteEditText.setCurrenAddFontSize(fontSize);
        binding.noteEditText.setOnClickListener(this);
        binding.linearInput.setOnClickListener(this);
        binding.viewRoot.setOnClickListener(this);
        // On finger lift the panel is re-measured 150 ms later with level 0. Returning false
        // leaves the event to the edit text, so its own click and cursor handling still run.
        binding.noteEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    binding.noteEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adjustLayout(getResources().getConfiguration(), 0);
                        }
                    }, 150L);
                }
                return false;
            }
        });
        screenHeight = ScreenUtils.getScreenHeight(requireContext());
        ScreenUtils.getStatusBarHeight(requireContext());
        // The save-on-dismiss listener is installed only when no dismiss listener was supplied, so
        // a caller's listener replaces this saving behaviour.
        if (dismissListener==null){
            setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isTextModified()) {
                        // With no current page the edited text is dropped and nothing is
                        // committed.
                        BackgroundController currentPage = PageManager.getCurrentPage();
                        if (currentPage == null) {
                            return;
                        }

                        currentPage.getEditor().commitNote(saveNote(PageManager.getCurrentPage()));
                    }
                }
            });
        }

        // Window setup comes first. Sizing runs last because it rewrites the layout params of the
        // panel, edit card and scroll view that the binding has just inflated.
        setupDialogWindow();
        applyTheme();
        updateEditState();
        adjustLayout(getResources().getConfiguration(), 0);
        // Each level change re-lays out the panel after 300 ms on phones or 200 ms on tablets. The
        // context check skips the work once the fragment is detached, since getResources would
        // then throw.
        viewModel.getLevelLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer level) {
                int delay = 300;
                if (DeviceState.getInstance().isTabletFlag()) {
                    delay = 200;
                }
                binding.viewRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() != null) {
                            adjustLayout(getResources().getConfiguration(), level);
                        }
                    }
                }, delay);
            }
        });
        return   binding.getRoot();
    }

    /**
     * Returns early when there is no dialog or window yet. Otherwise the window is made full-size,
     * transparent and bottom-gravity with a 25% dim and the animation_btt animation, and
     * adjustLayout sizes the visible panel inside it. Touching outside cancels, and dismiss events
     * go to this fragment.
     */
    public final void setupDialogWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.fill_color_f3f3f3));
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setWindowAnimations(R.style.animation_btt);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.verticalMargin = 0;
        lp.horizontalMargin = 0;
        lp.x = 0;
        lp.y = 0;

        lp.dimAmount = 0.25f;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0X00000000));
    }

    /**
     * Each of the tablet card, phone background, title, divider and edit card gets one of two
     * colours depending on darkMode.
     */
    public final void applyTheme() {
        int cardColor = darkMode ? R.color.fill_color_35363A : R.color.fill_color_ffffff;
        binding.viewTablet.setCardBackgroundColor(AppController.getColorCompat(cardColor));
        binding.viewPhone.setBackgroundResource(darkMode ? R.drawable.bg_dialog_phone_dark : R.drawable.bg_dialog_phone_normal);


        int titleColor = darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333;
        binding.tvNoteTitle .setTextColor(AppController.getColorCompat(titleColor));

        int lineColor = darkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0;
        binding.viewLineNote.setBackgroundColor(AppController.getColorCompat(lineColor));

        int transparent = darkMode ? R.color.fill_color_dcdcdc : R.color.alpha;
        binding.cardEdit.setCardBackgroundColor(AppController.getColorCompat(transparent));
    }

    /**
     * On tablets the panel is a centred square: its side is 70% of the shorter screen side, capped
     * by the 556 dimension. For example, a 1600x2560 screen with that dimension at 1112 px gives w
     * = h = 1112 and l = 244. With level 0, t = 1280 - 556 = 724; with level 1000, t = 780 - 556 =
     * 224. Phones go to layoutPhone instead.
     */
    public final void adjustLayout(Configuration newConfig, int level) {
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        if (DeviceState.getInstance().isTabletFlag()) {
            binding.viewTablet.setVisibility(View.VISIBLE);
            binding.viewPhone.setVisibility(View.GONE);
            float shortScreenSize = Math.min(screenWidth, screenHeight);
            float w = shortScreenSize * 0.7f;
            int dw= (int) Math.min(w, getResources().getDimension(R.dimen.width_size_default_556));
            int dh = (int) Math.min(w, getResources().getDimension(R.dimen.width_size_default_556));
            w = Math.min(screenWidth, dw);
            // The level is taken off the usable height first, so a large level shrinks h and moves
            // the panel up.
            float h = Math.min(screenHeight - level, dh);
            float l = screenWidth * 0.5f - w * 0.5f;
            float t = (screenHeight -level) * 0.5f - h * 0.5f;
            // Clamped so the panel is never pushed above the top when the level exceeds the room
            // available.
            t = Math.max(t, 0);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.viewRoot.getLayoutParams();
            params.leftMargin = (int) l;
            params.topMargin = (int) t;
            params.width = (int) w;
            params.height = (int) h;
            binding.viewRoot.setLayoutParams(params);

            // The edit area gets the panel height minus the 104 dimension, which leaves room for
            // the title row. The scroll view's maximum height is set to the same value.
            int inputH = (int) (h - AppController.getDimensionPx(R.dimen.width_size_default_104));
            // Casting to ConstraintLayout.LayoutParams requires the edit card to sit in a
            // ConstraintLayout. When it has no params yet, new ones are created with width 0,
            // which means match constraints.
            ViewGroup.MarginLayoutParams inputParam = (ConstraintLayout.LayoutParams) binding.cardEdit.getLayoutParams();
            if (inputParam == null) {
                inputParam = new ConstraintLayout.LayoutParams(0, inputH);
            } else {
                inputParam.height = inputH;
            }
            binding.cardEdit.setLayoutParams(inputParam);
            binding.scrollNote.setMaxHeight(inputH);
        } else {
            layoutPhone(newConfig, level);
        }
    }

    /**
     * Applies the editable flag to focus, enable and click, and places the cursor at the length of
     * the note's spannable rendered for the current page. In read-only mode focus is also dropped.
     */
    public void updateEditState() {
        binding.noteEditText.setFocusable(editable);
        binding.noteEditText.setEnabled(editable);
        binding.noteEditText.setClickable(editable);
        if (note != null) {
            binding.noteEditText.setSelection(note.toSpannable(PageManager.getCurrentPage()).length());
        }
        if (!editable) {
            binding.noteEditText.clearFocus();
        }
    }

    /**
     * The panel spans the full width and is constrained to the bottom of the content root. Its
     * height is the screen height in pixels minus the level; for example, 800 dp at density 3
     * gives 2400, and level 900 gives h = 1500 and t = 0. The top margin becomes non-zero only
     * when the level is negative: level -100 gives h = 2400 and t = 50.
     */
    public final void layoutPhone(Configuration configuration, int level) {
        binding.viewTablet.setVisibility(View.GONE);
        binding.viewPhone.setVisibility(View.VISIBLE);
        int space = (int) (configuration.screenHeightDp * DensityUtils.getDensity(getContext()));
        Math.ceil(AppController.getDimensionPx(R.dimen.width_size_default_52));

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.viewRoot.getLayoutParams();
        int adjustedTotal = space - level;
        float h = Math.min(adjustedTotal, space);
        float t = adjustedTotal  * 0.5f - h * 0.5f;
        t = Math.max(t, 0);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) h;
        params.topMargin = (int) t ;
        params.bottomToBottom = binding.contentRoot.getId();
        binding.viewRoot.setLayoutParams(params);

        // Same as the tablet path: the edit area gets the panel height minus the 104 dimension,
        // and the scroll view is capped to match.
        int inputH = (int) (params.height - AppController.getDimensionPx(R.dimen.width_size_default_104));
        ViewGroup.MarginLayoutParams inputParam = (ConstraintLayout.LayoutParams) binding.cardEdit.getLayoutParams();
        if (darkMode) {
            AppController.getDimensionPx(R.dimen.width_size_default_24);
        }
        if (inputParam == null) {
            inputParam = new ConstraintLayout.LayoutParams(0, inputH);
        } else {
            inputParam.height = inputH;
        }
        binding.cardEdit.setLayoutParams(inputParam);
        binding.scrollNote.setMaxHeight(inputH);
    }

}
