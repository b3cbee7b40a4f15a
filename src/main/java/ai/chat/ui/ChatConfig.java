package ai.chat.ui;

/**
 * One AI tool of the tool list: its title, an optional corner icon (0 for none) and its type, the
 * number that handleTool dispatches on. Also holds the input limit that the AI pages share.
 */
public class ChatConfig {
    /** Most characters one AI request takes, as in AiTranslateFragment's counter "length/800". */
    public static final int maxLength = 800;

    public final int titleRes;
    public final int iconRes;
    public final int type;

    public ChatConfig(int titleRes, int iconRes, int type) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.type = type;
    }
}
