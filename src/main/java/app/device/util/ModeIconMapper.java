/*
 * Maps a mode code to the drawable id of its icon.
 */
package app.device.util;

import app.resources.DrawableIds;

public class ModeIconMapper {
    /**
     * Exact, case-sensitive match on four codes; any other code, null included, gets the custom
     * icon, since equals is called on the literal.
     */
    public static int getModeIcon(String modeCode) {
        if ("F0001".equals(modeCode)) {
            return DrawableIds.mode_icon_1;
        } else if ("F0002".equals(modeCode)) {
            return DrawableIds.mode_icon_2;
        } else if ("F0003".equals(modeCode)) {
            return DrawableIds.mode_icon_3;
        } else if ("F0004".equals(modeCode)) {
            return DrawableIds.mode_icon_4;
        }
        return DrawableIds.mode_icon_custom;
    }
}
