package network;

import android.content.Context;

import com.torlara.naviencall.sdk.NavienCallErrorCode;

import java.io.File;

public class NavienCallUtils {

    public static String getErrorMessage(Context context, int errorCode) {
        return NavienCallErrorCode.getDescription(errorCode);
    }

    /**
     * Recording path under the homenet folder, named so the visitor list picks it up:
     * Kd&lt;type&gt;-&lt;userId&gt;_&lt;yyyyMMddHHmmss&gt;.mp4.
     */
    public static String createVideoFilePath(File root, String clientDirName, String userId, String timestamp) {
        return root.getAbsolutePath() + "/homenet/Kd" + clientDirName + "-" + userId + "_" + timestamp + ".mp4";
    }
}
