/*
 * Holds an int level, three strings, a description and a visible flag alongside the BaseState
 * flags; each constructor fills a different subset and leaves the rest at their defaults.
 */
package app.model.holder;

public class LevelTextHolder extends BaseState{
    public int level;
    public String first;
    public String second;
    public String third;
    public boolean visible;

    /**
     * Leaves level at zero, every string null and visible false.
     */
    public LevelTextHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public String getThird() {
        return third;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Sets level, the three strings and the description (second_backup); visible stays false.
     */
    public LevelTextHolder(boolean enabled, boolean flagged, int level, String first, String second, String second_backup, String third) {
        super(enabled, flagged);
        this.level = level;
        this.first = first;
        this.second = second;
        this.third = third;
        this.description = second_backup;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets only visible, so level stays zero and all four strings stay null.
     */
    public LevelTextHolder(boolean enabled, boolean flagged, boolean visible) {
        super(enabled, flagged);
        this.visible = visible;
    }

    /** The user's profile text (the fifth value of the seven-argument constructor). */
    public String description;

    public String getDescription() {
        return description;
    }
}
