/*
 * Stand-in for com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException
 * of FFmpeg-Android-Java (com.writingminds:FFmpegAndroid:0.3.2). A plain stand-in with the same
 * API: thrown by FFmpeg.execute while another command runs.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
