/*
 * Holds typed references to the views of the layout_choice_lang layout: its LinearLayout root and
 * the RecyclerView with id recyclerview_language. inflate builds the layout and hands its root to
 * bind, which looks the list up and throws a NullPointerException naming the id when it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class ChoiceLangBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView languageList;

  public ChoiceLangBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView languageList) {
    this.rootView = rootView;
    this.languageList = languageList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChoiceLangBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's own root rather than the parent, which
    // is the view bind casts; the parent, when given, still supplies layout params.
    View root = inflater.inflate(R.layout.layout_choice_lang, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChoiceLangBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      RecyclerView languageList = rootView.findViewById(R.id.recyclerview_language);
      if (languageList == null) {
        id = R.id.recyclerview_language;
        break missingId;
      }
      return new ChoiceLangBinding((LinearLayout) rootView, languageList);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
