package belrozo.photocallerscreen.Data;

import android.content.Context;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import belrozo.photocallerscreen.Utilities.ApplicationConstant;
import belrozo.photocallerscreen.Utilities.FileUtility;
import belrozo.photocallerscreen.events.EventDispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * An animated caller theme: a background image and a gif, under the folder named by its id at its
 * base URL, saved as bg.jpg and bg.gif in the folder of the same name in internal storage.
 */
public class Theme {
    private static final int THEME_COUNT = 26;

    public static ArrayList<Theme> themes = new ArrayList<>();
    public static Theme selected;
    public static int selectedId;

    public int id;
    public String name;
    public String bg;
    public String gif;
    public boolean downloaded;
    public boolean downloading;
    public EventDispatcher event = new EventDispatcher();

    public Theme(int id, String name, boolean downloaded, Context context, String baseUrl) {
        this.id = id;
        this.name = name;
        this.bg = baseUrl + id + "/bg.jpg";
        this.gif = baseUrl + id + "/bg.gif";
        this.downloaded = downloaded || FileUtility.getFile(id + "", "bg.gif", context).exists();
    }

    /**
     * Lists every theme anew: 0 to 2 from the assets, the others from the web site.
     */
    public static void init(Context context) {
        themes.clear();
        for (int i = 0; i < THEME_COUNT; i++) {
            String baseUrl = i > 2 ? ApplicationConstant.WEB_SITE : ApplicationConstant.ASSETS_URL;
            themes.add(new Theme(i, "Theme " + i, false, context, baseUrl));
        }
    }

    public static Theme getTheme(int id) {
        for (Theme theme : themes) {
            if (theme.id == id)
                return theme;
        }
        return null;
    }

    /**
     * Saves the background, then the gif; fires "downloaded" when both are saved, or "faild".
     */
    public void startDownload(final Context context) {
        downloading = true;
        event.myCallback("startDownload", null);
        final File gifFile = FileUtility.getFile(id + "", "bg.gif", context);
        final File bgFile = FileUtility.getFile(id + "", "bg.jpg", context);
        Ion.with(context).load(bg).write(bgFile).setCallback(new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File file) {
                if (e != null) {
                    failed(bgFile);
                    return;
                }
                Ion.with(context).load(gif).write(gifFile).setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        if (e != null) {
                            failed(gifFile);
                            return;
                        }
                        downloading = false;
                        downloaded = true;
                        event.myCallback(null, "downloaded");
                    }
                });
            }
        });
    }

    private void failed(File partial) {
        partial.delete();
        downloading = false;
        event.myCallback(null, "faild");
    }

    public InputStream getSavedGif(Context context) throws FileNotFoundException {
        return new FileInputStream(FileUtility.getFile(id + "", "bg.gif", context));
    }
}
