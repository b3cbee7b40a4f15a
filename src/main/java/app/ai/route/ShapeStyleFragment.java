/*
 * Summary panel of style rows for the selected topic: fill color, line color, layout, connector,
 * branch style and numbering, each row opening a detail menu through ImageViewModel.pushMenu.
 * Values arrive through LiveData. StyleViewModel supplies the current shape, a visibility flag and
 * font-size changes, and ImageViewModel carries color strings and drawable ids from sibling
 * panels, including those this class publishes itself. applyShapeColors is the main refresh path:
 * it sets the two color swatches directly, then publishes the connector and line-style icons,
 * which come back through the observers in initData. initPresenter must run before initData, and
 * onCreate and onCreateView call them in that order.
 */
package app.ai.route;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.edbean.edobject.geometry.EDColor;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.mindmap.layout.ShapeNode;
import app.theme.ThemeColors;
import app.ui.binding.TopicBranchBinding;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面样式面板：填充色、线条色、布局、连接线、分支样式与编号
 */
public class ShapeStyleFragment extends BaseFragment2 implements View.OnClickListener {
	public TopicBranchBinding binding;

	public StyleViewModel themeModel;
	public ImageViewModel lineModel;
	/**
	 * Copy of the visibility flag, taken only while dark mode is enabled; updateColors reads it.
	 */
	public boolean darkMode;

	public static void refreshStyle(ShapeStyleFragment fragment, DiagramShape themeElement) {
		fragment.applyShapeColors(themeElement);
	}

	@Override
	public void initData() {
		themeModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
			@Override
			public void onChanged(DiagramShape themeElement) {
				refreshStyle(ShapeStyleFragment.this, themeElement);
			}
		});

		themeModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean visible) {
				// With dark mode disabled the panel keeps its current colors and ignores the flag.
				if (!ThemeColors.isDarkModeEnabled()) {
					return;
				}
				darkMode = visible;
				updateColors();
			}
		});
		//监听主题色变化
		lineModel.getShapeName().observe(getViewLifecycleOwner(), new Observer<String>() {
			@Override
			public void onChanged(String color) {
				// An empty string or a fully transparent result shows as white, so the swatch
				// stays visible; a darker HSV variant fills the backing card.
				int argb = ColorUtils.parseColorString(color);
				if (TextUtils.isEmpty(color) || Color.alpha(argb) <= 0) {
					argb = Color.WHITE;
				}
				binding.cardviewStrokeColor.setCardBackgroundColor(argb);
				binding.cardviewStrokeColorBg.setCardBackgroundColor(ColorUtils.darkenHsv(argb));
			}
		});

		lineModel.getStyleName().observe(getViewLifecycleOwner(), new Observer<String>() {
			@Override
			public void onChanged(String color) {
				// Same white fallback as the stroke swatch, applied to the fill swatch.
				int argb =ColorUtils.parseColorString(color);
				if (TextUtils.isEmpty(color) || Color.alpha(argb) <= 0) {
					argb = Color.WHITE;
				}
				binding.cardviewFillColor.setCardBackgroundColor(argb);
				binding.cardviewFillColorBg.setCardBackgroundColor(ColorUtils.darkenHsv(argb));
			}
		});

		lineModel.getMenuWidth().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer resId) {
				// This observer and the next two each receive a drawable id and show it in their
				// own row.
				binding.ivShapeLayout.setImageResource(resId);
			}
		});

		lineModel.getMenuHeight().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer resId) {
				binding.ivShapeConnector.setImageResource(resId);
			}
		});


		lineModel.getColorIndex().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer resid) {
				binding.ivShapeBranchStyle.setImageResource(resid);
			}
		});

		lineModel.getPageIndex().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer resId) {
				// An id of 0 means no numbering icon, so the image is hidden rather than set.
				if (resId == 0) {
					binding.ivShapeNumber.setVisibility(View.GONE);
				} else {
					binding.ivShapeNumber.setVisibility(View.VISIBLE);
					binding.ivShapeNumber.setImageResource(resId);
				}
			}
		});

		themeModel.getFontSizeLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer resId) {
				BackgroundController mindDocument = PageManager.getCurrentPage();
				// Nothing to refresh when no document is open or it has no pages.
				if (mindDocument == null || mindDocument.getPages().isEmpty()) {return;}
				DiagramShape mindMap = PageManager.getCurrentPage().getEditor().getSelectedShape();
				// Only a selected shape with a parent topic triggers a refresh; any other
				// selection is ignored.
				if (mindMap != null && mindMap.getParentTopic() != null) {
					refreshStyle(ShapeStyleFragment.this, mindMap);
				}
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
		fragmentName = AppController.getLocalizedString(R.string.page_str);
		// Running initPresenter here, before onCreateView calls initData, makes sure the view
		// models exist when the observers are attached.
		initPresenter();
	}

	@Override
	public void bindEvents() {

	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = TopicBranchBinding.inflate(inflater, container, false);
		binding.constraintFillColor.setOnClickListener(this);
		binding.constraintStrokeColor.setOnClickListener(this);
		binding.constraintLayout.setOnClickListener(this);
		binding.constraintConnector.setOnClickListener(this);
		binding.constraintBranchStyle.setOnClickListener(this);
		binding.constraintShapeNumber.setOnClickListener(this);

		// Observers are attached only once the binding exists, because each of them writes into
		// it.
		initData();
		return binding.getRoot();
	}

	/**
	 * Restyles titles, row backgrounds, icon tints, arrows and dividers from the darkMode field in
	 * one pass, without reading ThemeColors again.
	 */
	public void updateColors() {
		//标题
		binding.tvTitleFillColor.setTextColor(AppController.getColorCompat(this.darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
		binding.tvTitleConnectorColor.setTextColor(AppController.getColorCompat(this.darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
		binding.tvTitleLayout.setTextColor(AppController.getColorCompat(this.darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
		binding.tvTitleConnector.setTextColor(AppController.getColorCompat(this.darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
		binding.tvTitleBranchStyle.setTextColor(AppController.getColorCompat(this.darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
		binding.tvTitleTextNumber.setTextColor(AppController.getColorCompat(this.darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
		binding.tvTitleTextNumber.setTextColor(AppController.getColorCompat(this.darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
		binding.llShapeLayout.setBackgroundResource(this.darkMode ? R.drawable.selector_shape_effect_dark2 : R.drawable.selector_shape_effect);
		binding.llShapeConnector.setBackgroundResource(this.darkMode ? R.drawable.selector_shape_effect_dark2 : R.drawable.selector_shape_effect);
		binding.llShapeBranchStyle.setBackgroundResource(this.darkMode ? R.drawable.selector_shape_effect_dark2 : R.drawable.selector_shape_effect);
		binding.llShapeNumber.setBackgroundResource(this.darkMode ? R.drawable.selector_shape_effect_dark2 : R.drawable.selector_shape_effect);
		binding.ivShapeBranchStyle.setColorFilter(AppController.getColorCompat(this.darkMode ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
		binding.ivShapeNumber.setColorFilter(AppController.getColorCompat(this.darkMode ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
		//箭头
		binding.ivEnterLayout.setColorFilter(AppController.getColorCompat(this.darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
		binding.ivEnterConnector.setColorFilter(AppController.getColorCompat(this.darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
		binding.ivEnterBranchStyle.setColorFilter(AppController.getColorCompat(this.darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
		binding.ivEnterShapeNumber.setColorFilter(AppController.getColorCompat(this.darkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
		//线
		binding.viewLine0.setBackgroundColor(AppController.getColorCompat(this.darkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
		binding.viewLine1.setBackgroundColor(AppController.getColorCompat(this.darkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
		binding.viewLine2.setBackgroundColor(AppController.getColorCompat(this.darkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
		binding.viewLine3.setBackgroundColor(AppController.getColorCompat(this.darkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
		binding.viewLine4.setBackgroundColor(AppController.getColorCompat(this.darkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// Each row pushes its own fixed pair of menu arguments; the click is reported to analytics
		// in every case, including a view that matches no row.
		if (v.getId() == binding.constraintFillColor.getId()) {
			lineModel.pushMenu(7, 7);
		} else if (v.getId() == binding.constraintStrokeColor.getId()) {
			lineModel.pushMenu(7, 8);
		} else if (v.getId() == binding.constraintLayout.getId()) {
			lineModel.pushMenu(6, 4);
		} else if (v.getId() == binding.constraintConnector.getId()) {
			lineModel.pushMenu(9, 1);
		} else if (v.getId() == binding.constraintBranchStyle.getId()) {
			lineModel.pushMenu(10, 2);
		} else if (v.getId() == binding.constraintShapeNumber.getId()) {
			lineModel.pushMenu(8, 3);
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	//设置调色盘颜色，并设置选中态背景色
	public final void setFillColor(int color) {
		binding.cardviewFillColor.setCardBackgroundColor(color);
		binding.cardviewFillColorBg.setCardBackgroundColor(ColorUtils.darkenHsv(color));
	}

	//设置调色盘颜色，并设置选中态背景色
	public final void setLineColor(int color) {
		binding.cardviewStrokeColor.setCardBackgroundColor(color);
		binding.cardviewStrokeColorBg.setCardBackgroundColor(ColorUtils.darkenHsv(color));
	}

	/**
	 * Resolves the topic as applyShapeColors does, reads its connector style index, and publishes
	 * the matching drawable through setMenuHeight, the same channel ConnectorStyleFragment uses,
	 * so the connector row shows the current style.
	 */
	public final void updateConnectorIcons(DiagramShape shape) {
		BackgroundController mindDocument = PageManager.getCurrentPage();
		if (mindDocument == null || mindDocument.getEditor().getActiveMap() == null) {
			return;
		}

		DiagramPage page = mindDocument.getEditor().getActiveMap();
		MindShape mindMap = shape == null || shape.asTopic() == null ? page.getRootTopic() : shape.asTopic();//主题
		if (mindMap == null) {
			return;
		}

		int layout = mindDocument.getEditor().indexOf(mindMap);
		// Index 11 shows the eighth icon, the same folding the connector grid applies.
		if (layout == 11) {
			layout = 7;
		}

		// A fresh local list on each call, with the same order and the same dark-mode choice as
		// the grid's list.
		List<Integer> connectorIcons = new ArrayList<>();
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
		// A negative index falls back to the first icon.
		lineModel.setMenuHeight(connectorIcons.get(layout > -1 ? layout : 0));
	}

	//根据主题刷新填充色、线条色及图标
	public final void applyShapeColors(DiagramShape shape) {
		BackgroundController mindDocument = PageManager.getCurrentPage();
		if (mindDocument == null || mindDocument.getEditor().getActiveMap() == null) {
			return;
		}

		DiagramPage page = mindDocument.getEditor().getActiveMap();
		// Falls back to the root topic when the shape is null or not a topic; with no root topic
		// nothing is updated.
		ShapeNode mindMap = shape == null || shape.asTopic() == null ? page.getRootTopic() : shape.asTopic();//主题
		if (mindMap == null) {
			return;
		}

		EDColor fillColor = mindMap.getFillStyle().getFirstColor();
		// A missing first color shows as white.
		setFillColor(fillColor != null ? fillColor.getArgb() : Color.WHITE);

		EDColor lineColor = mindMap.getLineStyle().getFill().getFirstColor();
		setLineColor(lineColor != null ? lineColor.getArgb() : Color.WHITE);
		// The original shape, not the resolved topic, is passed on; both callees resolve it again
		// the same way.
		updateConnectorIcons(shape);
		updateLineStyleIcons(shape);
	}

	public final void updateLineStyleIcons(DiagramShape shape) {
		BackgroundController mindDocument = PageManager.getCurrentPage();
		if (mindDocument == null || mindDocument.getEditor().getActiveMap() == null) {
			return;
		}

		DiagramPage page = mindDocument.getEditor().getActiveMap();
		Topic mindMap = shape == null || shape.asTopic() == null ? page.getRootTopic() : shape.asTopic();//主题
		if (mindMap == null) {
			return;
		}
		// The line spacing picks the icon by matching 0, 1, 3, 5, 7 or 10 within 0.01. For
		// example, 3.0 matches index 2 and shows line_style3, while 4.0 matches nothing and falls
		// back to line_style1.
		float style = mindMap.getShapeTextStyle().getLineSpacing();
		float[] styleArray = new float[]{0, 1, 3, 5, 7, 10};
		int layout = -1;
		for (int i = 0; i < styleArray.length; i++) {
			if (Math.abs(styleArray[i] - style) <= 0.01F) {
				layout = i;
				break;
			}
		}

		List<Integer> connectorIcons = new ArrayList<>();
		connectorIcons.add(R.drawable.line_style1);
		connectorIcons.add(R.drawable.line_style2);
		connectorIcons.add(R.drawable.line_style3);
		connectorIcons.add(R.drawable.line_style4);
		connectorIcons.add(R.drawable.line_style5);
		connectorIcons.add(R.drawable.line_style6);
		// Published through setColorIndex, which the branch-style row observes.
		lineModel.setColorIndex(connectorIcons.get(layout > -1 ? layout : 0));
	}

	static public ShapeStyleFragment newInstance() {
		// The fragment takes no arguments, so the bundle stays empty.
		Bundle args = new Bundle();

		ShapeStyleFragment fragment = new ShapeStyleFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
