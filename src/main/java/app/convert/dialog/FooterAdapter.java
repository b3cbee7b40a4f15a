/*
 * Base RecyclerView adapter that adds one footer row after the subclass's content rows and lets
 * the footer's height change without rebinding content. Subclasses supply the content count,
 * holders and binding. The adapter claims the last position, creates a FooterViewHolder for view
 * type 2, and sends height changes as a partial-change payload that setFooterHeight builds and
 * onBindViewHolder decodes.
 */
package app.convert.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

import java.util.ArrayList;
import java.util.List;

public abstract class FooterAdapter<VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH> {

  private static final int VIEW_TYPE_FOOTER = 2;

  public int footerHeight = 0;

  @Override
  public final int getItemCount() {
    // The footer is always counted, so with no content the count is 1 and position 0 is the
    // footer.
    return getContentCount() + 1;
  }

  public abstract int getContentCount();

  @Override
  public int getItemViewType(int position) {
    // Only the last position is the footer; other positions get the default type 0, and a subclass
    // override must not return 2 for content, because onCreateViewHolder treats 2 as the footer.
    if (position == getItemCount() - 1) {
      return VIEW_TYPE_FOOTER;
    }
    return super.getItemViewType(position);
  }

  @Override
  public final void onBindViewHolder(final VH holder, final int position,
      List<Object> payloads) {
    // With no payload, the default implementation forwards to the two-argument onBindViewHolder,
    // which does a full bind.
    if (payloads.isEmpty()) {
      super.onBindViewHolder(holder, position, payloads);
      return;
    }

    if (holder instanceof FooterViewHolder) {
      int changeMode = 0;
      int forceScrollPosition = 0;
      // The payload may be a List [mode, height], as setFooterHeight sends it, or separate
      // Integers; missing entries default to 0. Only mode -1 resizes the footer, and
      // forceScrollPosition carries the height.
      if (payloads.get(0) instanceof List) {
        @SuppressWarnings("unchecked")
        List<Integer> payloadList =
            (List<Integer>) payloads.get(0);
        changeMode =
            (payloadList.size() > 0 ? payloadList.get(0) : 0);
        forceScrollPosition =
            (payloadList.size() > 1 ? payloadList.get(1) : 0);
      } else if (payloads.get(0) instanceof Integer) {
        changeMode =
            (Integer) (payloads.get(0));
        forceScrollPosition = 0;
        if (payloads.size() > 1) {
          forceScrollPosition =
              (Integer) (payloads.get(1));
        }
      }
      if (changeMode == -1) {
        FooterViewHolder.applyHolderHeight((FooterViewHolder) holder, forceScrollPosition);
      }
    } else {
      bindContentViewHolderWithPayloads(holder, position, payloads);
    }
  }


  @Override
  public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == VIEW_TYPE_FOOTER) {
      View footerView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_empty_footer, parent, false);
      return (VH) new FooterViewHolder(footerView);
    } else {
      return createContentViewHolder(parent, viewType);
    }
  }

  /**
   * The stored height serves later full binds, and the partial change resizes only the footer:
   * with 5 content rows and height 120, position 5 is notified with [-1, 120].
   */
  public void setFooterHeight(int height) {
    footerHeight = height;
    List<Integer> list = new ArrayList<>();
    list.add(-1);
    list.add(height);
    notifyItemChanged(getItemCount() - 1, list);
  }

  @Override
  public final void onBindViewHolder(VH holder, int position) {
    if (holder instanceof FooterViewHolder) {
      FooterViewHolder.applyHolderHeight((FooterViewHolder) holder, footerHeight);
    } else {
      bindContentViewHolder(holder, position);
    }
  }


  public abstract VH createContentViewHolder(ViewGroup parent, int viewType);

  public abstract void bindContentViewHolder(VH holder, int position);

  public abstract void bindContentViewHolderWithPayloads(VH holder, int position,
      List<Object> payloads);

  public static class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterViewHolder(View itemView) {
      super(itemView);
    }

    public static void applyHolderHeight(FooterViewHolder footerViewHolder, int forceScrollPosition) {
      footerViewHolder.setItemHeight(forceScrollPosition);
    }

    public final void setItemHeight(int height) {
      ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
      // Returns early when the height already matches, so setLayoutParams doesn't request a layout
      // for nothing.
      if (layoutParams.height == height) {
        return;
      }
      layoutParams.height = height;
      itemView.setLayoutParams(layoutParams);
    }
  }
}
