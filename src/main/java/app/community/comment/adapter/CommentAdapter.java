/*
 * Backs a RecyclerView of comments and their replies as one flat list of rows. allComments holds
 * the comments given to addComment and addComments, and each reply sits in its parent's children
 * list; visibleComments holds the rows actually shown, so adapter positions index into it.
 * addComments shows each top-level comment with its first reply, addReply and addReplies splice
 * more replies in after a parent, and removeComment takes rows out and marks neighbours for
 * redraw. A reply finds its parent by matching its getReplyCount() against a comment's
 * getSortIndex(). The total, hidden and expanded flags set here drive each row's background and
 * expand link, and user actions go out through CommentListener.
 */
package app.community.comment.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.data.EDFollow;
import com.melnoro.mindmaster.view.app_view.community.home_page.GlobalHomePageActivity;
import com.melnoro.mindmaster.view.app_view.community.home_page.HomePageActivity;
import com.melnoro.mindmaster.view.custom_view.EDCircleImageView;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.community.home.CommentOptionsDialog;
import app.mindmap.model.Comment2;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    //区分一级评论还是二级评论的 padding
    public int padding;
    /**
     * Searched by sort index to find a reply's parent; replies added later live only in their
     * parent's children and in visibleComments.
     */
    public List<Comment2> allComments = new ArrayList<>();
    /**
     * Flattened rows the RecyclerView shows; every change here must be followed by the matching
     * notify call so positions stay in step.
     */
    public List<Comment2> visibleComments = new ArrayList<>();
    /**
     * Cleared at the end of addComments and read by callers through isLoading.
     */
    public boolean loading;
    /**
     * Every handler but the expand link calls it without a null check, so set it before rows can
     * be tapped.
     */
    public CommentListener listener;

    public CommentAdapter() {
        // Converts 40dp to pixels once, e.g. 120px at density 3, used as the left indent for rows
        // deeper than depth 1.
        padding = DensityUtils.dpToPx(AppController.getApplication(), 40.0F);
    }

    /**
     * Looks up its views and attaches click handlers once; because holders are recycled, each
     * handler reads the current comment from visibleComments by position at tap time instead of
     * capturing one.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        //root
        public ConstraintLayout constraintLayout, backgroundLayout;
        //头像
        public EDCircleImageView ivHead;
        public TextView tvHead;
        //当前用户名字
        public TextView tvNameCurrent;
        //回复
        public TextView tvReply;
        //被回复的用户名字
        public TextView tvNameReplied;
        //评论内容
        public TextView tvContent;
        //日期
        public TextView tvDate;
        //点赞数量
        public TextView tvLike;
        //点赞图标
        public AppCompatImageView ivLike;
        //点赞点击区域
        public View viewLike;
        //展开的回复
        public TextView tvExpand;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ivHead = itemView.findViewById(R.id.iv_comment_head);
            tvHead = itemView.findViewById(R.id.tv_comment_head);
            tvNameCurrent = itemView.findViewById(R.id.tv_comment_name_current);
            tvReply = itemView.findViewById(R.id.tv_comment_reply);
            tvNameReplied = itemView.findViewById(R.id.tv_comment_name_replied);
            tvContent = itemView.findViewById(R.id.tv_comment_content);
            tvDate = itemView.findViewById(R.id.tv_comment_date);
            tvLike = itemView.findViewById(R.id.tv_comment_like);
            ivLike = itemView.findViewById(R.id.iv_comment_like);
            tvExpand = itemView.findViewById(R.id.tv_expand);
            viewLike = itemView.findViewById(R.id.view_like);
            constraintLayout = itemView.findViewById(R.id.constraint_comment_root);
            backgroundLayout = itemView.findViewById(R.id.constraint_comment_bg);

            //点赞
            viewLike.setOnClickListener(v -> {
                // The adapter position matches visibleComments when the tap is handled.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Comment2 comment = getAdapter().visibleComments.get(position);
                listener.onLikeClick(comment);
            });

            //展开回复
            tvExpand.setOnClickListener(v -> {
                int position = getLayoutPosition();
                Comment2 comment = getAdapter().visibleComments.get(position);
                if (listener != null) {
                    Comment2 currentParent = null;
                    //获取父评论
                    int parentIndex = comment.getReplyCount();
                    // A reply's getReplyCount() holds its top-level comment's sort index, so the
                    // parent is the allComments entry with that sort index; with no match nothing
                    // is requested.
                    for (int i = 0; i < allComments.size(); i++) {
                        if (allComments.get(i).getSortIndex() == parentIndex) {
                            currentParent = allComments.get(i);
                            break;
                        }
                    }
                    if (null == currentParent) {
                        return;
                    }
                    // resolveChildCount with the page size yields the index handed on as
                    // lastSortIndex; a negative value ends the tap without a request.
                    int lastIndex = currentParent.resolveChildCount(CommentAdapter.replyPreviewLimit);
                    if (lastIndex < 0) {
                        return;
                    }
                    // The listener gets the parent's sort index, the resolved index and the page
                    // size replyPreviewLimit.
                    listener.onExpandReplies(currentParent.getSortIndex(), lastIndex, CommentAdapter.replyPreviewLimit);
                }
            });

            //头像
            ivHead.setOnClickListener(v -> {
                //处理点击
                int position = getLayoutPosition();
                Comment2 comment = getAdapter().visibleComments.get(position);
                openProfile(itemView.getContext(), comment);
            });

            //头像
            tvHead.setOnClickListener(v -> {
                //处理点击
                int position = getLayoutPosition();
                // The text initial shown in place of an avatar image opens the same profile as the
                // image.
                Comment2 comment = getAdapter().visibleComments.get(position);
                openProfile(itemView.getContext(), comment);
            });

            //整个条目被点击
            itemView.setOnClickListener(v -> {
                //处理点击
                int position = getLayoutPosition();
                Comment2 comment = getAdapter().visibleComments.get(position);
                // getPageNo() is compared with the signed-in user's id, so tapping one's own
                // comment does nothing; anyone else's goes to onCommentClick.
                if (comment == null || UserSession.getInstance().getUserId() == comment.getPageNo()) {
                    return;
                }
                listener.onCommentClick(comment);
            });

            //整个条目被长按了
            itemView.setOnLongClickListener(v -> {
                //处理点击
                int position = getLayoutPosition();
                Comment2 comment = getAdapter().visibleComments.get(position);
                // The dialog is told whether the comment is the signed-in user's by the same id
                // comparison used for plain taps.
                CommentOptionsDialog commentOptionsDialog = new CommentOptionsDialog(itemView.getContext());
                //是否是他自己的
                commentOptionsDialog.setOwner(UserSession.getInstance().getUserId() == comment.getPageNo());
                commentOptionsDialog.show();
                // The listener is attached after show(); the dialog's copy action goes to
                // onCommentEdit and its reply action to onCommentClick, the same call as a plain
                // tap.
                commentOptionsDialog.setListener(new CommentOptionsDialog.CommentOptionsListener() {
                    @Override
                    public void onCopy() {
                        listener.onCommentEdit(comment);
                    }

                    @Override
                    public void onReport() {
                        listener.onCommentReport(comment);
                    }

                    @Override
                    public void onReply() {
                        listener.onCommentClick(comment);
                    }

                    @Override
                    public void onDelete() {
                        listener.onCommentDelete(comment);
                    }
                });
                // Returning true consumes the long press, so the item click listener does not
                // also run on release.
                return true;
            });
        }

        private CommentAdapter getAdapter() {
            return CommentAdapter.this;
        }
    }

    /**
     * Builds an EDFollow from the comment, using getPageNo() as the user id and getContent() as
     * the avatar URL, and opens a profile screen with it under the extra key "edFollow".
     */
    public final void openProfile(Context context, Comment2 comment) {
        EDFollow follow = new EDFollow();
        follow.setUserId(comment.getPageNo());
        follow.setAvatarUrl(comment.getContent());
        follow.setUserName(comment.getAuthor());

        // A device-state flag picks which of the two profile activities starts.
        Intent intent = new Intent(context, DeviceState.getInstance().isMindMasterGFlag() ? GlobalHomePageActivity.class : HomePageActivity.class);
        intent.putExtra("edFollow", follow);
        context.startActivity(intent);
    }

    /**
     * Redraws only the like count and colours of one row: the payload list [liked, likeCount] is
     * read back by the three-argument onBindViewHolder, so avatar and medal are not reloaded.
     */
    public void refreshLikeState(Comment2 comment) {
        if (null == comment) {
            return;
        }
        int position = visibleComments.indexOf(comment);
        int likeCount = comment.getLikeCount();
        List<Object> parameters = new ArrayList<>();
        parameters.add(comment.isLiked());
        parameters.add(likeCount);
        notifyItemChanged(position, parameters);
    }

    //在被回复的评论下插入一条回复
    public void addReply(Comment2 target, Comment2 reply) {
        if (null == target) {
            return;
        }
        // target becomes the replied-to comment whose name is shown after the reply label.
        reply.setParent(target);
        // Replies are always grouped under a top-level comment: replying to top-level comment 7
        // (reply count 0) stores 7, and replying to one of its replies (reply count 7) stores 7
        // too.
        reply.setReplyCount(target.getReplyCount() == 0 ? target.getSortIndex() : target.getReplyCount());
        List<Comment2> replies = new LinkedList<>();
        replies.add(reply);
        // The same group index selects the parent in addReplies; canLoadMore is false, so the
        // parent's loaded flag is left as it was.
        addReplies(target.getReplyCount() == 0 ? target.getSortIndex() : target.getReplyCount(), replies, false);
    }

    @Override
    public int getItemCount() {
        return visibleComments.size();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        Comment2 comment = visibleComments.get(position);
        /*
         * 是否是二级评论
         * 头像
         * 名字
         * 回复列表
         * 回复内容
         * 日期
         * 是否点赞
         */
        //条目背景
        if (comment.getReplyCount() == 0) {
            // Top-level rows use one background; reply rows pick a rounded shape from their place
            // among siblings, where getTotal() is the index in the parent's children and
            // isHidden() marks the last one.
            holder.backgroundLayout.setBackgroundResource(R.drawable.bg_comment_cancel);
        } else {
            //展开后开始的背景
            if (comment.isExpanded()) {
                // For a row carrying the expand link, the first child gets the fully rounded shape
                // and the last the bottom shape; no background is set for other positions.
                if (comment.getTotal() == 0) {
                    holder.backgroundLayout.setBackgroundResource(R.drawable.bg_comment_all);
                } else if (comment.isHidden()) {
                    holder.backgroundLayout.setBackgroundResource(R.drawable.bg_comment_bottom);
                }
            } else if (comment.isHidden() && comment.getTotal() == 0) {
                // An only child (index 0 and last) is rounded all round; otherwise the first gets
                // the top shape, the last the bottom shape and the rest the middle shape.
                holder.backgroundLayout.setBackgroundResource(R.drawable.bg_comment_all);
            } else if (comment.getTotal() == 0) {
                holder.backgroundLayout.setBackgroundResource(R.drawable.bg_comment_top);
            } else {
                if (comment.isHidden()) {
                    holder.backgroundLayout.setBackgroundResource(R.drawable.bg_comment_bottom);
                } else {
                    holder.backgroundLayout.setBackgroundResource(R.drawable.bg_comment_middle);
                }
            }
        }

        //区分一级评论还是二级评论
        if (comment.getDepth() <= 1) {
            // Depth 0 or 1 rows sit flush; deeper rows are indented by the 40dp padding.
            holder.constraintLayout.setPadding(0, 0, 0, 0);
        } else {
            holder.constraintLayout.setPadding(padding, 0, 0, 0);
        }

        //头像部分
        if ("https://avatars.example/profile/avatar.jpg".equals(comment.getContent())
                || TextUtils.isEmpty(comment.getContent())) {
            // With no avatar URL, or the fixed default avatar URL, the first character of the
            // author's name stands in for the image, or the stock head icon if there is no name.
            String name = comment.getAuthor();
            if (TextUtils.isEmpty(name) || name.length() <= 0) {
                //获取不到用户名字
                holder.ivHead.setVisibility(View.VISIBLE);
                holder.tvHead.setVisibility(View.INVISIBLE);
                holder.ivHead.setImageResource(R.drawable.icon_head);
            } else {
                //获取到用户名字，用文字 cover
                holder.ivHead.setVisibility(View.INVISIBLE);
                holder.tvHead.setVisibility(View.VISIBLE);
                // offsetByCodePoints keeps a surrogate pair whole, so a name starting with an
                // emoji yields that emoji, while "alice" yields "A".
                holder.tvHead.setText(name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase());
            }
        } else {
            holder.ivHead.setVisibility(View.VISIBLE);
            holder.tvHead.setVisibility(View.INVISIBLE);
            // Real avatars load asynchronously into the image view.
            ImageLoader.loadImage(holder.itemView.getContext(), comment.getContent(), holder.ivHead);
        }

        holder.tvNameCurrent.setText(comment.getAuthor());
        Comment2 replied = comment.getParent();
        // The reply label and replied-to name show only when a parent is set, as addReply does.
        if (replied != null) {
            holder.tvReply.setVisibility(View.VISIBLE);
            holder.tvNameReplied.setVisibility(View.VISIBLE);
            holder.tvNameReplied.setText(replied.getAuthor());
        } else {
            holder.tvReply.setVisibility(View.GONE);
            holder.tvNameReplied.setVisibility(View.GONE);
        }
        holder.tvContent.setText(comment.getText());
        holder.tvDate.setText(comment.getTimeText());
        holder.tvLike.setText(String.valueOf(comment.getLikeCount()));
        // Liked rows use the default fill colour for count and icon, all others grey.
        holder.tvLike.setTextColor(holder.itemView.getContext().getResources().getColor(comment.isLiked() ? R.color.fill_color_default : R.color.fill_color_9e9e9e));
        holder.ivLike.setColorFilter(holder.itemView.getContext().getResources().getColor(!comment.isLiked() ? R.color.fill_color_9e9e9e : R.color.fill_color_default));

        // isExpanded() here means the row carries the load-more link; addComments, addReplies and
        // removeComment decide which child gets it.
        holder.tvExpand.setVisibility(comment.isExpanded() ? View.VISIBLE : View.GONE);

        //勋章
        if (comment.hasMedal()) {
            // The medal arrives later through AvatarLoadCallback, which posts the drawable onto
            // this name view; rows without a medal clear it because the holder may still carry one
            // from a previous row.
            ImageLoader.loadFilePath(holder.tvNameCurrent.getContext(), comment.getMedalName(), new AvatarLoadCallback(this, holder));
        } else {
            holder.tvNameCurrent.setCompoundDrawables(null, null, null, null);
        }
        if (replied != null && replied.hasMedal()) {
            // The replied-to name gets its medal the same way through ReplyAvatarLoadCallback.
            ImageLoader.loadFilePath(holder.tvNameReplied.getContext(), replied.getMedalName(), new ReplyAvatarLoadCallback(this, holder));
        } else {
            holder.tvNameReplied.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads falls back to a full bind. Otherwise only the like count and colors
        // change, read from the latest payload.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Payload lists built by refreshLikeState hold [liked, likeCount] in that order; the
            // casts and unboxing below rely on that layout.
            ArrayList<?> args = (ArrayList<?>) payloads.get(payloads.size() - 1);
            if (args != null) {
                boolean liked = (boolean) args.get(0);
                int likeCount = (int) args.get(1);
                holder.tvLike.setText(String.valueOf(likeCount));
                holder.tvLike.setTextColor(holder.itemView.getContext().getResources().getColor(liked ? R.color.fill_color_default : R.color.fill_color_9e9e9e));
                holder.ivLike.setColorFilter(holder.itemView.getContext().getResources().getColor(!liked ? R.color.fill_color_9e9e9e : R.color.fill_color_default));
            }
        }
    }

    //用来置入 comment
    public void addComment(Comment2 comment) {
        // New comments go to the top of both lists and appear at position 0.
        allComments.add(0, comment);
        visibleComments.add(0, comment);
        notifyItemInserted(0);
    }

    //批量置入
    public void addComments(List<Comment2> comments) {
        // The batch is appended to both lists first, so indexOf finds each comment's row; its
        // first reply is then spliced in right after it.
        allComments.addAll(comments);
        visibleComments.addAll(comments);
        for (int i = 0; i < comments.size(); i++) {
            Comment2 comment = comments.get(i);
            int index = visibleComments.indexOf(comment);
            //自己独立的层
            notifyItemInserted(index);
            //子评论
            if (comment.getChildren() != null && comment.getChildren().size() > 0) {
                // The first reply carries the expand link only when more replies exist, e.g. set
                // with 3 children and not with 1.
                comment.getChildren().get(0).setExpanded(comment.getChildren().size() > 1);
                //展开了属于自己的层
                visibleComments.add(index + 1, comment.getChildren().get(0));
                //属于自己的层
                notifyItemInserted(index + 1);
                // Each child's total becomes its sibling index and the last one is marked hidden:
                // children c0, c1, c2 get totals 0, 1, 2 and only c2 is hidden.
                for (int j = 0; j < comment.getChildren().size(); j++) {
                    comment.getChildren().get(j).setTotal(j);
                    comment.getChildren().get(j).setHidden(j == comment.getChildren().size() - 1);
                }
            }

        }
        setLoading(false);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * Page size for replies, sent with expand requests and compared with the size of each page
     * received in addReplies.
     */
    public static int replyPreviewLimit = 16;

    /**
     * Merges a page of replies into the comment whose sort index equals parent, then shows the
     * parent's not yet visible children right after its last visible child; duplicates are removed
     * from the passed list itself.
     */
    public void addReplies(int parent, List<Comment2> comments, boolean canLoadMore) {
        Comment2 currentParent = null;
        for (int i = 0; i < allComments.size(); i++) {
            if (allComments.get(i).getSortIndex() == parent) {
                currentParent = allComments.get(i);
                break;
            }
        }
        // Nothing happens if no comment in allComments has that sort index.
        if (null == currentParent) {
            return;
        }
        int index = -1;
        // A page shorter than replyPreviewLimit from a load-more request clears the loaded flag,
        // so no child gets the expand link below; e.g. 5 replies against a limit of 16.
        if (comments.size() < replyPreviewLimit && canLoadMore) {
            //子类不足 limit 的，说明回复已经被加载完了
            currentParent.setLoaded(false);
        }
        List<Comment2> children = currentParent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            // Earlier children lose the expand link; it is reassigned to the new last child
            // further down.
            children.get(i).setExpanded(false);
            //前端把多余的给去掉
            if (children.size() < replyPreviewLimit) {
                for (int j = 0; j < comments.size(); j++) {
                    if (comments.get(j).getSortIndex() == children.get(i).getSortIndex()) {
                        comments.remove(j);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < comments.size(); i++) {
            // New replies continue the sibling numbering: with 3 children held, two new ones get
            // totals 3 and 4.
            comments.get(i).setTotal(children.size() + i);
        }
        // start marks where the old children end; index begins at the parent's row.
        int start = children.size();
        index = visibleComments.indexOf(currentParent);
        children.addAll(comments);
        if (currentParent.isLoaded() && children.size() > 0) {
            children.get(children.size() - 1).setExpanded(true);
        }
        List<Comment2> toInsert = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            //最后一条子评论标记为 hidden
            children.get(i).setHidden(i == children.size() - 1);
            // Old children already on screen are redrawn for their new hidden flag and index moves
            // to the last of them; old children not yet shown join the new ones to be inserted.
            if (i < start) {
                int newIndex = visibleComments.indexOf(children.get(i));
                if (newIndex > -1) {
                    //更新这一个重复的
                    notifyItemChanged(newIndex);
                    index = newIndex;
                } else {
                    //插入这一个新的
                    toInsert.add(children.get(i));
                }
            } else {
                toInsert.add(children.get(i));
            }
        }
        // Example: parent at row 3, child c1 at row 4, unseen c2 and new r1: index ends at 4 and
        // c2, r1 fill rows 5 and 6. If the parent is not visible, nothing is inserted.
        if (index > -1) {
            visibleComments.addAll(index + 1, toInsert);
            notifyItemRangeInserted(index + 1, toInsert.size());
        }
    }

    /**
     * Removes a comment's row and keeps sibling flags consistent: a top-level comment also leaves
     * allComments and takes its visible replies with it, while a reply leaves its parent's
     * children, which are renumbered.
     */
    public void removeComment(Comment2 comment) {
        if (null == comment) {
            return;
        }
        //是否是主层，最后如果是主层，要把整层都给去掉
        if (comment.getReplyCount() == 0) {
            allComments.remove(comment);
        }
        // startNotify is a row to redraw, endNotify the removed row, and count the number of rows
        // removed from there.
        int startNotify = -1, endNotify = -1, count = 0;
        for (int i = 0; i < visibleComments.size(); i++) {
            // Rows match by sort index; only the first match is handled because the loop breaks
            // after it.
            if (visibleComments.get(i).getSortIndex() == comment.getSortIndex()) {
                endNotify = i;
                visibleComments.remove(comment);
                if (comment.getReplyCount() != 0) {
                    count = 1;
                    Comment2 parent = null;
                    for (int j = 0; j < allComments.size(); j++) {
                        if (allComments.get(j).getSortIndex() == comment.getReplyCount()) {
                            parent = allComments.get(j);
                            break;
                        }
                    }
                    // Without a parent or a children list only the row itself is removed.
                    if (null == parent) {
                        break;
                    }
                    List<Comment2> children = parent.getChildren();
                    if (children == null) {
                        break;
                    }
                    int childIndex = children.indexOf(comment);
                    children.remove(comment);
                    if (children.size() > 0) {
                        for (int j = 0; j < children.size(); j++) {
                            children.get(j).setHidden(j == children.size() - 1);
                            children.get(j).setTotal(j);
                        }
                        // If the removed reply carried the expand link, a sibling takes it: with
                        // the first child gone, the new first fills the removed row in place (a
                        // change, not a removal); with the last gone, the row at i - 1 takes it;
                        // otherwise the sibling now at the same index does.
                        if (comment.isExpanded() && childIndex > -1 && children.size() > 0) {
                            if (childIndex == 0) {
                                children.get(0).setExpanded(true);
                                visibleComments.add(i, children.get(0));
                                startNotify = i;
                            } else {
                                if (children.size() == childIndex) {
                                    startNotify = i - 1;
                                    children.get(children.size() - 1).setExpanded(true);
                                } else if (children.size() > childIndex) {
                                    children.get(childIndex).setExpanded(true);
                                    if (!visibleComments.contains(children.get(childIndex))) {
                                        visibleComments.add(i, children.get(childIndex));
                                    }
                                    startNotify = i;
                                }
                            }
                        } else if (!comment.isExpanded()) {
                            // Without the link, a neighbour still needs a redraw for its new
                            // place: removing the first child redraws row i + 1, removing the last
                            // redraws row i - 1, the new last child.
                            if (children.size() > 0) {
                                if (childIndex == 0) {
                                    startNotify = i + 1;
                                } else if (childIndex == children.size()) {
                                    startNotify = i - 1;
                                }
                            }
                        }
                    }
                } else {
                    // A top-level comment's visible replies go too; count is one for the comment
                    // plus the replies that were on screen, e.g. 3 when two replies were visible.
                    List<Comment2> children = comment.getChildren();
                    if (children != null && children.size() > 0) {
                        // count covers the comment plus its visible children for the removal notify.
                        int before = visibleComments.size();
                        visibleComments.removeAll(children);
                        count = before - visibleComments.size() + 1;
                    } else {
                        count = 1;
                    }
                }
                break;
            }
        }
        // The changed row is reported first; the removal follows unless that row replaced the
        // removed one in place.
        if (startNotify > -1) {
            notifyItemChanged(startNotify);
            if (startNotify != endNotify) {
                notifyItemRangeRemoved(endNotify, count);
            }
        } else if (endNotify > -1) {
            notifyItemRangeRemoved(endNotify, count);
        }
    }

    /**
     * Callbacks for the holders' taps; the adapter only reports them and changes no data itself on
     * these paths.
     */
    public interface CommentListener {
        //回复列表中点击了一个回复
        void onCommentClick(Comment2 comment);

        void onCommentEdit(Comment2 comment);

        void onCommentDelete(Comment2 comment);

        void onCommentReport(Comment2 comment);

        void onLikeClick(Comment2 comment);

        //展开回复的情况
        void onExpandReplies(int parent, int lastSortIndex, int limit);
    }
}
