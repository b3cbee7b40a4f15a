/*
 * Callbacks that SvgTemplateFragment sends for page load, single tap and scroll.
 */
package j.h.i.h.b.a.svg;

public interface SvgTemplateListener {

    public void onPageLoaded();

    public void onSingleTap();

    public void onScroll();
}
