/*
 * Empty-state placeholder that holds a ViewStub and inflates the empty-state layout only when the
 * stub is made visible. setVisibility is forwarded to the stub rather than applied to this frame.
 * The inflate listener binds the child views, records the default icon and background, applies the
 * stored text color and calls updateView. updateView maps the integer state to a title and to
 * which extra rows are shown. Calls made before inflation only store state, text color or icon,
 * which are applied once the views exist, since every view access is null-checked.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.mindmap.layout.PageManager;
import app.analytics3.AppController;
import app.theme.ThemeColors;

public class EDStateViewStub extends FrameLayout {

    public int state;
    public int textColor;
    /**
     * When nonzero, this icon resource replaces the state's icon at the end of every updateView.
     */
    public int stateIconRes;

    public AppCompatImageView iconView,addHistoryIcon;
    public TextView titleView, subtitleView, communityView;
    public ConstraintLayout emptyStateLayout;
    public LinearLayout historyLayout;
    public TextView historyTip1,historyTip2;
    /**
     * Captured at inflation so updateView can undo the state 5 icon and dark background when the
     * state changes.
     */
    private Drawable defaultIcon, defaultBackground;

    public final ViewStub viewStub;

    public OnStateActionListener listener;

    public EDStateViewStub(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EDStateViewStub(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public EDStateViewStub(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // The stub is built from the same attributes and styles as this frame and only becomes a
        // child in initViews.
        viewStub = new ViewStub(context, attrs, defStyle, defStyleRes);
        textColor = getResources().getColor(R.color.fill_color_333333);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, com.melnoro.mindmasterg.R.styleable.EDStateViewStub, defStyle, defStyleRes);
        // A missing attribute gives state 0, which falls to the default case in updateView.
        state = typedArray.getInt(0, 0);
        typedArray.recycle();
        setBackgroundColor(Color.TRANSPARENT);
        initViews(context);
    }

    public final void initViews(Context context) {
        viewStub.setLayoutResource(R.layout.layout_empty_state);
        viewStub.setLayoutInflater(LayoutInflater.from(context));
        viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                emptyStateLayout = inflated.findViewById(R.id.constraint_empty_state);
                defaultBackground = emptyStateLayout.getBackground();
                iconView = inflated.findViewById(R.id.iv_state);
                defaultIcon = iconView.getDrawable();
                titleView = inflated.findViewById(R.id.tv_state_tip);
                subtitleView = inflated.findViewById(R.id.tv_state_tip_second);
                // Applies any color set before inflation, when titleView was still null.
                setTextColor(textColor);
                historyLayout = inflated.findViewById(R.id.ll_tip_create_history);
                historyTip1 = inflated.findViewById(R.id.tv_empty_history_tip1);
                historyTip2 = inflated.findViewById(R.id.tv_empty_history_tip2);
                addHistoryIcon = inflated.findViewById(R.id.iv_add_history);
                communityView = inflated.findViewById(R.id.tv_to_community);
                communityView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The listener runs only if one was registered; the analytics helper
                        // records the click either way.
                        if (listener != null) {
                            listener.onAction();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                updateView();
            }
        });
        // Nothing is inflated here; the stub waits for a visibility change.
        addView(viewStub);
    }

    public final void updateView() {
        String tip = "";
        // Defaults are restored first so the icon, background and title color set for an earlier
        // state do not carry over.
        if (iconView != null) {
            iconView.setImageDrawable(defaultIcon);
        }
        if (emptyStateLayout != null) {
            emptyStateLayout.setBackground(defaultBackground);
        }
        if (titleView != null) {
            titleView.setTextColor(textColor);
        }
        switch (state) {
            case 1:
                tip = getContext().getString(R.string.tip_empty_file);
                break;
            case 2:
                tip = getContext().getString(R.string.tip_empty_recent);
                break;
            case 3:
                tip = getContext().getString(R.string.tip_empty_collection);
                if (communityView != null) {
                    communityView.setVisibility(VISIBLE);
                }
                break;
            case 4:
                tip = getContext().getString(R.string.tip_empty_file);
                break;
            case 6:
                tip = getContext().getString(R.string.tip_empty_search);
                break;
            case 7:
                tip = getContext().getString(R.string.tip_no_search_result);
                if (subtitleView != null) {
                    subtitleView.setVisibility(VISIBLE);
                    subtitleView.setText(getContext().getString(R.string.tip_use_another_key));
                }
                break;
            case 8:
                tip = getContext().getString(R.string.tip_no_search_history);
                break;
            case 5:
                tip = getContext().getString(R.string.tip_empty_history);
                if (historyLayout != null) {
                    historyLayout.setVisibility(VISIBLE);
                }
                if (iconView != null) {
                    iconView.setImageResource(R.drawable.vector_icon_empty_history);
                }
                // Dark styling applies only in dark mode with a current page set; otherwise state
                // 5 keeps the defaults restored above.
                if (ThemeColors.isDarkModeActive() && PageManager.getCurrentPage() != null) {
                    if (titleView != null) {
                        titleView.setTextColor(ContextCompat.getColor(getContext(),R.color.white_alpha_70));
                    }
                    if (historyTip1 != null) {
                        historyTip1.setTextColor(ContextCompat.getColor(getContext(),R.color.white_alpha_30));
                    }
                    if (historyTip2 != null) {
                        historyTip2.setTextColor(ContextCompat.getColor(getContext(),R.color.white_alpha_30));
                    }
                    if (addHistoryIcon != null) {
                        addHistoryIcon.setImageResource(R.drawable.vector_add_bright);
                    }
                    if (emptyStateLayout != null) {
                        emptyStateLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.fill_color_1c1c1c));
                    }
                }
                break;
            case 9:
                tip = getContext().getString(R.string.tip_check_net_work);
                break;
            case 10:
                tip = getContext().getString(R.string.tip_sensitive_info_error);
                break;
            case 11:
                tip = "";
                break;
            default:
                // Unlisted states, including 0, use the empty-file tip, read through AppController
                // instead of this view's context.
                tip = AppController.getLocalizedString(R.string.tip_empty_file);
                break;

        }
        if (titleView != null) {
            titleView.setText(tip);
        }
        if (subtitleView != null) {
            // The subtitle is shown only for state 7 and is hidden again for every other state.
            // The community link and history layout are likewise shown only for states 3 and 5.
            subtitleView.setVisibility(state == 7 ? VISIBLE : GONE);
        }
        if (communityView != null) {
            communityView.setVisibility(state == 3 ? VISIBLE : GONE);
        }
        if (historyLayout != null) {
            historyLayout.setVisibility(state == 5 ? VISIBLE : GONE);
        }

        // Runs last so a custom icon wins over both the default icon and the state 5 icon.
        if (stateIconRes != 0 && iconView != null) {
            iconView.setImageResource(stateIconRes);
        }
    }

    public void setState(int state) {
        // Before inflation updateView finds no views, so the state is only kept until onInflate
        // calls updateView.
        this.state = state;
        updateView();
    }

    public void setStateIconRes(int stateIconRes) {
        this.stateIconRes = stateIconRes;
        // The icon is also remembered, so updateView reapplies it after inflation and after every
        // state change.
        if (iconView != null) {
            iconView.setImageResource(stateIconRes);
        }
    }

    public void setStateViewListener(OnStateActionListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (titleView != null) {
            titleView.setTextColor(textColor);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only the stub changes visibility, and making it visible the first time inflates the
        // layout. This frame's own visibility is left as it was.
        viewStub.setVisibility(visibility);
    }

    /**
     * Callback for a tap on the community link, which updateView shows only in state 3.
     */
    public interface OnStateActionListener {
        void onAction();
    }
}
