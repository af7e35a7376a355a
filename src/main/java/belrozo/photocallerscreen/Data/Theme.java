/*
 * Describes the caller themes and fetches each theme's two files into internal storage. init
 * rebuilds the shared static list of 26 themes, each with source URLs built from its id and a
 * downloaded flag taken from whether its gif already sits in storage, and getTheme looks one up by
 * id. startDownload chains two asynchronous Ion saves, requesting the gif only after the
 * background has succeeded, and reports progress through the theme's EventDispatcher. Listeners
 * must be added before the call to hear "startDownload", which fires at once.
 */
package belrozo.photocallerscreen.Data;

import android.content.Context;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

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
    /**
     * init creates ids 0 through 25 from this count.
     */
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
        // bg.gif is written only after bg.jpg has saved, so its presence counts as a download
        // finished in an earlier run.
        this.downloaded = downloaded || FileUtility.getFile(id + "", "bg.gif", context).exists();
    }

    /**
     * Lists every theme anew: 0 to 2 from the assets, the others from the web site.
     */
    public static void init(Context context) {
        themes.clear();
        for (int i = 0; i < THEME_COUNT; i++) {
            // Ids 0, 1 and 2 take ASSETS_URL, so theme 1 gets ASSETS_URL followed by 1/bg.jpg and
            // 1/bg.gif; ids 3 to 25 take WEB_SITE.
            String baseUrl = i > 2 ? ApplicationConstant.WEB_SITE : ApplicationConstant.ASSETS_URL;
            themes.add(new Theme(i, "Theme " + i, false, context, baseUrl));
        }
    }

    /**
     * Linear search that returns null for an id not in themes, including any id before init has
     * run.
     */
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
        event.dispatch("startDownload", null);
        // The gif is requested only inside the background's success callback, so a failed
        // background never starts the second request.
        save(context, bg, "bg.jpg", new Runnable() {
            @Override
            public void run() {
                save(context, gif, "bg.gif", new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        downloaded = true;
                        event.dispatch(null, "downloaded");
                    }
                });
            }
        });
    }

    /**
     * Saves url as fileName in this theme's folder and runs next, or fires "faild" when no file
     * comes, an error page included.
     */
    private void save(Context context, String url, String fileName, final Runnable next) {
        final File file = FileUtility.getFileToWrite(id + "", fileName, context);
        Ion.with(context).load(url).write(file).withResponse().setCallback(new FutureCallback<Response<File>>() {
            @Override
            public void onCompleted(Exception e, Response<File> response) {
                // Files from the assets come with no headers.
                if (e == null && response.getException() == null
                        && (response.getHeaders() == null || response.getHeaders().code() == 200)) {
                    next.run();
                } else {
                    // Only the file that failed is deleted, so a background saved before a gif
                    // failure stays; without bg.gif the constructor still won't count the theme as
                    // downloaded.
                    file.delete();
                    downloading = false;
                    event.dispatch(null, "faild");
                }
            }
        });
    }

    /**
     * Throws FileNotFoundException when bg.gif has not been saved; the caller must close the
     * stream.
     */
    public InputStream getSavedGif(Context context) throws FileNotFoundException {
        return new FileInputStream(FileUtility.getFile(id + "", "bg.gif", context));
    }
}
