/*
 * Static file helpers that report failures by logging through LogUtils instead of throwing
 * IOException: copying a file, emptying a directory tree, deleting a list of paths and closing
 * streams. close is the shared release step; copyFile and the apk download call it in finally
 * blocks, where a null or already closed stream must be harmless.
 */
package com.quatenex.nuttywke.android.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * Private so the class is used only through its static methods.
     */
    private FileUtil() {
    }

    /**
     * 复制文件，目标已存在时覆盖。失败只记日志（调用处都不处理异常）
     *
     * @param fromPath 源文件
     * @param toPath   目标文件
     */
    public static void copyFile(String fromPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            // Opening truncates an existing target, so a failed copy can leave it empty or partly
            // written.
            out = new FileOutputStream(toPath);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Flushed inside the try so that a flush error is logged together with its paths.
            out.flush();
        } catch (IOException e) {
            // Logged with both paths; the partly written target is left in place.
            LogUtils.error("FileUtil.copyFile " + fromPath + " -> " + toPath, e);
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 删除目录里的所有文件。目录本身和其中的子目录保留（清空），
     * 因为临时目录（TEMP_PATH 和其中的 recorderPages）只在启动时创建，之后还要继续写入
     *
     * @param dir 目录
     */
    public static void deleteDir(File dir) {
        // listFiles returns null for a path that is not a directory or cannot be read, so a null
        // or missing dir ends the method quietly.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Recursion empties each subdirectory but keeps it; for example, TEMP/a/b.mp4 is
                // deleted while TEMP/a stays.
                deleteDir(file);
            } else if (!file.delete()) {
                LogUtils.debug("FileUtil.deleteDir 无法删除 " + file.getPath());
            }
        }
    }

    /**
     * 删除多个文件，不存在的路径跳过
     *
     * @param paths 文件路径
     */
    public static void deleteFile(String[] paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            File file = new File(path);
            // isFile skips missing paths and directories; a path that exists but cannot be deleted
            // is only logged.
            if (file.isFile() && !file.delete()) {
                LogUtils.debug("FileUtil.deleteFile 无法删除 " + path);
            }
        }
    }

    /**
     * 关闭流，出错只记日志
     */
    public static void close(Closeable closeable) {
        // A null stream is skipped, so callers can close streams that were never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
    }
}
