package app.model.holder;

public class HeadingRankHolder extends BaseState{
    public String heading;
    public int rank;

    /**
     * Keeps heading, rank and the file path (detail); rank is stored unchecked and may be any int.
     */
    public HeadingRankHolder(boolean enabled, boolean flagged, String heading, String detail, int start, int rank) {
        super(enabled, flagged);
        this.heading = heading;
        this.rank = rank;
        this.filePath = detail;
    }

    public int getRank() {
        return rank;
    }

    public String getHeading() {
        return heading;
    }

    /** The downloaded file's path (the constructor's detail argument). */
    public String filePath;

    public String getFilePath() {
        return filePath;
    }
}
