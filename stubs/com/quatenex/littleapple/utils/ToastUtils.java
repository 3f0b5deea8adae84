// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be shown from any thread: a thread without a looper posts to the main
 * thread.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void displayTextShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void displayTextLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String text, final int duration) {
        if (Looper.myLooper() != null) {
            Toast.makeText(context, text, duration).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
