/*
 * Wraps the fragment_page_theme layout, whose root is itself the RecyclerView, so rootView and
 * recyclerView are one object. inflate creates it unattached, adds it to parent on request, and
 * passes it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class PageThemeBinding {
   public final RecyclerView rootView;

   public final RecyclerView recyclerView;

   public PageThemeBinding(RecyclerView rootView, RecyclerView recyclerView) {
      this.rootView = rootView;
      this.recyclerView = recyclerView;
   }

   public RecyclerView getRoot() {
      return rootView;
   }

   public static PageThemeBinding inflate(LayoutInflater inflater, ViewGroup parent,
       boolean attachToParent) {
      View root = inflater.inflate(R.layout.fragment_page_theme, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

   public static PageThemeBinding bind(View rootView) {
      // There are no children to find, so the only checks are this explicit null test and the
      // RecyclerView cast.
      if (rootView == null) {
        throw new NullPointerException("rootView");
      }

      RecyclerView recyclerView = (RecyclerView) rootView;

      return new PageThemeBinding((RecyclerView) rootView, recyclerView);
   }
}
