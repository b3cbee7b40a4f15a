/*
 * Collects the views of the fragment_hyperlink_dialog layout into one holder whose fields are all
 * final. inflate creates the layout unattached, adds it to parent on request, and delegates to
 * bind. bind resolves nine child views by id in order and throws a NullPointerException that names
 * the first id that is absent. The root also serves as containerLayout, so both of those fields
 * point at the same ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class HyperlinkDialogBinding {
   public final ConstraintLayout rootView;

   /**
    * The same object as rootView; bind fills both from one cast of the root.
    */
   public final ConstraintLayout containerLayout;

   public final EditText hyperlinkEdit;

   public final AppCompatImageView newImage;

   public final RecyclerView hyperlinkRecycler;

   public final TextView finishText;

   public final TextView titleText;

   public final View lineView;

   public final View phoneView;

   public final View viewRoot;

   public final CardView tabletCard;

   public HyperlinkDialogBinding(ConstraintLayout rootView, ConstraintLayout containerLayout,
       EditText hyperlinkEdit, AppCompatImageView newImage, RecyclerView hyperlinkRecycler,
       TextView finishText, TextView titleText, View lineView, View phoneView, View viewRoot,
       CardView tabletCard) {
      this.rootView = rootView;
      this.containerLayout = containerLayout;
      this.hyperlinkEdit = hyperlinkEdit;
      this.newImage = newImage;
      this.hyperlinkRecycler = hyperlinkRecycler;
      this.finishText = finishText;
      this.titleText = titleText;
      this.lineView = lineView;
      this.phoneView = phoneView;
      this.viewRoot = viewRoot;
      this.tabletCard = tabletCard;
   }

   public ConstraintLayout getRoot() {
      return rootView;
   }

   public static HyperlinkDialogBinding inflate(LayoutInflater inflater,
       ViewGroup parent, boolean attachToParent) {
      // attachToRoot is false here, and attachment happens through addView only when asked. In
      // that case parent must be non-null.
      View root = inflater.inflate(R.layout.fragment_hyperlink_dialog, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
   }

   public static HyperlinkDialogBinding bind(View rootView) {
      // Each required child is looked up in turn; the first missing one is reported by name.
      int id;
      // id always holds the last id tried, so after a break it names the missing view. For
      // example, if only view_tablet is absent, eight lookups pass and the message names
      // view_tablet.
      missingId: {
        // Casting the root before any lookup means a root that is not a ConstraintLayout fails
        // with ClassCastException before any child id is checked.
        ConstraintLayout containerLayout = (ConstraintLayout) rootView;
        id = R.id.et_hyperlink_edit;
        EditText hyperlinkEdit = (EditText) rootView.findViewById(id);
        if (hyperlinkEdit == null) {
          break missingId;
        }

        id = R.id.iv_hyperlink_new;
        AppCompatImageView newImage = (AppCompatImageView) rootView.findViewById(id);
        if (newImage == null) {
          break missingId;
        }

        id = R.id.recycleview_hyperlink_edit;
        RecyclerView hyperlinkRecycler = (RecyclerView) rootView.findViewById(id);
        if (hyperlinkRecycler == null) {
          break missingId;
        }

        id = R.id.tv_hyperlink_finish;
        TextView finishText = (TextView) rootView.findViewById(id);
        if (finishText == null) {
          break missingId;
        }

        id = R.id.tv_hyperlink_title;
        TextView titleText = (TextView) rootView.findViewById(id);
        if (titleText == null) {
          break missingId;
        }

        id = R.id.view_line_hyperlink;
        View lineView = rootView.findViewById(id);
        if (lineView == null) {
          break missingId;
        }

        id = R.id.view_phone;
        View phoneView = rootView.findViewById(id);
        if (phoneView == null) {
          break missingId;
        }

        id = R.id.view_root;
        View viewRoot = rootView.findViewById(id);
        if (viewRoot == null) {
          break missingId;
        }

        id = R.id.view_tablet;
        // The CardView cast ties the declared type to this id: a view of another type here throws
        // ClassCastException rather than the missing-view error.
        CardView tabletCard = (CardView) rootView.findViewById(id);
        if (tabletCard == null) {
          break missingId;
        }

        return new HyperlinkDialogBinding((ConstraintLayout) rootView, containerLayout,
            hyperlinkEdit, newImage, hyperlinkRecycler, finishText, titleText, lineView, phoneView,
            viewRoot, tabletCard);
      }
      // Reached only through a break. Resolving the name at this point turns the numeric id into
      // something readable in the exception message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
