/*
 * Wraps another request body and reports upload progress: writeTo routes the wrapped body's output
 * through a counting sink that tells the optional listener the total length and bytes written so
 * far, while length and media type come straight from the wrapped body.
 */
package app.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 *  progress update
 */
public class ProgressRequestBody extends RequestBody {

    public final RequestBody delegate;
    public long bytesWritten;
    public ProgressListener listener;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Reset so a body written twice, as on a retry, counts from zero again.
        bytesWritten = 0;
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            public final long totalLength = contentLength();

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                bytesWritten += byteCount;
                if (listener != null) {
                    listener.onProgress(totalLength, bytesWritten);
                }
                super.write(source, byteCount);
            }
        });
        delegate.writeTo(bufferedSink);
        // The buffer wrapping the counting sink holds bytes until flushed; without this the last
        // chunk would never reach sink or the listener.
        bufferedSink.flush();
    }

    public interface ProgressListener {
        void onProgress(long totalLength, long writtenLength);
    }

}
