package app.http;

import java.io.IOException;

import q.a0;
import q.f0;

import r.b;
import r.c;
import r.g;
import r.n_2;

/**
 *  progress update
 */
public class ProgressRequestBody extends f0 {

    public final f0 delegate;
    public long bytesWritten;
    public ProgressListener listener;

    public ProgressRequestBody(f0 delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public a0 contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(c sink) throws IOException {
        // totalLength is read once, when the wrapping sink is created, not for every chunk.
        c bufferedSink = n_2.a(new g(sink) {
            public final long totalLength = contentLength();

            @Override
            public void U(b source, long byteCount) throws IOException {
                bytesWritten += byteCount;
                // Progress is reported before the chunk is passed on, so a listener can see a
                // count ahead of the actual write.
                if (listener != null) {
                    listener.onProgress(totalLength, bytesWritten);
                }
                super.U(source, byteCount);
            }
        });
        delegate.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    public interface ProgressListener {
        void onProgress(long totalLength, long writtenLength);
    }

}
