/*
 * Holds print settings for a sheet: orientation, either fit-to-sheet page counts or a zoom
 * percent, toggle and background flags, paper size, margins and length unit. It converts them in
 * both directions with a PrintSetup XML element (readAttributes and writeXml) and with a KWObject
 * (readFrom and applyTo). Both writers emit either the fit-to-sheet values or the zoom, chosen by
 * fitToSheet. The field initializers serve as defaults, and applyTo leaves out the unit and
 * margins when they still equal them.
 */
package app.mindmap.layout;

import com.melnoro.edbean.kiwi.KWObject;
import com.melnoro.edbean.kiwi.Margins;

import app.format.types.LengthUnit;
import app.util.TextUtil;

import org.xmlpull.v1.XmlPullParser;

public class PageSetup {
	/**
	 * These initial values are what a reader keeps when an attribute is absent; applyTo compares
	 * the unit and margins against them.
	 */
	public boolean portrait = false;
	public boolean fitToSheet = true;
	public boolean background = true;
	public boolean toggle = false;
	public int zoom = 100;
	public int hSheet = 1;
	public int vSheet = 1;
	public float leftMargin = 10;
	public float rightMargin = 10;
	public float topMargin = 10;
	public float bottomMargin = 10;
	public float width = 210;
	public float height = 297;
	public LengthUnit unit = LengthUnit.EU_Millimeter;

	/**
	 * Copies every field, making this an exact copy of other; a null argument throws
	 * NullPointerException.
	 */
	public void copyFrom(PageSetup other) {
		this.portrait = other.portrait;
		this.fitToSheet = other.fitToSheet;
		this.background = other.background;
		this.toggle = other.toggle;
		this.zoom = other.zoom;
		this.hSheet = other.hSheet;
		this.vSheet = other.vSheet;
		this.leftMargin = other.leftMargin;
		this.rightMargin = other.rightMargin;
		this.topMargin = other.topMargin;
		this.bottomMargin = other.bottomMargin;
		this.width = other.width;
		this.height = other.height;
		this.unit = other.unit;
	}

	/**
	 * Reads only the attributes of the current start tag and does not move the parser. Attribute
	 * order matters: Zoom clears fitToSheet, so a FittoSheet of 1 before Zoom is overridden, while
	 * one after it wins. Flags are true only for the value 1. Integer fields and flags go through
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException with earlier
	 * attributes already applied; sizes and margins use parseFloatSafe instead.
	 */
	public void readAttributes(XmlPullParser xmlPullParser) {
		for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
			String attributeName = xmlPullParser.getAttributeName(i);
			// Reset for each attribute so that a true result from one flag never carries into the
			// next.
			boolean enabled = false;
			switch (attributeName) {
				case "Portrait":
					if (Integer.parseInt(xmlPullParser.getAttributeValue(i)) == 1) {
						enabled = true;
					}
					this.portrait = enabled;
					break;
				case "Zoom":
					this.zoom = Integer.parseInt(xmlPullParser.getAttributeValue(i));
					this.fitToSheet = false;
					break;
				case "Unit":
					// The unit is stored in XML by name and mapped back to its numeric value
					// through IdNameTable, the reverse of what writeXml does.
					this.unit = LengthUnit.fromValue(IdNameTable.lookupId(xmlPullParser.getAttributeValue(i)));
					break;
				case "Toggle":
					if (Integer.parseInt(xmlPullParser.getAttributeValue(i)) == 1) {
						enabled = true;
					}
					this.toggle = enabled;
					break;
				case "RightMargin":
					this.rightMargin = TextUtil.parseFloatSafe(xmlPullParser.getAttributeValue(i));
					break;
				case "Width":
					this.width = TextUtil.parseFloatSafe(xmlPullParser.getAttributeValue(i));
					break;
				case "VSheet":
					this.vSheet = Integer.parseInt(xmlPullParser.getAttributeValue(i));
					break;
				case "TopMargin":
					this.topMargin = TextUtil.parseFloatSafe(xmlPullParser.getAttributeValue(i));
					break;
				case "Background":
					if (Integer.parseInt(xmlPullParser.getAttributeValue(i)) == 1) {
						enabled = true;
					}
					this.background = enabled;
					break;
				case "Height":
					this.height = TextUtil.parseFloatSafe(xmlPullParser.getAttributeValue(i));
					break;
				case "HSheet":
					this.hSheet = Integer.parseInt(xmlPullParser.getAttributeValue(i));
					break;
				case "BottomMargin":
					this.bottomMargin = TextUtil.parseFloatSafe(xmlPullParser.getAttributeValue(i));
					break;
				case "LeftMargin":
					this.leftMargin = TextUtil.parseFloatSafe(xmlPullParser.getAttributeValue(i));
					break;
				case "FittoSheet":
					if (Integer.parseInt(xmlPullParser.getAttributeValue(i)) == 1) {
						enabled = true;
					}
					this.fitToSheet = enabled;
					break;
			}
		}
	}

	/**
	 * Presence flags raise fields to true; a missing Fitto or ShowBg flag clears its field. Width and height are
	 * always copied, while unit and margins are copied only when present.
	 */
	public void readFrom(KWObject kWObject) {
		if (kWObject._getIsPortrait() != null) {
			this.portrait = true;
		}
		if (kWObject._getIsFitto() != null) {
			this.fitToSheet = true;
			this.hSheet = (int) kWObject.getXSheet();
			this.vSheet = (int) kWObject.getYSheet();
		} else {
			// When Fitto is absent the zoom is taken and fitToSheet is cleared.
			this.fitToSheet = false;
			this.zoom = kWObject.getPrintZoom();
		}
		if (kWObject._getIsShowToggle() != null) {
			this.toggle = true;
		}
		if (kWObject._getIsShowBg() != null) {
			this.background = true;
		} else {
			this.background = false;
		}
		this.width = kWObject.getPaperWidth();
		this.height = kWObject.getPaperHeight();
		if (kWObject._getPaperUnit() != null) {
			this.unit = LengthUnit.fromValue((int) kWObject.getPaperUnit());
		}
		if (kWObject.getPrintMargins() != null) {
			Margins printMargins = kWObject.getPrintMargins();
			this.leftMargin = printMargins.getLeft();
			this.topMargin = printMargins.getTop();
			this.rightMargin = printMargins.getRight();
			this.bottomMargin = printMargins.getBottom();
		}
	}

	/**
	 * Flags are written only when true, except Background, whose default is true: it is always
	 * written, as 1 or 0. Either HSheet/VSheet or Zoom is written, never both, so a reader that
	 * finds no attribute keeps its current value.
	 */
	public void writeXml(XmlElement xmlNode) {
		XmlElement createTagged = XmlElement.createTagged("PrintSetup");
		xmlNode.addChild(createTagged);
		if (this.portrait) {
			createTagged.setAttrString("Portrait", "1");
		}
		if (this.fitToSheet) {
			createTagged.setAttrString("FittoSheet", "1");
			createTagged.setAttrString("HSheet", String.valueOf(this.hSheet));
			createTagged.setAttrString("VSheet", String.valueOf(this.vSheet));
		} else {
			createTagged.setAttrString("Zoom", String.valueOf(this.zoom));
		}
		if (this.toggle) {
			createTagged.setAttrString("Toggle", "1");
		}
		if (this.background) {
			createTagged.setAttrString("Background", "1");
		} else {
			createTagged.setAttrString("Background", "0");
		}
		createTagged.setAttrString("LeftMargin", String.valueOf(this.leftMargin));
		createTagged.setAttrString("TopMargin", String.valueOf(this.topMargin));
		createTagged.setAttrString("RightMargin", String.valueOf(this.rightMargin));
		createTagged.setAttrString("BottomMargin", String.valueOf(this.bottomMargin));
		createTagged.setAttrString("Width", String.valueOf(this.width));
		createTagged.setAttrString("Height", String.valueOf(this.height));
		createTagged.setAttrString("Unit", IdNameTable.nameOf(this.unit.getValue()));
	}

	/**
	 * Writes only non-default values: flags only when true, the unit only when it is not
	 * millimetres, and margins only when at least one differs from 10. A false flag is never sent,
	 * so the target keeps any true value it already had. Margins are cast to int, so 12.7 is
	 * stored as 12. They are sent as a group, so changing only the left margin to 15 also sends
	 * top, right and bottom as 10.
	 */
	public void applyTo(KWObject kWObject) {
		if (this.portrait) {
			kWObject.setIsPortrait(true);
		}
		if (this.fitToSheet) {
			kWObject.setIsFitto(true);
			kWObject.setXSheet(this.hSheet);
			kWObject.setYSheet(this.vSheet);
		} else {
			kWObject.setPrintZoom(this.zoom);
		}
		if (this.toggle) {
			kWObject.setIsShowToggle(true);
		}
		if (this.background) {
			kWObject.setIsShowBg(true);
		}
		kWObject.setPaperWidth(this.width);
		kWObject.setPaperHeight(this.height);
		if (this.unit != LengthUnit.EU_Millimeter) {
			kWObject.setPaperUnit(this.unit.getValue());
		}
		if (this.leftMargin != 10 || this.topMargin != 10 || this.rightMargin != 10.0f || this.bottomMargin != 10.0f) {
			Margins margins = new Margins();
			margins.setLeft((int) this.leftMargin);
			margins.setTop((int) this.topMargin);
			margins.setRight((int) this.rightMargin);
			margins.setBottom((int) this.bottomMargin);
			kWObject.setPrintMargins(margins);
		}
	}
}
