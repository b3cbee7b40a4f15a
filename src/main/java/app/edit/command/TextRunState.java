/*
 * Mutable snapshot of a shape's text state. RainbowCommand sets kind, passes the snapshot to a
 * shape's saveState and later to drawDefault, and looks shapes up by start.
 */
package app.edit.command;

import android.text.SpannableString;

import java.util.Vector;

public class TextRunState {

    public int start = 0;
    public int end = 0;
    public int flags = 0;
    public int kind;
    public Vector<Integer> spanStarts = new Vector<>();
    public Vector<Float> spanSizes = new Vector<>();
    public Vector<SpannableString> spans = new Vector<>();

    public TextRunState() {

    }
}
