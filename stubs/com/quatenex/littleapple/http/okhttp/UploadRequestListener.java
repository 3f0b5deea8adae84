// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.http.okhttp;

/**
 * Progress of a request body being sent; called on the thread that writes it.
 */
public interface UploadRequestListener {

    /**
     * @param bytesWritten  bytes written so far
     * @param contentLength total length of the body, -1 if unknown
     * @param done          true once the whole body is written
     */
    void onRequestUpload(long bytesWritten, long contentLength, boolean done);
}
