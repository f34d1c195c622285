// Stand-in for the Android support library's ExifInterface (not served here), called by the served picasso aar: the framework's ExifInterface.
package android.support.media;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for com.android.support:exifinterface over the framework class. */
public class ExifInterface extends android.media.ExifInterface {
    public ExifInterface(String filename) throws IOException { super(filename); }
    public ExifInterface(InputStream in) throws IOException { super(in); }
}
