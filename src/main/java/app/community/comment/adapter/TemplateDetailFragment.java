/*
 * Shows a published item's detail page with a comment list, and keeps that list in step with
 * shared view-model data. setupViews looks up the views, creates the comment adapter once, and
 * forwards the adapter's row events to the CommentPublishListener host that onAttach takes from
 * the context. initData then observes the OutlineViewModel's LiveData and sends each enabled
 * update into the adapter through the add, insert, replace, update and remove helpers. The comment
 * that those last three act on is the latest value from fileLiveData, kept in currentComment.
 * Paging is driven by the outer NestedScrollView rather than the list: scrolling near the bottom
 * sets the adapter's loading flag and calls the host's onPublishStarted.
 */
package app.community.comment.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ToastUtils;
import app.model.holder.CategoryBinding;
import app.model.holder.CategoryIndexHolder;
import app.model.holder.CategoryNote;
import app.model.holder.CategoryTotalHolder;
import app.model.holder.PlainState;
import app.model.holder.PublishHolder;
import app.model.holder.SeedState;
import app.mindmap.model.Comment2;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import account.password.ui.UserSession;
import app.util.AppLogger;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.custom_view.AutoNewLineLinearLayout;
import com.melnoro.mindmaster.view.custom_view.EDCircleImageView;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import java.util.List;

/**
 * Acts as its own click listener, which setupViews registers only on luckyTextView.
 */
public abstract class TemplateDetailFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * dateView through luckyTextView are looked up in setupViews and stay null until it runs.
     */
    public TextView dateView;
    public TextView descriptionView;
    public AutoNewLineLinearLayout tagsLayout;
    public EDCircleImageView headImage;
    public TextView titleView;
    public TextView headText;
    public TextView commentCountView;
    public TextView luckyTextView;
    public ConstraintLayout contentContainer;
    public FrameLayout loadingFrame;

    /**
     * Created by the first setupViews call and reused by later calls; every helper below returns
     * early while it is null.
     */
    public CommentAdapter adapter;
    /**
     * The host Activity, cast in onAttach; it receives comment actions and paging requests.
     */
    public CommentPublishListener listener;
    public RecyclerView recyclerView;
    /**
     * Scoped to the Activity, so fragments of the same Activity share it. initPresenter sets it,
     * and initData needs it.
     */
    public OutlineViewModel viewModel;
    public EDPublish publish;

    /**
     * Last value pushed by fileLiveData and the target of the note, plain-state and seed-state
     * observers; null until the first push.
     */
    public Comment2 currentComment;
    public NestedScrollView scrollView;

    /**
     * Pixel sizes measured in onAttach; screenWidth bounds the tag width in addTagView.
     */
    public int screenWidth;
    public int screenHeight;
    public int avatarSize;

    public TemplateDetailFragment() {

    }

    /**
     * Before setupViews creates the adapter, these adapter calls are dropped.
     */
    public void addComment(Comment2 comment) {
        if (adapter == null) {
            return;
        }
        adapter.addComment(comment);
    }

    /**
     * Appends a batch; categoryIndexLiveData feeds it from initData. Like addComment, it is
     * dropped while no adapter exists.
     */
    public void addComments(List<Comment2> comments) {
        if (adapter == null) {
            return;
        }
        adapter.addComments(comments);
    }

    /**
     * A non-null adapter means setupViews has already assigned recyclerView. Posting delays the
     * insert until after the current layout pass.
     */
    public void insertComments(int position, List<Comment2> moreCommentList, boolean hasMore) {
        if (adapter == null) {
            return;
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.addReplies(position, moreCommentList, hasMore);
            }
        });
    }

    /**
     * Inflates one tag chip with left and right label drawables, caps its text width at the screen
     * width minus 40 dp, and appends the chip to parent. On a 1080 px screen at density 3 the cap
     * is 1080 − 120 = 960 px.
     */
    public final View addTagView(AutoNewLineLinearLayout parent, String label) {
        int maxWidth = screenWidth - DensityUtils.dpToPx(AppController.getApplication(), 40.0f);
        // parent is passed so the layout params resolve against it; attachToRoot is false because
        // addView below attaches the view.
        View tagView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_publish_tag_community2, parent, false);
        ImageView leftImg = (ImageView) tagView.findViewById(R.id.iv_tag_bg);
        ImageView rightImg = (ImageView) tagView.findViewById(R.id.iv_tag_range);
        leftImg.setBackgroundResource(R.drawable.vector_tag_label_left);
        rightImg.setBackgroundResource(R.drawable.vector_tag_label_right);
        TextView textView = (TextView) tagView.findViewById(R.id.tv_tag_text);
        textView.setText(label);
        textView.setMaxWidth(maxWidth);
        parent.addView(tagView);
        // Sets the parent's top margin to 8 dp; each call writes the same value.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
        marginLayoutParams.topMargin = DensityUtils.dpToPx(AppController.getApplication(), 8.0f);
        parent.setLayoutParams(marginLayoutParams);
        return tagView;
    }

    /**
     * Removes the comment from the adapter's list; initData calls this with currentComment when
     * plainStateLiveData fires.
     */
    public void updateComment(Comment2 comment2) {
        if (adapter == null) {
            return;
        }
        adapter.removeComment(comment2);
    }

    /**
     * Requires setupViews to have run. Shows the description, the author name as the title, and a
     * localized edited-at line built from the summary. It then rebuilds the tags from the publish
     * field, not from the argument.
     */
    public void bindPublish(EDPublish publish2) {
        this.descriptionView.setText(publish2.getDescription());
        this.titleView.setText(publish2.getAuthorName());
        this.dateView.setText(AppController.getLocalizedString(R.string.tip_edit_at, publish2.getSummary()));
        renderTags();
    }

    /**
     * Requires rootView to be inflated. It can run again: each call looks up the views afresh and
     * reattaches the existing adapter instead of building a new one.
     */
    public void setupViews() {
        scrollView = rootView.findViewById(R.id.scroll_mind);
        dateView = rootView.findViewById(R.id.tv_mind_date);
        descriptionView = rootView.findViewById(R.id.tv_mind_destrition);
        tagsLayout = rootView.findViewById(R.id.ll_template_tags);
        tagsLayout.setChildPadding(DensityUtils.dpToPx(getContext(), 8.0f));
        headImage = rootView.findViewById(R.id.iv_comment_head);
        titleView = rootView.findViewById(R.id.tv_template_title);
        headText = rootView.findViewById(R.id.tv_comment_head);
        commentCountView = rootView.findViewById(R.id.tv_comment_count);
        luckyTextView = rootView.findViewById(R.id.tv_say_something_lucky);
        // Clicks on this view reach onClick, which notifies the host.
        luckyTextView.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.recycler_comment);
        // Catches and logs any exception thrown while laying out children, so it does not
        // propagate out of the layout pass.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.logDebug("catch exception");
                }
            }

            // Returning false keeps the list from scrolling by itself. The enclosing
            // NestedScrollView scrolls the whole page, which is why paging is watched on
            // scrollView below.
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);

        // On later calls the existing adapter and its listener are kept, reattached and refreshed.
        if (adapter == null) {
            adapter = new CommentAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

            // Every callback except onCommentEdit forwards to the host listener and does nothing
            // while that listener is null.
            adapter.setListener(new CommentAdapter.CommentListener() {
                @Override
                public void onCommentClick(Comment2 comment) {
                    if (listener != null) {
                        listener.onComment(comment);
                    }
                }

                @Override
                public void onCommentReport(Comment2 comment) {
                    if (listener != null) {
                        listener.onReport(comment);
                    }
                }


                @Override
                public void onLikeClick(Comment2 comment) {
                    if (listener != null) {
                        listener.onLikeClick(comment);
                    }
                }

                @Override
                public void onExpandReplies(int position, int pageIndex, int pageSize) {
                    if (listener != null) {
                        listener.onExpandReplies(position, pageIndex, pageSize);
                    }
                }

                @Override
                public void onCommentDelete(Comment2 comment) {
                    if (listener != null) {
                        listener.onDelete(comment);
                    }
                }

                // The edit action copies the comment text to the clipboard and shows a copied
                // toast; it does not call the host.
                @Override
                public void onCommentEdit(Comment2 comment) {
                    if (getContext() == null) {
                        return;
                    }
                    // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
                    ClipboardManager clipboardManager = ((ClipboardManager) getContext().getSystemService("clipboard"));
                    if (clipboardManager == null) {
                        return;
                    }
                    ClipData clipData2 = ClipData.newPlainText("text", comment.getText());
                    clipboardManager.setPrimaryClip(clipData2);
                    ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_has_copy_link), false);
                }

            });
        } else {
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        // Paging trigger: it acts only on downward scrolls that come within half the viewport
        // height of the bottom.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Maximum scroll offset, the content height minus the viewport height. With
                // content 3000 and viewport 1000 this is 2000; at scrollY 1600 the remaining 400
                // is under 500, so the list check runs.
                int scrollViewFullHeight = v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight();
                if (scrollY > oldScrollY) {
                    if (scrollViewFullHeight - scrollY < scrollView.getHeight() / 2) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (linearLayoutManager == null) {
                            return;
                        }
                        // 最后一个显示的 index
                        int findFirstCompletelyVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                        // Needs the last visible row within replyPreviewLimit + 1 of the end, and
                        // at least replyPreviewLimit rows in all. With a limit of 3 and 10 rows,
                        // last visible index 6 passes, since 10 − 6 = 4.
                        if (linearLayoutManager.getItemCount() - findFirstCompletelyVisibleItemPosition <= CommentAdapter.replyPreviewLimit + 1 && linearLayoutManager.getItemCount() >= CommentAdapter.replyPreviewLimit) {//显示的为最后一项
                            if (adapter == null || adapter.isLoading()) {
                                return;
                            }

                            // Set before notifying the host, so later scroll events return at the
                            // isLoading check until the flag is cleared.
                            adapter.setLoading(true);
                            if (listener != null) {
                                listener.onPublishStarted();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Refreshes the comment's like state in the adapter; initData calls this with currentComment
     * when seedStateLiveData fires.
     */
    public void removeComment(Comment2 comment2) {
        if (adapter == null) {
            return;
        }
        adapter.refreshLikeState(comment2);
    }

    /**
     * Adds comment2 as a reply under comment1 through the adapter. initData passes currentComment
     * as comment1 and the note's category as the reply.
     */
    public void replaceComment(Comment2 comment1, Comment2 comment2) {
        if (adapter == null) {
            return;
        }
        adapter.addReply(comment1, comment2);
    }

    /**
     * Requires setupViews and onAttach to have run. If the page is still above the comment count
     * header, it scrolls to the header when it can. If the page cannot scroll further down, or is
     * already past the header, it calls onPublishFinished instead.
     */
    public void scrollToCommentsOrEnd() {
        if (scrollView.getScrollY() < commentCountView.getY()) {
            if (!scrollView.canScrollVertically(1)) {
                // This branch calls the listener without a null check, so it relies on onAttach
                // having set it.
                listener.onPublishFinished();
                return;
            } else {
                scrollView.scrollTo(0, (int) commentCountView.getY());
            }
        } else {
            if (listener != null) {
                listener.onPublishFinished();
            }
        }
    }

    /**
     * Chooses the avatar: the default head icon when logged out, the loaded avatar if loadAvatar
     * reports success, otherwise the first letter of the stored nick name in upper case, and
     * failing that the default icon again.
     */
    public void updateHead() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            ImageLoader.loadResourceNoCache(context, R.drawable.icon_head, this.headImage);
            this.headImage.setVisibility(View.VISIBLE);
            headText.setVisibility(View.GONE);
            return;
        }
        if (AppController.getApplication().loadAvatar(this.headImage)) {
            this.headImage.setVisibility(View.VISIBLE);
            headText.setVisibility(View.INVISIBLE);
        } else {
            // Falls back to an empty string when no nick name is stored.
            String name = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", "");
            if (!TextUtils.isEmpty(name) && name.length() > 0) {
                this.headImage.setVisibility(View.INVISIBLE);
                headText.setVisibility(View.VISIBLE);
                // offsetByCodePoints takes the whole first code point, so a name that starts with
                // a surrogate pair is not split; "alice" becomes "A".
                headText.setText(name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase());
            } else {
                this.headImage.setImageResource(R.drawable.icon_head);
                this.headImage.setVisibility(View.VISIBLE);
                headText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rebuilds the tag chips from publish.getSubtitle() split on commas. "a,b" gives two chips,
     * "a,,b" gives three with an empty middle chip, and trailing commas add none.
     */
    public final void renderTags() {
        if (tagsLayout == null || publish == null) {
            return;
        }
        // Posted so it runs after pending layout. publish is checked again inside because it may
        // change before the runnable runs.
        tagsLayout.post(new Runnable() {
            @Override
            public void run() {
                // Cleared first so repeated calls do not stack duplicate chips; an empty subtitle
                // leaves no chips.
                tagsLayout.removeAllViews();
                if (publish == null) {
                    return;
                }
                String subTitle = publish.getSubtitle();
                if (TextUtils.isEmpty(subTitle)) {
                    return;
                }
                String[] arr = subTitle.split(",");
                for (String tag : arr) {
                    addTagView(tagsLayout, tag);
                }
            }
        });
    }

    /**
     * Requires viewModel from initPresenter. The observers are bound to the view lifecycle, so
     * they stop with the view, and each holder-type update is ignored unless isEnabled() is true.
     */
    @Override
    public void initData() {
        viewModel.outlineDataHub.categoryIndexLiveData.observe(this.getViewLifecycleOwner(), new Observer<CategoryIndexHolder>() {
            @Override
            public void onChanged(CategoryIndexHolder categoryIndexHolder) {
                if (!categoryIndexHolder.isEnabled()) {
                    return;
                }
                addComments(categoryIndexHolder.getCategories());
            }
        });

        viewModel.outlineDataHub.categoryTotalLiveData.observe(this.getViewLifecycleOwner(), new Observer<CategoryTotalHolder>() {
            @Override
            public void onChanged(CategoryTotalHolder categoryTotalHolder) {
                if (!categoryTotalHolder.isEnabled()) {
                    return;
                }
                // getTotal is used as the insert position, and hasMore is always true on this
                // path.
                insertComments(categoryTotalHolder.getTotal(), categoryTotalHolder.getCategories(), true);
            }
        });

        viewModel.outlineDataHub.categoryBindingLiveData.observe(this.getViewLifecycleOwner(), new Observer<CategoryBinding>() {
            @Override
            public void onChanged(CategoryBinding categoryBinding) {
                if (!categoryBinding.isEnabled()) {
                    return;
                }
                addComment(categoryBinding.getCategory());
            }
        });

        viewModel.outlineDataHub.categoryNoteLiveData.observe(this.getViewLifecycleOwner(), new Observer<CategoryNote>() {
            @Override
            public void onChanged(CategoryNote categoryNote) {
                if (!categoryNote.isEnabled()) {
                    return;
                }
                // Uses whatever fileLiveData last pushed; if nothing has been pushed yet,
                // currentComment is null.
                replaceComment(currentComment, categoryNote.getCategory());
            }
        });

        viewModel.outlineDataHub.plainStateLiveData.observe(this.getViewLifecycleOwner(), new Observer<PlainState>() {
            @Override
            public void onChanged(PlainState plainState) {
                if (!plainState.isEnabled()) {
                    return;
                }
                updateComment(currentComment);
            }
        });

        viewModel.outlineDataHub.seedStateLiveData.observe(this.getViewLifecycleOwner(), new Observer<SeedState>() {
            @Override
            public void onChanged(SeedState seedState) {
                if (!seedState.isEnabled()) {
                    return;
                }
                removeComment(currentComment);
            }
        });

        viewModel.outlineDataHub.publishHolderLiveData.observe(this.getViewLifecycleOwner(), new Observer<PublishHolder>() {
            @Override
            public void onChanged(PublishHolder publishHolder) {
                if (!publishHolder.isEnabled()) {
                    return;
                }
                renderTags();
            }
        });

        // Only stores the value; it takes effect when a later note or state update arrives.
        viewModel.fileLiveData.observe(this.getViewLifecycleOwner(), new Observer<Comment2>() {
            @Override
            public void onChanged(Comment2 comment2) {
                currentComment = comment2;
            }
        });

        viewModel.indexLiveData.observe(this.getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // integer + "" turns a null value into the text null.
                commentCountView.setText(AppController.getLocalizedString(R.string.tip_total_comment_count, integer + ""));
            }
        });
    }

    @Override
    public void initPresenter() {
        // Scoped to the Activity, so this fragment shares one OutlineViewModel instance with the
        // other fragments in it.
        viewModel = new ViewModelProvider(requireActivity()).get(OutlineViewModel.class);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host Activity does not implement
        // CommentPublishListener.
        listener = (CommentPublishListener) context;
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(requireActivity());
        // 58 dp converted to pixels.
        avatarSize = DensityUtils.dpToPx(context, 58.0f);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only luckyTextView is handled here; the tracking call below runs for every click.
        if (v.getId() == luckyTextView.getId()) {
            if (listener != null) {
                listener.onPublishFinished();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
