package in.syderia.cliniq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: runs the launcher activity as Android would, follows the activities it starts
 * until one stays, prints which screen shows and writes a picture of it to target/screen.png.
 * Run with: mvn -q test -Dtest=Launch
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {

    @Test
    public void launch() throws Exception {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity current = start(SplashActivity.class, launcher);
        Intent next;
        while ((next = shadowOf(current).getNextStartedActivity()) != null) {
            current = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        waitUntil(() -> true);
        System.out.println("Screen showing: " + current.getClass().getSimpleName());

        View screen = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of it: target/screen.png");
    }
}
