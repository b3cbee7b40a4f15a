/*
 * Holds typed references to the views of the activity_search_community layout. The one-argument
 * inflate passes a null parent with no attachment. The three-argument form inflates unattached and
 * adds the root to parent on request, and both forms end in bind. bind resolves ten child ids in a
 * fixed order and throws a NullPointerException that names the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class SearchCommunityBinding {
   public final ConstraintLayout rootView;

   public final EditText searchEdit;

   public final AppCompatImageView cancelIcon;

   public final AppCompatImageView clearIcon;

   public final AppCompatImageView textClearIcon;

   public final RecyclerView historyRecycler;

   public final RecyclerView hotRecycler;

   /**
    * hotTitle is bound from tv_history_hot_title and historyTitle from tv_history_title. The two
    * ids differ only by the hot segment, so take care when editing their lookups in bind.
    */
   public final TextView hotTitle;

   public final TextView historyTitle;

   /**
    * searchTitleLayout and searchHistoryLayout are taken as arguments but not stored; bind still
    * requires both views to exist.
    */
   public SearchCommunityBinding(ConstraintLayout rootView, ConstraintLayout searchTitleLayout,
       EditText searchEdit, AppCompatImageView cancelIcon, AppCompatImageView clearIcon,
       AppCompatImageView textClearIcon, LinearLayout searchHistoryLayout,
       RecyclerView historyRecycler, RecyclerView hotRecycler, TextView hotTitle,
       TextView historyTitle) {
      this.rootView = rootView;
      this.searchEdit = searchEdit;
      this.cancelIcon = cancelIcon;
      this.clearIcon = clearIcon;
      this.textClearIcon = textClearIcon;
      this.historyRecycler = historyRecycler;
      this.hotRecycler = hotRecycler;
      this.hotTitle = hotTitle;
      this.historyTitle = historyTitle;
   }

   public ConstraintLayout getRoot() {
      return rootView;
   }

   /**
    * The null parent is never dereferenced here because attachToParent is false.
    */
   public static SearchCommunityBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public static SearchCommunityBinding inflate(LayoutInflater inflater,
       ViewGroup parent, boolean attachToParent) {
      // Inflates with attachToRoot false. When attachToParent is true, parent must be non-null or
      // addView throws NullPointerException.
      View root = inflater.inflate(R.layout.activity_search_community, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

   public static SearchCommunityBinding bind(View rootView) {
      // Each required child is looked up in turn; the first missing one is reported by name.
      int id;
      // A failed lookup breaks out with id left at the id that failed. For example, if
      // ll_search_history is missing, five lookups succeed and id stays at R.id.ll_search_history
      // for the message.
      missingId: {
        id = R.id.constraint_search_title;
        ConstraintLayout searchTitleLayout = (ConstraintLayout) rootView.findViewById(id);
        if (searchTitleLayout == null) {
          break missingId;
        }

        id = R.id.et_community_search;
        EditText searchEdit = (EditText) rootView.findViewById(id);
        if (searchEdit == null) {
          break missingId;
        }

        id = R.id.iv_search_cancel;
        AppCompatImageView cancelIcon = (AppCompatImageView) rootView.findViewById(id);
        if (cancelIcon == null) {
          break missingId;
        }

        id = R.id.iv_search_clear;
        AppCompatImageView clearIcon = (AppCompatImageView) rootView.findViewById(id);
        if (clearIcon == null) {
          break missingId;
        }

        id = R.id.iv_text_clear;
        AppCompatImageView textClearIcon = (AppCompatImageView) rootView.findViewById(id);
        if (textClearIcon == null) {
          break missingId;
        }

        id = R.id.ll_search_history;
        LinearLayout searchHistoryLayout = (LinearLayout) rootView.findViewById(id);
        if (searchHistoryLayout == null) {
          break missingId;
        }

        id = R.id.recycler_search_history;
        RecyclerView historyRecycler = (RecyclerView) rootView.findViewById(id);
        if (historyRecycler == null) {
          break missingId;
        }

        id = R.id.recycler_search_hot;
        RecyclerView hotRecycler = (RecyclerView) rootView.findViewById(id);
        if (hotRecycler == null) {
          break missingId;
        }

        id = R.id.tv_history_hot_title;
        TextView hotTitle = (TextView) rootView.findViewById(id);
        if (hotTitle == null) {
          break missingId;
        }

        id = R.id.tv_history_title;
        TextView historyTitle = (TextView) rootView.findViewById(id);
        if (historyTitle == null) {
          break missingId;
        }

        // The cast to ConstraintLayout happens only after all ten lookups pass, so a missing child
        // is reported ahead of a wrong root type.
        return new SearchCommunityBinding((ConstraintLayout) rootView, searchTitleLayout,
            searchEdit, cancelIcon, clearIcon, textClearIcon, searchHistoryLayout, historyRecycler,
            hotRecycler, hotTitle, historyTitle);
      }
      // getResourceName turns the numeric id into a readable resource name before the exception is
      // thrown.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
