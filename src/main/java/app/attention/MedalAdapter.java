/*
 * Binds medal items to cards showing an icon loaded from a file path or URL and a name. The first
 * and last cards get a wider outer margin than the inner gaps, and a rebind carrying a Boolean
 * payload reloads only the icon instead of doing a full bind.
 */
package app.attention;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.melnoro.edbean.data.EDMedal;
import com.melnoro.mindmasterg.R;

import java.util.List;

public class MedalAdapter extends RecyclerView.Adapter<MedalAdapter.MedalHolder> {

    /**
     * Held by reference from the constructor; its size is the item count.
     */
    public List<EDMedal.MedalItem> medals;

    public MedalAdapter(List<EDMedal.MedalItem> items) {
        medals = items;
    }

    @Override
    public int getItemCount() {
        return medals.size();
    }

    @NonNull
    @Override
    public MedalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medal, parent, false);
        return new MedalHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MedalHolder holder, int position) {
        // The cast assumes the item view's params come from RecyclerView, which supplies
        // RecyclerView.LayoutParams.
        ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // With 3 medals position 0 gets width_size_default_18 left and default_10 right, position
        // 1 gets 10 on both sides, and position 2 gets 10 left and 18 right; a single medal takes
        // the first branch.
        if (holder.getLayoutPosition() == 0) {
            params.leftMargin = (int) holder.itemView.getResources().getDimension(R.dimen.width_size_default_18);
            params.rightMargin = (int) holder.itemView.getResources().getDimension(R.dimen.width_size_default_10);
        } else if (holder.getLayoutPosition() == medals.size() - 1) {
            params.leftMargin = (int) holder.itemView.getResources().getDimension(R.dimen.width_size_default_10);
            params.rightMargin = (int) holder.itemView.getResources().getDimension(R.dimen.width_size_default_18);
        } else {
            params.leftMargin = (int) holder.itemView.getResources().getDimension(R.dimen.width_size_default_10);
            params.rightMargin = (int) holder.itemView.getResources().getDimension(R.dimen.width_size_default_10);
        }
        holder.itemView.setLayoutParams(params);
        ImageLoader.loadFileOrUrl(holder.icon.getContext(), medals.get(holder.getLayoutPosition()).getIconUrl(), holder.icon);
        holder.title.setText(medals.get(holder.getLayoutPosition()).getName());
    }

    @Override
    public void onBindViewHolder(@NonNull MedalHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind, which the base class passes on to the two-argument
        // method above.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the first payload is read and must be a Boolean; false leaves the card
            // unchanged, and the name is never rebound here.
            boolean upIcon = (boolean) payloads.get(0);
            if (upIcon) {
                ImageLoader.loadFileOrUrl(holder.icon.getContext(), medals.get(position).getIconUrl(), holder.icon);
            }
        }
    }

    public class MedalHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView icon;
        public TextView title;

        public MedalHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_medal_item);
            title = itemView.findViewById(R.id.tv_medal_item);
        }
    }
}
