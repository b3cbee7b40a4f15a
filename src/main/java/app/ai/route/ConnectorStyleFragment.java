/*
 * Shows a grid of connector-line style icons, four per row, applies the tapped style to the active
 * map, and keeps the highlighted cell in step with the current topic. Two activity-scoped view
 * models link it to sibling panels. StyleViewModel pushes in the current shape and a visibility
 * flag. ImageViewModel delivers the content width used for cell sizing and receives the icon of
 * the current choice through setMenuHeight. The fragment and its adapter share connectorIcons,
 * selectedIndex, listEnabled and itemSize, so each change to them needs a notify call before the
 * grid redraws; tablet and timeline layouts grey the grid out and ignore taps.
 */
package app.ai.route;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.color.background.IconViewHolder;
import app.editor.fragment.StyleViewModel;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.PageManager;
import app.theme.ThemeColors;
import app.ui.binding.BranchConnectorBinding;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

public class ConnectorStyleFragment extends BaseFragment2 implements View.OnClickListener {
	public StyleViewModel themeModel;
	public ImageViewModel lineModel;
	public BranchConnectorBinding binding;
	public int itemSize;
	/**
	 * Adapter position of the highlighted cell; -1 means none, and it is forced back to -1
	 * whenever listEnabled turns false.
	 */
	public int selectedIndex = -1;
	/**
	 * Column count of the grid; it also divides the width in setItemWidth and marks which
	 * positions form the first row.
	 */
	public int spanCount = 4;
	public ConnectorAdapter adapter;
	/**
	 * False for tablet and timeline layouts; it tints the icons grey and makes taps do nothing.
	 */
	public boolean listEnabled = true;
	/**
	 * Drawable ids, one per connector style; a position in this list doubles as the style index
	 * passed to applyConnectorStyle and compared with indexOf.
	 */
	public List<Integer> connectorIcons;

	public ConnectorStyleFragment() {
		// Filled at construction so getItemCount never reads a null list, even before any view
		// exists.
		buildIcons();
	}

	public static void applyShape(ConnectorStyleFragment styleEditorFragment, DiagramShape shape) {
		styleEditorFragment.updateSelection(shape);
	}

	@Override
	public void initData() {
		super.initData();
		// Each time the shared shape changes, enablement and the highlighted cell are worked out
		// again for that shape.
		themeModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
			@Override
			public void onChanged(DiagramShape shape) {
				applyShape(ConnectorStyleFragment.this, shape);
			}
		});

		themeModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean visible) {
				// A true flag switches the back arrow, title and divider to the lighter palette;
				// the icons are rebuilt afterwards because buildIcons picks dark or light
				// drawables from ThemeColors.
				binding.ivBack.setColorFilter(AppController.getColorCompat(visible ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
				binding.tvTitle.setTextColor(AppController.getColorCompat(visible ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
				binding.viewLine.setBackgroundColor(AppController.getColorCompat(visible ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
				// The adapter exists only after onCreateView, so an earlier flag change leaves the
				// icon list as built.
				if (adapter != null) {
					buildIcons();
					adapter.notifyDataSetChanged();
				}
			}
		});

		lineModel.getMenuEvent().observe(getViewLifecycleOwner(), new Observer<ImageViewModel.MenuEvent>() {
			@Override
			public void onChanged(ImageViewModel.MenuEvent color) {
				// Width events can arrive before the view is built, and sizing needs the adapter
				// to redraw.
				if (adapter == null) {
					return;
				}
				setItemWidth(color.getContentWidth());
			}
		});
	}

	@Override
	public void initPresenter() {
		themeModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);//同activity共享参数，同fragment间通信
		lineModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);//同activity共享参数，同fragment间通信
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentName = AppController.getLocalizedString(R.string.shape_branch_style);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = BranchConnectorBinding.inflate(inflater, container, false);
		binding.tvTitle.setText(AppController.getLocalizedString(R.string.line_style));
		binding.ivBack.setOnClickListener(this);
		adapter = new ConnectorAdapter();
		binding.recyclerConnector.setAdapter(adapter);
		// The column count must equal spanCount, which the first-row margins and the width
		// division assume.
		binding.recyclerConnector.setLayoutManager(new GridLayoutManager(requireContext(), spanCount));
		return binding.getRoot();
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// Back pops the shared menu; the click is reported to analytics whichever view was tapped.
		if (v.getId() == binding.ivBack.getId()) {
			lineModel.goBack();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	public class ConnectorAdapter extends RecyclerView.Adapter<ConnectorAdapter.ConnectorHolder> {

		@Override
		public int getItemCount() {
			return connectorIcons.size();
		}

		@Override
		public void onBindViewHolder(@NonNull ConnectorHolder holder, int position) {
			holder.icon.setImageResource(connectorIcons.get(position));
			// A transparent filter keeps the icon's own colors, while the grey filter marks the
			// whole list as disabled.
			holder.icon.setColorFilter(listEnabled ? Color.TRANSPARENT : Color.parseColor("#bababa"));
			holder.background.setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.selector_page_layout_dark2 : R.drawable.selector_page_layout);
			// Selection is drawn through the selector's selected state, and the selected cell also
			// republishes its icon so the summary row in the other panel shows it.
			holder.background.setSelected(holder.getLayoutPosition() == selectedIndex);
			if (holder.getLayoutPosition() == selectedIndex) {
				lineModel.setMenuHeight(connectorIcons.get(position));
			}

			ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
			// Positions 0 to spanCount-1 form the first row and get a larger top margin; every
			// other margin is the same in both branches.
			if (holder.getLayoutPosition() < spanCount) {
				layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.width_size_default_4);
				layoutParams.topMargin = (int) getResources().getDimension(R.dimen.width_size_default_16);
				layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.width_size_default_4);
				layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.width_size_default_4);
			} else {
				layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.width_size_default_4);
				layoutParams.topMargin = (int) getResources().getDimension(R.dimen.width_size_default_4);
				layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.width_size_default_4);
				layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.width_size_default_4);
			}

			// Cells are square and sized by setItemWidth; until a width event arrives itemSize
			// stays 0.
			layoutParams.width = itemSize;
			layoutParams.height = itemSize;
		}

		@NonNull
		@Override
		public ConnectorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_shape, parent, false);
			return new ConnectorHolder(view);
		}

		public class ConnectorHolder extends IconViewHolder {
			public AppCompatImageView icon;
			public View background;

			public ConnectorHolder(@NonNull View itemView) {
				super(itemView);
				icon = itemView.findViewById(R.id.iv_icon);
				background = itemView.findViewById(R.id.iv_bg);
			}

			@Override
			public void onItemClick(View view) {
				if (!listEnabled) {
					return;
				}

				int pos = getLayoutPosition();
				BackgroundController mindDocument = PageManager.getCurrentPage();
				// Tapping the already selected cell, or tapping with no open page or active map,
				// changes nothing.
				if (pos != selectedIndex && mindDocument != null && mindDocument.getEditor().getActiveMap() != null) {
					mindDocument.getEditor().applyConnectorStyle(pos);
					// With an earlier selection, both the new and the old cell are rebound so
					// their selected state flips; the boolean payloads still end in the normal
					// full bind.
					if (selectedIndex != -1) {
						ConnectorAdapter.this.notifyItemChanged(pos, true);
						ConnectorAdapter.this.notifyItemChanged(selectedIndex, false);
					}
					selectedIndex = pos;
				}
			}
		}
	}

	/**
	 * Example: for a width of 1080 px and a 40-size dimension of 120 px, each cell is (1080 - 120)
	 * / 4 = 240 px, and any fraction is truncated. Callers check that the adapter exists first.
	 */
	public void setItemWidth(int width) {
		//　（屏幕宽度-左右两边宽度和）/显示个数
		float itemWidth = (width - AppController.getDimensionPx(R.dimen.width_size_default_40)) / (float) spanCount;
		itemSize = (int) (itemWidth);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Inspects the given shape's topic, or the root topic when the shape is null or is not a
	 * topic.
	 */
	public final void updateSelection(@Nullable DiagramShape shape) {
		BackgroundController mindDocument = PageManager.getCurrentPage();
		if (mindDocument == null || mindDocument.getEditor().getActiveMap() == null) {
			return;
		}

		DiagramPage page = mindDocument.getEditor().getActiveMap();
		MindShape mindMap = shape == null || shape.asTopic() == null ? page.getRootTopic() : shape.asTopic();//主题
		if (mindMap == null) {
			return;
		}

		// The old flag is kept so the whole grid redraws only when the enabled state actually
		// flips.
		boolean last = listEnabled;
		listEnabled = !LayoutMode.isTabletLayout(mindMap.getLayout()) && !LayoutMode.isTimelineLayout(mindMap.getLayout());
		if (!listEnabled) {
			selectedIndex = -1;
		}

		if (last != listEnabled) {
			this.adapter.notifyDataSetChanged();
		}

		if (listEnabled) {
			// The topic's connector style index; 11 is folded onto 7, so both highlight the eighth
			// icon.
			int layout = mindDocument.getEditor().indexOf(mindMap);
			if (layout == 11) {
				layout = 7;
			}
			// When the selection moves, only the old and the new cell are rebound.
			if (adapter != null && selectedIndex != layout) {
				if (selectedIndex >= 0) {
					adapter.notifyItemChanged(selectedIndex, false);
				}
				adapter.notifyItemChanged(layout, true);
			}
			selectedIndex = layout;
			// A negative index falls back to the first icon for the summary row.
			lineModel.setMenuHeight(connectorIcons.get(layout > -1 ? layout : 0));
		}
	}

	/**
	 * Clears and refills the same list object, so the adapter, which reads connectorIcons
	 * directly, sees the new drawables. The order matches the style indexes and the list built in
	 * ShapeStyleFragment.updateConnectorIcons.
	 */
	public final void buildIcons() {
		if (connectorIcons == null) {
			connectorIcons = new ArrayList<>();
		} else {
			connectorIcons.clear();
		}

		if (ThemeColors.isDarkModeActive()) {
			connectorIcons.add(R.drawable.vector_connector_line_dark);
			connectorIcons.add(R.drawable.vector_connector_arc_dark);
			connectorIcons.add(R.drawable.vector_connector_curve_dark);
			connectorIcons.add(R.drawable.vector_connector_elbow_dark);
			connectorIcons.add(R.drawable.vector_connector_roundelbow_dark);
			connectorIcons.add(R.drawable.vector_connector_sidearc_dark);
			connectorIcons.add(R.drawable.vector_connector_slash_dark);
			connectorIcons.add(R.drawable.vector_connector_slashround_dark);
			connectorIcons.add(R.drawable.vector_connector_arrow_dark);
			connectorIcons.add(R.drawable.vector_connector_arrowarc_dark);
			connectorIcons.add(R.drawable.vector_connector_curve_convex_dark);
		} else {
			connectorIcons.add(R.drawable.vector_connector_line);
			connectorIcons.add(R.drawable.vector_connector_arc);
			connectorIcons.add(R.drawable.vector_connector_curve);
			connectorIcons.add(R.drawable.vector_connector_elbow);
			connectorIcons.add(R.drawable.vector_connector_roundelbow);
			connectorIcons.add(R.drawable.vector_connector_sidearc);
			connectorIcons.add(R.drawable.vector_connector_slash);
			connectorIcons.add(R.drawable.vector_connector_slashround);
			connectorIcons.add(R.drawable.vector_connector_arrow);
			connectorIcons.add(R.drawable.vector_connector_arrowarc);
			connectorIcons.add(R.drawable.vector_connector_curve_convex);
		}
	}
}
