package util;

import java.io.File;

/**
 * Where home view recordings are written: root/homenet/kind_user_date.mp4.
 */
public final class RecordPaths {

    private RecordPaths() {
    }

    public static String buildRecordPath(File root, String kind, String userId, String date) {
        File dir = new File(root, "homenet");
        return new File(dir, kind + "_" + userId + "_" + date + ".mp4").getAbsolutePath();
    }
}
