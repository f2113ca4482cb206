/*
 * Runs the launcher screen for looking at rather than for checking. It waits for the first grid
 * rows, then for one more second of wall-clock time, and then prints the text and draws the decor
 * view. NATIVE graphics mode makes the drawing produce real pixels, and the 360x640 dp xhdpi
 * qualifiers give the window its size. The output folder can be changed with the
 * start.screenshot.dir system property.
 */
package media.mixer.app.livetrainstatus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.fensabex.railways.pnr.TestSupport;

import java.io.File;
import java.io.FileOutputStream;

import media.mixer.app.livetrainstatus.SplashExit.activities.FirstSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: `mvn -q test -Dtest=StartApp` starts the stand-in server, launches the
 * launcher activity in Robolectric, prints the texts on its screen and writes a picture of it
 * under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startHost();
        FirstSplashActivity splash = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        ViewGroup grid = (ViewGroup) splash.findViewById(R.id.rvApplist);
        TestSupport.waitUntil("the promo apps", () -> grid.getChildCount() > 0);
        long icons = System.nanoTime() + 1_000_000_000L;
        // The condition only becomes true once a deadline one second ahead on System.nanoTime has
        // passed. It is used purely as a delay so icons loaded after the rows can appear; nothing
        // checks that they did.
        TestSupport.waitUntil("their icons", () -> System.nanoTime() > icons);
        System.out.println("[start] " + splash.getClass().getName() + " shows:");
        System.out.print(TestSupport.textOf(splash));
        View screen = splash.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full color and
        // alpha.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File(System.getProperty("start.screenshot.dir", "target/screenshots"), "start.png");
        // The return value of mkdirs is not checked, so a folder that cannot be made shows up as a
        // failure to open the FileOutputStream.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] picture: " + file);
    }
}
