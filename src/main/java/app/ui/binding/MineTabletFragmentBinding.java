/*
 * Binds the fragment_mine_tablet layout, whose root is a LinearLayout, and wraps the view found at
 * mine_content in a MineFragmentBinding2, so that view's contents are reached through mineContent.
 * bind checks guideline, mine_content and viewpager_user in that order and throws a
 * NullPointerException naming the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmasterg.R;

public final class MineTabletFragmentBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View guideline;

  /**
   * Nested binding built by MineFragmentBinding2.bind from the view with id mine_content.
   */
  @NonNull
  public final MineFragmentBinding2 mineContent;

  @NonNull
  public final ViewPager2 userPager;

  public MineTabletFragmentBinding(@NonNull LinearLayout rootView, @NonNull View guideline,
      @NonNull MineFragmentBinding2 mineContent, @NonNull ViewPager2 userPager) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.mineContent = mineContent;
    this.userPager = userPager;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MineTabletFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root, which bind casts to LinearLayout; attaching is
    // done below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_mine_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MineTabletFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.guideline;
      View guideline = rootView.findViewById(R.id.guideline);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.mine_content;
      View mineContent = rootView.findViewById(R.id.mine_content);
      if (mineContent == null) {
        break missingId;
      }
      // Runs only once mine_content is found and before viewpager_user is checked, so any
      // exception from this call propagates before viewpager_user is looked up.
      MineFragmentBinding2 binding_mineContent = MineFragmentBinding2.bind(mineContent);

      id = R.id.viewpager_user;
      ViewPager2 userPager = rootView.findViewById(R.id.viewpager_user);
      if (userPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new MineTabletFragmentBinding((LinearLayout) rootView, guideline, binding_mineContent,
          userPager);
    }
    // getResourceName turns the stored numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
