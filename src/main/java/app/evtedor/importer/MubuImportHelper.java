/*
 * Detects share links in the clipboard and parses share text into MubuLinkData. checkClipboard
 * reads the clipboard only while its guard is clear; the guard is cleared by a
 * "bus_key_back_running" event once registerBackRunningReset has been called. It skips text equal
 * to the last accepted link and, when the parse is valid, caches the data and saves the link in
 * preferences. parseShareLink takes the first space-separated token as the link and the last one
 * as the password, and removes anything before a full-width colon in each. It accepts only hosts
 * containing mubucm.com or mubu.com with a last path segment of at least eight characters.
 */
package app.evtedor.importer;

import android.net.Uri;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.livedata.LiveDataBus;
import app.util.AppLogger;
import app.util.ClipboardUtil;
import app.util.PrefsUtils;
import app.util.TextUtil;

import java.util.Objects;

public class MubuImportHelper {
    private static String cachedLink;
    private static MubuLinkData cachedData;
    /**
     * Set to true by the first check and cleared only by the back-running observer, so at most one
     * clipboard read happens between such events.
     */
    private static boolean clipboardChecking;

    public static boolean checkClipboard() {
        String clipText;
        // The guard is set before reading, so blank, repeated or invalid text also blocks further
        // checks until the next reset.
        if (!clipboardChecking && UserSession.getInstance().isLoggedIn()) {
            clipboardChecking = true;
            AppLogger.logInfo("ImportMubuLogger", "获取剪贴板数据");
            clipText = ClipboardUtil.readClipboardText(AppController.getApplication());
            if (TextUtil.isBlank(clipText)) return false;
            // The cached link is loaded from preferences on first use, so a link accepted in an
            // earlier run is not offered again.
            if (Objects.equals(clipText, getCachedLink())) return false;
            MubuLinkData mubuData = parseShareLink(clipText);
            if (mubuData != null && mubuData.isValid()) {
                cachedData = mubuData;
                cachedLink = clipText;
                // Saved so the comparison above still works after the process restarts.
                PrefsUtils.putDefaultValue(AppController.getApplication(), "mubu_last_cb_link", cachedLink);
                return true;
            }
        }

        return false;
    }

    public static MubuLinkData getCachedData() {
        return cachedData;
    }

    public static String getCachedLink() {
        if (cachedLink == null) {
            // Read from preferences only while the field is null; after that the in-memory value
            // is used.
            cachedLink = (String)PrefsUtils.getDefaultValue(AppController.getApplication(), "mubu_last_cb_link", "");
        }

        return cachedLink;
    }

    public static void registerBackRunningReset() {
        // Each call adds another observer that is never removed, so this should be registered
        // once.
        LiveDataBus.getInstance().getChannel("bus_key_back_running").observeForever((r) -> {
            clipboardChecking = false;
        });
    }

    /**
     * Example: "a：b" gives "b", "b" gives "b", and "a：b：c" gives "b" because only the second piece
     * is used. Null or blank input gives "".
     */
    public static String getLinkPart(String originData) {
        String shareLink = "";
        try {
            if (!TextUtil.isBlank(originData)) {
                String[] p = originData.split("：");
                if (p.length > 1) {
                    shareLink = p[1];
                } else if (p.length > 0) {
                    shareLink = p[0];
                }
            }
        } catch (Exception ignored) {
        }

        return shareLink;
    }

    public static MubuLinkData parseShareLink(String shareData) {
        String shareLinkData;
        AppLogger.logInfo("ImportMubuLogger", "原始链接长度=" + (shareData == null ? 0 : shareData.length()));
        if (!TextUtil.isBlank(shareData)) {
            try {
                // Example: "L：url x pw：1234" gives the link token "L：url" and the password token
                // "pw：1234". Middle tokens are ignored, and with a single token the password stays
                // "".
                String[] linkParams = shareData.split(" ");
                shareLinkData = "";
                if (linkParams.length > 0) {
                    shareLinkData = linkParams[0];
                    AppLogger.logInfo("ImportMubuLogger", "shareLinkData=" + shareLinkData);
                }

                String shareLink = getLinkPart(shareLinkData);
                AppLogger.logInfo("ImportMubuLogger", "shareLink=" + shareLink);
                String sharePwdData = "";
                if (linkParams.length > 1) {
                    sharePwdData = linkParams[(linkParams.length - 1)];
                    // the password itself is not written to the log
                    AppLogger.logInfo("ImportMubuLogger", "sharePwdData=" + (TextUtil.isBlank(sharePwdData) ? "" : "***"));
                }

                String sharePwd = getLinkPart(sharePwdData);
                AppLogger.logInfo("ImportMubuLogger", "sharePwd=" + (TextUtil.isBlank(sharePwd) ? "" : "***"));
                Uri uri = Uri.parse(shareLink);
                // Text without a host, such as plain words, yields a null host and falls through
                // to the invalid result.
                String host = uri.getHost();
                // The check uses contains, so subdomains of either host are accepted.
                if (host != null && (host.contains("mubucm.com") || host.contains("mubu.com"))) {
                    String lastSegment = uri.getLastPathSegment();
                    // For example, a last segment "abc12" (5 characters) gives an invalid result
                    // with no other fields set.
                    if (TextUtil.isBlank(lastSegment) || lastSegment.length() < 8) {
                        return MubuLinkData.newBuilder().setValid(false).build();
                    }

                    // The raw link is the whole original text, while the share link is only the
                    // extracted link part.
                    return MubuLinkData.newBuilder().setValid(true).setRawLink(shareData).setShareLink(shareLink).setPassword(sharePwd).setFileId(lastSegment).build();
                }
            } catch (Exception ignored) {
            }
        }

        return MubuLinkData.newBuilder().setValid(false).build();
    }
}
