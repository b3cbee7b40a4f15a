/*
 * Gives typed, final references to the views of the fragment_ai_assistant layout so code can use
 * them without searching the tree again. inflate creates the layout from its resource and passes
 * the new root to bind. bind looks up each required id in a fixed order, wraps the view_dot_tip
 * view in a DotTipBinding, and hands all the results to the constructor. The root must be a
 * ConstraintLayout and every lookup must return a view. At the first lookup that does not, bind
 * throws a NullPointerException whose message gives that id's resource name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melnoro.mindmasterg.R;

/**
 * The type Fragment ai assistant binding.
 */
public final class FragmentAiAssistantBinding {
    /**
     * The view bind received, cast to ConstraintLayout. getRoot returns it, and when inflate is
     * asked to attach, this is the view it adds to parent.
     */
    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootView;

    /**
     * cl_ai_titlebar is the first id bind checks. A layout missing it therefore reports this id,
     * even when other views are also absent.
     */
    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clAiTitlebar;

    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clEdit;

    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clStartAiAction;

    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout constraintContent;

    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout constraintDot;

    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout constraintOutput;

    /**
     * Refers to the same object as rootView. bind casts the root a second time into a local named
     * root and passes both references to the constructor.
     */
    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout root;

    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout constraintTipGeneratedError;

    /**
     * etAiInput and etAiOutput are both AppCompatEditText. bind assigns each lookup straight into
     * that type, so a widget of another class under et_ai_input or et_ai_output fails with
     * ClassCastException rather than the missing-view exception.
     */
    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatEditText etAiInput;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatEditText etAiOutput;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivAiHead;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivAiHelp;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivBack;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivChooseLang;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivCopy;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivMoreDot;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivRobot;

    @androidx.annotation.NonNull
    public final LinearLayout llChooseLang;

    @androidx.annotation.NonNull
    public final androidx.recyclerview.widget.RecyclerView rvAiLang;

    /**
     * scrollContent is held as a platform ScrollView, while scrollEdit is a NestedScrollView. Each
     * lookup is assigned directly into its declared type, so the widgets in the layout must match
     * these two classes exactly or be subclasses of them.
     */
    @androidx.annotation.NonNull
    public final android.widget.ScrollView scrollContent;

    @androidx.annotation.NonNull
    public final androidx.core.widget.NestedScrollView scrollEdit;

    /**
     * slAiLang is typed as ShadowLinearLayout and llChooseLang as LinearLayout. Changing either
     * widget's class in the layout also requires changing the declared type here and in bind, or
     * binding stops with a ClassCastException.
     */
    @androidx.annotation.NonNull
    public final com.melnoro.edbase.common.ShadowLinearLayout slAiLang;

    @androidx.annotation.NonNull
    public final android.view.View statusBarPlaceholder;

    @androidx.annotation.NonNull
    public final com.melnoro.mindmaster.view.custom_view.EDStateViewStub stubEmptyState;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvAiTitle;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvChooseLang;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvDot;

    /**
     * tvFinish is the only text field declared as AppCompatTextView. The other text fields are
     * declared as TextView, which accepts any text view subclass, so only tv_finish is held to a
     * narrower class.
     */
    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvFinish;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvGeneratedStart;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvGeneratedState;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvMoreDot;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvReportAiContent;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvTextCountLimit;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvToastError;

    @androidx.annotation.NonNull
    public final android.view.View viewAiLangHolder;

    /**
     * Holds the DotTipBinding that bind built from the view_dot_tip view, not that view itself.
     * The views inside view_dot_tip are reached through this binding.
     */
    @androidx.annotation.NonNull
    public final app.ui.binding.DotTipBinding viewDotTip;

    /**
     * Declared as CustomDotLoadingView. bind's assignment requires the view under view_loading to
     * be of that class or a subclass.
     */
    @androidx.annotation.NonNull
    public final com.melnoro.mindmaster.view.custom_view.CustomDotLoadingView viewLoading;

    @androidx.annotation.NonNull
    public final android.view.View viewSpace;

    /**
     * Each stored field is assigned from the argument in the matching position, and nothing is
     * validated here. Non-null values are guaranteed only because bind calls this after every
     * lookup has succeeded.
     */
    public FragmentAiAssistantBinding(@androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout rootView1, @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout clAiTitlebar1, @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout clEdit1, @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout clStartAiAction1, @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout constraintContent1, @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout constraintDot, @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout constraintOutput, @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout root, @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout constraintTipGeneratedError, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatEditText etAiInput1, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatEditText etAiOutput1, @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout frameOutput, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivAiHead1, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivAiHelp1, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivBack1, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivChooseLang1, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivCopy1, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivMoreDot1, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivRobot1, @androidx.annotation.NonNull LinearLayout llChooseLang1, @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView rvAiLang1, @androidx.annotation.NonNull android.widget.ScrollView scrollContent1, @androidx.annotation.NonNull androidx.core.widget.NestedScrollView scrollEdit1, @androidx.annotation.NonNull com.melnoro.edbase.common.ShadowLinearLayout slAiLang1, @androidx.annotation.NonNull android.view.View statusBarPlaceholder, @androidx.annotation.NonNull com.melnoro.mindmaster.view.custom_view.EDStateViewStub stubEmptyState, @androidx.annotation.NonNull android.widget.TextView tvAiTitle1, @androidx.annotation.NonNull android.widget.TextView tvChooseLang1, @androidx.annotation.NonNull android.widget.TextView tvDot1, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatTextView tvFinish1, @androidx.annotation.NonNull android.widget.TextView tvGeneratedStart1, @androidx.annotation.NonNull android.widget.TextView tvGeneratedState1, @androidx.annotation.NonNull android.widget.TextView tvMoreDot1, @androidx.annotation.NonNull android.widget.TextView tvReportAiContent1, @androidx.annotation.NonNull android.widget.TextView tvTextCountLimit1, @androidx.annotation.NonNull android.widget.TextView tvToastError1, @androidx.annotation.NonNull android.view.View viewAiLangHolder1, @androidx.annotation.NonNull app.ui.binding.DotTipBinding viewDotTip1, @androidx.annotation.NonNull com.melnoro.mindmaster.view.custom_view.CustomDotLoadingView viewLoading1, @androidx.annotation.NonNull android.view.View viewSpace1) {
        this.rootView = rootView1;
        this.clAiTitlebar = clAiTitlebar1;
        this.clEdit = clEdit1;
        this.clStartAiAction = clStartAiAction1;
        this.constraintContent = constraintContent1;
        this.constraintDot = constraintDot;
        this.constraintOutput = constraintOutput;
        this.root = root;
        this.constraintTipGeneratedError = constraintTipGeneratedError;
        this.etAiInput = etAiInput1;
        this.etAiOutput = etAiOutput1;
        this.ivAiHead = ivAiHead1;
        this.ivAiHelp = ivAiHelp1;
        this.ivBack = ivBack1;
        this.ivChooseLang = ivChooseLang1;
        this.ivCopy = ivCopy1;
        this.ivMoreDot = ivMoreDot1;
        this.ivRobot = ivRobot1;
        this.llChooseLang = llChooseLang1;
        this.rvAiLang = rvAiLang1;
        this.scrollContent = scrollContent1;
        this.scrollEdit = scrollEdit1;
        this.slAiLang = slAiLang1;
        this.statusBarPlaceholder = statusBarPlaceholder;
        this.stubEmptyState = stubEmptyState;
        this.tvAiTitle = tvAiTitle1;
        this.tvChooseLang = tvChooseLang1;
        this.tvDot = tvDot1;
        this.tvFinish = tvFinish1;
        this.tvGeneratedStart = tvGeneratedStart1;
        this.tvGeneratedState = tvGeneratedState1;
        this.tvMoreDot = tvMoreDot1;
        this.tvReportAiContent = tvReportAiContent1;
        this.tvTextCountLimit = tvTextCountLimit1;
        this.tvToastError = tvToastError1;
        this.viewAiLangHolder = viewAiLangHolder1;
        this.viewDotTip = viewDotTip1;
        this.viewLoading = viewLoading1;
        this.viewSpace = viewSpace1;
    }

    /**
     * Returns the same object that the root field also refers to.
     */
    @androidx.annotation.NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static FragmentAiAssistantBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false lets the inflater use parent only for layout
        // parameters. addView then attaches the root when requested, and bind runs whether or not
        // it was attached.
        android.view.View root = inflater.inflate(R.layout.fragment_ai_assistant, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks each required id with one nested if per view, so the first null result skips every
     * remaining lookup and reaches the throw. No partially filled binding is ever returned.
     */
    @androidx.annotation.NonNull
    public static FragmentAiAssistantBinding bind(@androidx.annotation.NonNull android.view.View rootView1) {
        // id is set just before each lookup, so it always holds the id most recently tried. At the
        // throw it therefore names the view that was not found.
        int id;
        {
            // findViewById searches the root and its descendants and returns the first view with
            // this id, or null. A null result here skips every later check.
            id = R.id.cl_ai_titlebar;
            androidx.constraintlayout.widget.ConstraintLayout clAiTitlebar1 = rootView1.findViewById(R.id.cl_ai_titlebar);
            if (clAiTitlebar1 != null) {
                id = R.id.cl_edit;
                androidx.constraintlayout.widget.ConstraintLayout clEdit1 = rootView1.findViewById(R.id.cl_edit);
                if (clEdit1 != null) {
                    id = R.id.cl_start_ai_action;
                    androidx.constraintlayout.widget.ConstraintLayout clStartAiAction1 = rootView1.findViewById(R.id.cl_start_ai_action);
                    if (clStartAiAction1 != null) {
                        // Reaching this step means cl_ai_titlebar, cl_edit and cl_start_ai_action
                        // were all found. Each later step likewise implies that every earlier id
                        // is present.
                        id = R.id.constraint_content;
                        androidx.constraintlayout.widget.ConstraintLayout constraintContent1 = rootView1.findViewById(R.id.constraint_content);
                        if (constraintContent1 != null) {
                            id = R.id.constraint_dot;
                            androidx.constraintlayout.widget.ConstraintLayout constraintDot = rootView1.findViewById(R.id.constraint_dot);
                            if (constraintDot != null) {
                                id = R.id.constraint_output;
                                androidx.constraintlayout.widget.ConstraintLayout constraintOutput = rootView1.findViewById(R.id.constraint_output);
                                if (constraintOutput != null) {
                                    // The root is cast only after the first six containers are
                                    // found. With a root that is not a ConstraintLayout, a missing
                                    // earlier container still yields the missing-view exception,
                                    // but once those six succeed this cast throws
                                    // ClassCastException.
                                    androidx.constraintlayout.widget.ConstraintLayout root = (androidx.constraintlayout.widget.ConstraintLayout) rootView1;
                                    id = R.id.constraint_tip_generated_error;
                                    androidx.constraintlayout.widget.ConstraintLayout constraintTipGeneratedError = rootView1.findViewById(R.id.constraint_tip_generated_error);
                                    if (constraintTipGeneratedError != null) {
                                        id = R.id.et_ai_input;
                                        androidx.appcompat.widget.AppCompatEditText etAiInput1 = rootView1.findViewById(R.id.et_ai_input);
                                        if (etAiInput1 != null) {
                                            id = R.id.et_ai_output;
                                            androidx.appcompat.widget.AppCompatEditText etAiOutput1 = rootView1.findViewById(R.id.et_ai_output);
                                            if (etAiOutput1 != null) {
                                                // frame_output is checked like every other id, so a
                                                // layout without it cannot bind. Its place between
                                                // et_ai_output and iv_ai_head fixes where it falls
                                                // in the reporting order.
                                                id = R.id.frame_output;
                                                androidx.constraintlayout.widget.ConstraintLayout frameOutput = rootView1.findViewById(R.id.frame_output);
                                                if (frameOutput != null) {
                                                    id = R.id.iv_ai_head;
                                                    androidx.appcompat.widget.AppCompatImageView ivAiHead1 = rootView1.findViewById(R.id.iv_ai_head);
                                                    if (ivAiHead1 != null) {
                                                        id = R.id.iv_ai_help;
                                                        androidx.appcompat.widget.AppCompatImageView ivAiHelp1 = rootView1.findViewById(R.id.iv_ai_help);
                                                        if (ivAiHelp1 != null) {
                                                            id = R.id.iv_back;
                                                            androidx.appcompat.widget.AppCompatImageView ivBack1 = rootView1.findViewById(R.id.iv_back);
                                                            if (ivBack1 != null) {
                                                                id = R.id.iv_choose_lang;
                                                                androidx.appcompat.widget.AppCompatImageView ivChooseLang1 = rootView1.findViewById(R.id.iv_choose_lang);
                                                                if (ivChooseLang1 != null) {
                                                                    // Example of the reporting order: if both iv_copy
                                                                    // and tv_dot are absent, this lookup fails first. id
                                                                    // still equals R.id.iv_copy at the throw, so the
                                                                    // message names iv_copy, and tv_dot is never
                                                                    // searched.
                                                                    id = R.id.iv_copy;
                                                                    androidx.appcompat.widget.AppCompatImageView ivCopy1 = rootView1.findViewById(R.id.iv_copy);
                                                                    if (ivCopy1 != null) {
                                                                        id = R.id.iv_more_dot;
                                                                        androidx.appcompat.widget.AppCompatImageView ivMoreDot1 = rootView1.findViewById(R.id.iv_more_dot);
                                                                        if (ivMoreDot1 != null) {
                                                                            id = R.id.iv_robot;
                                                                            androidx.appcompat.widget.AppCompatImageView ivRobot1 = rootView1.findViewById(R.id.iv_robot);
                                                                            if (ivRobot1 != null) {
                                                                                id = R.id.ll_choose_lang;
                                                                                LinearLayout llChooseLang1 = rootView1.findViewById(R.id.ll_choose_lang);
                                                                                if (llChooseLang1 != null) {
                                                                                    id = R.id.rv_ai_lang;
                                                                                    // The result is assigned into RecyclerView, so a
                                                                                    // view of another class under rv_ai_lang throws
                                                                                    // ClassCastException here instead of reaching the
                                                                                    // null check.
                                                                                    androidx.recyclerview.widget.RecyclerView rvAiLang1 = rootView1.findViewById(R.id.rv_ai_lang);
                                                                                    if (rvAiLang1 != null) {
                                                                                        id = R.id.scroll_content;
                                                                                        // The local is a platform ScrollView, matching the
                                                                                        // scrollContent field. Using NestedScrollView here
                                                                                        // as well would reject a plain ScrollView in the
                                                                                        // layout.
                                                                                        ScrollView scrollContent1 = rootView1.findViewById(R.id.scroll_content);
                                                                                        if (scrollContent1 != null) {
                                                                                            id = R.id.scroll_edit;
                                                                                            androidx.core.widget.NestedScrollView scrollEdit1 = rootView1.findViewById(R.id.scroll_edit);
                                                                                            if (scrollEdit1 != null) {
                                                                                                id = R.id.sl_ai_lang;
                                                                                                com.melnoro.edbase.common.ShadowLinearLayout slAiLang1 = rootView1.findViewById(R.id.sl_ai_lang);
                                                                                                if (slAiLang1 != null) {
                                                                                                    id = R.id.status_bar_placeholder;
                                                                                                    // Any view class is accepted under
                                                                                                    // status_bar_placeholder, because both the local and
                                                                                                    // the field are plain View.
                                                                                                    View statusBarPlaceholder = rootView1.findViewById(R.id.status_bar_placeholder);
                                                                                                    if (statusBarPlaceholder != null) {
                                                                                                        id = R.id.stub_empty_state;
                                                                                                        // stub_empty_state must be in the tree when bind
                                                                                                        // runs. If it is not, bind fails with this id, even
                                                                                                        // though every earlier view was found.
                                                                                                        com.melnoro.mindmaster.view.custom_view.EDStateViewStub stubEmptyState = rootView1.findViewById(R.id.stub_empty_state);
                                                                                                        if (stubEmptyState != null) {
                                                                                                            id = R.id.tv_ai_title;
                                                                                                            android.widget.TextView tvAiTitle1 = rootView1.findViewById(R.id.tv_ai_title);
                                                                                                            if (tvAiTitle1 != null) {
                                                                                                                id = R.id.tv_choose_lang;
                                                                                                                android.widget.TextView tvChooseLang1 = rootView1.findViewById(R.id.tv_choose_lang);
                                                                                                                if (tvChooseLang1 != null) {
                                                                                                                    id = R.id.tv_dot;
                                                                                                                    android.widget.TextView tvDot1 = rootView1.findViewById(R.id.tv_dot);
                                                                                                                    if (tvDot1 != null) {
                                                                                                                        id = R.id.tv_finish;
                                                                                                                        // Unlike the neighbouring text lookups, this one
                                                                                                                        // assigns into AppCompatTextView, so tv_finish is
                                                                                                                        // the only text id that demands that class.
                                                                                                                        androidx.appcompat.widget.AppCompatTextView tvFinish1 = rootView1.findViewById(R.id.tv_finish);
                                                                                                                        if (tvFinish1 != null) {
                                                                                                                            id = R.id.tv_generated_start;
                                                                                                                            android.widget.TextView tvGeneratedStart1 = rootView1.findViewById(R.id.tv_generated_start);
                                                                                                                            if (tvGeneratedStart1 != null) {
                                                                                                                                id = R.id.tv_generated_state;
                                                                                                                                android.widget.TextView tvGeneratedState1 = rootView1.findViewById(R.id.tv_generated_state);
                                                                                                                                if (tvGeneratedState1 != null) {
                                                                                                                                    id = R.id.tv_more_dot;
                                                                                                                                    android.widget.TextView tvMoreDot1 = rootView1.findViewById(R.id.tv_more_dot);
                                                                                                                                    if (tvMoreDot1 != null) {
                                                                                                                                        id = R.id.tv_report_ai_content;
                                                                                                                                        android.widget.TextView tvReportAiContent1 = rootView1.findViewById(R.id.tv_report_ai_content);
                                                                                                                                        if (tvReportAiContent1 != null) {
                                                                                                                                            id = R.id.tv_text_count_limit;
                                                                                                                                            android.widget.TextView tvTextCountLimit1 = rootView1.findViewById(R.id.tv_text_count_limit);
                                                                                                                                            if (tvTextCountLimit1 != null) {
                                                                                                                                                id = R.id.tv_toast_error;
                                                                                                                                                android.widget.TextView tvToastError1 = rootView1.findViewById(R.id.tv_toast_error);
                                                                                                                                                if (tvToastError1 != null) {
                                                                                                                                                    id = R.id.view_ai_lang_holder;
                                                                                                                                                    // view_ai_lang_holder is held as a plain View, so
                                                                                                                                                    // this step fails only when the id is absent, never
                                                                                                                                                    // because of the widget's class.
                                                                                                                                                    View viewAiLangHolder1 = rootView1.findViewById(R.id.view_ai_lang_holder);
                                                                                                                                                    if (viewAiLangHolder1 != null) {
                                                                                                                                                        id = R.id.view_dot_tip;
                                                                                                                                                        // view_dot_tip is fetched as a plain View because
                                                                                                                                                        // only the binding built from it is stored. The
                                                                                                                                                        // found view is used only as the argument to the
                                                                                                                                                        // nested bind.
                                                                                                                                                        View viewDotTip = rootView1.findViewById(R.id.view_dot_tip);
                                                                                                                                                        if (viewDotTip != null) {
                                                                                                                                                            // The nested binding is created before view_loading
                                                                                                                                                            // and view_space are looked up. Any work done in
                                                                                                                                                            // DotTipBinding.bind therefore runs even when
                                                                                                                                                            // one of those two later lookups fails.
                                                                                                                                                            app.ui.binding.DotTipBinding binding2 = app.ui.binding.DotTipBinding.bind(viewDotTip);
                                                                                                                                                            id = R.id.view_loading;
                                                                                                                                                            // Assigned into CustomDotLoadingView, so a view of
                                                                                                                                                            // another class under view_loading throws
                                                                                                                                                            // ClassCastException here rather than the
                                                                                                                                                            // missing-view exception.
                                                                                                                                                            com.melnoro.mindmaster.view.custom_view.CustomDotLoadingView viewLoading1 = rootView1.findViewById(R.id.view_loading);
                                                                                                                                                            if (viewLoading1 != null) {
                                                                                                                                                                id = R.id.view_space;
                                                                                                                                                                View viewSpace1 = rootView1.findViewById(R.id.view_space);
                                                                                                                                                                if (viewSpace1 != null) {
                                                                                                                                                                    // Every lookup has succeeded. The root is passed
                                                                                                                                                                    // twice, as rootView and as root, and binding2 fills
                                                                                                                                                                    // viewDotTip. Argument order must follow the
                                                                                                                                                                    // constructor's parameter list exactly, because many
                                                                                                                                                                    // adjacent parameters share a type and a swap would
                                                                                                                                                                    // still compile.
                                                                                                                                                                    return new FragmentAiAssistantBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView1, clAiTitlebar1, clEdit1, clStartAiAction1, constraintContent1, constraintDot, constraintOutput, root, constraintTipGeneratedError, etAiInput1, etAiOutput1, frameOutput, ivAiHead1, ivAiHelp1, ivBack1, ivChooseLang1, ivCopy1, ivMoreDot1, ivRobot1, llChooseLang1, rvAiLang1, scrollContent1, scrollEdit1, slAiLang1, statusBarPlaceholder, stubEmptyState, tvAiTitle1, tvChooseLang1, tvDot1, tvFinish1, tvGeneratedStart1, tvGeneratedState1, tvMoreDot1, tvReportAiContent1, tvTextCountLimit1, tvToastError1, viewAiLangHolder1, binding2, viewLoading1, viewSpace1);
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName converts the numeric id
        // into its package:type/entry name so the message is readable.
        String missingId = rootView1.getResources().getResourceName(id);
        // A missing view is reported to callers as this NullPointerException. Its message is the
        // only detail it carries about which view was absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
