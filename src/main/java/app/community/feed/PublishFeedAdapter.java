/*
 * Shows community publish items in a staggered grid, with one extra footer cell after the items
 * that reports the load state. Data enters through setPublishes or appendPublishes, which replace
 * the whole list. Binding then fills each card from its EDPublish: the author line with keyword
 * highlighting, an avatar, a themed or plain thumbnail, and counters. Thumbnail heights are cached
 * per position in columnHeights. Partial rebinds use payloads: true refreshes only the counters,
 * and 1 re-applies the thumbnail height. Card width is computed lazily on the first bind after
 * construction or refresh(), because the RecyclerView width is needed for it.
 */
package app.community.feed;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.analytics3.AppController;
import app.community.home.ItemActionListener;
import app.community.home.PublishCache;
import app.convert.dialog.DebouncedClickListener;
import app.livedata.LiveDataBus;
import app.notify2.NotifyDialog;
import account.password.ui.UserSession;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.util.TimeUtils;
import app.ui.binding.ItemTemplateLayoutGlobalBinding;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.ednet.retrofit.model.academy.AcademyData;
import com.melnoro.mindmaster.view.custom_view.WrapStaggeredGridLayoutManager;
import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 发布内容列表的适配器（瀑布流布局）。
 * <p>
 * 核心功能：
 * - 内容项的展示与关键字高亮。
 * - 底部加载项的状态提示。
 * - 缩略图高度适配。
 */
public class PublishFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PublishListView {

    /**
     * Receives card clicks, collect toggles and the not-logged-in case; the item click checks it
     * for null, while the collect handler's login branch does not.
     */
    public ItemActionListener actionListener;
    /**
     * 屏幕密度。
     */
    public float density;
    /**
     * 卡片的宽度。
     */
    public int cardWidth;
    /**
     * 屏幕的宽度。
     */
    public int screenWidth;
    /**
     * 关联的 RecyclerView 实例。
     */
    public RecyclerView recyclerView;
    /**
     * 存储发布内容的列表。
     */
    public List<EDPublish> items;
    /**
     * 当前的加载状态：
     * - 1: 无加载动作。
     * - 2: 正在加载。
     * - 3: 加载完成。
     * - 4: 加载失败。
     */
    public int loadState = 3;
    /**
     * 搜索关键词，用于高亮显示。
     */
    public String keyword = "";
    /**
     * 列数。
     */
    public int spanCount;
    /**
     * 按位置缓存的缩略图高度。
     */
    public SparseIntArray columnHeights;
    /**
     * 图片列表。
     */
    public List<ImageView> pendingImages;

    /**
     * 构造方法。
     * <p>
     * @param recyclerView 关联的 RecyclerView
     * @param list 初始化的数据列表
     * @param spanCount 列数
     * @param listener 列表项事件回调
     */
    public PublishFeedAdapter(RecyclerView recyclerView, List<EDPublish> list, int spanCount, ItemActionListener listener) {
        // A CopyOnWriteArrayList lets click handlers and sync loops iterate a stable snapshot
        // while a replacement runs; every write copies the array, which suits this small,
        // mostly-read list.
        items = new CopyOnWriteArrayList();
        this.recyclerView = recyclerView;
        // The caller's elements are added to a list the adapter owns, so later replacements clear
        // only this list, not the caller's.
        items.addAll(list);
        this.spanCount = spanCount;
        columnHeights = new SparseIntArray();
        pendingImages = new ArrayList<>();
        actionListener = listener;
        this.density = DensityUtils.getDensity(this.recyclerView.getContext());
        // Zero means not yet computed: the first onBindViewHolder derives it from the RecyclerView
        // width, which may still be 0 while the constructor runs.
        this.cardWidth = 0;
        this.screenWidth = ScreenUtils.getScreenWidth(recyclerView.getContext());
    }

    /**
     * These static accessors hand the adapter's fields to the inner holders and click listeners,
     * which call them with PublishFeedAdapter.this.
     */
    public static RecyclerView getRecyclerView(PublishFeedAdapter adapter) {
        return adapter.recyclerView;
    }

    public static ItemActionListener getListener(PublishFeedAdapter adapter) {
        return adapter.actionListener;
    }

    public static List getItems(PublishFeedAdapter adapter) {
        return adapter.items;
    }

    public static int getScreenWidth(PublishFeedAdapter adapter) {
        return adapter.screenWidth;
    }

    public static SparseIntArray getColumnHeights(PublishFeedAdapter adapter) {
        return adapter.columnHeights;
    }

    public static int getCardWidth(PublishFeedAdapter adapter) {
        return adapter.cardWidth;
    }

    /**
     * 设置 Footer 全屏跨度。
     * @param holder ViewHolder 实例
     * @param position 当前项位置
     */
    public void setFooterFullSpan(RecyclerView.ViewHolder holder, int position) {
        // The footer always sits at index items.size(), one past the last publish, because
        // getItemCount adds exactly one slot after non-empty data.
        if (position == items.size()) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            params.setFullSpan(true); // 设置为全屏跨度。
        }
    }

    /**
     * 设置指定项是否为全屏跨度。
     */
    public final void setFullSpan(RecyclerView.ViewHolder holder, boolean isFooter) {
        ViewGroup.LayoutParams param = holder.itemView.getLayoutParams(); // 获取 itemView 的布局参数。
        // Only a staggered grid's params carry a span flag; with any other layout manager this
        // call changes nothing.
        if (param instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) param).setFullSpan(isFooter);
        }
    }

    /**
     * 判断是否滚动到顶部。
     * @return 是否滚动到顶部。
     */
    public final boolean isScrolledToTop() {
        // The cast assumes the list uses WrapStaggeredGridLayoutManager; a missing manager counts
        // as being at the top.
        WrapStaggeredGridLayoutManager layoutManager = (WrapStaggeredGridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return true;

        int[] firstItemPositions = new int[layoutManager.getSpanCount()];
        int[] lastItemPositions = new int[layoutManager.getSpanCount()];
        int[] firstItemIndices = layoutManager.findFirstCompletelyVisibleItemPositions(firstItemPositions);
        int[] lastItemIndices = layoutManager.findLastVisibleItemPositions(lastItemPositions);

        // Only the first two spans are read, taking the smallest first position and the largest
        // last position among them.
        int firstItem = firstItemIndices[0];
        firstItem = Math.min(firstItem, firstItemIndices[1]);
        int lastItem = lastItemIndices[0];
        lastItem = Math.max(lastItem, lastItemIndices[1]);

        // Unfilled spans report NO_POSITION (-1); clamping to 0 keeps those values from failing
        // the checks below.
        firstItem = Math.max(firstItem, 0);
        lastItem = Math.max(lastItem, 0);

        // True when item 0 is fully visible and the last visible cell is within three of the end,
        // meaning the content nearly fits on screen. For example, with 9 publishes plus the footer
        // (count 10), last visible 7 and first 0, the result is true. As a side effect, loadState
        // becomes 3 on true and 4 on false.
        if (lastItem >= layoutManager.getItemCount() - 3 && firstItem == 0) {
            loadState = 3;
            return true;
        } else {
            loadState = 4;
            return false;
        }
    }

    /**
     * 判断当前项是否为 Staggered 类型。
     * @param holder ViewHolder 实例
     * @return 是否为 Staggered 类型
     */
    public final boolean isStaggeredItem(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        return lp instanceof StaggeredGridLayoutManager.LayoutParams;
    }

    public void scrollToPosition(RecyclerView recyclerView, int position) {
        // Layout positions of the first and last attached children bound the visible range used to
        // pick a scroll method.
        int firstPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        // 目标位置在屏幕内时滚动到其顶部，否则平滑滚动到该位置
        if (position < firstPosition) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastPosition) {
            // For an on-screen target, scrolling by the child's current top moves it flush to the
            // list's top edge; targets outside the range fall back to smoothScrollToPosition.
            int childIndex = position - firstPosition;
            if (childIndex >= 0 && childIndex < recyclerView.getChildCount()) {
                recyclerView.smoothScrollBy(0, recyclerView.getChildAt(childIndex).getTop());
            }
        } else {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * 同步收藏状态。
     */
    public void syncCollectStates() {
        // Each item takes the collect flag of the first cached publish with the same publish type.
        // Items without a match keep their flag, and no notify happens here, so callers must
        // rebind afterwards.
        List<EDPublish> list = PublishCache.getInstance().getCachedPublishes();

        for (int j = 0; j < items.size(); j++) {
            for (int i = 0; i < list.size(); i++) {
                if (items.get(j).getPublishType() == list.get(i).getPublishType()) {
                    items.get(j).setCollected(list.get(i).getCollected());
                    break;
                }
            }
        }
    }

    /**
     * 同步喜欢状态。
     */
    public void syncLikeStates() {
        // Matching works the same way as in syncCollectStates, but against the user's own
        // publishes and copying the like flag.
        List<EDPublish> list = PublishCache.getInstance().getOwnPublishes();

        for (int j = 0; j < items.size(); j++) {
            for (int i = 0; i < list.size(); i++) {
                if (items.get(j).getPublishType() == list.get(i).getPublishType()) {
                    items.get(j).setLiked(list.get(i).getLiked());
                    break;
                }
            }
        }
        // refresh() resets the cached card width and triggers a full rebind, so the copied flags
        // reach the screen.
        this.refresh();
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return this;
    }

    /**
     * 替换数据并通知刷新。
     * @param list 数据列表。
     */
    @Override
    public void setPublishes(List<EDPublish> list) {
        // Cached heights are keyed by position, so they are dropped before the positions are
        // reassigned to new data.
        columnHeights.clear();
        pendingImages.clear();
        int previousSize = this.items.size();
        items.clear();
        items.addAll(list);
        // A full notify is required because the list size and every position may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void setAcademyData(List<AcademyData> data) {
        return;
    }

    /**
     * 获取数据项总数。
     */
    @Override
    public int getItemCount() {
        // An empty list reports zero rows, so no footer appears until data exists. For example, 6
        // publishes give 7 rows, with the footer at index 6.
        return items.size() > 0 ? items.size() + 1 : 0; // +1 加载项。
    }

    /**
     * 获取指定位置的视图类型。
     */
    @Override
    public int getItemViewType(int position) {
        // View type 2 marks the footer row and 1 marks a publish card; onCreateViewHolder branches
        // on these same two values.
        return (position == getItemCount() - 1 && getItemCount() != 0) ? 2 : 1; // 2 为加载项。
    }

    /**
     * Like setPublishes, this clears and replaces the entire list rather than adding to it. It
     * then pulls like and collect flags from PublishCache before the final full notify.
     */
    @Override
    public void appendPublishes(List<EDPublish> list) {
        columnHeights.clear();
        pendingImages.clear();
        items.clear();
        items.addAll(list);
        this.syncLikeStates();  // 同步 喜欢状态。
        this.syncCollectStates();   // 同步 收藏状态。
        notifyDataSetChanged(); // 通知数据集变化。
    }

    @Override
    public void updatePublish(EDPublish publish, int position) {
        // Updates are ignored when the position is out of range or now holds a different publish
        // type, which protects against stale positions after the list changed.
        if (items.size() > position) {
            if (items.get(position).getPublishType() == publish.getPublishType()) {
                // A VIP result removes the card. Otherwise the new values are merged into the
                // existing object and the row is rebound with payload true, which refreshes only
                // the counters and icons.
                if (publish.isVip()) {
                    items.remove(position); // 移除旧对象。
                    notifyItemRemoved(position);
                } else {
                    items.get(position).mergeFrom(publish);
                    notifyItemChanged(position,true);
                }
            }
        }
    }

    @Override
    public void refresh() {
        // Clearing cardWidth forces the next bind to recompute it from the current RecyclerView
        // width and the freshly read density.
        this.cardWidth = 0;
        this.density = DensityUtils.getDensity(recyclerView.getContext());
        notifyDataSetChanged();
    }

    @Override
    public boolean isLoading() {
        // State 2 is the only loading state, matching the footer's spinner case.
        return loadState == 2;
    }

    @Override
    public void setLoadState(int loadState) {
        this.spanCount = loadState;
        // Cached heights are dropped, then every row, footer included, is rebound with payload 1,
        // which the partial bind routes to updateImageSize for items with tags.
        columnHeights.clear();
        notifyItemRangeChanged(0, getItemCount(), 1);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // Only the first payload is checked. An empty payload list, or any holder that is not a
        // publish card, falls through to the full bind.
        if (!payloads.isEmpty() && holder instanceof PublishViewHolder) {
            if (payloads.get(0) instanceof Boolean) {
                if ((Boolean) payloads.get(0)) {
                    PublishViewHolder thisHolder = (PublishViewHolder) holder;
                    // The item is fetched by the holder's layout position rather than the position
                    // argument.
                    EDPublish publish = items.get(holder.getLayoutPosition());
                    thisHolder.binding.browseNumText.setText(publish.getFormattedViewCount());
                    thisHolder.binding.collectNumText.setText(publish.getReadCountText());
                    // The collect icon shows as selected only for a logged-in user, so logged-out
                    // users see the normal icon even for cached collected items.
                    int collectDrawableId = (publish.isCollected() && UserSession.getInstance().isLoggedIn())
                            ? R.drawable.vector_collect_num_select
                            : R.drawable.vector_collect_num_normal;
                    thisHolder.binding.collectNumIcon.setImageResource(collectDrawableId);
                    thisHolder.binding.pageSizeText.setText(String.valueOf(publish.getVersion()));
                    // A version count appears only when it exceeds 1; a single version hides both
                    // the text and the icon.
                    thisHolder.binding.pageSizeText.setVisibility(publish.getVersion() > 1 ? View.VISIBLE : View.GONE);
                    thisHolder.binding.pageSizeIcon.setVisibility(publish.getVersion() > 1 ? View.VISIBLE : View.GONE);
                }
            } else if (payloads.get(0) instanceof Integer) {
                EDPublish publish = items.get(position);
                PublishViewHolder holderNew = (PublishViewHolder) holder;
                // Payload 1 comes from setLoadState and re-applies the cached or clamped thumbnail
                // height without reloading images.
                if (((Integer) payloads.get(0)) == 1) {
                    if (!TextUtils.isEmpty(publish.getTags())) {
                        holderNew.updateImageSize(position,publish);
                    }
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * 创建 ViewHolder，支持加载项或模板项。
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 判断是否为加载更多的 itemView
        if (viewType == 2) {
            // The footer is inflated from its own layout, and its clicks scroll back to the top
            // after a failed load.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer_layout, parent, false);
            FooterViewHolder footerViewHolder = new FooterViewHolder(view);
            // 设置 itemView 为 FullSpan
            setFullSpan(footerViewHolder, true);
            return footerViewHolder;
        }

        // Publish cards use the generated binding, so the holder reaches child views as binding
        // fields instead of through findViewById.
        ItemTemplateLayoutGlobalBinding binding = ItemTemplateLayoutGlobalBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        PublishViewHolder viewHolder = new PublishViewHolder(binding);

        // 设置非 Footer 项为非全屏跨度
        setFullSpan(viewHolder, false);
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Span flags are set again on attach, because a recycled holder can sit at the footer's
        // position only after being created.
        if (this.isStaggeredItem(holder)) {
            this.setFooterFullSpan(holder, holder.getLayoutPosition());
        }
    }

    /**
     * 设置搜索关键词，用于高亮显示。
     * @param keyword 搜索关键词。
     */
    @Override
    public void setKeyword(String keyword) {
        // No rebind is triggered here; the new keyword is applied to titles only when rows are
        // next bound.
        this.keyword = keyword;
    }

    @Override
    public void setCollectCount(int size) {
        // The given value is stored as the load state, and only the footer at index items.size()
        // is rebound, so the values 1 to 4 select the footer's cases.
        loadState = size;
        notifyItemChanged(items.size()); // 刷新加载项。
    }

    /**
     * 绑定数据到 ViewHolder。
     * @param holder ViewHolder 实例。
     * @param position 当前项位置。
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PublishViewHolder) {
            PublishViewHolder publishViewHolder = (PublishViewHolder) holder;
            // 减去列间距后计算卡片宽度
            if (cardWidth == 0) {
                float width = recyclerView.getWidth();
                // Subtracting spanCount + 1 gaps of 8dp and dividing by the span count gives each
                // card's width. For example, a 1080px list, 2 spans and density 3 give (1080 −
                // 3·8·3) / 2 = 504. The cast truncates before the integer division.
                this.cardWidth = (int) (width - (spanCount + 1) * 8 * density) / spanCount;
            }

            EDPublish publish = items.get(position);

            // The click listeners are rebound on each bind, so a recycled holder never keeps the
            // previous item's handlers.
            publishViewHolder.bindActions(position);
            SpannableString strTitle = new SpannableString(publish.getAuthorName());
            // 关键字高亮显示
            boolean isEmpty = TextUtils.isEmpty(this.keyword);
            // The empty-keyword guard matters: indexOf with an empty string returns the same index
            // forever, so the loop would never end.
            if (!isEmpty) {
                int foregroundColor = AppController.getColorCompat(R.color.fill_color_default);
                int keywordSize = (int) publishViewHolder.binding.titleText.getTextSize();
                int index = 0;
                while (!isEmpty) //查询所有关键字出现的索引
                {
                    // The search restarts just past each match, so matches do not overlap. For
                    // example, keyword "ab" in "abcab" colors 0–2 and 3–5.
                    index = strTitle.toString().indexOf(this.keyword, index);
                    if (index > -1) { // 存在
                        // 设置前景色
                        strTitle.setSpan(new ForegroundColorSpan(foregroundColor), index, index + this.keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // 设置字体大小
                        strTitle.setSpan(new AbsoluteSizeSpan(keywordSize), index, index + this.keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        index = index + this.keyword.length();
                    } else {
                        break;
                    }
                }
            }
            publishViewHolder.binding.titleText.setText(strTitle);

            String DEFAULT_PLACEHOLDER = "https://static.example/profile/avatar.jpg";
            // When the cover equals this fixed placeholder, both image branches are skipped, and
            // the text avatar shows even if an icon URL exists.
            boolean isDefaultPlaceholder = DEFAULT_PLACEHOLDER.equals(publish.getCover());

            // The avatar source is chosen in order: icon URL, then cover, then a one-letter text
            // avatar. INVISIBLE rather than GONE keeps the card's layout unchanged between the two
            // avatar styles.
            if (!isDefaultPlaceholder && !TextUtils.isEmpty(publish.getIconUrl())) { // 根据是否显示头像加载不同的内容。
                ImageLoader.loadFileOrUrl(publishViewHolder.itemView.getContext(), publish.getIconUrl(),
                        publishViewHolder.binding.headImage);
                publishViewHolder.binding.headImage.setVisibility(View.VISIBLE);
                publishViewHolder.binding.mineAvatarText.setVisibility(View.INVISIBLE);
            } else if (!isDefaultPlaceholder && !TextUtils.isEmpty(publish.getCover())) {
                ImageLoader.loadFileOrUrl(publishViewHolder.itemView.getContext(), publish.getCover(),
                        publishViewHolder.binding.headImage);
                publishViewHolder.binding.headImage.setVisibility(View.VISIBLE);
                publishViewHolder.binding.mineAvatarText.setVisibility(View.INVISIBLE);
            } else {
                publishViewHolder.binding.headImage.setVisibility(View.INVISIBLE);
                publishViewHolder.binding.mineAvatarText.setVisibility(View.VISIBLE);
                String authorName = publish.getCreateTime();
                if (!TextUtils.isEmpty(authorName) && authorName.length() > 0) {
                    // Only the first character is taken and upper-cased; an empty value leaves the
                    // recycled text view unchanged.
                    String firstTwo = authorName.substring(0, 1);
                    publishViewHolder.binding.mineAvatarText.setText(firstTwo.toUpperCase());
                }
            }

            // 显示会员
            publishViewHolder.binding.vipIcon.setVisibility(publish.getRank() > 0 ? View.VISIBLE : View.GONE);

            // Only items with non-empty tags get an explicit thumbnail height; the others keep
            // whatever height the recycled layout params hold.
            if (!TextUtils.isEmpty(publish.getTags())) {
                publishViewHolder.updateImageSize(position,publish);
            }

            // A non-zero duration together with a non-empty category selects the themed cover: the
            // image is cropped with a 12px radius, and its height is capped at 30% of the screen
            // width.
            if ((publish.getDuration() != 0) && (!TextUtils.isEmpty(publish.getCategory()))) { // 主题色封面
                ImageLoader.loadCropped(publishViewHolder.itemView.getContext(), publish.getCategory(),
                        publishViewHolder.binding.thumbnailBgColorImage, 12.0F, publish.getDownloadCount(),
                        Math.min(publish.getRatingCount(), (int) (this.screenWidth * (30F / 100))));
                // The duration value is used directly as the background color behind the cropped
                // themed image.
                publishViewHolder.binding.thumbnailBgColorImage.setBackgroundColor(publish.getDuration());
                publishViewHolder.binding.thumbnailBgColorImage.setVisibility(View.VISIBLE); // 主色
                publishViewHolder.binding.thumbnailImage.setVisibility(View.INVISIBLE); // 主图
            } else { // 主图
                publishViewHolder.binding.thumbnailBgColorImage.setVisibility(View.INVISIBLE);
                publishViewHolder.binding.thumbnailImage.setVisibility(View.VISIBLE);
                // The background is reset to white because a recycled holder may still carry a
                // previous item's theme color.
                publishViewHolder.binding.thumbnailBgColorImage.setBackgroundColor(Color.WHITE);
                int cardRadius = (int) AppController.getDimensionPx(R.dimen.width_size_default_12);
                // The plain thumbnail prefers the category URL at full size. Otherwise it uses the
                // tags URL cropped to 300×222 with the default 12 radius; with neither, the image
                // view keeps its last content.
                if (!TextUtils.isEmpty(publish.getCategory())) {
                    ImageLoader.loadUrl(publishViewHolder.itemView.getContext(), publish.getCategory(),
                            publishViewHolder.binding.thumbnailImage);
                } else if (!TextUtils.isEmpty(publish.getTags())) {
                    ImageLoader.loadCropped(publishViewHolder.itemView.getContext(), publish.getTags(),
                            publishViewHolder.binding.thumbnailImage, cardRadius, 300, 222);
                }
            }
            // A score count of exactly 1 switches the name text to the highlight color; every
            // other value uses the default text color.
            if (publish.getScoreCount() == 1) {
                publishViewHolder.binding.itemNameText.setTextColor(publishViewHolder.binding.itemNameText.getContext().getResources().getColor(R.color.fill_color_fuser));
            } else {
                publishViewHolder.binding.itemNameText.setTextColor(publishViewHolder.binding.itemNameText.getContext().getResources().getColor(R.color.text_color_default));
            }
            // The name text depends on the current user's id.
            publishViewHolder.binding.itemNameText.setText(publish.getLocalPath(UserSession.getInstance().getUserId()));
            publishViewHolder.binding.browseNumText.setText(publish.getFormattedViewCount());
            publishViewHolder.binding.collectNumText.setText(publish.getReadCountText());
            int collectDrawableId = (publish.isCollected() && UserSession.getInstance().isLoggedIn()) ? R.drawable.vector_collect_num_select : R.drawable.vector_collect_num_normal;
            publishViewHolder.binding.collectNumIcon.setImageResource(collectDrawableId);
            publishViewHolder.binding.pageSizeText.setText(String.valueOf(publish.getVersion()));
            publishViewHolder.binding.pageSizeText.setVisibility(publish.getVersion() > 1 ? View.VISIBLE : View.GONE);
            publishViewHolder.binding.pageSizeIcon.setVisibility(publish.getVersion() > 1 ? View.VISIBLE : View.GONE);

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // 根据加载状态显示或隐藏不同视图
            switch (loadState) {
                case 1:
                case 3: // 完成加载
                    footerViewHolder.itemView.setVisibility(View.INVISIBLE);
                    break;
                case 2: // 正在加载中
                    footerViewHolder.itemView.setVisibility(View.VISIBLE);
                    footerViewHolder.loadingBar.setVisibility(View.VISIBLE);
                    // 显示加载中界面
                    footerViewHolder.loadingBar.setVisibility(View.VISIBLE);
                    footerViewHolder.loadingText.setVisibility(View.INVISIBLE);
                    break;
                case 4: // 加载失败
                    // In the failed state the message is hidden when the content nearly fits on
                    // screen, and that check also resets loadState to 3 as a side effect.
                    if (isScrolledToTop()) {
                        footerViewHolder.itemView.setVisibility(View.INVISIBLE);
                    } else {
                        footerViewHolder.itemView.setVisibility(View.VISIBLE);
                        footerViewHolder.loadingBar.setVisibility(View.GONE);
                        footerViewHolder.loadingText.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 加载项的 ViewHolder。
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
            this.footerContainer = itemView.findViewById(R.id.constraint_footer);
            // The container background and the spinner tint are set in code, so every footer is
            // styled the same regardless of the inflated layout's defaults.
            this.footerContainer.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_fafafa));
            this.loadingBar = itemView.findViewById(R.id.loading_template_more);
            this.loadingText = itemView.findViewById(R.id.tv_footer_loading);
            int color = AppController.getColorCompat(R.color.fill_color_default);
            loadingBar.setIndeterminateTintList(ColorPalette.createColorStateList(color, color, color, color));
            // 添加点击事件
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // 加载失败时点击回到列表顶部
                    if (loadState == 4) {
                        // Scrolling to position 0 from below takes the smooth-scroll-to-position
                        // branch of scrollToPosition.
                        scrollToPosition(getRecyclerView(PublishFeedAdapter.this), 0);
                    }
                }
            });
        }

        public ConstraintLayout footerContainer;
        public ProgressBar loadingBar; // 加载动画
        public TextView loadingText; // 加载文本
    }

    /**
     * 发布项的 ViewHolder。
     */
    public class PublishViewHolder extends RecyclerView.ViewHolder {
        public ItemTemplateLayoutGlobalBinding binding;

        public PublishViewHolder(@NonNull ItemTemplateLayoutGlobalBinding binding) {
            super(binding.getRootView()); // 使用布局的根视图
            this.binding = binding;
        }

        public void updateImageSize(int position, EDPublish publish) {

            int tagWidth = Math.max((int) AppController.getDimensionPx(R.dimen.width_size_default_80),
                    publish.getRatingCount());
            // The height is at least the default 80 dimension or the rating count, whichever is
            // larger, and at most 30% of the screen width. For example, a 240px minimum, a rating
            // count of 500 and a 1080px screen give min(500, 324) = 324.
            tagWidth = Math.min(tagWidth, (int) (screenWidth * (30F / 100))); // 高度不超过屏幕宽度的 30%
            // 按位置缓存高度
            int existingPositionKey = columnHeights.indexOfKey(position);
            // A negative index means no entry yet for this position; an existing entry is
            // overwritten only when the value differs.
            if (existingPositionKey < 0) {
                // 尚未缓存，直接插入
                columnHeights.append(position, tagWidth);
            } else if (columnHeights.get(position) != tagWidth) {
                // 已缓存但值不同，更新
                columnHeights.put(position, tagWidth);
            }

            // 获取constraint_thumb的布局参数
            ConstraintLayout.LayoutParams ivLayoutParams = (ConstraintLayout.LayoutParams) binding.constraintThumb.getLayoutParams();

            int desiredWidth = getCardWidth(PublishFeedAdapter.this);
            int desiredHeight = tagWidth; // tagWidth用于高度

            // 设置ConstraintLayout的宽高
            if (ivLayoutParams.width != desiredWidth || ivLayoutParams.height != desiredHeight) {
                // The width is left to the constraints, and only the height is fixed, which gives
                // staggered cards their varying heights.
                ivLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT; // 使用0允许由ConstraintLayout决定如何分配空间
                ivLayoutParams.height = desiredHeight;
                binding.constraintThumb.setLayoutParams(ivLayoutParams);
            }
        }

        public void bindActions(int position) {
            // 绑定收藏按钮点击事件
            this.binding.collectLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // Logged-out users get onCancel instead of a toggle, and the item is left
                    // untouched.
                    if (!UserSession.getInstance().isLoggedIn()) {
                        actionListener.onCancel();
                        return;
                    }
                    // 防止重复点击
                    if (TimeUtils.isFastClick()) {
                        return;
                    }
                    // Uses the holder's current adapter position, not the one captured at bind time.
                    int currentPosition = PublishViewHolder.this.getAdapterPosition();
                    // NO_POSITION means the holder was removed or is waiting for a layout pass;
                    // acting on it would index the wrong item.
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    EDPublish publish = (EDPublish) getItems(PublishFeedAdapter.this).get(currentPosition);
                    if (actionListener!= null) {
                        // The collect flag is toggled in place on the shared EDPublish, and only
                        // this card's icon and text are updated, without a notify.
                        if (publish.isCollected()) {
                            publish.unmarkCollected();
                        } else {
                            publish.markCollected();
                        }
                        int collectDrawableId = publish.isCollected() ? R.drawable.vector_collect_num_select
                                : R.drawable.vector_collect_num_normal;
                        binding.collectNumIcon.setImageResource(collectDrawableId);
                        binding.collectNumText.setText(publish.getReadCountText());
                        // The current position is reported to the listener through onItemDelete
                        // after the local toggle.
                        actionListener.onItemDelete(currentPosition);
                        // 通知其他显示相同信息的地方更新数据
                        LiveDataBus.getInstance().getChannel(NotifyDialog.keyNotifyLikeCollect).post(true);
                    }
                }
            });
            // 添加点击事件
            this.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // 执行点击回调
                    if (TimeUtils.isFastClick()) {
                        return;
                    }
                    if (actionListener != null) {
                        // Unlike the collect handler, this reports the position captured at bind
                        // time, which can be stale if rows moved without a rebind.
                        actionListener.onItemClick(binding.headImage, position);
                    }
                }
            });
        }
    }
}
