/*
 * Holds typed references to the views of the activity_ocr_result layout. The one-argument inflate
 * delegates to the three-argument form with no parent; that form inflates the layout and passes
 * its root to bind. bind resolves each required child by ID in order and throws on the first
 * absent one. Fields are final, so a holder always points at the views found when bind ran.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melnoro.mindmasterg.R;

public final class OcrResultBinding {
  public final ConstraintLayout rootView;

  public final TextView btnOcrCheck;

  public final AppCompatImageView ivBack;

  public final AppCompatImageView ivFinish;

  public final FrameLayout ocrProgressBarLayout;

  public final SubsamplingScaleImageView ocrResultImage;

  public final CardView ocrResultImageCard;

  public final EditText ocrResultText;

  public final TextView ocrResultToolbarTitle;

  public OcrResultBinding(ConstraintLayout rootView, TextView btnOcrCheck,
      ConstraintLayout constraintTitle, AppCompatImageView ivBack,
      AppCompatImageView ivFinish, ProgressBar ocrProgressBar,
      FrameLayout ocrProgressBarLayout, SubsamplingScaleImageView ocrResultImage,
      CardView ocrResultImageCard, ConstraintLayout ocrResultLayout,
      EditText ocrResultText, LinearLayout ocrResultTextLayout,
      TextView ocrResultToolbarTitle) {
    this.rootView = rootView;
    this.btnOcrCheck = btnOcrCheck;
    this.ivBack = ivBack;
    this.ivFinish = ivFinish;
    this.ocrProgressBarLayout = ocrProgressBarLayout;
    this.ocrResultImage = ocrResultImage;
    this.ocrResultImageCard = ocrResultImageCard;
    this.ocrResultText = ocrResultText;
    this.ocrResultToolbarTitle = ocrResultToolbarTitle;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static OcrResultBinding inflate(LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a parent, and attachToParent false
    // keeps parent.addView from ever being called on null.
    return inflate(inflater, null, false);
  }

  public static OcrResultBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root rather than the parent;
    // bind needs that root to cast it and to search beneath it.
    View root = inflater.inflate(R.layout.activity_ocr_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OcrResultBinding bind(View rootView) {
    // id is updated before each lookup so the failure branch after the block can report the ID
    // that failed.
    int id;
    missingId: {
      id = R.id.btn_ocr_check;
      TextView btnOcrCheck = (TextView) rootView.findViewById(id);
      if (btnOcrCheck == null) {
        break missingId;
      }

      id = R.id.constraint_title;
      ConstraintLayout constraintTitle = (ConstraintLayout) rootView.findViewById(id);
      if (constraintTitle == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = (AppCompatImageView) rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_finish;
      AppCompatImageView ivFinish = (AppCompatImageView) rootView.findViewById(id);
      if (ivFinish == null) {
        break missingId;
      }

      id = R.id.ocr_progress_bar;
      ProgressBar ocrProgressBar = (ProgressBar) rootView.findViewById(id);
      if (ocrProgressBar == null) {
        break missingId;
      }

      id = R.id.ocr_progress_bar_layout;
      FrameLayout ocrProgressBarLayout = (FrameLayout) rootView.findViewById(id);
      if (ocrProgressBarLayout == null) {
        break missingId;
      }

      // The image view is a SubsamplingScaleImageView; the cast requires the layout to declare
      // that view type under this ID, or ClassCastException is thrown.
      id = R.id.ocr_result_image;
      SubsamplingScaleImageView ocrResultImage = (SubsamplingScaleImageView) rootView.findViewById(id);
      if (ocrResultImage == null) {
        break missingId;
      }

      id = R.id.ocr_result_image_card;
      CardView ocrResultImageCard = (CardView) rootView.findViewById(id);
      if (ocrResultImageCard == null) {
        break missingId;
      }

      // This is the root itself, reached by a cast rather than an ID lookup, so no missing-view
      // check applies to it and id is left unchanged.
      ConstraintLayout ocrResultLayout = (ConstraintLayout) rootView;

      id = R.id.ocr_result_text;
      EditText ocrResultText = (EditText) rootView.findViewById(id);
      if (ocrResultText == null) {
        break missingId;
      }

      id = R.id.ocr_result_text_layout;
      LinearLayout ocrResultTextLayout = (LinearLayout) rootView.findViewById(id);
      if (ocrResultTextLayout == null) {
        break missingId;
      }

      id = R.id.ocr_result_toolbar_title;
      TextView ocrResultToolbarTitle = (TextView) rootView.findViewById(id);
      if (ocrResultToolbarTitle == null) {
        break missingId;
      }

      return new OcrResultBinding((ConstraintLayout) rootView, btnOcrCheck, constraintTitle, ivBack,
          ivFinish, ocrProgressBar, ocrProgressBarLayout, ocrResultImage, ocrResultImageCard,
          ocrResultLayout, ocrResultText, ocrResultTextLayout, ocrResultToolbarTitle);
    }
    // Reached only by a break; for example, a missing ocr_result_text gives a NullPointerException
    // whose message ends in id/ocr_result_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
