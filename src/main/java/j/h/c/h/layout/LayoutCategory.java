/*
 * Broad layout families that LayoutManager.categoryOf maps modes to, each tagged with an integer
 * code.
 */
package j.h.c.h.layout;

public enum LayoutCategory
{
    elcMindMap(1), elcLogic(2), elcTree(3), elcOrganization(4), elcTimeLine(
            5), elcFishBone(6), elcTreeTable(7), elcBubble(8), elcCircle(
            9), elcSector(10),elcUnknow(255);
    private LayoutCategory(int value)
    {
    };
}
