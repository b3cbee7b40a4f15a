/*
 * Fetches an address with a plain GET through its own HttpRequester and streams the body into a
 * file at the given path, creating the parent folders and the file when they are missing. Each
 * outcome goes to the TokenCallback as a NoteFlagHolder. A transport failure sets the second flag.
 * A finished copy carries the bytes written, the reported content length and the path. A non-200
 * code or a write error reports false for both flags.
 */
package app.account2;

import android.text.TextUtils;

import app.http.HttpRequester;
import app.model.holder.NoteFlagHolder;
import app.net.ResponseCallback;
import app.util.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpFileDownloader implements FileDownloader2 {

  public static final String TAG = "j.h.i.g.t";

  public final TokenCallback callback;
  public final HttpRequester downloadClient;

  public HttpFileDownloader(TokenCallback callback) {
    this.callback = callback;
    this.downloadClient = new HttpRequester();
  }

  @Override
  public void downloadFile(String address, String localPath) {
    // An empty or null path is only logged, and no request is made.
    if (TextUtils.isEmpty(localPath)) {
      AppLogger.logError(TAG, "localPath is null");
      return;
    }

    downloadClient.execGetPlain(address, new ResponseCallback() {
      @Override
      public void onFailure(okhttp3.Call call, IOException e) {
        AppLogger.logError(TAG, "downloadFile onFailure = " + e.toString());
        callback.onComplete(new NoteFlagHolder(false, true));
      }

      @Override
      public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
        if (call.isCanceled()) {
          AppLogger.logError(TAG, "the downloadFile to canceled");
          return;
        }

        AppLogger.logError(TAG, "code = " + response.code());
        if (200 == response.code()) {
          InputStream is = body.byteStream();
          FileOutputStream fos = null;

          try {
            // The parent folder is the text before the last separator. For /data/a/b.bin the index
            // is 7, so /data/a is created if missing. With no separator (-1) or a separator at
            // index 0, no folders are made.
            int lastIndexOfs = localPath.lastIndexOf(File.separator);
            File file = new File(localPath.substring(0, Math.max(lastIndexOfs, 0)));
            if (lastIndexOfs > 0 && !file.exists()) {
              if (!file.mkdirs()) {
                return;
              }
            }
            file = new File(localPath);
            if (!file.exists()) {
              if (!file.createNewFile()) {
                return;
              }
            }
            fos = new FileOutputStream(file);

            long total = 0;
            // OkHttp reports -1 here when the length is unknown. The value is only passed along
            // next to the counted total and does not bound the copy.
            long pointer = body.contentLength();

            byte[] buf = new byte[1024];
            int read;//每次读到的字节数
            while ((read = is.read(buf)) != -1) {
              fos.write(buf, 0, read);
              total += read;
            }
            fos.flush();


            callback.onComplete(new NoteFlagHolder(true, false, total, pointer, true, localPath));
            return;
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            if (fos != null) {
              fos.close();
            }
            is.close();
          }
        }

        callback.onComplete(new NoteFlagHolder(false, false));
      }
    });
  }
}
