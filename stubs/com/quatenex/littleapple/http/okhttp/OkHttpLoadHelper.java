// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.http.okhttp;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Upload and download progress for OkHttp 2.
 */
public class OkHttpLoadHelper {

    private OkHttpLoadHelper() {
    }

    /**
     * Wraps requestBody (same content type and length) so that writing it reports the bytes
     * written so far to listener.
     */
    public static RequestBody addProgressRequestListener(final RequestBody requestBody,
            final UploadRequestListener listener) {
        return new RequestBody() {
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
                final long contentLength = contentLength();
                BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
                    private long bytesWritten = 0L;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        bytesWritten += byteCount;
                        listener.onRequestUpload(bytesWritten, contentLength,
                                bytesWritten == contentLength);
                    }
                });
                requestBody.writeTo(progressSink);
                progressSink.flush();
            }
        };
    }

    /**
     * A copy of client whose response bodies report the bytes read so far to listener while
     * they are read.
     */
    public static OkHttpClient addDownloadResponseListener(OkHttpClient client,
            final DownloadResponseListener listener) {
        OkHttpClient progressClient = client.clone();
        progressClient.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), listener))
                        .build();
            }
        });
        return progressClient;
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final DownloadResponseListener listener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody, DownloadResponseListener listener) {
            this.responseBody = responseBody;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() throws IOException {
            if (bufferedSource == null) {
                final long contentLength = contentLength();
                bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                    private long bytesRead = 0L;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long count = super.read(sink, byteCount);
                        if (count != -1) {
                            bytesRead += count;
                        }
                        listener.onResponseDownload(bytesRead, contentLength, count == -1);
                        return count;
                    }
                });
            }
            return bufferedSource;
        }

        @Override
        public void close() throws IOException {
            responseBody.close();
        }
    }
}
