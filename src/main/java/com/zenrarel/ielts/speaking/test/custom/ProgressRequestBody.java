package com.zenrarel.ielts.speaking.test.custom;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body (the multipart uploads) and reports to the listener, while the body is
 * written, the percentage of its bytes sent so far (0 to 100).
 */
public class ProgressRequestBody extends RequestBody {

    public interface Listener {
        void onProgress(long progress);
    }

    RequestBody requestBody;
    Listener listener;

    public ProgressRequestBody(RequestBody requestBody, Listener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            long written = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // An unknown length (-1) or an empty body gives no percentage to report.
                if (total > 0) {
                    listener.onProgress(100 * written / total);
                }
            }
        });
        requestBody.writeTo(countingSink);
        countingSink.flush();
    }
}
