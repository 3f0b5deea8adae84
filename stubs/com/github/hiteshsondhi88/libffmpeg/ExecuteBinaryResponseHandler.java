/*
 * Stand-in for com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler of
 * FFmpeg-Android-Java (com.writingminds:FFmpegAndroid:0.3.2). A plain stand-in with the same API:
 * callbacks of FFmpeg.execute, all no-ops to override, called on the main thread in the order
 * onStart, onProgress (per output line), onSuccess or onFailure (all output), onFinish.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
