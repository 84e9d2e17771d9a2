package com.pelrarix.movieportal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README), not a test: launches the app as its users do, against the TMDb
 * stand-in, prints the screen's title and list, and saves a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        System.out.println("Title: " + activity.getTitle());
        RecyclerView list = activity.findViewById(R.id.list);
        // Only rows already laid out are printed: getChildCount() counts attached views, not
        // adapter items.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText());
        }

        waitForPictures(list);
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; ARGB_8888 keeps full colour for the
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative path, so the file lands under target in the working directory.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Picasso loads on its own threads and swaps the placeholder bitmap for its own BitmapDrawable
     * subclass, fading in on the main looper's clock: idle in short steps for at most 20 s.
     */
    private static void waitForPictures(RecyclerView list) throws InterruptedException {
        // 20_000 ms is the 20 s limit; with 100 ms steps that is about 200 rounds at most.
        long deadline = System.currentTimeMillis() + 20_000;
        boolean shown;
        do {
            // The real sleep gives Picasso's threads time; idleFor then advances the main looper
            // by the same 100 ms so queued callbacks and the fade run.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown = true;
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView image = list.getChildAt(i).findViewById(R.id.poster);
                // The exact class check treats a plain BitmapDrawable as the placeholder and a
                // subclass as a loaded picture; a null drawable counts as not shown. With no rows,
                // shown stays true and the loop ends after one round.
                shown &= image.getDrawable() != null && image.getDrawable().getClass() != BitmapDrawable.class;
            }
        } while (!shown && System.currentTimeMillis() < deadline);
        // An extra 500 ms of looper time lets the last fade finish; this also runs after a
        // timeout, so the screenshot is taken either way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
