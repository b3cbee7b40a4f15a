/*
 * Lists the formula templates of one category, chosen by type, as rows with an icon and a name.
 * Each row's height and icon size come from the device type, the screen density, the icon's aspect
 * ratio and the width set by setWidth. The width must be set before binding. A tap publishes the
 * template both as the view model's selection event and on the KEY_UPDATE_SYMBOL bus channel.
 */
package app.formula.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.formula.FormulaRepository;
import app.analytics3.AppController;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ImageLoader;
import app.livedata.LiveDataBus;

import com.melnoro.mindmasterg.R;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateHolder> {
    public List<FormulaRepository.FormulaItem> templates;
    public int width;
    public float density; //密度
    public LatexViewModel viewModel;
    public boolean darkMode;

    /**
     * Type 0 loads the repository's getFormulas list, 1 maths, 2 physics and 3 chemistry.
     */
    public TemplateAdapter(LatexViewModel viewModel, int type) {
        this.viewModel = viewModel;
        if (type == 0) {
            templates = FormulaRepository.getInstance().getFormulas();
        } else if (type == 1) {
            templates = FormulaRepository.getInstance().getMathFormulas();
        } else if (type == 2) {
            templates = FormulaRepository.getInstance().getPhysicsFormulas();
        } else if (type == 3) {
            templates = FormulaRepository.getInstance().getChemistryFormulas();
        }
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateHolder holder, int position) {
        // The density is fetched once, from the first bound view, and then reused for every
        // dp-to-pixel conversion below.
        if (density < 0.001) {
            density = DensityUtils.getDensity(holder.itemView.getContext());
        }
        FormulaRepository.FormulaItem item = templates.get(holder.getLayoutPosition());
        String iconUrl = "file:///android_asset/" + item.getIcon();
        ImageLoader.loadNoCache(holder.iconView.getContext(), iconUrl, holder.iconView);
        // The name shown depends on isMindMasterGFlag. The Zh name is used when the flag is false,
        // the En name when it is true.
        if (!DeviceState.getInstance().isMindMasterGFlag()) {
            holder.nameView.setText(item.getNameZh());
        }else{
            holder.nameView.setText(item.getNameEn());
        }
        // Tablets use 12 and phones 14 text size, both in setTextSize's default sp unit.
        holder.nameView.setTextSize(DeviceState.getInstance().isTabletFlag() ? 12 : 14);

        int bottomMargin = 0;
        // Only the last row gets the extra 30 dp bottom margin.
        if (holder.getLayoutPosition() == templates.size() - 1) {
            bottomMargin = 30;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (params != null) {
            params.topMargin = (int) (12 * density);
            params.bottomMargin = (int) (bottomMargin * density);
            // The row height comes from a dimension resource. Its dp counterpart, 86 on tablets
            // and 76 on phones, is reused below to bound the icon height.
            int dimen = (int) AppController.getDimensionPx(
                    DeviceState.getInstance().isTabletFlag() ? R.dimen.width_size_default_86 : R.dimen.width_size_default_76);
            params.height = dimen;
        }
        ConstraintLayout.LayoutParams ip = (ConstraintLayout.LayoutParams) holder.iconView.getLayoutParams();
        if (ip != null) {
            // ratio is height over width. ivSizeW is the height the icon would have at the full
            // width. ivSizeH is the row height minus 44 dp, in pixels.
            float ratio = item.getHeight() * 1.0f / item.getWidth();
            int ivSizeW = (int) Math.ceil(width * ratio);
            int current = DeviceState.getInstance().isTabletFlag() ? 86 : 76;
            int height = current - 44;
            int ivSizeH = (int) Math.ceil(height * density);
            // The icon width is whatever fits both limits, then 24 dp is taken off. Example on a
            // phone with density 2, width 1000 and a 200x50 icon: ratio is 0.25, ivSizeW is 250
            // and ivSizeH is 64. 64 / 0.25 = 256, minus 48 gives 208. The height is ceil(208 *
            // 0.25) = 52.
            float ivW = Math.min(Math.min(ivSizeW, ivSizeH) / ratio, width);
            ivW -= density * 24;
            int ivH = (int) Math.ceil((int) ivW * ratio);
            ip.height = ivH;
            ip.width = (int) ivW;
        }
        holder.container.setBackgroundResource(darkMode ? R.drawable.bg_latex_template_item_dark : R.drawable.bg_latex_template_item);
        // The name colour differs by device type in light mode. In dark mode both device types use
        // the same colour.
        if (DeviceState.getInstance().isTabletFlag()) {
            int tx = darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_4C000000;
            holder.nameView.setTextColor(AppController.getColorCompat(tx));
        } else {
            int tx = darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333;
            holder.nameView.setTextColor(AppController.getColorCompat(tx));
        }
        holder.iconView.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
    }

    @NonNull
    @Override
    public TemplateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TemplateHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_latex_template, parent, false));
    }

    public class TemplateHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public AppCompatImageView iconView;
        public ConstraintLayout container;

        public TemplateHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.constraint_item_latex);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is the position at the last layout, so the template
                    // published matches the row that was drawn when tapped.
                    viewModel.selectEvent.setValue(templates.get(getLayoutPosition()));
                    LiveDataBus.getInstance().
                            getOrCreateChannel(LatexViewModel.KEY_UPDATE_SYMBOL, FormulaRepository.FormulaItem.class)
                            .setValue(templates.get(getLayoutPosition()));
                }
            });
        }
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
