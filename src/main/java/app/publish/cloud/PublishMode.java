package app.publish.cloud;

/**
 * The "publishType" values of the publish dialogs and PublishViewModel.setPublishMode. Names that
 * stand for the same flow share a value.
 */
public final class PublishMode {
    /** Publish a file the caller hands over (the dialog starts at the publish step). */
    public static final int DEFAULT = 0;
    public static final int MODE_SELECT = DEFAULT;
    public static final int SELECTED_FILE = 1;
    public static final int MODE_FROM_FILE = SELECTED_FILE;
    /** Opened from the community page: the file is picked from the list first. */
    public static final int COMMUNITY = 2;
    public static final int MODE_PANEL = COMMUNITY;
    public static final int MODE_MINE = 3;
    public static final int MODE_RECENT = 4;
    /** Skips reading and writing the last error file records. */
    public static final int WITHOUT_ERROR_RECORD = 5;
    /**
     * Modes whose panel goes straight to the publish form (page 1) when the map loads. A file handed
     * over to publish (DEFAULT) does; an encrypted one is stopped with the decrypt tip.
     */
    public static final int MODE_SVG = DEFAULT;
    public static final int MODE_PDF = 7;
    public static final int MODE_LOCAL_FILE = 8;
    /**
     * The export sheet's and the share sheet's poster of a cloud file: the poster flow, whose poster
     * data and password prompt those sheets wait for.
     */
    public static final int EXPORT = PublishMode.MODE_TEXT_OUTPUT;
    public static final int CLOUD = EXPORT;
    /** Outline text of the picked file (speech flow). */
    public static final int MODE_TEXT_DRAFT = 11;
    public static final int SPEECH = MODE_TEXT_DRAFT;
    /** Poster data of the picked file (poster flow). */
    public static final int MODE_TEXT_OUTPUT = 12;
    public static final int POSTER = MODE_TEXT_OUTPUT;
    /** Select-only modes: a file is picked, not published. */
    public static final int SELECT_ONLY = MODE_TEXT_DRAFT;
    public static final int SELECT_ONLY_ALT = MODE_TEXT_OUTPUT;
    public static final int PUBLISH_MODE_A = MODE_TEXT_DRAFT;
    public static final int PUBLISH_MODE_B = MODE_TEXT_OUTPUT;
    /** Share result of the page already open. */
    public static final int MODE_CURRENT = 13;
    public static final int OPEN_MAP = MODE_CURRENT;
    /** Share result of the file opened in a new page. */
    public static final int MODE_PREVIEW = 14;
    public static final int NEW_MAP = MODE_PREVIEW;

    private PublishMode() {
    }
}
