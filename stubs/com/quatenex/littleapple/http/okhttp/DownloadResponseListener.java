// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.http.okhttp;

/**
 * Progress of a response body being read; called on the thread that reads it.
 */
public interface DownloadResponseListener {

    /**
     * @param bytesRead     bytes read so far
     * @param contentLength total length of the body, -1 if unknown
     * @param done          true once the body is read to its end
     */
    void onResponseDownload(long bytesRead, long contentLength, boolean done);
}
