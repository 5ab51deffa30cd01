/*
 * Copies R.style ids into static int fields when the class is initialized, so screens can name the
 * styles through this class.
 */
package app.resources;

import com.kd.One.R;

/** Style resources, by the names the screens use. */
public abstract class StyleRes {
	public static int Theme_Design_BottomSheetDialog = R.style.Theme_Design_BottomSheetDialog;
	public static int bottomSheetDialogTheme = R.style.bottomSheetDialogTheme;
	public static int bottomSheetStyle = R.style.bottomSheetStyle;
	public static int bottom_sheet_dialog = R.style.bottom_sheet_dialog;
	public static int bottom_sheet_dialog_theme = R.style.bottom_sheet_dialog_theme;
	public static int bottom_sheet_theme = R.style.bottom_sheet_theme;
}
