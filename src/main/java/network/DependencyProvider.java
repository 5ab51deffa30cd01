/*
 * Reads the voice command map asset fully into a UTF-8 string. A missing asset or a read error
 * comes out as IOException, and the stream is closed either way.
 */
package network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DependencyProvider {
    public static final String VOICE_MAP_FILE = "voice_cmd_map.json";

    public static String loadVoiceMapJson(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(VOICE_MAP_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end keeps intact a multi-byte character that is split across
            // two 4096-byte reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
