package app.livedata;

/**
 * Progress of one row of a file list: index is the file's position in the list, progress runs
 * 0-100, and a negative state (the progress view's -1 to -3 codes) stands in for the progress.
 */
public class ProgressInfo {
    public final int index;
    public final int progress;
    public final int state;

    public ProgressInfo(int index, int progress, int state) {
        this.index = index;
        this.progress = progress;
        this.state = state;
    }
}
