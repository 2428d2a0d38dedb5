// Stand-in for the Luban image compressor (top.zibin:luban), which is not served here.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses images: files up to ignoreBy KB stay as they are; larger ones are scaled down so the
 * longer side is at most MAX_SIDE px and written as JPEG into the target directory.
 */
public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private String mTargetDir;
    private boolean mFocusAlpha;
    private OnRenameListener mRenameListener;
    private int mIgnoreKb = 100;
    private final List<File> mFiles = new ArrayList<>();

    private Luban(Context context) {
        mTargetDir = context.getCacheDir().getAbsolutePath();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban setTargetDir(String targetDir) {
        mTargetDir = targetDir;
        return this;
    }

    public Luban setFocusAlpha(boolean focusAlpha) {
        mFocusAlpha = focusAlpha;
        return this;
    }

    public Luban setRenameListener(OnRenameListener listener) {
        mRenameListener = listener;
        return this;
    }

    public Luban ignoreBy(int kb) {
        mIgnoreKb = kb;
        return this;
    }

    public Luban load(File file) {
        mFiles.add(file);
        return this;
    }

    public List<File> get() throws IOException {
        List<File> result = new ArrayList<>();
        for (File file : mFiles) {
            result.add(compress(file));
        }
        return result;
    }

    private File compress(File file) throws IOException {
        if (file.length() <= mIgnoreKb * 1024L) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            throw new IOException("not an image: " + file);
        }
        int sample = 1;
        // Halving until the long side is at most 1280 px is this stub's own rule; Luban works out
        // the sample size from the image's aspect ratio and long side.
        while (longSide / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + file);
        }
        String name = mRenameListener != null ? mRenameListener.rename(file.getAbsolutePath()) : file.getName();
        File out = new File(mTargetDir, name);
        // PNG keeps its alpha when focusAlpha is set; everything else becomes JPEG.
        boolean png = mFocusAlpha && "image/png".equals(options.outMimeType);
        // Luban writes PNG whenever focusAlpha is set, but this stub also requires the source to
        // be PNG.
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, QUALITY, os);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
