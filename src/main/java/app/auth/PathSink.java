package app.auth;

/**
 * Marks which flow started the pending WeChat auth request (1 = account bind), since WeChat
 * answers through WXEntryActivity rather than onActivityResult.
 */
public class PathSink {
    public static int wxAuthType;
}
