/*
 * Shows a full-screen dialog, anchored to the bottom, that lists two options: insert text and
 * insert picture. onCreateView inflates the binding, and setupViews then styles the dialog window
 * and attaches the adapter. Tapping a row passes the row's position to the Listener and then
 * dismisses the dialog. Tapping the content layout only dismisses it.
 */
package app.editor.insert;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.binding.ItemGeneratedOptionsBinding;
import app.ui.binding.PdfOptionsBinding;
import app.analytics3.BaseDialogFragment2;

import java.util.ArrayList;
import java.util.List;

public class InsertDialog extends BaseDialogFragment2 {
    /**
     * Created in setupViews, so it is null until onCreateView has run.
     */
    public Adapter adapter;
    /**
     * Set in onCreateView before setupViews runs; setupViews dereferences it.
     */
    public PdfOptionsBinding binding;
    /**
     * May stay null; rows then only dismiss the dialog.
     */
    public Listener listener;

    public interface Listener {
        void onItemSelected(int i);
    }

    /**
     * Needs binding to be set already, so it must be called after inflation, as onCreateView does.
     */
    public final void setupViews() {
        applyWindowStyle();
        this.binding.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                InsertDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        this.adapter = new Adapter();
        this.binding.recyclerGeneratedOptions.setAdapter(this.adapter);
        this.binding.recyclerGeneratedOptions.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * The adapter reads this field at click time, so a listener set after the rows are bound still
     * receives taps.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * getDialog returns null when the fragment is not shown as a dialog, and the window is then
     * left unstyled.
     */
    public final void applyWindowStyle() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            // Routes the dialog's dismiss event back to this fragment as its OnDismissListener.
            dialog.setOnDismissListener(this);
            Window window = dialog.getWindow();
            if (window != null) {
                // Draw system bar backgrounds with a light status bar.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The light status bar flag needs API 23, so older devices keep the default status
                // bar icons.
                if (Build.VERSION.SDK_INT >= 23) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                window.setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.fill_color_f3f3f3));
                window.setFormat(PixelFormat.TRANSLUCENT);
                window.setWindowAnimations(R.style.animation_btt);
                // MATCH_PARENT in both directions with zero margins and offsets makes the window
                // cover the screen, and Gravity.BOTTOM anchors it so the bottom-to-top animation
                // starts from the bottom edge.
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.verticalMargin = 0.0f;
                attributes.horizontalMargin = 0.0f;
                attributes.x = 0;
                attributes.y = 0;
                // 0.75 sets how dark the content behind the window is drawn, on a scale from 0 (no
                // dim) to 1 (black).
                attributes.dimAmount = 0.75f;
                attributes.gravity = Gravity.BOTTOM;
                window.setAttributes(attributes);
                // A transparent window background lets only the inflated layout's own background
                // show.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * Keeps the row binding so onBindViewHolder can reach the text, divider and mark views
     * directly.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public ItemGeneratedOptionsBinding binding;

        public ItemHolder(ItemGeneratedOptionsBinding itemGeneratedOptionsBinding) {
            super(itemGeneratedOptionsBinding.getRoot());
            this.binding = itemGeneratedOptionsBinding;
        }
    }

    /**
     * Items are string resource ids, not text, so the labels follow the device language.
     */
    public class Adapter extends RecyclerView.Adapter<ItemHolder> {
        public List<Integer> items = new ArrayList();

        public Adapter() {
            loadItems();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * List order fixes the index the listener receives: 0 is insert text and 1 is insert
         * picture.
         */
        public final void loadItems() {
            this.items = new ArrayList();
            this.items.add(Integer.valueOf(R.string.tip_crop_insert_text));
            this.items.add(Integer.valueOf(R.string.tip_crop_insert_pic));
        }

        @Override
        public void onBindViewHolder(ItemHolder itemHolder, int position) {
            // The index is captured at bind time and used later by the click handler. With two
            // items, the divider check is true only for index 1.
            final int index = itemHolder.getLayoutPosition();
            itemHolder.binding.optionsNameText.setText(itemHolder.itemView.getContext().getString(this.items.get(index).intValue()));
            // The last item has no divider below it.
            itemHolder.binding.dividerLine.setVisibility(index == this.items.size() - 1 ? View.GONE : View.VISIBLE);
            // These options never show a selection mark.
            itemHolder.binding.markIcon.setVisibility(View.GONE);
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    Listener listener = InsertDialog.this.listener;
                    if (listener != null) {
                        listener.onItemSelected(index);
                    }
                    // Dismisses after the callback, so the listener runs while the dialog is still
                    // attached.
                    InsertDialog.this.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            return new ItemHolder(ItemGeneratedOptionsBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = PdfOptionsBinding.inflate(layoutInflater, viewGroup, false);
        setupViews();
        return this.binding.getRoot();
    }
}
