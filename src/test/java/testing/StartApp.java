package testing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.call.CallSignalServer;
import standin.sip.DoorRoutes;
import standin.sip.WallPad;

/**
 * The start command (scripts/start.sh), not a test: Robolectric hosts the real MainApplication and the
 * manifest's launcher activity against every stand-in the app talks to (home-network server, call
 * signalling server with its broker and relay, wall-pad), follows the screens the app opens by itself,
 * prints the texts of the screen it lands on and saves a screenshot of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        CallSignalServer.trustInThisJvm();
        AppDriver driver = new AppDriver();
        System.out.println("stand-in server: " + app.network.ApiUrls.SVRURL);
        // The call signalling server (REST, relay, broker) and the wall-pad at the addresses the login reply names.
        CallSignalServer call = new CallSignalServer();
        System.out.println("call server: " + call.start(driver.server.state.getAsJsonObject("callServer").get("port").getAsInt()));
        DoorRoutes.register(driver.server);
        WallPad wallPad = WallPad.fromState(driver.server.state);
        wallPad.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = AppDriver.start(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        for (Activity next; (next = AppDriver.next(screen, 3000)) != null; ) {
            screen = next;
        }
        AppDriver.waitFor(() -> false, 500);
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getName());
        for (String text : AppDriver.texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        wallPad.stop();
        call.stop();
        driver.stop();
    }
}
