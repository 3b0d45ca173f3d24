/*
 * Turns a path into a file descriptor, start offset and length and passes them to the subclass's
 * descriptor-based init. A path with the asset URI prefix loses it and, like a path starting with
 * flutter_assets/, is opened from the app's assets; any other path is opened read-only as a file.
 * Any exception returns false, and the descriptors are closed after the subclass init returns.
 */
package cn.rongcloud.rtc.custom;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;

public abstract class MediaDecoder {
    private static final String ASSET_DESCRIPTOR = "file:///android_asset/";
    private static final String ASSET_FLUTTER = "flutter_assets/";

    public boolean init(String filePath, Context context) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        AssetFileDescriptor afd = null;
        ParcelFileDescriptor pfd = null;
        try {
            if (filePath.startsWith(ASSET_DESCRIPTOR)) {
                filePath = filePath.substring(ASSET_DESCRIPTOR.length());
                afd = context.getAssets().openFd(filePath);
                // Assets are read from inside the package file, so the start offset and declared
                // length bound their bytes.
                return init(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            } else if (filePath.startsWith(ASSET_FLUTTER)) {
                afd = context.getAssets().openFd(filePath);
                return init(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            }

            File f = new File(filePath);
            pfd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            return init(pfd.getFileDescriptor(), 0, f.length());
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (pfd != null) pfd.close();
                if (afd != null) afd.close();
            } catch (Exception e) { }
        }
    }

    public abstract boolean init(FileDescriptor fd, long offset, long len);

    public abstract void start();

    public abstract void stop();
}
