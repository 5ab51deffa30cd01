/*
 * Tests that ExoplayerMainActivity, when its first button is clicked, downloads a video from the
 * URL held in its static videoUrl and stores it encrypted. The result is expected as
 * homenet/encrypted.enc under AppUtils2.getFilesDirectory. The test serves 20000 known bytes from
 * a local HttpServer on a free port. It then decrypts the stored file with the activity's
 * AES_TRANSFORMATION and the visitor key and IV from HomeNetPrefs, and compares the result with
 * the served bytes.
 */
package com.kd.One.naviencall.exoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.kd.One.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ExoplayerMainActivityTest {
    private AppDriver driver;
    private HttpServer videoHost;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
        // videoHost is assigned only inside the test, and stopping with delay 0 closes it at once.
        videoHost.stop(0);
    }

    @Test
    public void downloadIsStoredEncryptedWithTheVisitorKey() throws Exception {
        byte[] video = new byte[20000];
        for (int i = 0; i < video.length; i++) {
            // The pattern is i*31 cut to a byte, so the bytes vary; for example, i = 9 gives 279,
            // stored as 23.
            video[i] = (byte) (i * 31);
        }
        // Port 0 asks for any free port, which is read back when the URL is built.
        videoHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        videoHost.createContext("/sample.mp4", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        videoHost.start();
        // The URL has to be set before the activity starts, so that the download uses the local
        // server.
        ExoplayerMainActivity.videoUrl = "http://127.0.0.1:" + videoHost.getAddress().getPort() + "/sample.mp4";

        ExoplayerMainActivity screen = AppDriver.start(ExoplayerMainActivity.class, new Intent());
        Button encrypt = AppDriver.first(screen.getWindow().getDecorView(), Button.class);
        // The first Button found in the view tree must be the encrypt button.
        assertTrue(encrypt.getText().toString(), encrypt.getText().toString().equals(screen.getString(R.string.naviencall_encrypt)));
        encrypt.performClick();

        File stored = new File(AppUtils2.getFilesDirectory(screen), "homenet/encrypted.enc");
        // The test waits until the stored file is exactly as long as the plaintext, 20000 bytes.
        assertTrue(AppDriver.waitFor(() -> stored.length() == video.length, 5000));
        HomeNetPrefs prefs = new HomeNetPrefs(screen);
        Cipher cipher = Cipher.getInstance(ExoplayerMainActivity.AES_TRANSFORMATION);
        // Decryption uses the same transformation constant as the activity, with the key and IV
        // read back from the prefs it stored them in.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(prefs.getVisitorKey(), "AES"), new IvParameterSpec(prefs.getVisitorIv()));
        assertArrayEquals(video, cipher.doFinal(Files.readAllBytes(stored.toPath())));
    }
}
