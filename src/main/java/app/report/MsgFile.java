package app.report;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The saved messages: ROOT_DIR/msg.dat takes new lines ("<seconds>,<escaped msg>"), roll moves
 * them to ROOT_DIR/msg.send, and flush posts that file to CONF_URL/v1/data as one JSON array.
 */
public class MsgFile {
    public long maxMsgBytes = 10L * 1024L * 1024L;
    private FileOutputStream stream;

    private File dataFile() {
        return new File(Config.getString("ROOT_DIR") + "msg.dat");
    }

    private File sendFile() {
        return new File(Config.getString("ROOT_DIR") + "msg.send");
    }

    public synchronized int open() {
        close();
        try {
            stream = new FileOutputStream(dataFile(), true);
            return ResultCode.OK;
        } catch (Exception ex) {
            Logger.error("open msg file: " + ex.getMessage());
            return ResultCode.OPEN_FAIL;
        }
    }

    public synchronized boolean isOpen() {
        return stream != null;
    }

    public synchronized OutputStream getStream() {
        return stream;
    }

    public synchronized void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
            stream = null;
        }
    }

    /**
     * Puts the lines written so far on the disk.
     */
    public synchronized void init() {
        try {
            if (stream != null) {
                stream.getFD().sync();
            }
        } catch (Exception ex) {
            Logger.warn("sync msg file: " + ex.getMessage());
        }
    }

    /**
     * Once msg.dat holds at least size bytes, appends it to msg.send and starts it afresh.
     */
    public synchronized void roll(long size) {
        File data = dataFile();
        if (data.length() < size || data.length() == 0) {
            return;
        }
        boolean wasOpen = isOpen();
        close();
        try {
            try (FileInputStream in = new FileInputStream(data);
                 FileOutputStream out = new FileOutputStream(sendFile(), true)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            new FileOutputStream(data).close();
        } catch (Exception ex) {
            Logger.error("roll msg file: " + ex.getMessage());
        }
        if (wasOpen) {
            open();
        }
    }

    /**
     * Posts msg.send (with need_roll, first also whatever msg.dat holds) and deletes it once the
     * server took it. True when sent or nothing was waiting.
     */
    public synchronized boolean flush(boolean need_roll) {
        if (need_roll) {
            roll(1L);
        }
        File send = sendFile();
        if (send.length() == 0) {
            return true;
        }
        StringBuilder body = new StringBuilder("[");
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(send), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                int comma = line.indexOf(',');
                if (comma < 0) {
                    continue;
                }
                if (body.length() > 1) {
                    body.append(',');
                }
                body.append(TimeUtil.unescape(line.substring(comma + 1)));
            }
            br.close();
        } catch (Exception ex) {
            Logger.error("read msg file: " + ex.getMessage());
            return false;
        }
        body.append(']');
        if (HttpSender.post(Config.getString("CONF_URL") + "/v1/data", body.toString(), "data") != ResultCode.OK) {
            return false;
        }
        return send.delete();
    }

    /**
     * Drops all saved messages when the two files together pass maxMsgBytes; true when it did.
     */
    public synchronized boolean trimIfHuge() {
        if (dataFile().length() + sendFile().length() <= maxMsgBytes) {
            return false;
        }
        boolean wasOpen = isOpen();
        close();
        sendFile().delete();
        dataFile().delete();
        if (wasOpen) {
            open();
        }
        return true;
    }
}
