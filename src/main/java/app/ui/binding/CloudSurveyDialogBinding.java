/*
 * Binds the dialog_cloud_survey layout to typed fields: inflate builds the view tree and hands its
 * root to bind, which fetches eighteen child views by id, all of which must exist. Lookups run in
 * a fixed order and stop at the first absent view, which is reported by its resource name in a
 * NullPointerException. Callers then reach the tree through getRoot, which returns the root the
 * binding was built on, and through the fields; a binding returned by bind holds no null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.RectEditText;
import com.melnoro.mindmasterg.R;

public final class CloudSurveyDialogBinding {

  public final ConstraintLayout rootView;

  public final CardView cardSurvey;
  public final ConstraintLayout constraintLayout;
  public final RectEditText etOther;
  public final AppCompatImageView ivAppCloud;
  public final AppCompatImageView ivGoogle;
  public final AppCompatImageView ivLocal;
  public final AppCompatImageView ivOnedrive;
  public final AppCompatImageView ivOther;
  public final LinearLayout linearAppCloud;
  public final LinearLayout linearGoogle;
  public final LinearLayout linearLocal;
  public final LinearLayout linearOnedrive;
  public final LinearLayout linearOthers;
  public final ScrollView scrollSurvey;
  public final TextView tvDesc;
  public final TextView tvSubmit;
  public final TextView tvTitle;

  /**
   * bind passes the root view both as rootView and as constraintLayout, so those two fields
   * refer to one view.
   */
  public CloudSurveyDialogBinding(
      ConstraintLayout rootView,
      CardView cardSurvey,
      ConstraintLayout constraintLayout,
      RectEditText etOther,
      AppCompatImageView ivAppCloud,
      AppCompatImageView ivGoogle,
      AppCompatImageView ivLocal,
      AppCompatImageView ivOnedrive,
      AppCompatImageView ivOther,
      LinearLayout linearContent,
      LinearLayout linearAppCloud,
      LinearLayout linearGoogle,
      LinearLayout linearLocal,
      LinearLayout linearOnedrive,
      LinearLayout linearOthers,
      LinearLayout linearSurvey,
      ScrollView scrollSurvey,
      TextView tvDesc,
      TextView tvSubmit,
      TextView tvTitle) {
    this.rootView = rootView;
    this.cardSurvey = cardSurvey;
    this.constraintLayout = constraintLayout;
    this.etOther = etOther;
    this.ivAppCloud = ivAppCloud;
    this.ivGoogle = ivGoogle;
    this.ivLocal = ivLocal;
    this.ivOnedrive = ivOnedrive;
    this.ivOther = ivOther;
    this.linearAppCloud = linearAppCloud;
    this.linearGoogle = linearGoogle;
    this.linearLocal = linearLocal;
    this.linearOnedrive = linearOnedrive;
    this.linearOthers = linearOthers;
    this.scrollSurvey = scrollSurvey;
    this.tvDesc = tvDesc;
    this.tvSubmit = tvSubmit;
    this.tvTitle = tvTitle;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudSurveyDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root rather than parent, which
    // is what bind needs; parent, if given, still supplies the layout params.
    View root = inflater.inflate(R.layout.dialog_cloud_survey, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it; the view
    // is attached before bind runs, so if bind then throws, the view stays in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated view whose root is a ConstraintLayout and which contains every
   * listed id; findViewById searches the root and all its descendants, so the ids may sit at any
   * depth.
   */
  @NonNull
  public static CloudSurveyDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Every failed lookup breaks out of this labeled block to the throw below; the only normal
    // exit is the return at its end.
    missingId: {
      id = R.id.card_survey;
      // findViewById is generic, so a view that has this id but is of another type would fail with
      // ClassCastException at this assignment, not with the missing-view message.
      CardView cardSurvey = rootView.findViewById(id);
      if (cardSurvey == null) {
        break missingId;
      }

      // The cast comes after the card_survey lookup, so on a tree lacking that id the missing-view
      // error is raised before any ClassCastException from a root of the wrong type.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.et_other;
      RectEditText etOther = rootView.findViewById(id);
      if (etOther == null) {
        break missingId;
      }

      // The id name differs from the variable name here and for linear_edraw_cloud below; the
      // error message reports the id, not the field name.
      id = R.id.iv_edraw;
      AppCompatImageView ivAppCloud = rootView.findViewById(id);
      if (ivAppCloud == null) {
        break missingId;
      }

      id = R.id.iv_google;
      AppCompatImageView ivGoogle = rootView.findViewById(id);
      if (ivGoogle == null) {
        break missingId;
      }

      id = R.id.iv_local;
      AppCompatImageView ivLocal = rootView.findViewById(id);
      if (ivLocal == null) {
        break missingId;
      }

      id = R.id.iv_onedrive;
      AppCompatImageView ivOnedrive = rootView.findViewById(id);
      if (ivOnedrive == null) {
        break missingId;
      }

      id = R.id.iv_other;
      AppCompatImageView ivOther = rootView.findViewById(id);
      if (ivOther == null) {
        break missingId;
      }

      id = R.id.linear_content;
      LinearLayout linearContent = rootView.findViewById(id);
      if (linearContent == null) {
        break missingId;
      }

      id = R.id.linear_edraw_cloud;
      LinearLayout linearAppCloud = rootView.findViewById(id);
      if (linearAppCloud == null) {
        break missingId;
      }

      id = R.id.linear_google;
      LinearLayout linearGoogle = rootView.findViewById(id);
      if (linearGoogle == null) {
        break missingId;
      }

      id = R.id.linear_local;
      LinearLayout linearLocal = rootView.findViewById(id);
      if (linearLocal == null) {
        break missingId;
      }

      id = R.id.linear_onedrive;
      LinearLayout linearOnedrive = rootView.findViewById(id);
      if (linearOnedrive == null) {
        break missingId;
      }

      id = R.id.linear_others;
      LinearLayout linearOthers = rootView.findViewById(id);
      if (linearOthers == null) {
        break missingId;
      }

      id = R.id.linear_survey;
      LinearLayout linearSurvey = rootView.findViewById(id);
      if (linearSurvey == null) {
        break missingId;
      }

      id = R.id.scroll_survey;
      ScrollView scrollSurvey = rootView.findViewById(id);
      if (scrollSurvey == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = rootView.findViewById(id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      TextView tvSubmit = rootView.findViewById(id);
      if (tvSubmit == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Every lookup above has succeeded by this point, so no argument passed here is null.
      return new CloudSurveyDialogBinding((ConstraintLayout) rootView, cardSurvey,
          constraintLayout, etOther, ivAppCloud, ivGoogle, ivLocal, ivOnedrive, ivOther,
          linearContent, linearAppCloud, linearGoogle, linearLocal, linearOnedrive, linearOthers,
          linearSurvey, scrollSurvey, tvDesc, tvSubmit, tvTitle);
    }
    // This is reached only through a break, with id still set to the lookup that failed; for
    // example, if tv_desc is absent, the fifteen views before it were found, tv_submit and
    // tv_title are never searched, and the message names tv_desc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
