/*
 * Stand-in for com.github.hiteshsondhi88.libffmpeg.FFmpeg of FFmpeg-Android-Java
 * (com.writingminds:FFmpegAndroid:0.3.2). That library runs the Android device ffmpeg binaries it
 * bundles, which cannot run on this machine; this plain stand-in keeps its API and runs the
 * machine's own ffmpeg program (the first "ffmpeg" on PATH, e.g. Debian's /usr/bin/ffmpeg) as a
 * process with exactly the given arguments. Callbacks are posted on the main looper. Only the
 * members the app uses.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    /**
     * True from execute until the process has ended.
     */
    private volatile boolean running;

    private FFmpeg() {
    }

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Nothing to copy here: checks that an ffmpeg program exists, then reports onStart, onSuccess
     * and onFinish.
     *
     * @throws FFmpegNotSupportedException when no ffmpeg program is found
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (findBinary() == null) {
            throw new FFmpegNotSupportedException("ffmpeg not found");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                handler.onSuccess();
                handler.onFinish();
            }
        });
    }

    /**
     * Runs ffmpeg with cmd (the arguments, without the program name) on a worker thread. Each line
     * it writes (stderr and stdout) goes to onProgress; at the end onSuccess(all output) for exit
     * code 0, else onFailure(all output), then onFinish. The command counts as no longer running
     * before those two are posted, so onFinish may start the next one.
     *
     * @throws FFmpegCommandAlreadyRunningException while another command runs
     */
    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        running = true;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final List<String> command = new ArrayList<String>();
        String binary = findBinary();
        command.add(binary != null ? binary : "ffmpeg");
        command.addAll(Arrays.asList(cmd));

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    Process process = new ProcessBuilder(command)
                            .redirectErrorStream(true)
                            .redirectInput(new File("/dev/null"))
                            .start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    success = process.waitFor() == 0;
                } catch (IOException e) {
                    output.append(e).append('\n');
                } catch (InterruptedException e) {
                    output.append(e).append('\n');
                } finally {
                    running = false;
                }
                final String result = output.toString();
                final boolean succeeded = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg").start();
    }

    public boolean isFFmpegCommandRunning() {
        return running;
    }

    /**
     * The first executable "ffmpeg" on PATH, or null.
     */
    private static String findBinary() {
        String path = System.getenv("PATH");
        List<String> dirs = new ArrayList<String>();
        if (path != null) {
            dirs.addAll(Arrays.asList(path.split(File.pathSeparator)));
        }
        dirs.add("/usr/bin");
        for (String dir : dirs) {
            File file = new File(dir, "ffmpeg");
            if (file.isFile() && file.canExecute()) {
                return file.getPath();
            }
        }
        return null;
    }
}
