package app.color.background;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

/**
 * Holder of one icon cell in the style lists: the icon view of the row (iv_icon) and a tap on the
 * row handed to {@link #onItemClick(View)}.
 */
public abstract class IconViewHolder extends RecyclerView.ViewHolder {

    public AppCompatImageView iconView;

    public IconViewHolder(@NonNull View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.iv_icon);
        itemView.setOnClickListener(this::onItemClick);
    }

    public abstract void onItemClick(View view);
}
