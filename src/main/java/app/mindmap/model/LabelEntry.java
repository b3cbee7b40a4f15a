/*
 * Pairs an integer code with a label and an optional score; the two-argument constructor leaves
 * score at zero.
 */
package app.mindmap.model;

public class LabelEntry {
    public int code;
    public String label;
    public int score;

    public LabelEntry(int code, String label){
        this.code = code;
        this.label = label;
    }

    public LabelEntry(int code, String label, int score){
        this.code = code;
        this.label = label;
        this.score = score;
    }

}
