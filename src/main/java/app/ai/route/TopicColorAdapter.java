/*
 * Shows a mind-map theme's colours as a RecyclerView grid, one row per colour set with a circle
 * cell and six rectangle cells, and reports the hex string of any tapped cell to a text callback.
 * setColorScheme flattens the scheme's two-dimensional colour table into two SparseArrays that the
 * bind methods read, and it creates the shared selection pair that every other method reads or
 * updates. Clicks, selectColor and clearSelection change that pair and then either toggle cells
 * directly or notify rows with a Boolean payload, so only the check marks are redrawn. A scheme
 * must be set before selectColor, clearSelection or any bind runs.
 */
package app.ai.route;

import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.CirclePalette;
import com.melnoro.mindmaster.view.custom_view.RectanglePalette;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.ShapeNode;
import app.format.types.FillType;
import app.diagram.theme.ThemeColor;
import app.color.recent.TextCallback;

import java.util.List;

public class TopicColorAdapter extends RecyclerView.Adapter<TopicColorAdapter.ColorViewHolder> {
    /**
     * Current scheme; its id decides in setColorScheme whether the tables are rebuilt, and
     * selectColor reads its colours directly.
     */
    public ThemeColor colorScheme;
    /**
     * Hex string of column 0 (the circle cell) of each scheme row, keyed by row index; its size is
     * the item count, so the list stays empty until a scheme is set.
     */
    public SparseArray<String> rowColors;
    /**
     * Hex strings of columns 1 to 6 of every row, keyed by row * 6 + (column - 1); for example row
     * 2, column 4 is stored under key 15.
     */
    public SparseArray<String> paletteColors;
    /**
     * Last colour passed to selectColor, or 0 after applyColorScheme resets it; setColorScheme
     * uses it to preselect the matching cell in a new scheme.
     */
    public int currentColor;
    /**
     * Receives the hex string of each tapped cell; the click handlers dereference it, so it must
     * be set before the user can tap.
     */
    public TextCallback colorListener;
    public RecyclerView recyclerView;
    /**
     * Two-element selection: index 0 is the adapter row and index 1 the cell (0 for the circle, 1
     * to 6 for rectangles), with -1 in both meaning nothing is selected. It stays null until the
     * first setColorScheme, which is safe only because the item count is zero until then.
     */
    public volatile int[] selection;

    /**
     * Keeps the RecyclerView so uncheckSelected can reach the holder on screen for a row through
     * its layout manager.
     */
    public TopicColorAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        rowColors = new SparseArray<>();
        paletteColors = new SparseArray<>();
    }

    /**
     * Rebuilds the colour tables and the selection only when the scheme is new or its id differs;
     * passing the same scheme again leaves everything, including the selection, untouched.
     */
    public void setColorScheme(ThemeColor colorScheme) {
        // Taken before the tables change, so the previously chosen colour can be found again
        // inside the new scheme.
        String selectedColor = ColorUtils.colorToHexOrWhite(currentColor);
        if (rowColors == null) {
            rowColors = new SparseArray<>();
        }
        if (paletteColors == null) {
            paletteColors = new SparseArray<>();
        }
        // A null argument with a non-null current scheme throws here, because getSchemeId is read
        // on the argument.
        if (this.colorScheme == null || this.colorScheme.getSchemeId() != colorScheme.getSchemeId()) {
            this.colorScheme = colorScheme;
            rowColors.clear();
            paletteColors.clear();
            int rowPosition = -1;
            int palettePosition = -1;
            // Fills the circle column; there is no break, so if several rows share the selected
            // colour the last one wins.
            for (int i = 0; i < this.colorScheme.getColors().length; i++) {
                String color = ColorUtils.colorToHexOrWhite(this.colorScheme.getColors()[i][0]);
                rowColors.append(i, color);
                if (color.equals(selectedColor)) {
                    rowPosition = i;
                    palettePosition = 0;
                }
            }
            // Covers every colour after column 0, assuming six such columns per row. With 7
            // columns and 4 rows the loop runs 4 * 6 = 24 times, and a match here overrides a
            // circle match from the loop above.
            for (int i = 0; i < this.colorScheme.getColors().length * (this.colorScheme.getColors()[0].length - 1); i++) {
                // For example i = 8 gives row 1, column 3, which onBindViewHolder later shows in
                // rectanglePalette3 of row 1 (key 1 * 6 + 2).
                int rowIndex = i / 6;
                int columnIndex = i % 6 + 1;
                String color = ColorUtils.colorToHexOrWhite(this.colorScheme.getColors()[rowIndex][columnIndex]);
                paletteColors.append(i, color);
                if (color.equals(selectedColor)) {
                    rowPosition = rowIndex;
                    palettePosition = columnIndex;
                }
            }
            // A fresh array replaces the old one, so a colour missing from the new scheme leaves
            // the selection at -1/-1 and no cell is checked.
            selection = new int[2];
            selection[0] = rowPosition;
            selection[1] = palettePosition;
            // A full refresh is needed because both the colours and the row count can change with
            // the scheme.
            notifyDataSetChanged();
        }
    }

    public void setColorListener(TextCallback colorListener) {
        this.colorListener = colorListener;
    }

    /**
     * Sets the scheme and then, only when previousSolidColor is -1 and the current topic has a
     * fill style, syncs the selection with that topic's fill.
     */
    public void applyColorScheme(ThemeColor colorScheme, int previousSolidColor) {
        setColorScheme(colorScheme);
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage != null && currentPage.getEditor().getCurrentTopic() != null) {
            ShapeNode node = currentPage.getEditor().getCurrentTopic();
            // Any other previousSolidColor, a missing page or topic, or a topic without a fill
            // style leaves the selection as setColorScheme left it.
            if (previousSolidColor == -1 && node.getFillStyle() != null) {
                //选中一个节点，继续选择配色方案时重置选中颜色
                if (node.getFillStyle().getFirstColor() != null && node.getFillStyle().getFillType() == FillType.PT_SolidColor) {
                    selectColor(node.getFillStyle().getFirstColor().getArgb());
                } else {
                    //选中一个节点，取消该节点的颜色填充时重置选中颜色
                    if (currentColor != 0) {
                        // Runs only while a colour is still remembered, so a second reset does no
                        // extra refresh; the old row is refreshed with a payload so only its check
                        // marks redraw.
                        currentColor = 0;
                        if (selection != null) {
                            int previousRow = selection[0];
                            selection[0] = -1;
                            selection[1] = -1;
                            notifyItemChanged(previousRow, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据颜色选中对应的颜色
     *
     * @param newColor 待选中的颜色
     */
    public void selectColor(int newColor) {
        // Compares hex strings, so two ints that map to the same string select the same cell.
        // Requires a prior setColorScheme, since colorScheme and selection are read without null
        // checks.
        String color = ColorUtils.colorToHexOrWhite(newColor);
        int row = -1;
        int position = -1;
        for (int i = 0; i < colorScheme.getColors().length; i++) {
            if (ColorUtils.colorToHexOrWhite(colorScheme.getColors()[i][0]).equals(color)) {
                row = i;
                position = 0;
                break;
            }
        }
        // Unlike setColorScheme, each loop stops at its first match, but a match among the
        // rectangle cells still replaces one found in the circle column; with no match at all, row
        // and position stay -1.
        for (int i = 0; i < colorScheme.getColors().length * (colorScheme.getColors()[0].length - 1); i++) {
            int rowIndex = i / 6;
            int columnIndex = i % 6 + 1;
            if (ColorUtils.colorToHexOrWhite(colorScheme.getColors()[rowIndex][columnIndex]).equals(color)) {
                row = rowIndex;
                position = columnIndex;
                break;
            }
        }
        // The old row is saved before it is overwritten so both the old and the new row can be
        // told to redraw their check marks.
        int previousRow = selection[0];
        selection[0] = row;
        selection[1] = position;
        // The Boolean payloads route both calls to the payload overload of onBindViewHolder, which
        // only resets checked states and keeps the bound colours.
        notifyItemChanged(previousRow, false);
        notifyItemChanged(selection[0], true);
        currentColor = newColor;
    }

    @Override
    public int getItemCount() {
        // One item per scheme row, so the count is zero until the first setColorScheme.
        return rowColors.size();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_color, parent, false);
        return new ColorViewHolder(root);
    }

    /**
     * Holds the seven cells of one row. Every cell's click handler follows the same steps and
     * differs only in the cell index it writes and the view whose colour it reports.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public CirclePalette circlePalette;
        public RectanglePalette rectanglePalette1;
        public RectanglePalette rectanglePalette2;
        public RectanglePalette rectanglePalette3;
        public RectanglePalette rectanglePalette4;
        public RectanglePalette rectanglePalette5;
        public RectanglePalette rectanglePalette6;

        public ColorViewHolder(View view) {
            super(view);
            circlePalette = view.findViewById(R.id.circle_palette);
            rectanglePalette1 = view.findViewById(R.id.rectangle_palette1);
            rectanglePalette2 = view.findViewById(R.id.rectangle_palette2);
            rectanglePalette3 = view.findViewById(R.id.rectangle_palette3);
            rectanglePalette4 = view.findViewById(R.id.rectangle_palette4);
            rectanglePalette5 = view.findViewById(R.id.rectangle_palette5);
            rectanglePalette6 = view.findViewById(R.id.rectangle_palette6);
            // Clicking the circle selects cell 0 of this holder's current layout position.
            circlePalette.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    int currentRow = getLayoutPosition();
                    // Within the same row the holder is toggled directly: the previous cell is
                    // unchecked and cell 0 checked; tapping the cell that is already selected
                    // changes nothing visible. A previous index of -1 falls to the default branch
                    // of setPaletteChecked and is ignored.
                    if (selection[0] == currentRow) {
                        if (selection[1] != 0) {
                            // 取消这个元素的选中状态
                            outer().setPaletteChecked(ColorViewHolder.this, selection[1], false);
                            // 实现被选中的色块添加勾选效果
                            outer().setPaletteChecked(ColorViewHolder.this, 0, true);
                        }
                    } else {
                        // uncheckSelected must run while selection still points at the old row,
                        // which is why the selection is updated only after this branch.
                        circlePalette.setChecked(true);
                        uncheckSelected();
                    }
                    // The listener is told even when the same cell is tapped again, so it can
                    // receive the same colour twice in a row.
                    selection[0] = currentRow;
                    selection[1] = 0;
                    outer().colorListener.onText(ColorUtils.colorToHexOrWhite(circlePalette.getColor()));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            // Same sequence as the circle handler, with cell index 1; the handlers below use
            // indexes 2 to 6 in the same way.
            rectanglePalette1.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    int currentRow = getLayoutPosition();
                    if (selection[0] == currentRow) {
                        if (selection[1] != 1) {
                            outer().setPaletteChecked(ColorViewHolder.this, selection[1], false);
                            outer().setPaletteChecked(ColorViewHolder.this, 1, true);
                        }
                    } else {
                        rectanglePalette1.setChecked(true);
                        uncheckSelected();
                    }
                    selection[0] = currentRow;
                    selection[1] = 1;
                    outer().colorListener.onText(ColorUtils.colorToHexOrWhite(rectanglePalette1.getColor()));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            rectanglePalette2.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    int currentRow = getLayoutPosition();
                    if (selection[0] == currentRow) {
                        if (selection[1] != 2) {
                            outer().setPaletteChecked(ColorViewHolder.this, selection[1], false);
                            outer().setPaletteChecked(ColorViewHolder.this, 2, true);
                        }
                    } else {
                        rectanglePalette2.setChecked(true);
                        uncheckSelected();
                    }
                    selection[0] = currentRow;
                    selection[1] = 2;
                    outer().colorListener.onText(ColorUtils.colorToHexOrWhite(rectanglePalette2.getColor()));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            rectanglePalette3.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    int currentRow = getLayoutPosition();
                    if (selection[0] == currentRow) {
                        if (selection[1] != 3) {
                            outer().setPaletteChecked(ColorViewHolder.this, selection[1], false);
                            outer().setPaletteChecked(ColorViewHolder.this, 3, true);
                        }
                    } else {
                        rectanglePalette3.setChecked(true);
                        uncheckSelected();
                    }
                    selection[0] = currentRow;
                    selection[1] = 3;
                    outer().colorListener.onText(ColorUtils.colorToHexOrWhite(rectanglePalette3.getColor()));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            rectanglePalette4.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    int currentRow = getLayoutPosition();
                    if (selection[0] == currentRow) {
                        if (selection[1] != 4) {
                            outer().setPaletteChecked(ColorViewHolder.this, selection[1], false);
                            outer().setPaletteChecked(ColorViewHolder.this, 4, true);
                        }
                    } else {
                        rectanglePalette4.setChecked(true);
                        uncheckSelected();
                    }
                    selection[0] = currentRow;
                    selection[1] = 4;
                    outer().colorListener.onText(ColorUtils.colorToHexOrWhite(rectanglePalette4.getColor()));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            rectanglePalette5.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    int currentRow = getLayoutPosition();
                    if (selection[0] == currentRow) {
                        if (selection[1] != 5) {
                            outer().setPaletteChecked(ColorViewHolder.this, selection[1], false);
                            outer().setPaletteChecked(ColorViewHolder.this, 5, true);
                        }
                    } else {
                        rectanglePalette5.setChecked(true);
                        uncheckSelected();
                    }
                    selection[0] = currentRow;
                    selection[1] = 5;
                    outer().colorListener.onText(ColorUtils.colorToHexOrWhite(rectanglePalette5.getColor()));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            rectanglePalette6.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    int currentRow = getLayoutPosition();
                    if (selection[0] == currentRow) {
                        if (selection[1] != 6) {
                            outer().setPaletteChecked(ColorViewHolder.this, selection[1], false);
                            outer().setPaletteChecked(ColorViewHolder.this, 6, true);
                        }
                    } else {
                        rectanglePalette6.setChecked(true);
                        uncheckSelected();
                    }
                    selection[0] = currentRow;
                    selection[1] = 6;
                    outer().colorListener.onText(ColorUtils.colorToHexOrWhite(rectanglePalette6.getColor()));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        /**
         * Gives the anonymous listeners access to the adapter's helper methods, since inside them
         * this refers to the listener.
         */
        final TopicColorAdapter outer() {
            return TopicColorAdapter.this;
        }
    }

    @Override
    public void onBindViewHolder(TopicColorAdapter.ColorViewHolder holder, int position) {
        // Parses the stored hex strings back into ints; the six rectangle cells of row n read keys
        // n * 6 to n * 6 + 5 of paletteColors.
        holder.circlePalette.setColor(Color.parseColor(rowColors.get(position)));
        holder.rectanglePalette1.setColor(Color.parseColor(paletteColors.get(position * 6)));
        holder.rectanglePalette2.setColor(Color.parseColor(paletteColors.get(position * 6 + 1)));
        holder.rectanglePalette3.setColor(Color.parseColor(paletteColors.get(position * 6 + 2)));
        holder.rectanglePalette4.setColor(Color.parseColor(paletteColors.get(position * 6 + 3)));
        holder.rectanglePalette5.setColor(Color.parseColor(paletteColors.get(position * 6 + 4)));
        holder.rectanglePalette6.setColor(Color.parseColor(paletteColors.get(position * 6 + 5)));
        // At most one of the seven cells is checked, and none on rows other than selection[0].
        holder.circlePalette.setChecked(selection[0] == position && selection[1] == 0);
        holder.rectanglePalette1.setChecked(selection[0] == position && selection[1] == 1);
        holder.rectanglePalette2.setChecked(selection[0] == position && selection[1] == 2);
        holder.rectanglePalette3.setChecked(selection[0] == position && selection[1] == 3);
        holder.rectanglePalette4.setChecked(selection[0] == position && selection[1] == 4);
        holder.rectanglePalette5.setChecked(selection[0] == position && selection[1] == 5);
        holder.rectanglePalette6.setChecked(selection[0] == position && selection[1] == 6);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position, List<Object> payloads) {
        // Without a payload the base class delegates to the two-argument bind, which also redraws
        // the colours; any payload only refreshes check marks.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Recomputed from the shared selection rather than from the payload value, so true and
            // false payloads behave the same.
            holder.circlePalette.setChecked(selection[0] == position && selection[1] == 0);
            holder.rectanglePalette1.setChecked(selection[0] == position && selection[1] == 1);
            holder.rectanglePalette2.setChecked(selection[0] == position && selection[1] == 2);
            holder.rectanglePalette3.setChecked(selection[0] == position && selection[1] == 3);
            holder.rectanglePalette4.setChecked(selection[0] == position && selection[1] == 4);
            holder.rectanglePalette5.setChecked(selection[0] == position && selection[1] == 5);
            holder.rectanglePalette6.setChecked(selection[0] == position && selection[1] == 6);
        }
    }

    /**
     * Unchecks the cell named by the current selection. If the row is off screen or has no holder,
     * the row is re-bound instead, and the next bind reads the selection as it is then.
     */
    public final void uncheckSelected() {
        if (recyclerView.getLayoutManager() != null) {
            View childView = recyclerView.getLayoutManager().findViewByPosition(selection[0]);
            if (childView == null) {
                notifyItemChanged(selection[0]);
                return;
            }
            ColorViewHolder holder = (ColorViewHolder) recyclerView.getChildViewHolder(childView);
            if (holder == null) {
                notifyItemChanged(selection[0]);
                return;
            }
            setPaletteChecked(holder, selection[1], false);
        }
    }

    /**
     * Maps a cell index to its view: 0 is the circle and 1 to 6 the rectangles.
     */
    public final void setPaletteChecked(ColorViewHolder holder, int position, boolean checked) {
        switch (position) {
            case 0: {
                holder.circlePalette.setChecked(checked);
            }
            break;
            case 1: {
                holder.rectanglePalette1.setChecked(checked);
            }
            break;
            case 2: {
                holder.rectanglePalette2.setChecked(checked);
            }
            break;
            case 3: {
                holder.rectanglePalette3.setChecked(checked);
            }
            break;
            case 4: {
                holder.rectanglePalette4.setChecked(checked);
            }
            break;
            case 5: {
                holder.rectanglePalette5.setChecked(checked);
            }
            break;
            case 6: {
                holder.rectanglePalette6.setChecked(checked);
            }
            break;
            // Indexes outside 0 to 6, such as -1 for no selection, are ignored.
            default:
                break;
        }
    }

    //重置默认选中项（会取消选中所有色块）
    public void clearSelection() {
        // Saves the old row before clearing, so that row's check marks are refreshed through a
        // payload bind.
        int previousRow = selection[0];
        selection[0] = -1;
        selection[1] = -1;
        notifyItemChanged(previousRow, false);
        notifyItemChanged(selection[0], true);
    }

    /**
     * Selects the cell matching a colour read from either the current topic or the given shape,
     * chosen by target. Nothing happens without a current page, a scheme or a current topic, and
     * any exception thrown along the way is printed and swallowed.
     */
    public void selectColorFromNode(DiagramShape diagramShape, int target) {
        try {
            BackgroundController currentPage = PageManager.getCurrentPage();
            if (currentPage != null && colorScheme != null) {
                if (currentPage.getEditor().getCurrentTopic() == null) {
                    return;
                }
                ShapeNode node = currentPage.getEditor().getCurrentTopic();
                // With no shape only target -1 does anything, and a topic fill without a first
                // colour leaves the selection unchanged instead of clearing it.
                if (diagramShape == null) {
                    if (target == -1) {
                        if (node.getFillStyle().getFirstColor() != null) {
                            selectColor(node.getFillStyle().getFirstColor().getArgb());
                        }
                    }
                } else {
                    // Targets 5, 6 and 8 clear the selection when the chosen fill has no colour,
                    // instead of keeping the old cell checked.
                    switch (target) {
                        case 5: {
                            if (diagramShape.getFillStyle().getFirstColor() != null) {
                                selectColor(diagramShape.getFillStyle().getFirstColor().getArgb());
                            } else {
                                clearSelection();
                            }
                        }
                        break;
                        // Both targets read the line style's fill rather than the shape's own
                        // fill.
                        case 6:
                        case 8: {
                            if (diagramShape.getLineStyle().getFill().getFirstColor() != null) {
                                selectColor(diagramShape.getLineStyle().getFill().getFirstColor().getArgb());
                            } else {
                                clearSelection();
                            }
                        }
                        break;
                        case 7: {
                            // A shape whose fill has no colour, or an edge whose own fill has none,
                            // gets every cell cleared instead.
                            if ((diagramShape.asEdge() != null
                                    && diagramShape.asEdge().getFillStyle().getFirstColor() == null)
                                    || diagramShape.getFillStyle().getFirstColor() == null) {
                                clearSelection();
                                return;
                            }
                            selectColor(diagramShape.getFillStyle().getFirstColor().getArgb());
                        }
                        break;
                        // Any other target passes 0, which is checked against the scheme like any
                        // other colour and also becomes currentColor.
                        default:
                            selectColor(0);
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            // Only the stack trace is printed; the selection stays as it was before the exception.
            ex.printStackTrace();
        }
    }
}
