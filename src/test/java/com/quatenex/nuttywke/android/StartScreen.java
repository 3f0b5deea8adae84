package com.quatenex.nuttywke.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatenex.nuttywke.android.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * What Start runs: the course server stand-in (AppTestCase) and the app from its launcher; it
 * prints the texts that the main screen shows and writes a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("course server stand-in on 127.0.0.1:" + server.getPort());
        MainActivity main = launch();
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(50);
        }
        View root = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target/ does not exist,
        // FileOutputStream throws FileNotFoundException.
        File file = new File("target/screenshot-main.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown() is false for a view whose ancestor is hidden, so a hidden view's whole subtree
        // is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
