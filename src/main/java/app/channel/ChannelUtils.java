package app.channel;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The channel written into the APK as an empty entry META-INF/channel_NAME (added after the build,
 * which leaves the signature valid under v1 signing).
 */
public class ChannelUtils {
    private static final String PREFIX = "META-INF/channel_";
    private static String channelName;

    /**
     * NAME of the first META-INF/channel_NAME entry, read once; null when the APK has none.
     */
    public static synchronized String getChannelName(Context context) {
        if (channelName != null) {
            return channelName;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX)) {
                    channelName = name.substring(PREFIX.length());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception ignored) {
                }
            }
        }
        return channelName;
    }
}
