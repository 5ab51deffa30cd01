package util;

import java.io.File;

/**
 * Where a home view recording is first written: root/homenet/kind-user_date.mp4. The saved copy
 * gets the "Kd" prefix of the recordings the visitor list shows (Kd&lt;kind&gt;-&lt;user&gt;_&lt;yyyyMMddHHmmss&gt;.mp4).
 */
public final class RecordPaths {

    private RecordPaths() {
    }

    public static String buildRecordPath(File root, String kind, String userId, String date) {
        File dir = new File(root, "homenet");
        return new File(dir, kind + "-" + userId + "_" + date + ".mp4").getAbsolutePath();
    }
}
