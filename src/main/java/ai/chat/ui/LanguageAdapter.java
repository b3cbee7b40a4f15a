/*
 * Lists language names in a RecyclerView with single selection. The selection is tracked by
 * selectedIndex, starts at 0 and is reported by index to an optional listener. setItems replaces
 * the list and redraws every row, and a null list gives zero rows. Each bind sets the text and the
 * selected state, attaches a click handler for that position, and picks light or dark colours and
 * background from the theme.
 */
package ai.chat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.mindmap.layout.PageManager;
import app.theme.ThemeColors;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    public OnLanguageSelectedListener listener;
    public List<String> items;
    /**
     * Starts at 0, so the first row is shown selected until a tap. setItems does not reset it.
     */
    public int selectedIndex = 0;

    public void setItems(List<String> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setListener(OnLanguageSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @NonNull
    @Override
    public LanguageAdapter.LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_lang, parent, false);
        return new LanguageAdapter.LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        // Skips binding when the list is null or shorter than the position.
        if (this.items != null && this.items.size() > position) {
            holder.bind(this.items.get(position), position);
        }

    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(int index);
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public AppCompatImageView selectedFlag;
        public TextView langText;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.container = (LinearLayout)itemView.findViewById(R.id.ll_ai_lang);
            this.selectedFlag = (AppCompatImageView)itemView.findViewById(R.id.iv_selected_flag);
            this.langText = (TextView)itemView.findViewById(R.id.tv_lang_item);
        }

        public void bind(String title, final int position) {
            this.langText.setText(title);
            // Exactly one row, the one whose position equals selectedIndex, is marked selected on
            // each bind.
            this.setSelectedState(LanguageAdapter.this.selectedIndex == position);
            // Replaced on every bind, so the handler always captures the position this holder is
            // currently showing.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    LanguageAdapter.this.selectedIndex = position;
                    LanguageViewHolder.this.setSelectedState(true);
                    // Redrawing all rows clears the previously selected row, because each rebind
                    // recomputes its state from selectedIndex.
                    LanguageAdapter.this.notifyDataSetChanged();
                    if (LanguageAdapter.this.listener != null) {
                        LanguageAdapter.this.listener.onLanguageSelected(LanguageAdapter.this.selectedIndex);
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Dark resources are used only when a current page exists and dark mode is active, and
            // light ones otherwise.
            boolean isNightMode = PageManager.getCurrentPage() != null && ThemeColors.isDarkModeActive();
            this.langText.setTextColor(AppController.getColorCompat(isNightMode ? R.color.ai_lang_item_dark : R.color.ai_lang_item));
            this.container.setBackgroundResource(isNightMode ? R.drawable.bg_ai_lang_item_selector_dark : R.drawable.bg_ai_lang_item_selector);
        }

        /**
         * The row, the check icon and the text all get the state, so each one's selector drawable
         * or colour can react.
         */
        public void setSelectedState(boolean selected) {
            this.itemView.setSelected(selected);
            this.selectedFlag.setSelected(selected);
            this.langText.setSelected(selected);
        }
    }
}
