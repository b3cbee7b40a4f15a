/*
 * Shows EDPublish entries as template tiles. Each tile has a title from getAuthorName, a thumbnail
 * loaded from getCategory or, failing that, getTags, and a background colour from getDuration, and
 * a tap passes the entry to an OnPublishClickListener. submitList swaps in a new list and uses
 * PublishDiffCallback to send the RecyclerView only the positions that changed, keeping the old
 * list in previousPublishes. Lists are held by reference, so a list passed to submitList should
 * not be changed in place afterwards, or the next diff would compare it with itself.
 */
package app.cloud.home;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmasterg.R;

import app.ui.binding.ItemCreateDocByTemplateBinding;
import app.convert.dialog.DebouncedClickListener;
import app.analytics3.AppController;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PublishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until the first submitList.
     */
    public List<EDPublish> publishes = new ArrayList<>();
    public OnPublishClickListener listener;

     /**
      * Set only by submitList and null until the first call.
      */
     public List<EDPublish> previousPublishes;

     public PublishAdapter(OnPublishClickListener listener) {
        this.listener = listener;
    }

    public interface OnPublishClickListener {
        void onPublishClick(EDPublish publish);
    }



    @Override
    public int getItemCount() {
        return publishes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The item is looked up by the position argument, the index in publishes. The last-item
        // margin uses the same index.
        final int itemPosition = position;
        if (holder instanceof  PublishViewHolder){
            PublishViewHolder publishViewHolder=(PublishViewHolder) holder;


            ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams) publishViewHolder.binding.constraintContent.getLayoutParams();
            // Set on every bind so a recycled holder does not keep the last item's zero margin.
            // With 5 entries, index 4 gets 0 and indexes 0 to 3 get the gap.
            contentLayoutParams.rightMargin = (itemPosition == getItemCount() - 1) ? 0 : (int) AppController.getDimensionPx(R.dimen.width_size_default_12);


            EDPublish publish = publishes.get(itemPosition);
            publishViewHolder.bind(publish);
            // Wraps plain text with no spans attached.
            SpannableString imageSpannableString=new SpannableString(publish.getAuthorName());
            publishViewHolder.binding.tvTemplateItemTitle.setText( imageSpannableString);
            int target_width=(int) AppController.getDimensionPx(R.dimen.width_size_default_102);
            int target_height=(int) AppController.getDimensionPx(R.dimen.width_size_default_111);
            int radius_size=(int) AppController.getDimensionPx(R.dimen.width_size_default_8);
            // getDuration is used as a colour int, and 0 leaves the background transparent. It is
            // set on every bind so a recycled holder does not keep the previous entry's colour.
            publishViewHolder.binding.ivTemplateItemThumbnail.setBackgroundColor(publish.getDuration()!=0?publish.getDuration():0);
            // getCategory takes precedence over getTags; when both are empty, no image load starts
            // for this bind.
            if (!TextUtils.isEmpty(publish.getCategory())){
                // The target width and height are passed in pixels, resolved from the dimensions
                // above.
                ImageLoader.loadRoundedCorners(publishViewHolder.itemView.getContext(), publish.getCategory(), publishViewHolder.binding.ivTemplateItemThumbnail, radius_size, radius_size, 0, 0, target_width, target_height);
            }else if (!TextUtils.isEmpty(publish.getTags())){
                ImageLoader.loadRoundedCorners(publishViewHolder.itemView.getContext(), publish.getTags(), publishViewHolder.binding.ivTemplateItemThumbnail, radius_size,  radius_size, 0, 0, target_width, target_height);
            }

        }


    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemCreateDocByTemplateBinding binding = ItemCreateDocByTemplateBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new PublishViewHolder(binding);
        
    }

    public class PublishViewHolder extends RecyclerView.ViewHolder {
        public ItemCreateDocByTemplateBinding binding;

        public PublishViewHolder(ItemCreateDocByTemplateBinding b) {
            super(b.getRoot());
            this.binding = b;
        }

        public void bind(EDPublish publish) {
            // A new listener is set on each bind, so a tap passes the entry that is bound at that
            // moment, not one from a previous use of the holder.
            this.binding.getRoot().setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onPublishClick(publish);
                    }
                }
            });
        }
    }

    /**
     * The diff compares the current list with newList before the swap, and the updates are
     * dispatched after it, so the adapter already reads the new list while the notifications run.
     */
    public void submitList(List<EDPublish> newList) {
        // 计算差异
        final PublishDiffCallback diffCallback = new PublishDiffCallback(publishes, newList);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        // 保存原列表
        previousPublishes = publishes;
        // 设置新列表
        publishes = newList;

        // 应用差异
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Compares two lists by position for DiffUtil. Identity is judged by publishType alone;
     * content also by the title, image sources and background colour that a bind shows.
     */
    public static class PublishDiffCallback extends DiffUtil.Callback {
        public List<EDPublish> oldList;
        public List<EDPublish> newList;

        public PublishDiffCallback(List<EDPublish> oldList, List<EDPublish> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Identity rests on publishType alone, so two entries with the same type at different
            // positions count as the same item. areContentsTheSame is only asked for pairs that
            // pass this test.
            return oldList.get(oldItemPosition).getPublishType() == newList.get(newItemPosition).getPublishType();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            EDPublish oldEntry =  oldList.get(oldItemPosition);
            EDPublish newEntry =  newList.get(newItemPosition);

            // These are the fields that a bind shows. When all are equal, DiffUtil sends no change
            // and the tile is not rebound. For example, a new colour from getDuration alone is
            // enough to trigger a rebind.
            return oldEntry.getPublishType() == newEntry.getPublishType()
                    && TextUtils.equals(oldEntry.getAuthorName(), newEntry.getAuthorName())
                    && TextUtils.equals(oldEntry.getCategory(), newEntry.getCategory())
                    && TextUtils.equals(oldEntry.getTags(), newEntry.getTags())
                    && oldEntry.getDuration() == newEntry.getDuration();
        }
    }
}
