/*
 * Wraps another request body so that every chunk written to the network sink is reported to a
 * progress callback. Length and media type are passed through from the wrapped body. writeTo puts
 * a counting sink in front of the real one and lets the wrapped body write through it.
 */
package app.net;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;

public final class ProgressRequestBody<T> extends RequestBody{
    private RequestBody delegate;
    private ProgressCallback<T> listener;
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody delegate,ProgressCallback<T> listener) {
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
        // A write into an in-memory Buffer passes through without counting, so only writes to a
        // real sink report progress.
        if(sink instanceof Buffer){
            delegate.writeTo(sink);
        }else{
            // Built around each non-Buffer sink, so a body written again (a retry or redirect)
            // goes to its new sink and counts from zero.
            bufferedSink = Okio.buffer(wrapSink(sink));
            delegate.writeTo(bufferedSink);
            bufferedSink.flush();
        }
    }

    private Sink wrapSink(Sink sink){
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // contentLength here calls the outer method, because the sink has none of its own.
                // If that returns -1 for an unknown length, -1 is kept, since the check only
                // retries when the value is 0.
                if(contentLength==0L){
                    contentLength = contentLength();
                }
                bytesWritten += byteCount;
                // Called on the writing thread once per chunk. For example, a 10000-byte body
                // written as 8192 bytes then 1808 bytes reports (10000, 8192) and then (10000,
                // 10000).
                listener.onProgress(contentLength, bytesWritten);
            }
        };
    }


}
