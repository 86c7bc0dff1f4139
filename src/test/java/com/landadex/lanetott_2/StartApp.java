/*
 * Launches the app through AppHost, prints the toolbar title and every visible non-empty text as
 * an indented tree, and draws the decor view into target/start.png. NATIVE graphics mode makes the
 * drawing produce real pixels.
 */
package com.landadex.lanetott_2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as its host would, with the TV API stand-in, prints what the screen shows and
 * writes target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public final TestRule server = AppHost.server();

    @Test
    public void start() throws IOException {
        MainActivity activity = AppHost.launch();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Toolbar: " + (activity.toolbar == null ? "" : activity.toolbar.getTitle()));
        print(screen, "");
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws.
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to target/start.png");
    }

    private static void print(View view, String indent) {
        // An invisible view ends the walk, so a hidden subtree prints nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Rows inside a ListView get one more bar-and-space indent, so list items stand apart
            // from the rest.
            String inner = view instanceof ListView ? indent + "| " : indent;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), inner);
            }
        }
    }
}
