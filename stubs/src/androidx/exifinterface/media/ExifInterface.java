// Stand-in for ExifInterface of androidx.exifinterface (Glide's dependency), which this build cannot fetch.
// Glide reads an image's orientation tag through it; the platform's own EXIF reader does the reading.
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {
    public static final String TAG_ORIENTATION = "Orientation";
    public static final int ORIENTATION_UNDEFINED = 0;
    public static final int ORIENTATION_NORMAL = 1;

    final android.media.ExifInterface exif;

    public ExifInterface(InputStream in) throws IOException {
        exif = new android.media.ExifInterface(in);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
