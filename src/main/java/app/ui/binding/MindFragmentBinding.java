/*
 * Collects the views of the main fragment layout, including four included sub-layouts, each
 * wrapped by its own binding class. bind looks up every required child by ID in a fixed order. For
 * an included layout it first checks that the container view exists, then delegates to that
 * binding's bind, which does its own lookups and can throw for an ID inside the included layout.
 * Any missing view ends the search with a NullPointerException naming it, so no partly built
 * holder is returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.custom_view.CountdownText;
import com.melnoro.custom_view.LoopingImageView;
import com.melnoro.edbean.view.ScrollFrameLayout;
import com.melnoro.mindmasterg.R;

public final class MindFragmentBinding {
  public final ConstraintLayout rootView;

  public final ConstraintLayout constraintRecord;

  public final LoopingImageView ivVoiceWave;

  public final LinearLayout layoutEdit;

  /**
   * Wraps the layout_generated_text container found in this same tree.
   */
  public final TipGeneratedErrorBinding generatedTextLayout;

  public final GuideBinding guideLayout;

  public final MenuLayoutBinding menuBottomContainer;

  public final EditMenuBinding menuTopContainer;

  public final ConstraintLayout rootContainer;

  public final CountdownText tvCountTime;

  public MindFragmentBinding(ConstraintLayout rootView,
      ConstraintLayout constraintRecord, ScrollFrameLayout frameShow,
      LoopingImageView ivVoiceWave, LinearLayout layoutEdit,
      TipGeneratedErrorBinding generatedTextLayout, GuideBinding guideLayout,
      MenuLayoutBinding menuBottomContainer, EditMenuBinding menuTopContainer,
      ConstraintLayout rootContainer, CountdownText tvCountTime) {
    this.rootView = rootView;
    this.constraintRecord = constraintRecord;
    this.ivVoiceWave = ivVoiceWave;
    this.layoutEdit = layoutEdit;
    this.generatedTextLayout = generatedTextLayout;
    this.guideLayout = guideLayout;
    this.menuBottomContainer = menuBottomContainer;
    this.menuTopContainer = menuTopContainer;
    this.rootContainer = rootContainer;
    this.tvCountTime = tvCountTime;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static MindFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching, when asked for, happens through
    // addView, so the returned root is always the inflated view. A null parent with attachToParent
    // true fails at addView.
    View root = inflater.inflate(R.layout.fragment_mind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MindFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.constraint_record;
      ConstraintLayout constraintRecord = rootView.findViewById(id);
      if (constraintRecord == null) {
        break missingId;
      }

      id = R.id.frame_show;
      ScrollFrameLayout frameShow = rootView.findViewById(id);
      if (frameShow == null) {
        break missingId;
      }

      id = R.id.iv_voice_wave;
      LoopingImageView ivVoiceWave = rootView.findViewById(id);
      if (ivVoiceWave == null) {
        break missingId;
      }

      id = R.id.layout_edit;
      LinearLayout layoutEdit = rootView.findViewById(id);
      if (layoutEdit == null) {
        break missingId;
      }

      id = R.id.layout_generated_text;
      View layoutGeneratedText = rootView.findViewById(id);
      if (layoutGeneratedText == null) {
        // The container must exist before its binding is built; a missing container is reported
        // under this layout's ID.
        break missingId;
      }
      TipGeneratedErrorBinding generatedTextLayout = TipGeneratedErrorBinding.bind(layoutGeneratedText);

      id = R.id.layout_guide;
      View layoutGuide = rootView.findViewById(id);
      if (layoutGuide == null) {
        break missingId;
      }
      GuideBinding guideLayout = GuideBinding.bind(layoutGuide);

      id = R.id.layout_menu_bottom_container;
      View layoutMenuBottomContainer = rootView.findViewById(id);
      if (layoutMenuBottomContainer == null) {
        break missingId;
      }
      MenuLayoutBinding menuBottomContainer = MenuLayoutBinding.bind(layoutMenuBottomContainer);

      id = R.id.layout_menu_top_container;
      View layoutMenuTopContainer = rootView.findViewById(id);
      if (layoutMenuTopContainer == null) {
        break missingId;
      }
      EditMenuBinding menuTopContainer = EditMenuBinding.bind(layoutMenuTopContainer);

      // Cast late in the sequence, so a missing view earlier in the list is reported before a
      // wrong root type would throw ClassCastException.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.tv_count_time;
      CountdownText tvCountTime = rootView.findViewById(id);
      if (tvCountTime == null) {
        break missingId;
      }

      // rootContainer is passed for both rootView and rootContainer, so the two fields hold the
      // same object.
      return new MindFragmentBinding(rootContainer, constraintRecord, frameShow,
          ivVoiceWave, layoutEdit, generatedTextLayout, guideLayout, menuBottomContainer,
          menuTopContainer, rootContainer, tvCountTime);
    }
    // id holds whichever lookup broke out of the labeled block. For example, if only tv_count_time
    // is absent, every earlier view was found and that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
