// Host-only stand-in for android-gif-drawable's GifImageView (see GifDrawable beside it): a plain
// ImageView that shows the drawable it is given.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    /**
     * Unlike the real GifImageView, a gif named in src stays a plain drawable here.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
