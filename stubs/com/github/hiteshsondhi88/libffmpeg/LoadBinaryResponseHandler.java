/*
 * Stand-in for com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler of FFmpeg-Android-Java
 * (com.writingminds:FFmpegAndroid:0.3.2). A plain stand-in with the same API: callbacks of
 * FFmpeg.loadBinary, all no-ops to override, called on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
