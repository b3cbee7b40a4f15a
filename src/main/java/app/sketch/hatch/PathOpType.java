/*
 * Lists the three operation kinds a path command can carry.
 */
package app.sketch.hatch;

public enum PathOpType {
    OT_Move,
    OT_BcurveTo,
    OT_LineTo;
}
