package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage), which renders with OpenGL ES and so
 * cannot run on a host without GL (Robolectric). The app sets no filter, so the image is drawn as
 * it is with a Canvas. Only the members the app calls.
 */
public class GPUImage {
    private Bitmap image;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void deleteImage() {
        image = null;
    }

    /** A new bitmap of the image's size: the image drawn through the filter (none is set). */
    public Bitmap getBitmapWithFilterApplied() {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(image, 0, 0, null);
        return result;
    }
}
