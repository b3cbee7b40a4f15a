/*
 * Shows one topic's note in a full-screen editor hosted in a single-page ViewPager2, and sizes a
 * spacer view from the height that layout changes reveal below the content. onCreate builds the
 * views, wires the pager and the layout listener, then looks up the topic by the "shapeId" extra
 * in the current page's active map. It copies that topic's note into a new NoteItem and configures
 * the editor fragment with the note, the media folder, dark mode and whether editing is allowed.
 * The pager adapter reads editorFragment only when it asks for its page, so the fragment can be
 * assigned after the adapter is set.
 */
package com.melnoro.mindmaster.view.app_view.show_file.tablet_attachment;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melnoro.mindmaster.view.back_pressed.EDBackPressedDispatcher;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;

import app.file2.util.MapFileUtils;
import app.icons.LayoutState;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.hyperlink.NoteItem;
import app.ui.binding.GeneratedTarotDialogBinding;
import share.backpress.BackPressHost;
import app.comment.dialog.NoteEditFullscreenDialog;
import app.analytics3.AppController;
import app.theme.ThemeColors;
import app.util.DensityUtils;
import app.util.ScreenUtils;

/**
 * 备注的全屏编辑界面
 */

public class NoteActivity extends EDBaseActivity implements BackPressHost {
    /**
     * Created in onCreate after the pager adapter is set; stays null if onCreate finishes early
     * because the extra or the topic is missing.
     */
    public NoteEditFullscreenDialog editorFragment;
    /**
     * Last recorded content bounds, with top forced to 0. It starts as the full screen size and is
     * used both to skip unchanged layouts and as the content height in resizeContainer.
     */
    public Rect contentRect = new Rect();
    public final EDBackPressedDispatcher backPressedDispatcher = new EDBackPressedDispatcher(this);
    /**
     * Set in setupViewPager; lets the change check accept a top that is offset by exactly the
     * status bar height.
     */
    public int statusBarHeight;
    public GeneratedTarotDialogBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = GeneratedTarotDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupPlaceholder();
        setupViewPager();
        setupLayoutListener();
        // A shapeId of 0, or a missing page, editor or active map, closes the screen before any
        // fragment is made.
        int shapeId = getIntent().getIntExtra("shapeId", 0);
        BackgroundController page = PageManager.getCurrentPage();
        if (shapeId == 0 || page == null || page.getEditor() == null || page.getEditor().getActiveMap() == null) {
            finish();
            return;
        }
        Topic rootTopic = page.getEditor().getActiveMap().getTopicById(shapeId);
        if (rootTopic == null) {
            finish();
            return;
        }

        NoteItem noteItem = new NoteItem(this);
        // The editor is given a new NoteItem filled by copyFrom from the topic's note, not the
        // topic's note object itself.
        noteItem.copyFrom(rootTopic.getNote());
        String mediaPath = MapFileUtils.getMediaDir(PageManager.getCurrentPage().getCloudFile());
        editorFragment = NoteEditFullscreenDialog.newInstance();
        editorFragment.setNote(noteItem);
        editorFragment.setMediaPath(mediaPath);
        editorFragment.setDarkMode(ThemeColors.isDarkModeActive());
        // Editing is allowed only when LayoutState.isViewStateIdle returns true.
        editorFragment.setEditable(LayoutState.isViewStateIdle());
    }

    @Override
    public EDBackPressedDispatcher getBackPressedDispatcher() {
        return backPressedDispatcher;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when dispatchBackPressed returns true.
        if (getBackPressedDispatcher().dispatchBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean handleFallback() {
        return false;
    }

    public final void resizeContainer(Configuration config, int imeHeight) {
        // screenHeightDp is in dp, so it is multiplied by the density to compare with the pixel
        // content height.
        int screenHeight = (int) (config.screenHeightDp * DensityUtils.getDensity(this));
        // Because this is at most screenHeight, the first branch gives screenHeight minus
        // contentHeightMax, at least 0. 800 dp at density 2.75 = 2200 px; content 1500 with an
        // imeHeight of 800 gives 700.
        int contentHeightMax = Math.min(contentRect.height(), screenHeight);
        int targetHeight;
        // Otherwise the spacer takes the whole imeHeight: content 1500 with imeHeight 600 fits
        // within 2200, giving 600. With imeHeight 0 the result is always 0, since contentHeightMax
        // never exceeds screenHeight.
        if (screenHeight < contentHeightMax + imeHeight) {
            targetHeight = screenHeight - contentHeightMax;
        } else {
            targetHeight = imeHeight;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.viewSpace.getLayoutParams();
        if (params == null) {
            params = new ConstraintLayout.LayoutParams(0, targetHeight);
        } else {
            // In a ConstraintLayout a width of 0 means match constraints, so only the height
            // changes the spacer's size.
            params.width = 0;
            params.height = targetHeight;
        }
        binding.viewSpace.setLayoutParams(params);
    }

    public final void setupPlaceholder() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change resizes with imeHeight 0, which collapses the spacer to height 0
        // until the next layout change measures the gap again.
        resizeContainer(newConfig, 0);
    }

    public final void setupLayoutListener() {
        // Starts from the full screen size so the first layout change has a rectangle to compare
        // against.
        contentRect.set(0, 0, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        resizeContainer(getResources().getConfiguration(), 0);
        // Resize the spacer whenever the visible window frame changes
        binding.contentRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect beforeRect;
                Rect topRect = new Rect();
                NoteActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(topRect);
                // When the visible window frame ends above the view's bottom, the frame becomes
                // the new content rectangle; otherwise the view's own bounds do. Either way,
                // unchanged bounds return early. A top that differs by the status bar height still
                // counts as unchanged, because the stored top is reset to 0.
                if ((topRect.bottom) < bottom) {
                    beforeRect = topRect;
                    if (contentRect.left == topRect.left) {
                        if (contentRect.top == topRect.top || contentRect.top + statusBarHeight == topRect.top) {
                            if (contentRect.right == topRect.right && contentRect.bottom == topRect.bottom) {
                                return;
                            }
                        }
                    }
                } else {
                    if (contentRect.left == left) {
                        if (contentRect.top == top || contentRect.top + statusBarHeight == top) {
                            if (contentRect.right == right && contentRect.bottom == bottom) {
                                return;
                            }
                        }
                    }
                    beforeRect = new Rect(left, top, right, bottom);
                }
                contentRect.set(beforeRect);
                contentRect.top = 0;
                // Height hidden below the content: a view bottom of 2200 with a visible frame
                // ending at 1400 gives 800. When the view bounds were taken, the two bottoms match
                // and the result is 0.
                int imeHeight = Math.abs(bottom - contentRect.bottom);
                applyResize(NoteActivity.this, getResources().getConfiguration(), imeHeight);
            }
        });
    }

    public static void applyResize(NoteActivity host, Configuration config, int imeHeight) {
        host.resizeContainer(config, imeHeight);
    }

    public final void setupViewPager() {
        // Read here because the layout listener's comparison depends on it.
        statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        binding.viewPagerGenerated.setAdapter(new FragmentStateAdapter(this) {

            @Override
            public Fragment createFragment(int position) {
                // Returns the same fragment instance for the single page, read from the field at
                // the moment the pager asks.
                return editorFragment;
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        if (PageManager.getCurrentPage() != null) {
            // Only when a current page exists is the card behind the pager tinted dark or white to
            // match the theme.
            binding.generatedTextBg.setCardBackgroundColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_333333 : R.color.fill_color_ffffff));
        }
    }
}
