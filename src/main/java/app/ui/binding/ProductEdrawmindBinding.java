/*
 * Holds typed references to a card layout whose root is a ConstraintLayout. It exposes that root
 * as ccProductEdrawmind, along with a title, two pairs of text views for the online and pc
 * entries, and two divider views. Binding starts from an already inflated root passed to bind.
 * bind finds nine required children by id and either builds the binding or throws
 * NullPointerException naming the first absent id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class ProductEdrawmindBinding {
  /**
   * The root is exposed through this field rather than through a rootView field.
   */
  @NonNull
  public final ConstraintLayout ccProductEdrawmind;

  @NonNull
  public final TextView tvProductEdrawmindOnline;

  @NonNull
  public final TextView tvProductEdrawmindOnlineGo;

  @NonNull
  public final TextView tvProductEdrawmindPc;

  @NonNull
  public final TextView tvProductEdrawmindPcGo;

  @NonNull
  public final TextView tvProductTitle;

  @NonNull
  public final View viewLineOnline;

  @NonNull
  public final View viewLinePc;

  // The root and the two images are required by bind() but not kept in fields.
  public ProductEdrawmindBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ccProductEdrawmind,
      @NonNull AppCompatImageView ivProductEdrawmindOnline,
      @NonNull AppCompatImageView ivProductEdrawmindPc,
      @NonNull TextView tvProductEdrawmindOnline, @NonNull TextView tvProductEdrawmindOnlineGo,
      @NonNull TextView tvProductEdrawmindPc, @NonNull TextView tvProductEdrawmindPcGo,
      @NonNull TextView tvProductTitle, @NonNull View viewLineOnline, @NonNull View viewLinePc) {
    // bind passes the root both as rootView and as ccProductEdrawmind, and only the second is
    // stored, so after bind this field is the root itself.
    this.ccProductEdrawmind = ccProductEdrawmind;
    this.tvProductEdrawmindOnline = tvProductEdrawmindOnline;
    this.tvProductEdrawmindOnlineGo = tvProductEdrawmindOnlineGo;
    this.tvProductEdrawmindPc = tvProductEdrawmindPc;
    this.tvProductEdrawmindPcGo = tvProductEdrawmindPcGo;
    this.tvProductTitle = tvProductTitle;
    this.viewLineOnline = viewLineOnline;
    this.viewLinePc = viewLinePc;
  }

  @NonNull
  public static ProductEdrawmindBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Unlike the child lookups, the root is cast before any id is checked. A root that is not a
      // ConstraintLayout therefore throws ClassCastException at once, and no missing-view check
      // runs.
      ConstraintLayout ccProductEdrawmind = (ConstraintLayout) rootView;

      id = R.id.iv_product_edrawmind_online;
      AppCompatImageView ivProductEdrawmindOnline = rootView.findViewById(id);
      if (ivProductEdrawmindOnline == null) {
        break missingId;
      }

      id = R.id.iv_product_edrawmind_pc;
      AppCompatImageView ivProductEdrawmindPc = rootView.findViewById(id);
      if (ivProductEdrawmindPc == null) {
        break missingId;
      }

      id = R.id.tv_product_edrawmind_online;
      TextView tvProductEdrawmindOnline = rootView.findViewById(id);
      if (tvProductEdrawmindOnline == null) {
        break missingId;
      }

      id = R.id.tv_product_edrawmind_online_go;
      TextView tvProductEdrawmindOnlineGo = rootView.findViewById(id);
      if (tvProductEdrawmindOnlineGo == null) {
        break missingId;
      }

      id = R.id.tv_product_edrawmind_pc;
      TextView tvProductEdrawmindPc = rootView.findViewById(id);
      if (tvProductEdrawmindPc == null) {
        break missingId;
      }

      id = R.id.tv_product_edrawmind_pc_go;
      TextView tvProductEdrawmindPcGo = rootView.findViewById(id);
      if (tvProductEdrawmindPcGo == null) {
        break missingId;
      }

      id = R.id.tv_product_title;
      TextView tvProductTitle = rootView.findViewById(id);
      if (tvProductTitle == null) {
        break missingId;
      }

      id = R.id.view_line_online;
      View viewLineOnline = rootView.findViewById(id);
      if (viewLineOnline == null) {
        break missingId;
      }

      id = R.id.view_line_pc;
      View viewLinePc = rootView.findViewById(id);
      if (viewLinePc == null) {
        break missingId;
      }

      // The root goes in twice, once as rootView and once as ccProductEdrawmind, and both
      // arguments are the same object.
      return new ProductEdrawmindBinding((ConstraintLayout) rootView, ccProductEdrawmind,
          ivProductEdrawmindOnline, ivProductEdrawmindPc, tvProductEdrawmindOnline,
          tvProductEdrawmindOnlineGo, tvProductEdrawmindPc, tvProductEdrawmindPcGo, tvProductTitle,
          viewLineOnline, viewLinePc);
    }
    // Example: if iv_product_edrawmind_pc is absent, the online image check passes and id is set
    // to iv_product_edrawmind_pc. The break then skips the remaining seven lookups, and the
    // message ends with id/iv_product_edrawmind_pc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
