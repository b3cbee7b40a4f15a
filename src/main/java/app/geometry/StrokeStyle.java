/*
 * Stroke display settings; the defaults show outline and handles, with scale 1, cap and join 0 and
 * miter limit 10.
 */
package app.geometry;

public class StrokeStyle
{
	public boolean showOutline;
	public boolean showHandles;
	public float scale;
	public int strokeCap;
	public int strokeJoin;
	public float miterLimit;


	public StrokeStyle()
	{
		showHandles = true;
		showOutline = true;
		scale = 1;
		strokeCap = 0;
		strokeJoin = 0;
		miterLimit = 10;
	}
}
