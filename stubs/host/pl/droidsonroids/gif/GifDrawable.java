// Host-only stand-in for android-gif-drawable's GifDrawable. The real one decodes through a native
// library built only for Android devices, which cannot load under Robolectric; this one, ahead of
// it on the tests' class path, decodes the gif's first frame with the host's BitmapFactory.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(InputStream stream) throws IOException {
        super(null, decode(stream));
    }

    private static Bitmap decode(InputStream stream) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (bitmap == null)
            throw new IOException("not a gif");
        return bitmap;
    }

    /**
     * This only recycles the frame bitmap; the real GifDrawable frees its native decoder memory.
     */
    public void recycle() {
        getBitmap().recycle();
    }
}
