/*
 * Gathers the views of the popup_person_cloud_more_global layout, rooted in a ShadowLinearLayout,
 * into one holder. Both inflate overloads end in bind; the one-argument form inflates with no
 * parent and never attaches. bind resolves seventeen child ids in a fixed order and throws a
 * NullPointerException that names the first one missing. Only when all of them are found is the
 * root cast and the holder built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.edbase.common.ShadowLinearLayout;
import com.melnoro.mindmasterg.R;

public final class PersonCloudMoreBinding {
   /**
    * The root of the popup. Because it is typed as ShadowLinearLayout, a root of another class
    * throws ClassCastException at construction, after all child lookups have passed.
    */
   public final ShadowLinearLayout rootView;

   public final ConstraintLayout sortContainer;

   public final AppCompatImageView sortNameButton;

   public final AppCompatImageView sortTimeButton;

   public final TextView importFileText;

   public final TextView newFolderText;

   public final TextView sortNameText;

   public final TextView sortTimeText;

   public final TextView lineSort;

   public final TextView lineSortText;

   /**
    * createFolderItem, importFileItem, sortNameItem and sortTimeItem are plain View references, so
    * bind applies no cast and accepts any view type under their ids.
    */
   public final View createFolderItem;

   public final View importFileItem;

   public final View sortNameItem;

   public final View sortTimeItem;

   /**
    * Takes four icon views (createFolderIcon, importFileIcon, sortNameIcon and sortTimeIcon) but
    * keeps no field for them; bind still fails if any of them is absent.
    */
   public PersonCloudMoreBinding(ShadowLinearLayout rootView, ConstraintLayout sortContainer,
       AppCompatImageView createFolderIcon, AppCompatImageView importFileIcon,
       AppCompatImageView sortNameButton, AppCompatImageView sortNameIcon,
       AppCompatImageView sortTimeButton, AppCompatImageView sortTimeIcon,
       TextView importFileText, TextView newFolderText, TextView sortNameText,
       TextView sortTimeText, TextView lineSort, TextView lineSortText, View createFolderItem,
       View importFileItem, View sortNameItem, View sortTimeItem) {
      this.rootView = rootView;
      this.sortContainer = sortContainer;
      this.sortNameButton = sortNameButton;
      this.sortTimeButton = sortTimeButton;
      this.importFileText = importFileText;
      this.newFolderText = newFolderText;
      this.sortNameText = sortNameText;
      this.sortTimeText = sortTimeText;
      this.lineSort = lineSort;
      this.lineSortText = lineSortText;
      this.createFolderItem = createFolderItem;
      this.importFileItem = importFileItem;
      this.sortNameItem = sortNameItem;
      this.sortTimeItem = sortTimeItem;
   }

   public ShadowLinearLayout getRoot() {
      return rootView;
   }

   /**
    * With attachToParent false, addView is never reached, so the null parent is never
    * dereferenced. The root also gets no layout params generated from a parent.
    */
   public static PersonCloudMoreBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public static PersonCloudMoreBinding inflate(LayoutInflater inflater,
       ViewGroup parent, boolean attachToParent) {
      // Inflation never attaches. When attachToParent is true, parent must be non-null or addView
      // throws NullPointerException.
      View root = inflater.inflate(R.layout.popup_person_cloud_more_global, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
   }

   public static PersonCloudMoreBinding bind(View rootView) {
      // Each required child is looked up in turn; the first missing one is reported by name.
      int id;
      // id keeps the last id tried, so a break leaves it pointing at the missing view. For
      // example, if popup_sort_name is missing, the first nine lookups succeed, id is left at
      // R.id.popup_sort_name, and the exception names it.
      missingId: {
        id = R.id.constraintSort;
        ConstraintLayout sortContainer = (ConstraintLayout) rootView.findViewById(id);
        if (sortContainer == null) {
          break missingId;
        }

        id = R.id.iv_create_folder;
        AppCompatImageView createFolderIcon = (AppCompatImageView) rootView.findViewById(id);
        if (createFolderIcon == null) {
          break missingId;
        }

        id = R.id.iv_import_file;
        AppCompatImageView importFileIcon = (AppCompatImageView) rootView.findViewById(id);
        if (importFileIcon == null) {
          break missingId;
        }

        // iv_sort_name and iv_sort_name_icon are separate ids. The first becomes the stored
        // sortNameButton; the second only has to exist.
        id = R.id.iv_sort_name;
        AppCompatImageView sortNameButton = (AppCompatImageView) rootView.findViewById(id);
        if (sortNameButton == null) {
          break missingId;
        }

        id = R.id.iv_sort_name_icon;
        AppCompatImageView sortNameIcon = (AppCompatImageView) rootView.findViewById(id);
        if (sortNameIcon == null) {
          break missingId;
        }

        // The same split applies to iv_sort_time and iv_sort_time_icon: only the first one is
        // kept, as sortTimeButton.
        id = R.id.iv_sort_time;
        AppCompatImageView sortTimeButton = (AppCompatImageView) rootView.findViewById(id);
        if (sortTimeButton == null) {
          break missingId;
        }

        id = R.id.iv_sort_time_icon;
        AppCompatImageView sortTimeIcon = (AppCompatImageView) rootView.findViewById(id);
        if (sortTimeIcon == null) {
          break missingId;
        }

        id = R.id.popup_import_file;
        TextView importFileText = (TextView) rootView.findViewById(id);
        if (importFileText == null) {
          break missingId;
        }

        id = R.id.popup_new_folder;
        TextView newFolderText = (TextView) rootView.findViewById(id);
        if (newFolderText == null) {
          break missingId;
        }

        id = R.id.popup_sort_name;
        TextView sortNameText = (TextView) rootView.findViewById(id);
        if (sortNameText == null) {
          break missingId;
        }

        id = R.id.popup_sort_time;
        TextView sortTimeText = (TextView) rootView.findViewById(id);
        if (sortTimeText == null) {
          break missingId;
        }

        // tv_line_sort and tv_line_sort_text both resolve to TextView fields. Keep the lookup
        // order as it is if the reported missing id must stay predictable.
        id = R.id.tv_line_sort;
        TextView lineSort = (TextView) rootView.findViewById(id);
        if (lineSort == null) {
          break missingId;
        }

        id = R.id.tv_line_sort_text;
        TextView lineSortText = (TextView) rootView.findViewById(id);
        if (lineSortText == null) {
          break missingId;
        }

        id = R.id.view_create_folder;
        View createFolderItem = rootView.findViewById(id);
        if (createFolderItem == null) {
          break missingId;
        }

        id = R.id.view_import_file;
        View importFileItem = rootView.findViewById(id);
        if (importFileItem == null) {
          break missingId;
        }

        id = R.id.view_sort_name;
        View sortNameItem = rootView.findViewById(id);
        if (sortNameItem == null) {
          break missingId;
        }

        id = R.id.view_sort_time;
        View sortTimeItem = rootView.findViewById(id);
        if (sortTimeItem == null) {
          break missingId;
        }

        // The ShadowLinearLayout cast happens only here, once all seventeen lookups have passed.
        return new PersonCloudMoreBinding((ShadowLinearLayout) rootView, sortContainer,
            createFolderIcon, importFileIcon, sortNameButton, sortNameIcon, sortTimeButton,
            sortTimeIcon, importFileText, newFolderText, sortNameText, sortTimeText, lineSort,
            lineSortText, createFolderItem, importFileItem, sortNameItem, sortTimeItem);
      }
      // getResourceName converts the failed id into its resource name for the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
