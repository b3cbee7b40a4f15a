/*
 * Holds a table as a grid of rows and cells with table-wide styling. It converts the table to and
 * from an XML form and a kiwi Table object, and lays the cells out into sized rectangles. RowData
 * and CellData are inner classes, so each row and cell reads its fallback styling from the
 * TableModel that created it. The writers mostly emit only values that differ from the table's
 * values (for cells) or from the static defaults (for the table), and the readers rebuild the
 * omitted values the same way. readXml reads the Table attributes before its rows, seeds new cells
 * with the table's styling, and ends by calling layoutCells. layoutCells measures text, takes
 * per-row and per-column maxima, stretches merged cells over their spans, and assigns every cell's
 * bounds.
 */
package app.mindmap.layout;

import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melnoro.edbean.kiwi.Table;
import com.melnoro.edbean.kiwi.TableCell;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.util.TextUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every field is public and is read and written directly by the inner row and cell classes and by
 * the layout pass, so the model's state is shared between all three.
 */
public class TableModel {
    /**
     * Overall height including one lineWeight per horizontal grid line; init estimates it and
     * layoutCells recomputes it from the row maxima.
     */
    public float height;
    /**
     * Table-wide text color; cells fall back to it in fromTableCell and readXml, and writeXml and
     * toTableCell leave a cell's color out when it equals this.
     */
    public String textColor;
    public float width;

    /**
     * One table row: its cells in column order plus the row's heights. Each row is bound to the
     * TableModel that created it, and readXml reads that model's styling and column widths for the
     * cells it creates.
     */
    public class RowData {
        /**
         * Largest cell height that layoutCells has seen, starting from the default row height;
         * layoutCells only raises it, never lowers it.
         */
        public float contentHeight;
        public List<CellData> cells;
        /**
         * The second constructor overrides this, and layoutCells raises it to the tallest cell in
         * the row.
         */
        public float height = TableModel.defaultRowHeight;

        /**
         * Creates count cells with the no-argument CellData defaults rather than the table's
         * styling; init calls it with colCount, while copy and readXml pass 0 and add cells
         * themselves.
         */
        public RowData(int count) {
            this.cells = new ArrayList();
            for (int index = 0; index < count; index++) {
                this.cells.add(new CellData());
            }
            this.contentHeight = (float) TableModel.defaultRowHeight;
        }

        /**
         * Same as the first constructor but with an explicit starting height; fromTable passes the
         * matching rowHeights entry, and readXml passes one with count 0 before reading cells.
         */
        public RowData(int count, float rowHeight) {
            this.height = rowHeight;
            this.contentHeight = (float) TableModel.defaultRowHeight;
            this.cells = new ArrayList();
            for (int index = 0; index < count; index++) {
                this.cells.add(new CellData());
            }
        }

        /**
         * Deep-copies the row: each cell is duplicated with CellData.copy, so editing the copy's
         * cells or bounds leaves this row untouched. The copy belongs to the same TableModel as
         * this row, which is why TableModel.copy uses copyRow instead.
         */
        public RowData copy() {
            int i = 0;
            // Starts with zero cells so the loop below adds exactly one copy per source cell.
            RowData rowData = new RowData(0);
            rowData.height = this.height;
            rowData.contentHeight = this.contentHeight;
            while (i < this.cells.size()) {
                rowData.cells.add(this.cells.get(i).copy());
                i++;
            }
            return rowData;
        }

        /**
         * Reads the cells of one TableRow element. The parser must be on the TableRow start tag;
         * the loop advances until the matching end tag and leaves the parser there for the caller
         * to step past. Parse errors are printed and end the row early, keeping the cells read so
         * far.
         */
        public void readXml(XmlPullParser xmlPullParser) {
            float width;
            try {
                while (xmlPullParser.getEventType() != XmlPullParser.END_TAG || !"TableRow".equals(xmlPullParser.getName())) {
                    if (XmlPullParser.START_TAG == xmlPullParser.getEventType() && xmlPullParser.getName() != null && "Cell".equals(xmlPullParser.getName())) {
                        // Cells take the column width listed for their position, else the default width.
                        if (TableModel.getColWidths(TableModel.this).size() > this.cells.size()) {
                            // Example: with colWidths [100, 120], the first Cell gets 100, the
                            // second 120, and a third falls back to defaultColWidth, 100.
                            width = ((Float) TableModel.getColWidths(TableModel.this).get(this.cells.size())).floatValue();
                        } else {
                            width = (float) TableModel.defaultColWidth;
                        }
                        // New cells start with the table's current styling and line settings, so
                        // attributes missing from the Cell element keep the table values; this
                        // depends on the Table attributes having been parsed first.
                        CellData cellData = new CellData(TableModel.this.fillColor, TableModel.getTextColor(TableModel.this), TableModel.getTextSize(TableModel.this), TableModel.isBold(TableModel.this), TableModel.getFamily(TableModel.this), TableModel.isItalic(TableModel.this), TableModel.isUnderline(TableModel.this), width, this.height, TableModel.this.lineWeight, TableModel.this.lineFillColor);
                        // CellData.readXml returns with the parser on the Cell end tag, and the
                        // next() below moves past it.
                        cellData.readXml(xmlPullParser);
                        this.cells.add(cellData);
                    }
                    xmlPullParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Appends a TableRow element under xmlNode with one Cell child per cell in list order; the
         * row height is not written here, because TableModel.writeXml stores it in RowHeights.
         */
        public void writeXml(XmlElement xmlNode) {
            XmlElement rowNode = XmlElement.createTagged("TableRow");
            xmlNode.addChild(rowNode);
            for (int i = 0; i < this.cells.size(); i++) {
                this.cells.get(i).writeXml(rowNode);
            }
        }
    }

    /**
     * One grid cell: its text, styling, span counts and laid-out size and position. layoutCells
     * treats a rowNum or colNum above 1 as a merge over that many rows or columns, and a zero as a
     * cell that gets empty bounds.
     */
    public class CellData {
        public int cellLineWeight;
        public String cellLineFillColor;
        public boolean cellBold;
        public String cellFamily;
        public String cellFillColor;
        public boolean cellItalic;
        public String cellTextColor;
        public int cellTextSize;
        public boolean cellUnderline;
        /**
         * Number of columns this cell spans; 1 means a single cell and is the value that writeXml
         * and toTableCell leave out.
         */
        public int colNum;
        /**
         * measure sets this from the wrapped text, and layoutCells replaces it with the row height
         * or the span height.
         */
        public float height;
        /**
         * Horizontal padding per side; measure subtracts it twice from width to get the text wrap
         * width.
         */
        public int paddingH = TableModel.defaultCellPadding;
        /**
         * Vertical padding per side; measure adds it twice to the text height.
         */
        public int paddingV = TableModel.defaultCellMargin;
        public int rowNum;
        /**
         * Cell rectangle in table coordinates, assigned by layoutCells; empty for cells with a
         * zero span count.
         */
        public RectF bounds;
        public String text;
        public float width;

        /**
         * Default cell: default column width and row height, single span, line weight 1, and empty
         * colors and text. cellFamily stays null and cellTextSize stays 0, which measure replaces
         * with defaultTextSize.
         */
        public CellData() {
            this.width = (float) TableModel.defaultColWidth;
            this.height = (float) TableModel.defaultRowHeight;
            this.rowNum = 1;
            this.colNum = 1;
            this.cellLineWeight = 1;
            this.cellFillColor = "";
            this.cellLineFillColor = "";
            this.cellTextColor = "";
            this.text = "";
            this.bounds = new RectF();
        }

        /**
         * Field-by-field copy into a new CellData of the same TableModel.
         */
        public CellData copy() {
            CellData cellData = new CellData();
            cellData.width = this.width;
            cellData.height = this.height;
            cellData.rowNum = this.rowNum;
            cellData.colNum = this.colNum;
            cellData.cellLineWeight = this.cellLineWeight;
            cellData.paddingH = this.paddingH;
            cellData.paddingV = this.paddingV;
            cellData.cellFillColor = this.cellFillColor;
            cellData.text = this.text;
            cellData.cellLineFillColor = this.cellLineFillColor;
            cellData.cellTextColor = this.cellTextColor;
            cellData.cellTextSize = this.cellTextSize;
            cellData.cellBold = this.cellBold;
            cellData.cellItalic = this.cellItalic;
            cellData.cellUnderline = this.cellUnderline;
            cellData.cellFamily = this.cellFamily;
            // Copies the values into the new cell's own RectF, so the two cells never share a
            // rectangle.
            cellData.bounds.set(this.bounds);
            return cellData;
        }

        /**
         * Recomputes height from the wrapped text and leaves width unchanged. Example with
         * defaults: width 100 and paddingH 10 give an 80-unit wrap width; text laid out 40 high
         * with paddingV 4 gives max(4*2+40, 30) = 48, and one short line still yields at least 30.
         */
        public void measure() {
            // Cells with a zero span count are covered by a merge; they get the default size
            // without any text layout, so the layout pass still has numbers for them.
            if (this.rowNum == 0 || this.colNum == 0) {
                this.width = (float) TableModel.defaultColWidth;
                this.height = (float) TableModel.defaultRowHeight;
                return;
            }
            // The pooled paint is handed back with recycle once the layout is built, so it must
            // not be used after that point.
            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            // A non-positive cellTextSize, as left by the no-argument constructor, falls back to
            // defaultTextSize.
            paint.setTextSize((float) (this.cellTextSize > 0 ? this.cellTextSize : TableModel.defaultTextSize));
            // Centered text with a spacing multiplier of 1.0, 1.0 extra, and no font padding; only
            // the resulting total height is used.
            StaticLayout staticLayout = new StaticLayout(this.text, paint, (int) (this.width - ((float) (this.paddingH * 2))), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
            this.height = Math.max((float) ((this.paddingV * 2) + staticLayout.getHeight()), (float) TableModel.defaultRowHeight);
            paint.recycle();
        }

        /**
         * Copies one kiwi TableCell into this cell. Span counts, text and family change only when
         * the source provides them, so missing ones keep this cell's current values. Boldness,
         * size, colors, italic and underline fall back to the owning table's values, which mirrors
         * how toTableCell omits them.
         */
        public void fromTableCell(TableCell tableCell) {
            if (tableCell._getRowNum() != null) {
                this.rowNum = tableCell.getRowNum();
            }
            if (tableCell._getColNum() != null) {
                this.colNum = tableCell.getColNum();
            }
            if (tableCell._getIsBold() != null) {
                this.cellBold = tableCell.getIsBold();
            } else {
                this.cellBold = TableModel.isBold(TableModel.this);
            }
            if (tableCell._getTextSize() != null) {
                this.cellTextSize = tableCell.getTextSize();
            } else {
                this.cellTextSize = TableModel.getTextSize(TableModel.this);
            }
            if (tableCell.getFillClr() != null) {
                // Kiwi colors are converted to the hex string form that the rest of the model
                // compares and writes.
                this.cellFillColor = ColorUtils.kiwiColorToHex(tableCell.getFillClr());
            } else {
                this.cellFillColor = TableModel.this.fillColor;
            }
            if (tableCell.getTextClr() != null) {
                this.cellTextColor = ColorUtils.kiwiColorToHex(tableCell.getTextClr());
            } else {
                this.cellTextColor = TableModel.getTextColor(TableModel.this);
            }
            // TextUtils.isEmpty treats null and the empty string alike, so a missing or empty kiwi
            // text leaves the current text.
            if (!TextUtils.isEmpty(tableCell.getText())) {
                this.text = tableCell.getText();
            }
            if (!TextUtils.isEmpty(tableCell.getFamily())) {
                this.cellFamily = tableCell.getFamily();
            }
            if (tableCell._getIsItalic() != null) {
                this.cellItalic = tableCell.getIsItalic();
            } else {
                this.cellItalic = TableModel.isItalic(TableModel.this);
            }
            if (tableCell._getIsUnderline() != null) {
                this.cellUnderline = tableCell.getIsUnderline();
            } else {
                this.cellUnderline = TableModel.isUnderline(TableModel.this);
            }
        }

        /**
         * Reads one Cell element's attributes and text. The parser must already be on the Cell
         * start tag: that pass reads the attributes, then nextText consumes the text and leaves
         * the parser on the Cell end tag, which meets the loop's exit condition. The loop never
         * calls next(), so it relies on starting at that tag.
         */
        public void readXml(XmlPullParser xmlPullParser) {
            try {
                while (xmlPullParser.getEventType() != XmlPullParser.END_TAG || !"Cell".equals(xmlPullParser.getName())) {
                    if (XmlPullParser.START_TAG == xmlPullParser.getEventType() && xmlPullParser.getName() != null && "Cell".equals(xmlPullParser.getName())) {
                        // Attributes missing from the element keep the values given by the
                        // constructor, which RowData.readXml seeds from the table.
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            String attributeValue = xmlPullParser.getAttributeValue(i);
                            String attributeName = xmlPullParser.getAttributeName(i);
                            int index = -1;
                            // Switches on the name's hash code and confirms each case with equals,
                            // mapping the name to an index for the second switch; names that match
                            // no case leave index at -1 and are ignored.
                            switch (attributeName.hashCode()) {
                                case -1841242260:
                                    if (attributeName.equals("RowNum")) {
                                        index = 0;
                                    }
                                    break;
                                case -939525774:
                                    if (attributeName.equals("TextBold")) {
                                        index = 6;
                                    }
                                    break;
                                case -939024658:
                                    if (attributeName.equals("TextSize")) {
                                        index = 5;
                                    }
                                    break;
                                case -736431651:
                                    if (attributeName.equals("TextItalic")) {
                                        index = 8;
                                    }
                                    break;
                                case 46879743:
                                    if (attributeName.equals("TextUnderline")) {
                                        index = 9;
                                    }
                                    break;
                                case 862086016:
                                    if (attributeName.equals("FillColor")) {
                                        index = 2;
                                    }
                                    break;
                                case 940396054:
                                    if (attributeName.equals("TextColor")) {
                                        index = 4;
                                    }
                                    break;
                                case 1907094444:
                                    if (attributeName.equals("LineWeight")) {
                                        index = 3;
                                    }
                                    break;
                                case 2023960070:
                                    if (attributeName.equals("ColNum")) {
                                        index = 1;
                                    }
                                    break;
                                case 2096973700:
                                    if (attributeName.equals("Family")) {
                                        index = 7;
                                    }
                                    break;
                            }
                            switch (index) {
                                case 0:
                                    this.rowNum = TextUtil.parseIntSafe(attributeValue);
                                    break;
                                case 1:
                                    this.colNum = TextUtil.parseIntSafe(attributeValue);
                                    break;
                                case 2:
                                    this.cellFillColor = attributeValue;
                                    break;
                                case 3:
                                    this.cellLineWeight = TextUtil.parseIntSafe(attributeValue);
                                    break;
                                case 4:
                                    this.cellTextColor = attributeValue;
                                    break;
                                case 5:
                                    this.cellTextSize = TextUtil.parseIntSafe(attributeValue);
                                    break;
                                case 6:
                                    // Flags are stored as integers: only a value that parses to 1
                                    // gives true, so 0 or any other number gives false.
                                    this.cellBold = TextUtil.parseIntSafe(attributeValue) == 1;
                                    break;
                                case 7:
                                    this.cellFamily = attributeValue;
                                    break;
                                case 8:
                                    this.cellItalic = TextUtil.parseIntSafe(attributeValue) == 1;
                                    break;
                                case 9:
                                    this.cellUnderline = TextUtil.parseIntSafe(attributeValue) == 1;
                                    break;
                            }
                        }
                        // nextText returns the element's text and moves to the end tag; a null
                        // result is replaced with the empty string.
                        String nextText = xmlPullParser.nextText();
                        if (nextText == null) {
                            nextText = "";
                        }
                        // Encodes with the platform default charset and decodes as UTF-8; where
                        // the default is UTF-8, as on Android, the text comes back unchanged.
                        this.text = new String(nextText.getBytes(), StandardCharsets.UTF_8);
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Appends a Cell element with the text as its content, plus only the attributes that
         * differ from what a reader assumes: span counts other than 1 and styling that differs
         * from the owning table. Example: a cell whose text size equals the table's 9 writes no
         * TextSize, and RowData.readXml restores 9 from the table.
         */
        public void writeXml(XmlElement xmlNode) {
            XmlElement cellNode = XmlElement.createTagged("Cell");
            xmlNode.addChild(cellNode);
            if (this.rowNum != 1) {
                cellNode.setAttrObject("RowNum", Integer.valueOf(this.rowNum));
            }
            if (this.colNum != 1) {
                cellNode.setAttrObject("ColNum", Integer.valueOf(this.colNum));
            }
            // Calls equals on cellFillColor, so this cell's fill color must be non-null here;
            // cellTextColor below has the same requirement.
            if (!this.cellFillColor.equals(TableModel.this.fillColor)) {
                cellNode.setAttrString("FillColor", this.cellFillColor);
            }
            if (!this.cellTextColor.equals(TableModel.getTextColor(TableModel.this))) {
                cellNode.setAttrString("TextColor", this.cellTextColor);
            }
            if (this.cellTextSize != TableModel.getTextSize(TableModel.this)) {
                cellNode.setAttrObject("TextSize", Integer.valueOf(this.cellTextSize));
            }
            if (this.cellBold != TableModel.isBold(TableModel.this)) {
                cellNode.setAttrObject("TextBold", Integer.valueOf(this.cellBold ? 1 : 0));
            }
            cellNode.text = this.text;
            // Objects.equals lets a null family on either side compare without throwing; two nulls
            // count as equal, so nothing is written.
            if (!Objects.equals(this.cellFamily, TableModel.getFamily(TableModel.this))) {
                cellNode.setAttrString("Family", this.cellFamily);
            }
            if (this.cellItalic != TableModel.isItalic(TableModel.this)) {
                cellNode.setAttrObject("TextItalic", Integer.valueOf(this.cellItalic ? 1 : 0));
            }
            if (this.cellUnderline != TableModel.isUnderline(TableModel.this)) {
                cellNode.setAttrObject("TextUnderline", Integer.valueOf(this.cellUnderline ? 1 : 0));
            }
        }

        /**
         * Fills a kiwi TableCell using the same difference-only rule as writeXml, so
         * fromTableCell's fallbacks restore the omitted values. Unlike writeXml, family is set
         * whenever it is non-empty, even when it matches the table's family.
         */
        public void toTableCell(TableCell tableCell) {
            if (this.rowNum != 1) {
                tableCell.setRowNum(this.rowNum);
            }
            if (this.colNum != 1) {
                tableCell.setColNum(this.colNum);
            }
            if (!this.cellFillColor.equals(TableModel.this.fillColor)) {
                tableCell.setFillClr(ColorUtils.hexToKiwiColor(this.cellFillColor));
            }
            if (this.cellBold != TableModel.isBold(TableModel.this)) {
                tableCell.setIsBold(this.cellBold);
            }
            if (this.cellTextSize != TableModel.getTextSize(TableModel.this)) {
                tableCell.setTextSize(this.cellTextSize);
            }
            if (!this.cellTextColor.equals(TableModel.getTextColor(TableModel.this))) {
                tableCell.setTextClr(ColorUtils.hexToKiwiColor(this.cellTextColor));
            }
            // Empty text and a null or empty family are left unset on the kiwi cell, and
            // fromTableCell reads them as absent.
            if (!TextUtils.isEmpty(this.text)) {
                tableCell.setText(this.text);
            }
            if (!TextUtils.isEmpty(this.cellFamily)) {
                tableCell.setFamily(this.cellFamily);
            }
            if (this.cellItalic != TableModel.isItalic(TableModel.this)) {
                tableCell.setIsItalic(this.cellItalic);
            }
            if (this.cellUnderline != TableModel.isUnderline(TableModel.this)) {
                tableCell.setIsUnderline(this.cellUnderline);
            }
        }

        /**
         * Builds a cell from explicit styling, size and line settings. RowData.readXml passes the
         * table's values and copyRow passes a source cell's values; spans start at 1 and text
         * starts empty.
         */
        public CellData(String fillColor, String textColor, int textSize, boolean bold, String family, boolean italic, boolean underline, float width, float height, int lineWeight, String lineFillColor) {
            this.cellFillColor = fillColor;
            this.cellTextColor = textColor;
            this.cellTextSize = textSize;
            this.cellBold = bold;
            this.cellFamily = family;
            this.cellItalic = italic;
            this.cellUnderline = underline;
            this.width = width;
            this.height = height;
            this.cellLineWeight = lineWeight;
            this.cellLineFillColor = lineFillColor;
            this.rowNum = 1;
            this.colNum = 1;
            this.text = "";
            this.bounds = new RectF();
        }
    }

    /**
     * Horizontal alignment code for the table; the code here only compares it with defaultAlignH
     * and passes it through to XML and kiwi.
     */
    public int alignH;
    public boolean bold;
    public int colCount;
    /**
     * Column widths parsed from XML or kiwi; RowData.readXml uses them by position for new cells'
     * widths, and layoutCells does not update them.
     */
    public List<Float> colWidths;
    /**
     * The static defaults are public and non-final. writeXml and toTable compare against them to
     * decide which table attributes to leave out, and init reads them to fill what a reader finds
     * missing, so both sides must see the same values for a round trip.
     */
    public static int defaultAlignH = 4;
    /**
     * Zero through the Java default; defaultBold below is false the same way.
     */
    public static int defaultTransparent;
    public static int defaultTextSize = 9;
    public static int defaultColWidth = 100;
    public static int defaultCellMargin = 4;
    public static int defaultLineWeight = 1;
    public static String defaultTextColor = "#000000";
    public static String defaultLineFillColor = "#FFFFFF";
    public static String defaultFillColor = "#F1F1F1";
    public static boolean defaultBold;
    public static String defaultSuffix = "PNG";
    public static int defaultRowHeight = 30;
    public static int defaultCellPadding = 10;
    public String family;
    public String fillColor;
    public boolean italic;
    public int lineWeight;
    public String lineFillColor;
    public int rowCount;
    /**
     * Row heights from XML or kiwi; readXml and fromTable use entry i as row i's starting height
     * and set rowCount to the list's size.
     */
    public List<Float> rowHeights;
    public List<RowData> rows;
    public String suffix;
    public int textSize;
    public int transparent;
    public boolean underline;

    /**
     * Sets every field to its default through init and creates rowCount rows of colCount default
     * cells.
     */
    public TableModel(int rowCount, int colCount) {
        init(rowCount, colCount);
    }

    /**
     * The static accessors take the model explicitly, and the inner classes call them with
     * TableModel.this to read the owning table's settings. getColWidths returns the raw list, so
     * callers cast each element to Float.
     */
    public static List getColWidths(TableModel tableModel) {
        return tableModel.colWidths;
    }

    public static String getTextColor(TableModel tableModel) {
        return tableModel.textColor;
    }

    public static int getTextSize(TableModel tableModel) {
        return tableModel.textSize;
    }

    public static boolean isBold(TableModel tableModel) {
        return tableModel.bold;
    }

    public static String getFamily(TableModel tableModel) {
        return tableModel.family;
    }

    public static boolean isItalic(TableModel tableModel) {
        return tableModel.italic;
    }

    public static boolean isUnderline(TableModel tableModel) {
        return tableModel.underline;
    }

    /**
     * Deep copy: list contents, scalar settings and every row and cell are duplicated, so edits to
     * the copy do not reach this model. Strings are shared, since they are immutable.
     */
    public TableModel copy() {
        // Starting from zero rows and columns keeps init from building rows that would be
        // replaced; init still allocates the empty lists that are filled below.
        TableModel tableModel = new TableModel(0, 0);
        tableModel.suffix = this.suffix;
        tableModel.lineWeight = this.lineWeight;
        tableModel.fillColor = this.fillColor;
        tableModel.lineFillColor = this.lineFillColor;
        // addAll fills the lists that init just created, so the copy does not share list objects
        // with this model.
        tableModel.colWidths.addAll(this.colWidths);
        tableModel.rowHeights.addAll(this.rowHeights);
        tableModel.bold = this.bold;
        tableModel.textSize = this.textSize;
        tableModel.textColor = this.textColor;
        tableModel.transparent = this.transparent;
        tableModel.alignH = this.alignH;
        tableModel.family = this.family;
        tableModel.italic = this.italic;
        tableModel.underline = this.underline;
        tableModel.rowCount = this.rowCount;
        tableModel.colCount = this.colCount;
        tableModel.width = this.width;
        tableModel.height = this.height;
        tableModel.rows = new ArrayList();
        for (int i = 0; i < this.rows.size(); i++) {
            // copyRow is called on the new model, so the copied rows and cells are bound to it and
            // read its styling rather than this model's.
            tableModel.rows.add(tableModel.copyRow(this.rows.get(i)));
        }
        return tableModel;
    }

    /**
     * Rebuilds a row cell by cell through the styling constructor. Because this method runs on the
     * target model, the RowData and CellData objects it creates belong to that model.
     */
    private RowData copyRow(RowData source) {
        RowData rowData = new RowData(0);
        rowData.height = source.height;
        rowData.contentHeight = source.contentHeight;
        for (int i = 0; i < source.cells.size(); i++) {
            CellData from = source.cells.get(i);
            CellData cellData = new CellData(from.cellFillColor, from.cellTextColor, from.cellTextSize, from.cellBold, from.cellFamily, from.cellItalic, from.cellUnderline, from.width, from.height, from.cellLineWeight, from.cellLineFillColor);
            cellData.rowNum = from.rowNum;
            cellData.colNum = from.colNum;
            cellData.paddingH = from.paddingH;
            cellData.paddingV = from.paddingV;
            cellData.text = from.text;
            cellData.bounds.set(from.bounds);
            rowData.cells.add(cellData);
        }
        return rowData;
    }

    public float getHeight() {
        return this.height;
    }

    public float getWidth() {
        return this.width;
    }

    /**
     * Resets every setting to the static defaults and rebuilds the rows, discarding any previous
     * rows and lists.
     */
    public final void init(int rowCount, int colCount) {
        this.suffix = defaultSuffix;
        this.lineWeight = defaultLineWeight;
        this.fillColor = defaultFillColor;
        this.lineFillColor = defaultLineFillColor;
        this.colWidths = new ArrayList();
        this.rowHeights = new ArrayList();
        this.bold = defaultBold;
        this.textSize = defaultTextSize;
        this.textColor = defaultTextColor;
        this.transparent = defaultTransparent;
        this.alignH = defaultAlignH;
        this.family = "";
        this.italic = false;
        this.underline = false;
        this.rowCount = rowCount;
        this.colCount = colCount;
        this.rows = new ArrayList();
        // Size before any layout: default column widths plus one line per vertical grid line.
        // Example: 3 columns at lineWeight 1 give 100*3 + 4*1 = 304.
        this.width = (float) ((defaultColWidth * this.colCount) + ((this.colCount + 1) * this.lineWeight));
        // Example: 2 rows give 30*2 + 1*3 = 63.
        this.height = (float) ((defaultRowHeight * this.rowCount) + (this.lineWeight * (this.rowCount + 1)));
        for (int i = 0; i < this.rowCount; i++) {
            this.rows.add(new RowData(this.colCount));
        }
        app.sector.geom.ScreenScale.getDensity();
    }

    /**
     * Sizes and places every cell. It measures all cells, collects the tallest height per row and
     * the widest width per column, stretches merged cells over their spans, applies row and column
     * sizes to single cells while totalling the table size, and then assigns bounds. It reads
     * rowCount rows and colCount cells in each, so rows and cells must hold at least that many
     * entries.
     */
    public void layoutCells() {
        for (int row = 0; row < this.rowCount; row++) {
            RowData rowData = this.rows.get(row);
            for (int col = 0; col < this.colCount; col++) {
                rowData.cells.get(col).measure();
            }
        }
        // Tallest cell per row and widest cell per column.
        SparseArray rowHeightMax = new SparseArray(this.rowCount);
        SparseArray colWidthMax = new SparseArray(this.colCount);
        for (int row = 0; row < this.rowCount; row++) {
            RowData rowData = this.rows.get(row);
            // The maxima start from the row's stored height and content height, so a row never
            // comes out shorter than those values.
            float maxHeight = rowData.height;
            float maxContentHeight = rowData.contentHeight;
            for (int col = 0; col < this.colCount; col++) {
                CellData cellData = rowData.cells.get(col);
                maxHeight = Math.max(maxHeight, cellData.height);
                maxContentHeight = Math.max(maxContentHeight, cellData.height);
                // The row's maximum is stored once its last column has been seen.
                if (col == this.colCount - 1) {
                    rowHeightMax.put(row, Float.valueOf(maxHeight));
                }
                float currentWidth;
                if (colWidthMax.get(col) == null) {
                    currentWidth = 0.0f;
                } else {
                    currentWidth = ((Float) colWidthMax.get(col)).floatValue();
                }
                // Each column starts at 0 and keeps the widest cell found in it across all rows.
                colWidthMax.put(col, Float.valueOf(Math.max(cellData.width, currentWidth)));
            }
            rowData.contentHeight = maxContentHeight;
        }
        // Merged cells span the sizes of their rows and columns plus the lines between them.
        for (int row = 0; row < this.rowCount; row++) {
            RowData rowData = this.rows.get(row);
            for (int col = 0; col < this.colCount; col++) {
                CellData cellData = rowData.cells.get(col);
                int rowSpan = cellData.rowNum;
                int colSpan = cellData.colNum;
                // Only merge origins are resized here; single cells are sized in the next step,
                // and covered cells keep the default size from measure.
                if (rowSpan > 1 || colSpan > 1) {
                    float spanWidth = cellData.width;
                    float spanHeight = cellData.height;
                    // A span count of zero or less on one axis keeps the measured size on that
                    // axis.
                    if (rowSpan > 0) {
                        spanHeight = 0.0f;
                        // The span is clamped to the rows that exist, so a rowNum reaching past
                        // the table's end sums only the remaining rows.
                        for (int spanRow = row; spanRow < row + Math.min(rowSpan, this.rowCount - row); spanRow++) {
                            // Each spanned row adds the larger of that row's maximum and the cell
                            // in this column, plus one lineWeight for each grid line crossed.
                            // Example: rows of height 30 and 40 at lineWeight 1 give 30 + 1 + 40 =
                            // 71.
                            spanHeight += Math.max(this.rows.get(spanRow).cells.get(col).height, ((Float) rowHeightMax.get(spanRow)).floatValue());
                            if (spanRow != row) {
                                spanHeight += (float) this.lineWeight;
                            }
                        }
                    }
                    if (colSpan > 0) {
                        spanWidth = 0.0f;
                        for (int spanCol = col; spanCol < col + Math.min(colSpan, this.colCount - col); spanCol++) {
                            // Widths add the same way: columns of 100 and 120 at lineWeight 1 give
                            // 100 + 1 + 120 = 221.
                            spanWidth += Math.max(rowData.cells.get(spanCol).width, ((Float) colWidthMax.get(spanCol)).floatValue());
                            if (spanCol != col) {
                                spanWidth += (float) this.lineWeight;
                            }
                        }
                    }
                    cellData.width = spanWidth;
                    cellData.height = spanHeight;
                }
            }
        }
        // The table size starts with one lineWeight per grid line, which is count plus one lines,
        // and the row and column maxima are added below. Example: columns of 100 and 120 give
        // width 3 + 220 = 223.
        this.width = (float) ((this.colCount + 1) * this.lineWeight);
        this.height = (float) ((this.rowCount + 1) * this.lineWeight);
        for (int row = 0; row < this.rowCount; row++) {
            float rowHeight = ((Float) rowHeightMax.get(row)).floatValue();
            RowData rowData = this.rows.get(row);
            rowData.height = rowHeight;
            for (int col = 0; col < this.colCount; col++) {
                // Only single cells take the row height; merged and covered cells keep their
                // computed or default height.
                if (rowData.cells.get(col).rowNum == 1 && rowData.cells.get(col).colNum == 1) {
                    rowData.cells.get(col).height = rowHeight;
                }
            }
            // Example: rows of 30 and 48 at lineWeight 1 give height 3 + 78 = 81.
            this.height += rowHeight;
        }
        for (int col = 0; col < this.colCount; col++) {
            float colWidth = ((Float) colWidthMax.get(col)).floatValue();
            for (int row = 0; row < this.rowCount; row++) {
                CellData cellData = this.rows.get(row).cells.get(col);
                if (cellData.rowNum == 1 && cellData.colNum == 1) {
                    cellData.width = colWidth;
                }
            }
            this.width += colWidth;
        }
        // Place each cell right of the previous cell in its row and below the previous cell in its column.
        float[] columnBottoms = new float[this.colCount];
        // Both arrays start at zero, so first-row cells get top lineWeight and first-column cells
        // get left lineWeight. cellRights[r][c] is the right edge the next cell in row r follows,
        // and columnBottoms[c] is the bottom of the last cell placed in column c.
        float[][] cellRights = (float[][]) Array.newInstance(Float.TYPE, new int[]{this.rowCount, this.colCount});
        for (int row = 0; row < this.rowCount; row++) {
            RowData rowData = this.rows.get(row);
            for (int col = 0; col < this.colCount; col++) {
                CellData cellData = rowData.cells.get(col);
                int rowSpan = cellData.rowNum;
                float left;
                // A cell with both counts zero is covered on both axes; its left follows the right
                // edge that a merge stored at its own position rather than its left neighbour's.
                if (rowSpan == 0 && cellData.colNum == 0) {
                    left = cellRights[row][col] + ((float) this.lineWeight);
                } else if (col == 0) {
                    left = (float) this.lineWeight;
                } else {
                    left = cellRights[row][col - 1] + ((float) this.lineWeight);
                }
                float top = columnBottoms[col] + ((float) this.lineWeight);
                float right;
                float bottom;
                // A cell with a zero count gets empty bounds, and its right and bottom are set one
                // line back from its left and top. The next cell then starts where this one would
                // have started, so the covered cell takes no space.
                if (rowSpan != 0 && cellData.colNum != 0) {
                    cellData.bounds.set(left, top, cellData.width + left, cellData.height + top);
                    right = left + cellData.width;
                    bottom = top + cellData.height;
                } else {
                    right = left - ((float) this.lineWeight);
                    bottom = top - ((float) this.lineWeight);
                    cellData.bounds.setEmpty();
                }
                // A single cell records only its own edges. A merge writes its right edge into
                // every position it covers, so later cells in each spanned row start after it, and
                // writes its bottom into each spanned column, so the next row's cells there start
                // below it.
                if (cellData.rowNum <= 1 && cellData.colNum <= 1) {
                    cellRights[row][col] = right;
                    columnBottoms[col] = bottom;
                } else {
                    for (int spanRow = row; spanRow < row + Math.min(cellData.rowNum, this.rowCount - row); spanRow++) {
                        for (int spanCol = col; spanCol < col + Math.min(cellData.colNum, this.colCount - col); spanCol++) {
                            cellRights[spanRow][spanCol] = right;
                            if (spanRow == row) {
                                columnBottoms[spanCol] = bottom;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads settings and cells from a kiwi Table; each optional field replaces the current value
     * only when it is present. This method does not call layoutCells.
     */
    public void fromTable(Table table) {
        if (table._getIsBold() != null) {
            this.bold = table._getIsBold().booleanValue();
        }
        if (table._getIsTransparent() != null) {
            this.transparent = table._getIsTransparent().booleanValue() ? 1 : 0;
        }
        if (table._getAlignH() != null) {
            this.alignH = table.getAlignH();
        }
        if (table.getLineFill() != null) {
            this.lineFillColor = ColorUtils.kiwiColorToHex(table.getLineFill());
        }
        if (table.getFillClr() != null) {
            this.fillColor = ColorUtils.kiwiColorToHex(table.getFillClr());
        }
        if (table.getTextClr() != null) {
            this.textColor = ColorUtils.kiwiColorToHex(table.getTextClr());
        }
        if (table.getFamily() != null) {
            this.family = table.getFamily();
        }
        if (table._getIsItalic() != null) {
            this.italic = table._getIsItalic().booleanValue();
        }
        if (table._getIsUnderline() != null) {
            this.underline = table._getIsUnderline().booleanValue();
        }
        // ColWidths and RowHeights set colCount and rowCount, so they are read before the cells
        // are built.
        if (table.getColWidths() != null) {
            this.colWidths.clear();
            for (int colWidth : table.getColWidths()) {
                this.colWidths.add(Float.valueOf((float) colWidth));
            }
            this.colCount = this.colWidths.size();
        }
        if (table.getRowHeights() != null) {
            this.rowHeights.clear();
            for (int rowHeight : table.getRowHeights()) {
                this.rowHeights.add(Float.valueOf((float) rowHeight));
            }
            this.rowCount = this.rowHeights.size();
        }
        // Rows are rebuilt from scratch, one per rowHeights entry with colCount cells each, and
        // then filled.
        if (table.getCells() != null) {
            this.rows.clear();
            for (int row = 0; row < this.rowHeights.size(); row++) {
                RowData rowData = new RowData(this.colCount, this.rowHeights.get(row).floatValue());
                this.rows.add(rowData);
            }
            int cellIndex = 0;
            for (int row = 0; row < this.rows.size(); row++) {
                RowData rowData = this.rows.get(row);
                for (int col = 0; col < rowData.cells.size(); col++) {
                    // The kiwi cell array is flat in row-major order: with 2 columns, index 3 is
                    // row 1, column 1. It must hold at least rowCount * colCount entries.
                    rowData.cells.get(col).fromTableCell(table.getCells()[cellIndex]);
                    cellIndex++;
                }
            }
        }
    }

    /**
     * Reads a Table element. Its attributes set the table settings, and each TableRow child is
     * parsed by RowData.readXml and appended after any rows already present. Parsing starts on the
     * Table start tag and stops at its end tag; on an exception the trace is printed, reading
     * stops, and layoutCells still runs on whatever was read.
     */
    public void readXml(XmlPullParser xmlPullParser) {
        RowData rowData;
        try {
            while (xmlPullParser.getEventType() != XmlPullParser.END_TAG || !"Table".equals(xmlPullParser.getName())) {
                if (XmlPullParser.START_TAG == xmlPullParser.getEventType() && xmlPullParser.getName() != null) {
                    if ("Table".equals(xmlPullParser.getName())) {
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            String attributeValue = xmlPullParser.getAttributeValue(i);
                            String attributeName = xmlPullParser.getAttributeName(i);
                            int index = -1;
                            // Uses the same hash-then-equals mapping as CellData.readXml;
                            // unrecognized attributes are skipped.
                            switch (attributeName.hashCode()) {
                                case -2057071124:
                                    if (attributeName.equals("LineFillColor")) {
                                        index = 3;
                                    }
                                    break;
                                case -1807555727:
                                    if (attributeName.equals("Suffix")) {
                                        index = 0;
                                    }
                                    break;
                                case -1004996371:
                                    if (attributeName.equals("ColWidths")) {
                                        index = 8;
                                    }
                                    break;
                                case -939525774:
                                    if (attributeName.equals("TextBold")) {
                                        index = 7;
                                    }
                                    break;
                                case -939024658:
                                    if (attributeName.equals("TextSize")) {
                                        index = 5;
                                    }
                                    break;
                                case -811835606:
                                    if (attributeName.equals("TextHAlign")) {
                                        index = 11;
                                    }
                                    break;
                                case -736431651:
                                    if (attributeName.equals("TextItalic")) {
                                        index = 13;
                                    }
                                    break;
                                case -58325710:
                                    if (attributeName.equals("Transparent")) {
                                        index = 10;
                                    }
                                    break;
                                case 46879743:
                                    if (attributeName.equals("TextUnderline")) {
                                        index = 14;
                                    }
                                    break;
                                case 862086016:
                                    if (attributeName.equals("FillColor")) {
                                        index = 1;
                                    }
                                    break;
                                case 940396054:
                                    if (attributeName.equals("TextColor")) {
                                        index = 6;
                                    }
                                    break;
                                case 1252877239:
                                    if (attributeName.equals("LineFill")) {
                                        index = 2;
                                    }
                                    break;
                                case 1710253330:
                                    if (attributeName.equals("RowHeights")) {
                                        index = 9;
                                    }
                                    break;
                                case 1907094444:
                                    if (attributeName.equals("LineWeight")) {
                                        index = 4;
                                    }
                                    break;
                                case 2096973700:
                                    if (attributeName.equals("Family")) {
                                        index = 12;
                                    }
                                    break;
                            }
                            switch (index) {
                                case 0:
                                    this.suffix = attributeValue;
                                    break;
                                case 1:
                                    this.fillColor = attributeValue;
                                    break;
                                // Both LineFill and LineFillColor set lineFillColor; writeXml
                                // writes the LineFillColor name.
                                case 2:
                                case 3:
                                    this.lineFillColor = attributeValue;
                                    break;
                                case 4:
                                    this.lineWeight = TextUtil.parseIntSafe(attributeValue);
                                    break;
                                case 5:
                                    this.textSize = TextUtil.parseIntSafe(attributeValue);
                                    break;
                                case 6:
                                    this.textColor = attributeValue;
                                    break;
                                case 7:
                                    this.bold = TextUtil.parseIntSafe(attributeValue) == 1;
                                    break;
                                case 8:
                                    // Spaces are removed, the value is split on semicolons, and
                                    // empty pieces are skipped. Example: "100; 120;" yields
                                    // [100.0, 120.0] and colCount 2.
                                    this.colWidths.clear();
                                    for (String value : attributeValue.replace(" ", "").split(";")) {
                                        if (!TextUtils.isEmpty(value)) {
                                            this.colWidths.add(Float.valueOf(TextUtil.parseFloatSafe(value)));
                                        }
                                    }
                                    this.colCount = this.colWidths.size();
                                    break;
                                case 9:
                                    // Same format as ColWidths; rowCount becomes the number of
                                    // heights.
                                    this.rowHeights.clear();
                                    for (String value : attributeValue.replace(" ", "").split(";")) {
                                        if (!TextUtils.isEmpty(value)) {
                                            this.rowHeights.add(Float.valueOf(TextUtil.parseFloatSafe(value)));
                                        }
                                    }
                                    this.rowCount = this.rowHeights.size();
                                    break;
                                case 10:
                                    this.transparent = TextUtil.parseIntSafe(attributeValue);
                                    break;
                                case 11:
                                    this.alignH = TextUtil.parseIntSafe(attributeValue);
                                    break;
                                case 12:
                                    this.family = attributeValue;
                                    break;
                                case 13:
                                    this.italic = TextUtil.parseIntSafe(attributeValue) == 1;
                                    break;
                                case 14:
                                    this.underline = TextUtil.parseIntSafe(attributeValue) == 1;
                                    break;
                            }
                        }
                    } else if ("TableRow".equals(xmlPullParser.getName())) {
                        // Row i takes rowHeights[i] as its starting height when the attribute
                        // listed that many rows; any extra rows get defaultRowHeight.
                        if (this.rows.size() < this.rowHeights.size()) {
                            rowData = new RowData(0, this.rowHeights.get(this.rows.size()).floatValue());
                        } else {
                            rowData = new RowData(0);
                        }
                        rowData.readXml(xmlPullParser);
                        this.rows.add(rowData);
                    }
                }
                // Moves past the current event, including the TableRow end tag that
                // RowData.readXml stops on.
                xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Layout runs after parsing so that cell bounds and the table size reflect the loaded
        // content.
        layoutCells();
    }

    /**
     * Appends a Table element unless the table has no rows or no columns. Settings equal to the
     * static defaults are left out, and readXml restores them through init; column widths and row
     * heights are always written.
     */
    public void writeXml(XmlElement xmlNode) {
        if (this.rowCount != 0 && this.colCount != 0) {
            XmlElement tableNode = XmlElement.createTagged("Table");
            xmlNode.addChild(tableNode);
            if (!defaultSuffix.equals(this.suffix)) {
                tableNode.setAttrString("Suffix", this.suffix);
            }
            if (this.lineWeight != defaultLineWeight) {
                tableNode.setAttrObject("LineWeight", Integer.valueOf(this.lineWeight));
            }
            if (!defaultFillColor.equals(this.fillColor)) {
                tableNode.setAttrString("FillColor", this.fillColor);
            }
            if (!defaultLineFillColor.equals(this.lineFillColor)) {
                tableNode.setAttrString("LineFillColor", this.lineFillColor);
            }
            int boldValue = this.bold ? 1 : 0;
            if (boldValue != (defaultBold ? 1 : 0)) {
                tableNode.setAttrObject("TextBold", Integer.valueOf(boldValue));
            }
            if (this.textSize != defaultTextSize) {
                tableNode.setAttrObject("TextSize", Integer.valueOf(this.textSize));
            }
            if (!defaultTextColor.equals(this.textColor)) {
                tableNode.setAttrString("TextColor", this.textColor);
            }
            // Family, italic and underline are compared with the values init sets (empty, false,
            // false) rather than with static defaults.
            if (!"".equals(this.family)) {
                tableNode.setAttrString("Family", this.family);
            }
            int italicValue = this.italic ? 1 : 0;
            if (italicValue != 0) {
                tableNode.setAttrObject("TextItalic", Integer.valueOf(italicValue));
            }
            int underlineValue = this.underline ? 1 : 0;
            if (underlineValue != 0) {
                tableNode.setAttrObject("TextUnderline", Integer.valueOf(underlineValue));
            }
            // Joins the widths with semicolons and then drops the trailing one, giving for example
            // 100.0;120.0, which readXml parses back. An empty list gives an empty string, because
            // setLength is clamped at 0.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < this.colWidths.size(); i++) {
                sb.append(this.colWidths.get(i)).append(";");
            }
            sb.setLength(Math.max(0, sb.length() - 1));
            tableNode.setAttrString("ColWidths", sb.toString());
            StringBuilder sb2 = new StringBuilder();
            for (int i = 0; i < this.rowHeights.size(); i++) {
                sb2.append(this.rowHeights.get(i)).append(";");
            }
            sb2.setLength(Math.max(0, sb2.length() - 1));
            tableNode.setAttrString("RowHeights", sb2.toString());
            if (this.transparent != defaultTransparent) {
                tableNode.setAttrObject("Transparent", Integer.valueOf(this.transparent));
            }
            if (this.alignH != defaultAlignH) {
                tableNode.setAttrObject("TextHAlign", Integer.valueOf(this.alignH));
            }
            // Rows are written in list order, the same order in which readXml pairs them with the
            // RowHeights entries.
            for (int i = 0; i < this.rows.size(); i++) {
                this.rows.get(i).writeXml(tableNode);
            }
        }
    }

    /**
     * Fills a kiwi Table with the settings that differ from the defaults, then the widths, the
     * heights and a flat cell array. The boolean flags are only ever set to true, never written as
     * false.
     */
    public void toTable(Table table) {
        if (!this.lineFillColor.equals(defaultLineFillColor)) {
            table.setLineFill(ColorUtils.hexToKiwiColor(this.lineFillColor));
        }
        if (!this.fillColor.equals(defaultFillColor)) {
            table.setFillClr(ColorUtils.hexToKiwiColor(this.fillColor));
        }
        if (!this.textColor.equals(defaultTextColor)) {
            table.setTextClr(ColorUtils.hexToKiwiColor(this.textColor));
        }
        if (this.bold) {
            table.setIsBold(true);
        }
        // Any transparent value other than the default maps to true.
        if (this.transparent != defaultTransparent) {
            table.setIsTransparent(true);
        }
        if (this.alignH != defaultAlignH) {
            table.setAlignH(this.alignH);
        }
        if (!Objects.equals(this.family, "")) {
            table.setFamily(this.family);
        }
        if (this.italic) {
            table.setIsItalic(true);
        }
        if (this.underline) {
            table.setIsUnderline(true);
        }
        if (this.colWidths.size() > 0) {
            int[] widths = new int[this.colWidths.size()];
            for (int i = 0; i < this.colWidths.size(); i++) {
                // intValue truncates, so a width of 100.7 becomes 100.
                widths[i] = this.colWidths.get(i).intValue();
            }
            table.setColWidths(widths);
        }
        if (this.rowHeights.size() > 0) {
            int[] heights = new int[this.rowHeights.size()];
            for (int i = 0; i < this.rowHeights.size(); i++) {
                heights[i] = this.rowHeights.get(i).intValue();
            }
            table.setRowHeights(heights);
        }
        if (this.rows.size() > 0) {
            int cellCount = 0;
            for (int i = 0; i < this.rows.size(); i++) {
                // The array size is the sum of every row's cell count, so rows of different
                // lengths are all included, row by row in order, which is the order fromTable
                // reads them back.
                cellCount += this.rows.get(i).cells.size();
            }
            if (cellCount > 0) {
                // Reached only when at least one cell exists; with no cells, setCells is never
                // called.
                TableCell[] tableCells = new TableCell[cellCount];
                int cellIndex = 0;
                for (int row = 0; row < this.rows.size(); row++) {
                    RowData rowData = this.rows.get(row);
                    int col = 0;
                    while (col < rowData.cells.size()) {
                        CellData cellData = rowData.cells.get(col);
                        tableCells[cellIndex] = new TableCell();
                        cellData.toTableCell(tableCells[cellIndex]);
                        col++;
                        cellIndex++;
                    }
                }
                table.setCells(tableCells);
            }
        }
    }
}
