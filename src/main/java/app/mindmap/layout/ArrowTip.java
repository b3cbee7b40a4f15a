/*
 * Holds one arrow tip's shape as an integer kind plus a base size, and turns it into geometry for
 * a given line width and zoom. measure returns how far the tip reaches along the line, drawTo
 * appends its outline to a RecordedPath, and getExtent gives a separate zoom-scaled size figure.
 * measure and drawTo scale the stored size the same way: an optional 2.5 override, then the square
 * root of the line width, then zoom. The kind and size fields are the only instance state, and
 * copyFrom, clone, reset and the setters move or replace them.
 */
package app.mindmap.layout;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import app.geometry.PathData;
import app.util.TextUtil;
import app.geometry.RecordedPath;

public class ArrowTip implements Cloneable {

	/**
	 * Rounded √3 shared by measure and drawTo; the literals 3.732 and 5.464 in kind 29 equal 2 +
	 * sqrt3 and 2 + 2·sqrt3 at this value, so they would not follow if this field were reassigned.
	 */
	public static float sqrt3 = 1.732f;

	/**
	 * Shape selector read by every switch below; 0 draws nothing and gives an extent of 0, while
	 * values no switch lists fall to each method's default.
	 */
	public int kind;
	/**
	 * Base size before line-width and zoom scaling; reset restores this same 4.
	 */
	public float size = 4;

	/**
	 * Copies both fields; a null src throws NullPointerException.
	 */
	public void copyFrom(ArrowTip src) {
		this.kind = src.kind;
		this.size = src.size;
	}

	public void reset() {
		this.kind = 0;
		this.size = 4;
	}

	@Override
	public ArrowTip clone() {
		ArrowTip tip = new ArrowTip();
		tip.kind = this.kind;
		tip.size = this.size;
		return tip;
	}

	/**
	 * Kind must match exactly, while size goes through TextUtil.floatEquals instead of ==. A null tip
	 * throws NullPointerException.
	 */
	public boolean isSameAs(ArrowTip tip) {
		return this.kind == tip.kind
		        && TextUtil.floatEquals(this.size, tip.size);
	}

	public int getKind() {
		return this.kind;
	}

	public float getSize() {
		return this.size;
	}

	/**
	 * Returns the tip's length along the line. size becomes the stored value (or 2.5), times
	 * sqrt(width) when width > 1, times zoom, and co is width times zoom. Example: size 4, width
	 * 4, zoom 1 gives size 8 and co 4, so kind 2 returns 9 and kind 1 returns 2.
	 */
	public float measure(float width, float zoom, boolean excludeLineWidth) {
		// The 2.5 applies to this call only, so later calls without the flag see the stored size.
		float size = this.size;
		if (excludeLineWidth) {
			size = 2.5f;
		}
		if (width > 1) {
			size = (float) (size * Math.sqrt(width));
		}
		size *= zoom;
		float co = width * zoom;
		// Thin lines add nothing: width 1 at zoom 1 gives co 0, so kind 1 and unlisted kinds
		// return 0, while zoom 2 keeps co at 2.
		if (co < 1.35) co = 0;

		switch (this.kind) {
		case 1:
			return (float) (co * 0.5);

		case 2:
		case 10:
		case 41:
		case 42:
		case 44:
			return size + zoom;

		// Twice (size + zoom), the same reach drawTo gives kind 45: size 8 at zoom 1 yields 18.
		case 45:
			size += zoom;
			return size + size;

		case 46:
			return size * (sqrt3 * 2);

		case 47:
			return size * (sqrt3 * 2);

		case 11:
			return size * sqrt3;

		case 4:
		case 6:
		case 9:
		case 13:
		case 35:
		case 36:
			return size + size;

		// Equals size·(2·sqrt3 − 2), about 1.464·size; size 4 gives about 5.856.
		case 5:
			return sqrt3 * size + sqrt3 * size - size - size;

		case 14:
			size += zoom;
			return sqrt3 * size + sqrt3 * size - size - size;

		// About 1.748·size, since 4 − 1.3·1.732 ≈ 1.748.
		case 12:
			return size * (4 - 1.3f * sqrt3);

		case 8:
			return (co + co);

		case 15:
			size *= sqrt3;
			return (size + size);

		case 16:
			co = (float) (size * 1.3);
			return (co + co);

		case 17:
			co = (float) (size * 1.3);
			return (co + co + co);

		case 18:
		case 19:
		case 20:
		case 21:
		case 26:
		case 27:
		case 28:
			return size * 2;

		case 22:
			co = (float) (size * 0.9);
			return (sqrt3 * co + sqrt3 * co);

		case 30:
			co = (float) (size * 0.9);
			return (sqrt3 * co + sqrt3 * co);

		case 31:
			co = (float) (size * 0.9);
			return (co + co + co);

		// These kinds report zero length although drawTo still draws strokes for them.
		case 23:
		case 24:
		case 25:
		case 39:
		case 40:
			return 0;

		case 37:
		case 38:
			return (4f * size);

		// 5.464·size plus a fifth of co; size 4 with co 0 gives 21.856.
		case 29:
			co *= 0.2f;
			size *= 5.464f;
			return (size + co);

		case 48:
			co *= 0.5f;
			return (size + co);

		case 43:
			return size;

		case 49:
			return size * 2.5f;
		}
		// Unlisted kinds, including 0, 3, 7 and 32 to 34, return co alone.
		return co;
	}

	/**
	 * Appends the tip's outline to g in local coordinates around the origin, with most shapes
	 * lying at x ≤ 0. Returns false only for kinds 2, 4, 5, 6, 8, 16, 17, 19, 21, 30, 31 and 47,
	 * which leave the switch by break; every other kind, including unknown ones, returns true.
	 * Pairs 18/19, 22/30, 15/47 and 6/13 draw identical geometry and differ only in that result.
	 */
	public boolean drawTo(RecordedPath g, float width, float zoom, boolean excludeLineWidth) {
		// Same size derivation as measure, keeping the two methods in step; no co term is computed
		// here.
		float size = this.size;
		if (excludeLineWidth) {
			size = 2.5f;
		}
		if (width > 1) {
			size = (float) (size * Math.sqrt(width));
		}
		size *= zoom;

		float x1, x2, x3, y1, y2, y3;
		switch (this.kind) {
		case 0: // none
			return true;

		case 1:
			x1 = -size - zoom;
			y1 = -size - zoom;
			g.moveTo(x1, y1);
			g.lineTo(0, 0);
			g.lineTo(x1, size + zoom);
			return true;

		case 2:
			x1 = -size - zoom;
			y1 = -size - zoom;
			g.moveTo(x1, y1);
			g.lineTo(0, 0);
			g.lineTo(x1, size + zoom);
			g.close();
			break;

		case 41:
			x1 = size + zoom;
			g.moveTo(-x1, x1);
			g.lineTo(0, 0);
			g.lineTo(-x1, 0);
			return true;

		case 10:
			x1 = size + zoom;
			g.moveTo(0, 0);
			g.lineTo(-x1, -x1);
			g.lineTo(-x1, x1);
			g.close();
			return true;

		case 42:
			x1 = -size - zoom;
			y1 = size + zoom;
			g.moveTo(x1 - y1, y1);
			g.lineTo(0, 0);
			g.lineTo(x1, 0);
			return true;

		case 44:
			x1 = -size - zoom;
			g.moveTo(0, 0);
			g.lineTo(x1, size + zoom);
			g.lineTo(x1, 0);
			g.close();
			return true;

		case 45:
			y1 = size + zoom;
			x1 = -y1 - y1;
			g.moveTo(0, 0);
			g.lineTo(x1, y1);
			g.lineTo(x1, 0);
			g.close();
			return true;

		case 3:
			x1 = -size - size;
			y1 = -size;
			g.moveTo(x1, y1);
			g.lineTo(0, 0);
			g.lineTo(x1, size);
			return true;

		case 4:
			x1 = -size - size;
			y1 = -size;
			g.moveTo(x1, y1);
			g.lineTo(0, 0);
			g.lineTo(x1, size);
			g.close();
			break;

		case 5:
			x1 = -size - size;
			y1 = -size;
			x3 = -3 * size;

			// The PathData is obtained, filled, replayed into g and recycled before leaving the
			// case; kinds 6, 7, 12, 13 and 14 repeat this, and none keeps a reference after
			// recycle.
			PathData verticalBar = PathData.obtain();
			verticalBar.moveTo(x1, y1);
			verticalBar.lineTo(new PointF(0, 0));
			verticalBar.lineTo(x1, size);
			verticalBar.addRoundRect(new RectF(x3, y1, y1, size), -30, 60);
			verticalBar.closePath();
			verticalBar.drawTo(g);
			verticalBar.recycle();
			break;

		case 6:
			y1 = -size;
			x2 = -sqrt3 * size;
			x3 = y1 - size;
			y3 = size * 2;

			PathData cornerMark = PathData.obtain();
			cornerMark.moveTo(new PointF(0, 0));
			cornerMark.lineTo(new PointF(x2, y1));
			cornerMark.addRoundRect(new RectF(x3, x3, y3, y3), -150, -60);
			cornerMark.closePath();
			cornerMark.drawTo(g);
			cornerMark.recycle();
			break;

		case 7:
			x1 = size + zoom;
			x2 = x1 + x1;
			x3 = -x2;

			PathData diamond = PathData.obtain();
			diamond.moveTo(new PointF(0, 0));
			diamond.addRoundRect(new RectF(x3, x2 * -2, x2, 0), 90, 60);
			diamond.moveTo(-sqrt3 * 0.5f * x2 - 0.5f, 0.25f * x2 + 1f);
			diamond.addRoundRect(new RectF(x3, 0, x2, x2 + x2), -150, 60);
			diamond.drawTo(g);
			diamond.recycle();
			return true;

		case 8:
			x2 = size + size;

			g.moveTo(0, 0);
			g.lineTo(-sqrt3 * x2, -size);
			g.lineTo(-sqrt3 * size, 0);
			g.lineTo(-sqrt3 * x2, size);
			g.close();
			break;

		case 11:
			g.moveTo(0, 0);
			g.lineTo(-sqrt3 * size, -size);
			g.lineTo(-sqrt3 * size, size);
			g.close();
			return true;

		case 12:
			x2 = -sqrt3 * size;
			y2 = -size;
			x3 = -3 * sqrt3 * size;
			y3 = -sqrt3 * size;

			PathData hashMark = PathData.obtain();
			hashMark.moveTo(new PointF(0, 0));
			hashMark.lineTo(new PointF(x2, y2));
			x1 = -sqrt3 * size;
			hashMark.addRoundRect(new RectF(x3, y3, x1, sqrt3 * size), -30, 60);
			hashMark.closePath();
			hashMark.drawTo(g);
			hashMark.recycle();
			return true;

		case 13:
			y1 = -size;
			x2 = -sqrt3 * size;
			x3 = y1 - size;
			y3 = size * 2;

			PathData reverseCornerMark = PathData.obtain();
			reverseCornerMark.moveTo(new PointF(0, 0));
			reverseCornerMark.lineTo(new PointF(x2, y1));
			reverseCornerMark.addRoundRect(new RectF(x3, x3, y3, y3), -150, -60);
			reverseCornerMark.closePath();
			reverseCornerMark.drawTo(g);
			reverseCornerMark.recycle();
			return true;

		case 14:
			x1 = size + zoom;
			x2 = x1 + x1;
			x3 = -x2;

			PathData altDiamond = PathData.obtain();
			altDiamond.moveTo(new PointF(0, 0));
			altDiamond.addRoundRect(new RectF(x3, x2 * -2, x2, 0), 90, 60);
			altDiamond.addRoundRect(new RectF(-(sqrt3 + 1) * x2, x3, -(sqrt3 - 1) * x2, x2), -30, 60);
			altDiamond.addRoundRect(new RectF(x3, 0, x2, x2 + x2), -150, 60);
			altDiamond.drawTo(g);
			altDiamond.recycle();
			return true;

		case 15:
			x1 = -sqrt3 * size;
			y1 = -size;
			x2 = x1 * 2;

			g.moveTo(0, 0);
			g.lineTo(x1, y1);
			g.lineTo(x1, size);
			g.close();
			g.moveTo(x1, 0);
			g.lineTo(x2, y1);
			g.lineTo(x2, size);
			g.close();
			return true;

		case 16:
			x1 = size * 1.3f;
			x2 = -x1 - x1;

			g.moveTo(0, 0);
			g.lineTo(x2, -x1 * 0.5f);
			g.lineTo(x2, x1 * 0.5f);
			g.close();
			break;

		case 17:
			x1 = (float) (size * 1.3);
			x2 = -x1 - x1 - x1;

			g.moveTo(0, 0);
			g.lineTo(x2, -x1 * 0.5f);
			g.lineTo(x2, x1 * 0.5f);
			g.close();
			break;

		case 18:
			// Oval spanning x from −2·size to 0 and y ±size; kinds 19, 26, 27 and 28 add the same
			// oval.
			g.addOval(new RectF(-size - size, -size, 0, size), Path.Direction.CW);
			return true;

		case 19:
			g.addOval(new RectF(-size - size, -size, 0, size), Path.Direction.CW);
			break;

		case 39:
			g.moveTo(-size, size);
			g.lineTo(size, -size);
			return true;

		case 40:
			x2 = -size;
			y2 = -size;
			g.moveTo(x2 - size - size, size);
			g.lineTo(x2, y2);
			return true;

		case 23:
			x2 = -size;
			y2 = -size;
			g.moveTo(x2, size);
			g.lineTo(x2, y2);
			return true;

		case 24:
			x2 = -size;
			y2 = -size;
			g.moveTo(x2, size);
			g.lineTo(x2, y2);
			x3 = x2 - size;
			g.moveTo(x3, size);
			g.lineTo(x3, y2);
			return true;

		case 25:
			x2 = -size;
			y2 = -size;
			g.moveTo(x2, size);
			g.lineTo(x2, y2);
			x3 = x2 - size;
			g.moveTo(x3, size);
			g.lineTo(x3, y2);
			x3 = x3 - size;
			g.moveTo(x3, size);
			g.lineTo(x3, y2);
			return true;

		case 20:
			x1 = -size - size;
			y1 = -size;
			g.addRect(x1, y1, 0, size, Path.Direction.CW);
			return true;

		case 21:
			x2 = size + size;
			x1 = x2 * -2;
			y1 = -x2;
			g.addRect(x1, y1, 0, x2, Path.Direction.CW);
			break;

		case 27:
			x2 = -size;
			y2 = -size;
			g.moveTo(x2 * 3, size);
			g.lineTo(x2 * 3, y2);
			g.moveTo(x2 * 4, size);
			g.lineTo(x2 * 4, y2);
			g.addOval(new RectF(-size - size, -size, 0, size), Path.Direction.CW);
			return true;

		case 26:
			x1 = -size;
			y1 = -size;
			g.moveTo(x1 * 3, size);
			g.lineTo(x1 * 3, y1);
			g.addOval(new RectF(-size - size, -size, 0, size), Path.Direction.CW);
			return true;

		case 28:
			x2 = -size;
			y2 = -size;
			g.moveTo(x2 * 3, size);
			g.lineTo(x2 * 3, y2);
			g.moveTo(x2 * 4, size);
			g.lineTo(x2 * 4, y2);
			g.moveTo(x2 * 5, size);
			g.lineTo(x2 * 5, y2);
			g.addOval(new RectF(-size - size, -size, 0, size), Path.Direction.CW);
			return true;

		case 29:
			g.addOval(new RectF(-size - size, -size, 0, size), Path.Direction.CW);
			y1 = -size;
			// x1 = −(3.732·0.72 + 1)·size ≈ −3.687·size, and the far point lies at −(5.464·0.8 +
			// 1)·size ≈ −5.371·size, inside the 5.464·size that measure reports.
			x1 = 3.732f * y1 * 0.72f - size;
			g.moveTo(-size - size, 0);
			g.lineTo(x1, y1);
			g.lineTo(y1 * 5.464f * 0.8f - size, 0);
			g.lineTo(x1, size);
			g.close();
			return true;

		case 31:
			// Scales the local copy only, so the shape reaches −2.7 times the scaled size,
			// matching measure's 3 × 0.9·size.
			size *= 0.9;
			g.moveTo(0, 0);
			g.lineTo(-size - size, -size);
			g.lineTo(-3 * size, 0);
			g.lineTo(-size - size, size);
			g.close();
			break;

		case 22:
			x1 = (float) (size * 0.9);
			x2 = -sqrt3 * x1;

			g.moveTo(0, 0);
			g.lineTo(x2, -x1);
			g.lineTo(-2 * sqrt3 * x1, 0);
			g.lineTo(x2, x1);
			g.close();
			return true;

		case 30:
			x1 = (float) (size * 0.9);
			x2 = -sqrt3 * x1;

			g.moveTo(0, 0);
			g.lineTo(x2, -x1);
			g.lineTo(-2 * sqrt3 * x1, 0);
			g.lineTo(x2, x1);
			g.close();
			break;

		case 32: // "<<"
			x1 = -sqrt3 * size;
			y1 = -size;

			g.moveTo(x1, y1);
			g.lineTo(0, 0);
			g.lineTo(-sqrt3 * size, size);
			g.moveTo(y1 * 3, y1);
			g.lineTo(-3 * size, size);
			return true;

		case 33:
			x1 = -sqrt3 * size;
			y1 = -size;
			x2 = x1 + x1;

			g.moveTo(x1, y1);
			g.lineTo(0, 0);
			g.lineTo(x1, size);
			g.moveTo(x2, y1);
			g.lineTo(x1, 0);
			g.lineTo(x2, size);
			return true;

		case 34:
			x1 = -sqrt3 * size;
			y1 = -size;
			x2 = x1 + x1;
			x3 = x2 + x1;

			g.moveTo(x1, y1);
			g.lineTo(0, 0);
			g.lineTo(x1, size);
			g.moveTo(x2, y1);
			g.lineTo(x1, 0);
			g.lineTo(x2, size);
			g.moveTo(x3, y1);
			g.lineTo(x3, size);
			return true;

		case 43: // ">-"
			g.moveTo(-2 * sqrt3 * size, size);
			g.lineTo(0, 0);
			g.lineTo(-size, 0);
			return true;

		case 46:
			g.moveTo(0, 0);
			g.lineTo(-2 * sqrt3 * size, size);
			g.lineTo(-2 * sqrt3 * size, 0);
			g.close();
			return true;

		case 47:
			x1 = -sqrt3 * size;
			y1 = -size;
			x2 = x1 * 2;

			g.moveTo(0, 0);
			g.lineTo(x1, y1);
			g.lineTo(x1, size);
			g.close();
			g.moveTo(x1, 0);
			g.lineTo(x2, y1);
			g.lineTo(x2, size);
			g.close();
			break;

		case 48:
			// Vertical bar at x = 0 from −1.5·size to 1.5·size, plus an open chevron from
			// (−3·size, ±size) to (−size, 0); y3 doubles as the chevron's apex x.
			x1 = 1.5f * size;
			y1 = -x1;
			x2 = 0;
			y2 = x1;
			x3 = -size;
			y3 = x3;
			x3 = x3 * 3;
			g.moveTo(x2, y1);
			g.lineTo(x2, y2);
			g.moveTo(x3, y3);
			g.lineTo(y3, x2);
			g.lineTo(x3, size);
			return true;

		case 38:
			g.moveTo(-size, size);
			g.lineTo(-size, -size);
			g.moveTo(-size - size, 0);
			g.lineTo(0, 0);
			g.addOval(new RectF(-4 * size, -size, -size - size, size), Path.Direction.CW);
			return true;

		case 37:
			y1 = -size;
			g.moveTo(0, y1);
			g.lineTo(-size - size, 0);
			g.lineTo(0, size);
			g.moveTo(y1 - size, 0);
			g.lineTo(0, 0);
			g.addOval(new RectF(-4 * size, y1, y1 - size, size), Path.Direction.CW);
			return true;

		case 36:
			y1 = -size;
			g.moveTo(0, y1);
			g.lineTo(-size - size, 0);
			g.lineTo(0, size);
			g.moveTo(-size - size, 0);
			g.lineTo(0, 0);
			x1 = -3 * size;
			g.moveTo(x1, size);
			g.lineTo(x1, y1);
			return true;

		case 35:
			y1 = -size;
			g.moveTo(0, y1);
			g.lineTo(-size - size, 0);
			g.lineTo(0, size);
			g.moveTo(-size - size, 0);
			g.lineTo(0, 0);
			return true;

		case 9:
			g.moveTo(0, 0);
			g.lineTo(-size - size, -size);
			g.lineTo(-size - size, size);
			g.close();
			return true;

		case 49:
			g.moveTo(0, -size);
			g.lineTo(-size + -size, 0);
			g.lineTo(0, size);
			return true;

		default:
			return true;
		}
		// Reached only by the cases that end with break.
		return false;
	}

	public boolean isNone() {
		return (this.kind == 0);
	}

	/**
	 * −1 keeps the current kind and any negative size keeps the current size, so
	 * setKindAndSize(−1, 6) changes only size; a NaN size is also ignored because the comparison
	 * fails.
	 */
	public void setKindAndSize(int kind, float size) {
		if (kind != -1) {
			this.kind = kind;
		}
		if (size >= 0) {
			this.size = size;
		}
	}

	/**
	 * Stores any value, including −1, which setKindAndSize would skip.
	 */
	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setSize(float size) {
		this.size = size;
	}

	/**
	 * Scales size by sqrt(zoom) only when zoom > 1, unlike measure's linear zoom and sqrt(width)
	 * scaling, and ignores line width. Example: size 4, zoom 4 gives size 8 and ret 9, so the
	 * first group returns 10, kinds 14/48 return 12, 15/34 about 13.86, 16/17 return 6, kind 0
	 * returns 0 and all others 9.
	 */
	public float getExtent(float zoom) {
		float size = this.size;
		if (zoom > 1)
			size = (float) (size * Math.sqrt(zoom));

		float ret = size + 1;

		switch (this.kind) {
		case 0:
			return 0;

		case 1:
		case 2:
		case 10:
		case 41:
		case 42:
		case 44:
		case 45:
			return ret + 1;

		case 14:
		case 48:
			return size * 1.5f;

		case 15:
		case 34:
			return size * sqrt3;

		case 16:
		case 17:
			return size * 0.75f;
		}
		return ret;
	}
}
