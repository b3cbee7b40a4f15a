/*
 * Drives a staggered community feed grid. onCreateViewHolder picks an academy card, publish card,
 * loading footer or login footer by view type, and the full bind fills each one from the
 * superclass's academies and works lists, with publish rows indexed after the academy rows.
 * Publish cards show keyword-highlighted text, an avatar or initial, a price or tip badge and the
 * collect state. Their medal image arrives later through CoverLoadCallback and CoverDrawableTask.
 * Partial binds handle two payloads: Boolean true refreshes counters, and Integer 1 recomputes the
 * cover height, which setLoadState sends to every row.
 */
package app.community.feed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.custom_view.WrapStaggeredGridLayoutManager;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.community.home.ItemActionListener;
import app.convert.dialog.DebouncedClickListener;
import app.livedata.LiveDataBus;
import app.notify2.NotifyDialog;
import app.ui.binding.FooterLoginBinding;
import app.ui.binding.ItemTemplateAcademyBinding;
import app.ui.binding.ListFooterBinding;
import app.ui.binding.TemplateItemBinding2;
import app.util.ImageLoader;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityAdapter extends WorkListAdapter implements PublishListView {
    /**
     * Maps a work index (adapter position minus academy count), not an adapter position, to the
     * cover height last applied by updateCoverHeight. It is emptied on every setPublishes,
     * appendPublishes and setLoadState, so indexes from an old list never carry over.
     */
    public SparseIntArray heightCache;
    public List<ImageView> coverViews;

    public CommunityAdapter(RecyclerView parent, List<EDPublish> dataSource, int spanCount, ItemActionListener callback) {
        super(parent, dataSource, spanCount, callback);
        setDisplayMode(0);
        this.heightCache = new SparseIntArray();
        coverViews = new ArrayList<>();
    }

    /**
     * 设置条目是否占满整行
     */
    public void setFullSpan(RecyclerView.ViewHolder viewHolder, boolean isFullSpan) {
        // Only takes effect when the holder's layout params are StaggeredGridLayoutManager params;
        // with any other params type the full-span flag is not applied.
        ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(isFullSpan);
        }
    }

    /**
     * Returns true and sets footerState to 3 when the first visible item is position 0 and the
     * last visible one is within the final three items, so the whole list nearly fits on screen.
     * Otherwise it sets footerState to 4 and returns false. With no layout manager it returns true
     * and leaves footerState unchanged.
     */
    public final boolean updateLoadState() {
        // The cast requires the RecyclerView to use WrapStaggeredGridLayoutManager; any other
        // manager type throws ClassCastException.
        WrapStaggeredGridLayoutManager manager = (WrapStaggeredGridLayoutManager) recyclerView.getLayoutManager();
        if (manager == null) {
            return true;
        }
        final int[] firstItemPositions = new int[manager.getSpanCount()];
        final int[] endItemPositions = new int[manager.getSpanCount()];
        final int[] firstPositions = manager.findFirstVisibleItemPositions(firstItemPositions);
        final int[] endPositions = manager.findLastVisibleItemPositions(endItemPositions);
        // Only spans 0 and 1 are read, so at least two columns are needed. The smallest first
        // position and the largest last position are each clamped to at least 0.
        int first = Math.max(Math.min(firstPositions[0], firstPositions[1]), 0);
        int end = Math.max(Math.max(endPositions[0], endPositions[1]), 0);
        // Example: with 10 items, first 0 and end 7, 7 >= 10 - 3 holds and the footer state
        // becomes 3; with end 6 it becomes 4.
        if (end >= (manager.getItemCount() - 3) && first == 0) {
            footerState = 3;
            return true;
        } else {
            footerState = 4;
            return false;
        }
    }

    @Override
    public void setPublishes(List<EDPublish> publishes) {
        // The caches are cleared before the superclass replaces the list, so heights keyed by old
        // indexes are not kept for different works.
        heightCache.clear();
        coverViews.clear();
        super.setPublishes(publishes);
    }

    @Override
    public void appendPublishes(List<EDPublish> publishes) {
        heightCache.clear();
        coverViews.clear();
        super.appendPublishes(publishes);
    }

    @Override
    public void setLoadState(int state) {
        // After the superclass records the state, payload 1 goes to every position. Publish rows
        // take the Integer branch of the payload bind and reapply their cover height; other
        // holders go to the superclass's payload bind.
        super.setLoadState(state);
        heightCache.clear();
        notifyItemRangeChanged(0, getItemCount(), 1);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads and non-publish holders fall back to the superclass's payload bind. Only
        // the first payload is inspected, so any further coalesced payloads are ignored.
        if (payloads.isEmpty() || !(holder instanceof PublishHolder)) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Object result = payloads.get(0);
            if (result instanceof Boolean) {
                // Boolean true refreshes the counters, collect icon and version badge in place
                // without reloading images; false does nothing. The work is looked up from the
                // layout position rather than the bound position.
                if ((Boolean) result) {
                    PublishHolder publishHolder = (PublishHolder) holder;
                    EDPublish mPublish = works.get(holder.getLayoutPosition() - getAcademyCount());
                    publishHolder.binding.tvTemplateItemBrowseNum.setText(mPublish.getFormattedViewCount());
                    publishHolder.binding.tvTemplateItemCollectNum.setText(mPublish.getReadCountText());
                    publishHolder.binding.ivTemplateItemCollectNum.setImageResource(mPublish.isCollected() && UserSession.getInstance().isLoggedIn() ? R.drawable.vector_collect_num_select : R.drawable.vector_collect_num_normal);
                    publishHolder.binding.tvTemplateItemPageSize.setText(String.valueOf(mPublish.getVersion()));
                    publishHolder.binding.tvTemplateItemPageSize.setVisibility(mPublish.getVersion() > 1 ? View.VISIBLE : View.GONE);
                    publishHolder.binding.ivTemplateItemPageSize.setVisibility(mPublish.getVersion() > 1 ? View.VISIBLE : View.GONE);
                }
            } else if (result instanceof Integer) {
                // Publish rows follow the academy rows, as in the full bind.
                int index = position - getAcademyCount();
                EDPublish mPublish = works.get(index);
                PublishHolder publishHolder = (PublishHolder) holder;
                // Only payload 1 acts, and only for works with non-empty tags, which matches the
                // check in the full bind. Other Integer values and other payload types leave the
                // row as it is.
                if ((int) payloads.get(0) == 1) {
                    if (!TextUtils.isEmpty(mPublish.getTags())) {
                        publishHolder.updateCoverHeight(index, mPublish);
                    }
                }

            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 3 is a one-column academy card. Type 2 (loading footer) and type 5 (login
        // footer) span all columns. Any other type becomes a one-column publish card.
        if (viewType == 3) {
            ItemTemplateAcademyBinding binding = ItemTemplateAcademyBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            WorkItemHolder holder = new WorkItemHolder(binding);
            setFullSpan(holder, false);
            return holder;
        }
        if (viewType == 2) {
            ListFooterBinding footerBinding = ListFooterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            LoadingHolder loadingHolder = new LoadingHolder(footerBinding);
            setFullSpan(loadingHolder, true);
            return loadingHolder;
        }
        if (viewType == 5) {
            FooterLoginBinding binding = FooterLoginBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            LoadMoreHolder loadMoreHolder = new LoadMoreHolder(binding);
            setFullSpan(loadMoreHolder, true);
            return loadMoreHolder;
        }
        TemplateItemBinding2 binding = TemplateItemBinding2.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        PublishHolder publishHolder = new PublishHolder(binding);
        setFullSpan(publishHolder, false);
        return publishHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WorkItemHolder) {
            // scrollOffset is computed from the RecyclerView's width on the first bind that finds
            // it 0, then reused. For example, width 1080, columnCount 2 and cardWidth 3 give (1080
            // - 3 * 8 * 3) / 2 = 504.
            if (scrollOffset == 0) {
                scrollOffset = (int) (recyclerView.getWidth() - (columnCount + 1) * 8 * cardWidth) / columnCount;
            }
            ((WorkItemHolder) holder).bindAcademy(academies.get(position));
            return;
        }
        if (holder instanceof PublishHolder) {
            PublishHolder publishHolder = (PublishHolder) holder;
            if (scrollOffset == 0) {
                scrollOffset = (int) (recyclerView.getWidth() - (columnCount + 1) * 8 * cardWidth) / columnCount;
            }
            int index = position - getAcademyCount();
            // A negative index only arises when a publish holder sits inside the academy range. It
            // is clamped so that the first work is shown instead of the lookup throwing.
            if (index < 0) {
                index = 0;
            }
            EDPublish mPublish = works.get(index);
            // Listeners are rebound on each bind with the current work index, so a recycled holder
            // does not act on the work it showed before.
            publishHolder.bindClickListeners(index);
            SpannableString spannableString = new SpannableString(mPublish.getAuthorName());
            // 高亮关键字
            if (!TextUtils.isEmpty(keyword)) {
                int color = AppController.getColorCompat(R.color.fill_color_default);
                int size = (int) publishHolder.binding.tvTemplateItemTitle.getTextSize();
                int index2 = 0;
                String spanString = spannableString.toString();
                // Marks each non-overlapping, case-sensitive match of keyword with the fill colour
                // and the title's own text size. Because keyword is non-empty, index2 grows with
                // each match, so the loop ends. Example: text abcab with keyword ab gets spans at
                // 0-2 and 3-5, then indexOf from 5 returns -1.
                while (!TextUtils.isEmpty(keyword)) {
                    // 子串起始位置
                    int startIndex = spanString.indexOf(keyword, index2);
                    if (startIndex <= -1) {
                        break;
                    }
                    ForegroundColorSpan span = new ForegroundColorSpan(color);
                    spannableString.setSpan(span, startIndex, startIndex + keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(size);
                    spannableString.setSpan(absoluteSizeSpan, startIndex, startIndex + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    //起始位置后移
                    index2 = startIndex + keyword.length();
                }
            }
            publishHolder.binding.tvTemplateItemTitle.setText(spannableString);

            boolean medal = mPublish.hasMedal();
            // The medal is applied later by CoverLoadCallback once its image path is ready. Rows
            // without a medal clear the compound drawables, so a recycled holder drops the
            // previous row's medal.
            if (medal) {
                ImageLoader.loadFilePath(publishHolder.binding.tvTemplateItemName.getContext(),
                        mPublish.getMedalTitle(), new CoverLoadCallback(this, publishHolder));
            } else {
                publishHolder.binding.tvTemplateItemName.setCompoundDrawables(null, null, null, null);
            }

            boolean isDefaultIcon = "https://assets.example/profile/avatar.jpg".equals(mPublish.getCover());
            // 用户头像
            if (!isDefaultIcon && !TextUtils.isEmpty(mPublish.getIconUrl())) {
                ImageLoader.loadFileOrUrl(holder.itemView.getContext(), mPublish.getIconUrl(), publishHolder.binding.ivTemplateItemHead);
                publishHolder.binding.ivTemplateItemHead.setVisibility(View.VISIBLE);
                publishHolder.binding.tvMineAvatar.setVisibility(View.INVISIBLE);
            } else if (!isDefaultIcon && !TextUtils.isEmpty(mPublish.getCover())) {
                ImageLoader.loadFileOrUrl(holder.itemView.getContext(), mPublish.getCover(), publishHolder.binding.ivTemplateItemHead);
                publishHolder.binding.ivTemplateItemHead.setVisibility(View.VISIBLE);
                publishHolder.binding.tvMineAvatar.setVisibility(View.INVISIBLE);
            } else {
                // 没有头像时显示首字母
                publishHolder.binding.ivTemplateItemHead.setVisibility(View.INVISIBLE);
                publishHolder.binding.tvMineAvatar.setVisibility(View.VISIBLE);
                String name = mPublish.getCreateTime();
                if (!TextUtils.isEmpty(name) && name.length() > 0) {
                    // Takes the first code point of getCreateTime and uppercases it, so a
                    // character outside the BMP is not split in half.
                    publishHolder.binding.tvMineAvatar.setText(name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase());
                }
            }

            // vip标识
            boolean vipView = mPublish.getRank() > 0;
            publishHolder.binding.ivTemplateVip.setVisibility(vipView ? View.VISIBLE : View.GONE);

            //显示方块还是图片
            if (!TextUtils.isEmpty(mPublish.getTags())) {
                publishHolder.updateCoverHeight(index, mPublish);
            }

            // A non-zero getDuration becomes the background colour of the colour-backed thumbnail;
            // the category image is loaded into it and the plain thumbnail is hidden. The size is
            // capped at min(getDownloadCount, 40% of screen width) by min(getRatingCount, 30% of
            // screen height). For example, 600 on a 1080 px wide screen is capped to 432.
            if (mPublish.getDuration() != 0 && !TextUtils.isEmpty(mPublish.getCategory())) {
                ImageLoader.loadCropped(holder.itemView.getContext(),
                        mPublish.getCategory(),
                        publishHolder.binding.ivTemplateItemThumbnailBgcolor, 12F,
                        Math.min(mPublish.getDownloadCount(), (int) (screenWidthPx * 0.4f)),
                        Math.min(mPublish.getRatingCount(), (int) (screenHeightPx * 0.3f)));
                publishHolder.binding.ivTemplateItemThumbnailBgcolor.setBackgroundColor(mPublish.getDuration());
                publishHolder.binding.ivTemplateItemThumbnailBgcolor.setVisibility(View.VISIBLE);
                publishHolder.binding.ivTemplateItemThumbnail.setVisibility(View.INVISIBLE);
            } else {
                publishHolder.binding.ivTemplateItemThumbnailBgcolor.setVisibility(View.INVISIBLE);
                publishHolder.binding.ivTemplateItemThumbnail.setVisibility(View.VISIBLE);
                publishHolder.binding.ivTemplateItemThumbnailBgcolor.setBackgroundColor(Color.WHITE);
                // For the plain thumbnail, the category image takes priority; with no category,
                // the tags value is loaded at a fixed 300 by 222.
                if (!TextUtils.isEmpty(mPublish.getCategory())) {
                    ImageLoader.loadCropped(holder.itemView.getContext(),
                            mPublish.getCategory(),
                            publishHolder.binding.ivTemplateItemThumbnail, 12F,
                            Math.min(mPublish.getDownloadCount(), (int) (screenWidthPx * 0.4f)),
                            Math.min(mPublish.getRatingCount(), (int) (screenHeightPx * 0.3f)));
                } else if (!TextUtils.isEmpty(mPublish.getTags())) {
                    ImageLoader.loadCropped(holder.itemView.getContext(),
                            mPublish.getTags(),
                            publishHolder.binding.ivTemplateItemThumbnail, 12F,
                            300, 222);
                }
            }

            // A score count of exactly 1 selects the fill_color_fuser colour for the name; every
            // other value uses the default text colour.
            if (mPublish.getScoreCount() == 1) {
                publishHolder.binding.tvTemplateItemName.setTextColor(publishHolder.binding.tvTemplateItemName.getContext().getResources().getColor(R.color.fill_color_fuser));
            } else {
                publishHolder.binding.tvTemplateItemName.setTextColor(publishHolder.binding.tvTemplateItemName.getContext().getResources().getColor(R.color.text_color_default));
            }

            publishHolder.binding.tvTemplateItemName.setText(mPublish.getLocalPath(UserSession.getInstance().getUserId()));

            publishHolder.binding.tvTemplateItemBrowseNum.setText(mPublish.getFormattedViewCount());
            publishHolder.binding.tvTemplateItemCollectNum.setText(mPublish.getReadCountText());
            // Here price is getShareCount. It only chooses between the member tip and the free tip
            // below.
            int price = mPublish.getShareCount();
            String priceTx = mPublish.getFormattedPrice();
            // getFormattedPrice must return a parseable number, or Float.parseFloat throws
            // NumberFormatException. Values above 0.001 take the priced branch.
            if (Float.parseFloat(priceTx) > 0.001f) {
                // Example: priceTx 9.90 gives ¥9.90, with the sign at 6 dp over index 0-1 and the
                // digits at 8 dp over 1-5, all half-transparent black and bold. The styled text is
                // set, then the view is hidden.
                SpannableString span = new SpannableString("¥" + priceTx);
                AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(6, true);
                //前面比较小
                span.setSpan(span1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(8, true);
                //后面大一些
                span.setSpan(span2, 1, priceTx.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#7f000000")), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                publishHolder.binding.tvTemplateItemPrice.setText(span);
                publishHolder.binding.tvTemplateItemPrice.setVisibility(View.GONE);
            } else {
                // Tip priority: state 0 shows the read-only tip in grey; otherwise share count 1
                // shows the member tip in orange; otherwise the free tip shows in green. The
                // background drawable and text colour follow the same order.
                String tip = mPublish.getState() == 0 ? recyclerView.getContext().getString(R.string.only_show) : price == 1 ? recyclerView.getContext().getString(R.string.tip_member_subscript) : recyclerView.getContext().getString(R.string.tip_free);
                SpannableString span = new SpannableString(tip);
                AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(8, true);
                span.setSpan(span1, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                publishHolder.binding.tvTemplateItemPrice.setText(span);
                publishHolder.binding.tvTemplateItemPrice.setVisibility(View.VISIBLE);
                int drawable = mPublish.getState() == 0 ? R.drawable.bg_price_community_only_read : price == 1 ? R.drawable.bg_price_community_member : R.drawable.bg_price_community_free;
                publishHolder.binding.tvTemplateItemPrice.setBackgroundResource(drawable);
                int textColor = Color.parseColor(mPublish.getState() == 0 ? "#797979" : price == 1 ? "#FF9900" : "#00C4A1");
                publishHolder.binding.tvTemplateItemPrice.setTextColor(textColor);
            }

            // The selected icon needs both the collected flag and a signed-in user, so signed-out
            // users see the normal icon.
            publishHolder.binding.ivTemplateItemCollectNum.setImageResource(mPublish.isCollected() && UserSession.getInstance().isLoggedIn() ? R.drawable.vector_collect_num_select : R.drawable.vector_collect_num_normal);

            publishHolder.binding.tvTemplateItemPageSize.setText(String.valueOf(mPublish.getVersion()));
            publishHolder.binding.tvTemplateItemPageSize.setVisibility(mPublish.getVersion() > 1 ? View.VISIBLE : View.GONE);
            publishHolder.binding.ivTemplateItemPageSize.setVisibility(mPublish.getVersion() > 1 ? View.VISIBLE : View.GONE);
            return;
        }
        if (holder instanceof LoadingHolder) {
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            // Footer states 1 and 3 hide the footer, 2 shows the spinner only, and 4 rechecks
            // through updateLoadState. Other states leave the view unchanged.
            switch (footerState) {
                case 1:
                case 3:
                    loadingHolder.itemView.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    loadingHolder.itemView.setVisibility(View.VISIBLE);
                    loadingHolder.binding.loadingProgressBar.setVisibility(View.VISIBLE);
                    loadingHolder.binding.loadingProgressBar.setVisibility(View.VISIBLE);
                    loadingHolder.binding.tvFooterLoading.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    // updateLoadState also rewrites footerState. Once it reports a near-complete
                    // list, the next bind hides the footer through case 3.
                    if (updateLoadState()) {
                        loadingHolder.itemView.setVisibility(View.INVISIBLE);
                    } else {
                        loadingHolder.itemView.setVisibility(View.VISIBLE);
                        loadingHolder.binding.loadingProgressBar.setVisibility(View.GONE);
                        loadingHolder.binding.tvFooterLoading.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            return;

        }
        if (holder instanceof LoadMoreHolder) {
            LoadMoreHolder moreHolder = ((LoadMoreHolder) holder);
            // The login prompt shows only when this footer is at the last adapter position.
            moreHolder.binding.tvFooterLogin.setVisibility(holder.getLayoutPosition() >= getItemCount() - 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This is an inner class, so holders read and write the adapter's heightCache, scrollOffset,
     * works and callback directly.
     */
    public class PublishHolder extends RecyclerView.ViewHolder {
        public TemplateItemBinding2 binding;

        public PublishHolder(@NonNull TemplateItemBinding2 binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * The height is min(getRatingCount, 30% of screen height); for example, 800 on a 2000 px
         * tall screen becomes 600. It is stored under the work index, added when absent and
         * replaced only when it differs.
         */
        public void updateCoverHeight(int position, EDPublish mPublish) {
            int cover = Math.min(mPublish.getRatingCount(), (int) (screenHeightPx * 0.3f));
            if (heightCache.indexOfKey(position) < 0) {
                heightCache.append(position, cover);
            } else {
                if (heightCache.get(position) != cover) {
                    heightCache.put(position, cover);
                }
            }
            //刷新
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.constraintThumb.getLayoutParams();
            if (layoutParams.width != scrollOffset || layoutParams.height != cover) {
                // A width of 0 means match constraints in ConstraintLayout, so the thumbnail width
                // comes from its constraints while the height is fixed to cover.
                layoutParams.width = 0;
                layoutParams.height = cover;
                binding.constraintThumb.setLayoutParams(layoutParams);
            }
        }

        public void bindClickListeners(int position) {
            binding.ivTemplateItemCollectNum.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The sign-in check runs before the fast-click guard, so a signed-out tap
                    // always reaches callback.onCancel.
                    boolean isSignIn = UserSession.getInstance().isLoggedIn();
                    if (!isSignIn) {
                        callback.onCancel();
                        return;
                    }
                    if (TimeUtils.isFastClick()) {
                        return;
                    }
                    EDPublish publish = works.get(position);
                    if (callback != null) {
                        // The collected flag is flipped locally and the icon and count are redrawn
                        // at once. Only then is callback.onItemDelete given the work index and
                        // true posted on the LiveDataBus like/collect channel. The icon here
                        // depends only on the flag, since sign-in was checked above.
                        if (publish.isCollected()) {
                            publish.unmarkCollected();
                        } else {
                            publish.markCollected();
                        }
                        binding.ivTemplateItemCollectNum.setImageResource(publish.isCollected() ? R.drawable.vector_collect_num_select : R.drawable.vector_collect_num_normal);
                        binding.tvTemplateItemCollectNum.setText(publish.getReadCountText());
                        callback.onItemDelete(position);

                        LiveDataBus.getInstance()
                                .getChannel(NotifyDialog.keyNotifyLikeCollect)
                                .post(true);
                    }
                }
            });
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (TimeUtils.isFastClick()) {
                        return;
                    }
                    if (callback != null) {
                        // The avatar view is passed to onItemClick along with the work index
                        // captured at bind time.
                        callback.onItemClick(binding.ivTemplateItemHead, position);
                    }
                }
            });
        }
    }


}
