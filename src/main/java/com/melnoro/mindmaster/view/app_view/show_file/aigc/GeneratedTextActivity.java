/*
 * Shows one AI tool screen in a single-page ViewPager2 and keeps a top spacer sized so the card
 * fits the visible window. onCreate reads the type extra, inflates the binding and builds the
 * pager. It then seeds windowRect before it starts listening for layout changes. initData wires
 * three observers: a LiveDataBus route channel opens an AiToolDialog, a true loading value
 * finishes the activity, and the style view model's visibility flag swaps the card colour. Layout
 * changes and configuration changes both end in adjustLayoutHeight; the first passes the gap under
 * the visible frame as the offset and the second passes 0.
 */
package com.melnoro.mindmaster.view.app_view.show_file.aigc;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melnoro.mindmaster.view.back_pressed.EDBackPressedDispatcher;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;

import ai.chat.ui.AiChatViewModel;
import ai.chat.ui.AiGenerateFragment;
import ai.chat.ui.AiNoteFragment;
import ai.chat.ui.AiToolDialog;
import ai.chat.ui.AiTranslateFragment;
import ai.chat.ui.GeneratedChatFragment;
import app.analytics3.AppController;
import app.editor.fragment.StyleViewModel;
import app.livedata.LiveDataBus;
import app.mindmap.layout.PageManager;
import app.theme.ThemeColors;
import app.ui.binding.GeneratedTarotDialogBinding;
import app.util.DensityUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import share.backpress.BackPressHost;

public class GeneratedTextActivity extends EDBaseActivity implements BackPressHost {

    /**
     * Created in the constructor with this activity as host and returned by
     * getBackPressedDispatcher, so onBackPressed consults it.
     */
    public final EDBackPressedDispatcher backPressedDispatcher;
    public GeneratedTarotDialogBinding binding;
    public StyleViewModel loadingViewModel;
    public AiChatViewModel routeViewModel;

    public GeneratedTextActivity() {
        backPressedDispatcher = new EDBackPressedDispatcher(this);
    }

    /**
     * Selects the pager's fragment; 0 when the intent or the extra is absent.
     */
    public int type;
    /**
     * Last known window bounds in px, seeded with the full screen size and updated by the layout
     * listener with top forced to 0.
     */
    public Rect windowRect = new Rect();

    @Override
    public boolean handleFallback() {
        return false;
    }

    public final void initViews() {

    }

    @Override
    public void initData() {
        loadingViewModel = new ViewModelProvider(this).get(StyleViewModel.class);
        routeViewModel = new ViewModelProvider(this).get(AiChatViewModel.class);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_ai_route_path_note_activity", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String routePath) {
                AiToolDialog toolDialog;
                // Numeric strings are tool type ids, so "3" gives newInstanceByType(3); any other
                // string is treated as a route path.
                if (TextUtil.isNumeric(routePath)) {
                    toolDialog = AiToolDialog.newInstanceByType(TextUtil.parseIntSafe(routePath));
                } else {
                    toolDialog = AiToolDialog.newInstanceByRoute(routePath);
                }
                toolDialog.show(GeneratedTextActivity.this.getSupportFragmentManager(), "generatedTextDialog");
            }
        });
        routeViewModel.loading.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    finish();
                }
            }
        });
        loadingViewModel.getVisibleLive().observe(this, new Observer<Boolean>(){

            @Override
            public void onChanged(Boolean aBoolean) {
                // true picks the 333333 fill, false the ffffff fill.
                binding.generatedTextBg.setCardBackgroundColor(AppController.getColorCompat(aBoolean ? R.color.fill_color_333333 : R.color.fill_color_ffffff));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs only when the dispatcher returns true; otherwise the default
        // back handling is skipped.
        if (getBackPressedDispatcher().dispatchBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutHeight(newConfig, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default 0 falls through to AiGenerateFragment in initPager.
        type = getIntent() == null ? 0 : getIntent().getIntExtra("type", 0);

        binding = GeneratedTarotDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initViews();

        // The binding must already be set here, since initPager and initWindowListener both read
        // it.
        initPager();

        initWindowListener();
    }

    /**
     * windowHeight is in px, e.g. screenHeightDp 800 at density 2.5 gives 2000. minHeight is never
     * above windowHeight, so with topOffset 0 and a 2000 px windowRect, space is 0. A 2200 px
     * windowRect also gives 0.
     */
    public final void adjustLayoutHeight(Configuration newConfig, int topOffset) {
        final float density = DensityUtils.getDensity(this);
        final int windowHeight = (int) (newConfig.screenHeightDp * density);
        final int minHeight = Math.min(windowRect.height(), windowHeight);
        // space is topOffset capped at the room left below minHeight. For example, windowHeight
        // 2000, minHeight 1400 and topOffset 300 give 300, while topOffset 800 gives 2000 - 1400 =
        // 600.
        final int space = (windowHeight < (minHeight + topOffset)) ? (windowHeight - minHeight) : topOffset;
        // Assumes viewSpace sits in a ConstraintLayout; the cast fails otherwise.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.viewSpace.getLayoutParams();
        // With MATCH_CONSTRAINT the spacer's width follows its constraints.
        if (layoutParams == null) layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, space);
        else {
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            layoutParams.height = space;
        }
        // Setting the params again is what makes the edited height take effect.
        binding.viewSpace.setLayoutParams(layoutParams);
    }


    @Override
    public EDBackPressedDispatcher getBackPressedDispatcher() {
        return backPressedDispatcher;
    }

    public final void initWindowListener() {
        // Seeding with the full screen lets the first adjustLayoutHeight run before any layout
        // pass has reported a size.
        windowRect.set(0, 0, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        adjustLayoutHeight(getResources().getConfiguration(), 0);
        binding.contentRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect();
                // The visible display frame leaves out areas covered by system windows such as the
                // soft keyboard.
                GeneratedTextActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int rBottom = rect.bottom;
                // Visible display frame ends above the view's bottom
                if (rBottom < bottom) {
                    // Returning when nothing changed keeps the relayout below from running again
                    // for the same bounds, since resizing the spacer itself causes layout changes.
                    if (windowRect.left == rect.left && windowRect.top == rect.top && windowRect.right == rect.right && windowRect.bottom == rBottom) {
                        return;
                    }
                    windowRect.set(rect);
                } else {
                    if (windowRect.left == left && windowRect.top == top && windowRect.right == right && windowRect.bottom == bottom) {
                        return;
                    }
                    windowRect.set(left, top, right, bottom);
                }
                // top is zeroed so windowRect.height() spans from the screen top to the recorded
                // bottom.
                windowRect.top = 0;
                // With a view bottom of 2000 and a visible frame ending at 1200, offset is 800. In
                // the else branch windowRect.bottom equals bottom, so offset is 0.
                final int offset = Math.abs(bottom - windowRect.bottom);

                relayoutWithConfig(GeneratedTextActivity.this, getResources().getConfiguration(), offset);
            }
        });
    }

    public static void relayoutWithConfig(GeneratedTextActivity activity, Configuration config, int offset) {
        activity.adjustLayoutHeight(config, offset);
    }

    public final void initPager() {
        ScreenUtils.init(this);
        binding.viewPagerGenerated.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Type 12 gives the chat fragment, 4 translate, 2 note, and any other value the
                // generate fragment.
                if (type == 12) return new GeneratedChatFragment();
                if (type == 4) return new AiTranslateFragment();
                if (type == 2) return new AiNoteFragment();
                return new AiGenerateFragment();
            }

            @Override
            public int getItemCount() {
                // Exactly one page, so the pager only ever shows the fragment picked by type.
                return 1;
            }
        });

        // Without a current page the card keeps its layout colour until the style observer sets
        // one.
        if(PageManager.getCurrentPage() != null){
            binding.generatedTextBg.setCardBackgroundColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_333333 : R.color.fill_color_ffffff));
        }
    }
}
