/*
 * Maps the fragment_speech_options layout to typed view references. inflate creates the layout
 * unattached, adds it to parent on request, and passes the root to bind. bind looks up four
 * children by id in order and throws an exception that names the first one missing.
 * containerLayout and rootView refer to the same ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class SpeechOptionsBinding {
   public final ConstraintLayout rootView;

   public final ConstraintLayout containerLayout;

   /**
    * Declared as View, so bind applies no cast to divider_export and accepts any view type there.
    */
   public final View dividerView;

   public final AppCompatImageView closeIcon;

   public final RecyclerView optionsRecycler;

   public final TextView titleText;

   public SpeechOptionsBinding(ConstraintLayout rootView, ConstraintLayout containerLayout,
       View dividerView, AppCompatImageView closeIcon, RecyclerView optionsRecycler,
       TextView titleText) {
      this.rootView = rootView;
      this.containerLayout = containerLayout;
      this.dividerView = dividerView;
      this.closeIcon = closeIcon;
      this.optionsRecycler = optionsRecycler;
      this.titleText = titleText;
   }

   public ConstraintLayout getRoot() {
      return rootView;
   }

   public static SpeechOptionsBinding inflate(LayoutInflater inflater,
       ViewGroup parent, boolean attachToParent) {
      // Never attaches during inflation. When attachToParent is true, parent must be non-null or
      // addView throws.
      View root = inflater.inflate(R.layout.fragment_speech_options, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

   public static SpeechOptionsBinding bind(View rootView) {
      // Each required child is looked up in turn; the first missing one is reported by name.
      int id;
      // A break leaves id at the failed lookup. For example, if only tv_title is absent, three
      // lookups pass and the message names tv_title.
      missingId: {
        // Casting here, before the first lookup, makes a root that is not a ConstraintLayout fail
        // with ClassCastException before any missing child can be reported.
        ConstraintLayout containerLayout = (ConstraintLayout) rootView;
        id = R.id.divider_export;
        View dividerView = rootView.findViewById(id);
        if (dividerView == null) {
          break missingId;
        }

        id = R.id.iv_close;
        AppCompatImageView closeIcon = (AppCompatImageView) rootView.findViewById(id);
        if (closeIcon == null) {
          break missingId;
        }

        id = R.id.recycle_options;
        RecyclerView optionsRecycler = (RecyclerView) rootView.findViewById(id);
        if (optionsRecycler == null) {
          break missingId;
        }

        id = R.id.tv_title;
        TextView titleText = (TextView) rootView.findViewById(id);
        if (titleText == null) {
          break missingId;
        }

        return new SpeechOptionsBinding((ConstraintLayout) rootView, containerLayout, dividerView,
            closeIcon, optionsRecycler, titleText);
      }
      // Resolves the failed id to its resource name for the exception message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
