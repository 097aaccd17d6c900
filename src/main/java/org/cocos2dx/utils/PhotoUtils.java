package org.cocos2dx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that decode a picked photo and turn it upright from its EXIF orientation.
 */
public class PhotoUtils {

    /**
     * Returns null when the uri can't be opened.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        // try-with-resources closes the stream. A uri that can't be opened throws
        // FileNotFoundException, which is caught below as an IOException.
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            // decodeStream also gives null for data that is not a decodable image.
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new bitmap and leaves the source untouched. A turn of 90 or 270 swaps the
        // sides, so 4x2 becomes 2x4. The true argument filters pixels while rotating.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Degrees from the EXIF orientation of the picture at path; 0 when it has none or can't be read.
     */
    public static int readPictureDegree(String path) {
        try {
            // The constructor throws for a missing or unreadable file, which ends at return 0.
            return readPictureDegree(new ExifInterface(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The same for a picture behind a content uri, such as a MediaStore entry, which has no path.
     */
    public static int readPictureDegree(Context context, Uri uri) {
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            // This InputStream constructor of android.media.ExifInterface exists only from API 24.
            return readPictureDegree(new ExifInterface(input));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static int readPictureDegree(ExifInterface exifInterface) {
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        // Only the three pure rotations map: 6 gives 90, 3 gives 180 and 8 gives 270. Mirrored
        // orientations, normal, and a missing tag (read as ORIENTATION_NORMAL) all give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
        }
        return 0;
    }
}
