/*
 * Stand-in for com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException of
 * FFmpeg-Android-Java (com.writingminds:FFmpegAndroid:0.3.2). A plain stand-in with the same API:
 * thrown by FFmpeg.loadBinary when no ffmpeg program is found on this machine.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
