/*
 * Both values end in a slash because Theme appends the id and file name directly, as in baseUrl +
 * id + "/bg.jpg".
 */
package belrozo.photocallerscreen.Utilities;

/**
 * Where themes come from: 0 to 2 ship in the app's assets, the others come from the themes' web
 * server. Each theme is the folder named by its id under one of these.
 */
public class ApplicationConstant {
    public static final String ASSETS_URL = "file:///android_asset/themes/";
    public static final String WEB_SITE = "http://127.0.0.1:8089/themes/";
}
