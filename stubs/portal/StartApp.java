// The start command's host: Robolectric stands in for an Android device. It starts the portal replacement,
// points the JVM's proxy setting at it, launches the manifest's launcher activity as Android would,
// and saves a picture of the first screen as target/first-screen.png.
// Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package portal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        PortalStub portal = PortalStub.start(Integer.getInteger("portal.port", 0));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.port()));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launch.getComponent().getClassName() + ", screen saved as target/first-screen.png");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            portal.stop();
        }
    }
}
