/*
 * Binds a mixed RecyclerView list made of academy entries first, then publish cards, plus a
 * loading footer and a login footer, picking the holder by view type. Publish cards show the
 * author name with keyword highlighting, an optional badge, an avatar or initial, a thumbnail over
 * a tinted backdrop, a price or access label, tags and counters. The loading footer's look follows
 * the shared footerState, which isAtListEnd also writes while binding. Taps on a card or its
 * collect icon go to the inherited callback, with positions shifted by getAcademyCount so they
 * index into works.
 */
package app.community.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.custom_view.AutoNewLineLinearLayout;
import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.community.home.ItemActionListener;
import app.convert.dialog.DebouncedClickListener;
import app.icons.ThemeManager;
import app.livedata.LiveDataBus;
import app.notify2.NotifyDialog;
import app.ui.binding.FooterLoginBinding;
import app.ui.binding.ItemTemplateAcademyBinding;
import app.ui.binding.ListFooterBinding;
import app.ui.binding.TemplateItemBinding;
import app.util.BitmapUtils;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.util.TimeUtils;
import account.password.ui.UserSession;

import java.io.File;
import java.util.List;

public class PublishListAdapter extends WorkListAdapter implements PublishListView {

    /**
     * The offset uses the same formula as refresh, with i as the column count: for a width of
     * 1080, i = 2 and cardWidth 10, it is (1080 - 3 * 8 * 10) / 2 = 420.
     */
    public PublishListAdapter(RecyclerView recyclerView, List<EDPublish> publishes, int i, ItemActionListener itemActionListener) {
        super(recyclerView, publishes, i, itemActionListener);
        setDisplayMode(1);
        this.scrollOffset = (int) ((this.screenWidthPx - ((i + 1) * 8 * this.cardWidth)) / i);
    }

    /**
     * Inflates one tag chip into parent and caps its text width. The cap is min(screen width, list
     * width) minus 1.34821 times the 133 dimension minus the 12 dimension: with 1080, 399 and 36
     * px that is 1080 - 537.94 - 36, which truncates to 506. Every call also rewrites the parent's
     * layout params to that width, the 16-dimension height and an 8dp top margin, so parent must
     * sit in a ConstraintLayout or the cast throws.
     */
    public final View addTagView(final AutoNewLineLinearLayout parent, String str) {
        int width = (int) parent.getResources().getDimension(R.dimen.width_size_default_133);
        int padding = (int) parent.getResources().getDimension(R.dimen.width_size_default_12);
        int tw = (int) (Math.min(screenWidthPx, recyclerView.getWidth()) - width * 1.34821F - padding);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_publish_tag_community, parent, false);
        ImageView bg = view.findViewById(R.id.iv_tag_bg);
        ImageView fill = view.findViewById(R.id.iv_tag_range);
        bg.setBackgroundResource(R.drawable.vector_tag_label_left);
        fill.setBackgroundResource(R.drawable.vector_tag_label_right);
        TextView tv = view.findViewById(R.id.tv_tag_text);
        tv.setText(str);
        tv.setMaxWidth(tw);
        parent.addView(view);
        int bottom = DensityUtils.dpToPx(AppController.getApplication(), 8.0F);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) parent.getLayoutParams();
        layoutParams.topMargin = bottom;
        layoutParams.width = tw;
        layoutParams.height = (int) parent.getContext().getResources().getDimension(R.dimen.width_size_default_16);
        parent.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Reports whether the whole list fits on screen: the first fully visible item is 0 and the
     * last fully visible one is among the final three. As a side effect it sets footerState to 3
     * when true and 4 when false, but leaves it untouched when there is no layout manager.
     */
    public final boolean isAtListEnd() {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager == null) {
            return false;
        }
        /*
          Find the first fully visible item position
         */
        int first = manager.findFirstCompletelyVisibleItemPosition();
        int last = manager.findLastCompletelyVisibleItemPosition();
        // Example: with 10 items, first 0 and last 7, the check 7 >= 7 holds and the footer state
        // becomes 3.
        if (last >= manager.getItemCount() - 3 && first == 0) {
            this.footerState = 3;
            return true;
        }
        this.footerState = 4;
        return false;
    }

    /**
     * Treats the publish's category as a local image path and tints the backdrop from one of its
     * pixels. A missing or empty path, or a null decode, gives translucent white. Any exception is
     * only printed, leaving the previous background in place.
     */
    public final void setCoverBackgroundColor(EDPublish publish, AppCompatImageView publishBgColor) {
        if (TextUtils.isEmpty(publish.getCategory()) || !new File(publish.getCategory()).exists()) {
            publishBgColor.setBackgroundColor(Color.parseColor("#ccffffff"));
        } else {
            try {
                Bitmap bitmap;
                // On API 31 and above only a 2x2 region at the top-left corner is decoded. Older
                // versions decode a sampled bitmap near 100x100, so pixel (1,1) there comes from
                // the downsampled image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(publish.getCategory());
                    Rect rect = new Rect(0, 0, 2, 2);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    try {
                        bitmap = decoder.decodeRegion(rect, options);
                    } finally {
                        // The decoder is recycled in finally, so it is released even when
                        // decodeRegion throws.
                        decoder.recycle();
                    }
                } else {
                    bitmap = BitmapUtils.decodeSampledBitmap(publish.getCategory(), new Size(100, 100));
                }
                if (bitmap == null) {
                    publishBgColor.setBackgroundColor(Color.parseColor("#ccffffff"));
                    return;
                }
                int color = bitmap.getPixel(1, 1);
                if (color == 0xffffffff) {
                    color = -1;
                }
                // Keeps alpha at 230 and lowers each channel by 3, floored at 0: (255, 10, 2)
                // becomes (252, 7, 0).
                color = Color.argb(230, Math.max(0, Color.red(color) - 3), Math.max(0, Color.green(color) - 3), Math.max(0, Color.blue(color) - 3));
                publishBgColor.setBackgroundColor(color);
                BitmapUtils.recycle(bitmap);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Recomputes the card offset from the current screen width, so it stays correct after a
        // rotation or resize.
        scrollOffset = (int) ((ScreenUtils.getScreenWidth(recyclerView.getContext()) - (columnCount + 1) * 8 * cardWidth) / columnCount);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        super.onBindViewHolder(viewHolder, position, payloads);
        // A full bind runs only when no payloads are given; a partial update with payloads gets
        // only the superclass bind.
        if (payloads.isEmpty()) {
            this.onBindViewHolder(viewHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 3 is an academy row, 2 the loading footer and 5 the login footer; any other
        // type becomes a publish card.
        if (viewType == 3) {
            ItemTemplateAcademyBinding view = ItemTemplateAcademyBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new WorkItemHolder(view);
        } else if (viewType == 2) {
            ListFooterBinding view = ListFooterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new LoadingHolder(view);
        } else if (viewType == 5) {
            FooterLoginBinding view = FooterLoginBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new LoadMoreHolder(view);
        }
        TemplateItemBinding view = TemplateItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new PublishItemHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        // Academy rows index academies directly by adapter position, while publish rows subtract
        // getAcademyCount, because academies come first in the list.
        if (viewHolder instanceof WorkListAdapter.WorkItemHolder) {
            WorkItemHolder holder = (WorkItemHolder) viewHolder;
            holder.bindAcademy(academies.get(adapterPosition));
        } else if (viewHolder instanceof PublishItemHolder) {
            PublishItemHolder holder = (PublishItemHolder) viewHolder;
            Context context = holder.itemView.getContext();

            int position = adapterPosition - getAcademyCount();
            EDPublish publish = works.get(position);
            //进行关键字匹配并设置颜色，大小
            SpannableString ss = new SpannableString(publish.getAuthorName());
            if (!TextUtils.isEmpty(keyword)) {
                int keywordFontColor = AppController.getColorCompat(R.color.fill_color_default);
                int keywordFontSize = (int) holder.binding.titleText.getTextSize();
                int start = 0;
                // Highlights every non-overlapping match of the keyword. For the name "abab" and
                // the keyword "ab", matches are found at 0 and then 2, start moves to 4, and the
                // next search returns -1 and ends the loop. The size span reuses the title's own
                // pixel size.
                while (!TextUtils.isEmpty(keyword)) {
                    int foundIndex = ss.toString().indexOf(keyword, start);
                    if (foundIndex > -1) {
                        ss.setSpan(new ForegroundColorSpan(keywordFontColor), foundIndex, keyword.length() + foundIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        ss.setSpan(new AbsoluteSizeSpan(keywordFontSize), foundIndex, keyword.length() + foundIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        start = foundIndex + keyword.length();
                    } else {
                        break;
                    }
                }
            }
            holder.binding.titleText.setText(ss);

            // The badge arrives asynchronously through BadgeImageCallback. Otherwise the compound
            // drawables are cleared so a recycled row does not keep an earlier badge.
            if (publish.hasMedal()) {
                ImageLoader.loadFilePath(holder.binding.mineName.getContext(), publish.getMedalTitle(), new BadgeImageCallback(this, holder));
            } else {
                holder.binding.mineName.setCompoundDrawables(null, null, null, null);
            }
            // Avatar order: the icon URL first, then the cover URL, unless the cover equals the
            // fixed default avatar address. If neither applies, a text initial is shown instead of
            // the image. The second branch tests getCover but loads getCoverUrl.
            if (((!"https://avatars.example/profile/avatar.jpg".equals(publish.getCover())) && !TextUtils.isEmpty(publish.getIconUrl()))) {
                ImageLoader.loadFileOrUrl(holder.itemView.getContext(), publish.getIconUrl(), holder.binding.itemHead);
                holder.binding.itemHead.setVisibility(View.VISIBLE);
                holder.binding.mineAvatar.setVisibility(View.INVISIBLE);
            } else if ((!"https://avatars.example/profile/avatar.jpg".equals(publish.getCover())) && !TextUtils.isEmpty(publish.getCover())) {
                ImageLoader.loadFileOrUrl(holder.itemView.getContext(), publish.getCoverUrl(), holder.binding.itemHead);
                holder.binding.itemHead.setVisibility(View.VISIBLE);
                holder.binding.mineAvatar.setVisibility(View.INVISIBLE);
            } else {
                holder.binding.itemHead.setVisibility(View.INVISIBLE);
                holder.binding.mineAvatar.setVisibility(View.VISIBLE);
                String name = publish.getCreateTime();
                if (!TextUtils.isEmpty(name) && name.length() > 0) {
                    // Takes the first code point rather than the first char, so a surrogate pair
                    // stays whole before uppercasing.
                    holder.binding.mineAvatar.setText(name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase());
                }
            }
            holder.binding.vipIcon.setVisibility(publish.getRank() > 0 ? View.VISIBLE : View.GONE);
            // getDuration is used as a packed color. When it is nonzero and a category path
            // exists, the cropped image goes into thumbnailBgColor and the backdrop is tinted from
            // that color. Otherwise itemThumbnail shows the category image, or the tags image as a
            // fallback, and setCoverBackgroundColor samples the backdrop from the file.
            int avgColor = publish.getDuration();
            if (avgColor != 0 && !TextUtils.isEmpty(publish.getCategory())) {
                ImageLoader.loadCropped(context, publish.getCategory(), holder.binding.thumbnailBgColor, 0.0F, 300, 222);
                holder.binding.thumbnailBgColor.setVisibility(View.VISIBLE);
                holder.binding.itemThumbnail.setVisibility(View.INVISIBLE);

                // Same darkening as in setCoverBackgroundColor: alpha 230 and each channel minus
                // 3, never below 0.
                avgColor = Color.argb(230, Math.max(0, Color.red(avgColor) - 3), Math.max(0, Color.green(avgColor) - 3), Math.max(0, Color.blue(avgColor) - 3));
                holder.binding.opeFilterBg.setBackgroundColor(avgColor);
            } else {
                holder.binding.thumbnailBgColor.setVisibility(View.INVISIBLE);
                holder.binding.itemThumbnail.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(publish.getCategory())) {
                    ImageLoader.loadCropped(holder.itemView.getContext(), publish.getCategory(), holder.binding.itemThumbnail, 0.0F, 300, 222);
                } else if (!TextUtils.isEmpty(publish.getTags())) {
                    ImageLoader.loadCropped(holder.itemView.getContext(), publish.getTags(), holder.binding.itemThumbnail, 0.0F, 300, 222);
                }
                setCoverBackgroundColor(publish, holder.binding.opeFilterBg);
            }

            // A score count of exactly 1 picks the highlighted name color; any other value uses
            // the dimmed one.
            if (publish.getScoreCount() == 1) {
                holder.binding.mineName.setTextColor(context.getResources().getColor(R.color.fill_color_fuser));
            } else {
                holder.binding.mineName.setTextColor(context.getResources().getColor(R.color.alpha99));
            }
            holder.binding.mineName.setText(publish.getLocalPath(UserSession.getInstance().getUserId()));

            holder.binding.browseNumText.setText(publish.getFormattedViewCount());
            holder.binding.collectNumText.setText(publish.getReadCountText());
            String price = publish.getFormattedPrice();
            int shareCount = publish.getShareCount();
            // The formatted price must parse as a float, otherwise parseFloat throws. Above 0.001
            // the text "¥" plus price is built with the sign at 6sp and the digits at 8sp: for
            // "12.50" the digit span covers 1 to 6.
            if (Float.parseFloat(price) > 0.001F) {
                SpannableString ss2 = new SpannableString("¥" + price);
                ss2.setSpan(new AbsoluteSizeSpan(6, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ss2.setSpan(new AbsoluteSizeSpan(8, true), 1, price.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#7f000000")), 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss2.setSpan(new StyleSpan(Typeface.BOLD), 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.binding.priceText.setText(ss2);
                holder.binding.priceText.setVisibility(View.GONE);
            } else {
                // Free items pick one of three labels: state 0 gives only_show, then a share count
                // of 1 gives the member label, and anything else gives free. The background and
                // text color below follow the same three-way order and must stay in step with it.
                int strID = publish.getState() == 0 ? R.string.only_show : shareCount == 1 ? R.string.tip_member_subscript : R.string.tip_free;
                SpannableString ss3 = new SpannableString(recyclerView.getContext().getString(strID));
                ss3.setSpan(new AbsoluteSizeSpan(8, true), 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.binding.priceText.setText(ss3);
                holder.binding.priceText.setVisibility(View.VISIBLE);
                int background = publish.getState() == 0 ? R.drawable.bg_price_community_only_read : shareCount == 1 ? R.drawable.bg_price_community_member : R.drawable.bg_price_community_free;
                holder.binding.priceText.setBackgroundResource(background);
                int textColor = Color.parseColor(publish.getState() == 0 ? "#797979" : shareCount == 1 ? "#FF9900" : "#00C4A1");
                holder.binding.priceText.setTextColor(textColor);
            }

            holder.binding.mineDescription.setText(publish.getDescription());

            // Holders are recycled, so old tag chips are removed before the comma-split tags are
            // added. For example "a,b" gives two chips, and "a,,b" gives an empty chip between
            // them.
            holder.binding.tagsLayout.removeAllViews();
            String tags = publish.getSubtitle();
            if (!TextUtils.isEmpty(tags)) {
                String[] tagArray = tags.split(",");
                for (int i = 0; i < tagArray.length; i++) {
                    addTagView(holder.binding.tagsLayout, tagArray[i]);
                }
            }
            // Cards without tags use the 112 dimension for height and cards with tags use the 133
            // dimension.
            int height = (int) viewHolder.itemView.getResources().getDimension(TextUtils.isEmpty(tags) ? R.dimen.width_size_default_112 : R.dimen.width_size_default_133);
            // contentRoot's params must be RecyclerView.LayoutParams or null, otherwise the cast
            // throws; null gets fresh params.
            ViewGroup.LayoutParams params = (RecyclerView.LayoutParams) holder.binding.contentRoot.getLayoutParams();
            if (params == null) {
                params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = height;
            }
            holder.binding.contentRoot.setLayoutParams(params);

            // The selected collect icon shows only when the item is collected and a user is logged
            // in.
            boolean isCollect = publish.isCollected() && UserSession.getInstance().isLoggedIn();
            holder.binding.iconCollectNum.setImageResource(isCollect ? R.drawable.vector_collect_num_select : R.drawable.vector_collect_num_normal);

            holder.binding.pageSizeText.setText(String.valueOf(publish.getVersion()));
            // The page count badge appears only when the version is above 1.
            holder.binding.pageSizeText.setVisibility(publish.getVersion() > 1 ? View.VISIBLE : View.GONE);

        } else if (viewHolder instanceof WorkListAdapter.LoadingHolder) {
            WorkListAdapter.LoadingHolder holder = (WorkListAdapter.LoadingHolder) viewHolder;
            // States 1 and 3 hide the footer and state 2 shows the spinner without text. State 4
            // first calls isAtListEnd, which may switch the state to 3 and hide the footer;
            // otherwise it shows the text without the spinner. Any other value leaves the
            // visibility as it was.
            switch (footerState) {
                case 1:
                    holder.itemView.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.binding.loadingProgressBar.setVisibility(View.VISIBLE);
                    holder.binding.loadingProgressBar.setVisibility(View.VISIBLE);
                    holder.binding.tvFooterLoading.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    holder.itemView.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    if (isAtListEnd()) {
                        holder.itemView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.binding.loadingProgressBar.setVisibility(View.GONE);
                        holder.binding.tvFooterLoading.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            // The listener is set again on each bind. A tap scrolls to the top only while
            // footerState is 4.
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (footerState == 4) {
                        scrollToPosition(recyclerView, 0);
                    }
                }
            });
        } else if (viewHolder instanceof WorkListAdapter.LoadMoreHolder) {
            WorkListAdapter.LoadMoreHolder footer = (WorkListAdapter.LoadMoreHolder) viewHolder;
            // The login prompt shows once this footer's position reaches ThemeManager.maxItems.
            footer.binding.tvFooterLogin.setVisibility(viewHolder.getLayoutPosition() >= ThemeManager.maxItems ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Card holder whose click handlers read getLayoutPosition at tap time, so the publish they act
     * on stays right after items move. The constructor limits the tags layout to one line with 8dp
     * child padding.
     */
    public class PublishItemHolder extends RecyclerView.ViewHolder {
        public TemplateItemBinding binding;

        public PublishItemHolder(TemplateItemBinding view) {
            super(view.getRoot());
            this.binding = view;
            binding.tagsLayout.setChildPadding(DensityUtils.dpToPx(binding.itemHead.getContext(), 8.0F));
            binding.tagsLayout.setLines(1);

            binding.iconCollectNum.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Logged-out users are routed to callback.onCancel() and nothing is toggled.
                    if (!UserSession.getInstance().isLoggedIn()) {
                        callback.onCancel();
                        return;
                    }
                    // A second fast-click guard on top of the debounced listener.
                    if (TimeUtils.isFastClick()) return;
                    int position = getLayoutPosition() - getAcademyCount();
                    EDPublish current = works.get(position);
                    if (callback != null) {
                        // Flips the collected flag on the local EDPublish and refreshes the icon
                        // and counter at once. It then passes the position to onItemDelete and
                        // posts true on the like/collect channel so other observers can refresh.
                        if (current.isCollected()) {
                            current.unmarkCollected();
                        } else {
                            current.markCollected();
                        }
                        binding.iconCollectNum.setImageResource(current.isCollected() ? R.drawable.vector_collect_num_select : R.drawable.vector_collect_num_normal);
                        binding.collectNumText.setText(current.getReadCountText());

                        callback.onItemDelete(position);

                        LiveDataBus.getInstance().getChannel(NotifyDialog.keyNotifyLikeCollect).post(Boolean.TRUE);
                    }
                }
            });
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (TimeUtils.isFastClick()) return;
                    if (getOuter().callback != null) {
                        // Subtracting the academy count turns the layout position into an index
                        // into works; itemHead is passed along with it.
                        int position = getLayoutPosition() - getAcademyCount();
                        callback.onItemClick(binding.itemHead, position);
                    }
                }
            });
        }

        /**
         * Returns the enclosing adapter, whose callback field the item click checks.
         */
        final PublishListAdapter getOuter() {
            return PublishListAdapter.this;
        }
    }

}
