/*
 * Maps a theme folder and a file name to a path under the app's files directory, and reads or
 * writes files there. The writers go through getFileToWrite so that the folder exists before a
 * stream opens. The image loader measures the file before decoding it at a smaller scale.
 */
package belrozo.photocallerscreen.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves and loads a theme's files in the app's internal storage, one folder per theme id.
 */
public class FileUtility {

    public static File getFile(String folder, String fileName, Context context) {
        return new File(new File(context.getFilesDir(), folder), fileName);
    }

    /**
     * The file as getFile gives it, with its folder created so that it can be written.
     */
    public static File getFileToWrite(String folder, String fileName, Context context) {
        File file = getFile(folder, fileName, context);
        // mkdirs also returns false when the folder already exists, so its result says nothing
        // about success here.
        file.getParentFile().mkdirs();
        return file;
    }

    public static void saveToInternalStorage(Bitmap bitmapImage, String folder, String fileName, Context context) {
        try (OutputStream out = new FileOutputStream(getFileToWrite(folder, fileName, context))) {
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            // Any failure, a failed open included, is only printed, and the caller gets no sign
            // that nothing was saved.
            e.printStackTrace();
        }
    }

    /**
     * The input stream is left open for the caller. The output is closed even when a read or write
     * throws, and the IOException then reaches the caller.
     */
    public static void saveInputStreamToInternalStorage(InputStream inputStream, String folder, String fileName, Context context) throws IOException {
        try (OutputStream out = new FileOutputStream(getFileToWrite(folder, fileName, context))) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of stream and may fill less than the buffer, so only the
            // bytes read are written.
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Decodes the saved image at the smallest power-of-two scale that keeps it at least
     * reqWidth by reqHeight, or returns null when it is not there.
     */
    public static Bitmap loadImageFromStorage(String folder, String fileName, Context context, int reqWidth, int reqHeight) {
        String path = getFile(folder, fileName, context).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and returns no
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while the next halving still meets both sizes. For a 4000 by 3000 image with
        // 1080 by 720 requested, 2 passes (2000 by 1500) but 4 fails (1000 is under 1080), so it
        // decodes at 2.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
