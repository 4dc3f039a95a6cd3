package app.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import kotlin.text.StringsKt;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public final class ChartImageFactory implements ResourceTranscoder {

    // What these hold depends on the constructor: a cache file, providers, or a bitmap pool and transformations.
    public final Object source;
    public final Object bitmapTransformation;
    public final Object fallbackTransformation;

    public ChartImageFactory(Object source, Object bitmapTransformation, Object fallbackTransformation) {
        this.source = source;
        this.bitmapTransformation = bitmapTransformation;
        this.fallbackTransformation = fallbackTransformation;
    }

    /**
     * Sets up an empty cache file under the cache directory; source holds the context,
     * bitmapTransformation the relative path and fallbackTransformation the File.
     */
    public ChartImageFactory(Context context, String filePath) {
        // Create cache path.
        this.source = context;
        this.bitmapTransformation = filePath;
        this.fallbackTransformation = new File(context.getCacheDir(), filePath);

        File path = context.getCacheDir();
        StringBuilder pathBuilder = new StringBuilder();
        List<String> segments = StringsKt.split(filePath, new String[]{"/"}, false, 0);
        // Every segment but the last is a directory; for "a/b/c.png" this builds "a/b/". A path
        // with no slash yields an empty prefix, which is the cache dir itself.
        for (int i = 0, size = segments.size() - 1; i < size; ++i) {
            pathBuilder.append(segments.get(i));
            pathBuilder.append("/");
        }
        File dir = new File(path, pathBuilder.toString());
        boolean folderExists = dir.exists() || dir.mkdirs();
        // The file is created only when its parent directories exist or could be made, so a failed
        // mkdirs leaves no file and no error.
        if (folderExists && !((File) this.fallbackTransformation).exists()) {
            try {
                ((File) this.fallbackTransformation).createNewFile();
            } catch (IOException e) {
                // Rethrown unchecked, so the constructor does not declare IOException.
                throw rethrow(e);
            }
        }
    }

    // Bitmaps are wrapped and handed to the bitmap transformation; animated drawables go to the fallback as they are.
    @Override
    public Resource transcode(final Resource resource, final Options options) {
        Drawable drawable = (Drawable) resource.get();
        if (drawable instanceof BitmapDrawable) {
            // Needs source to be a BitmapPool and bitmapTransformation a ResourceTranscoder,
            // as set by the three-argument constructor.
            return ((ResourceTranscoder) this.bitmapTransformation).transcode(
                BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), (BitmapPool) this.source),
                options
            );
        }
        if (drawable instanceof GifDrawable) {
            return ((ResourceTranscoder) this.fallbackTransformation).transcode(resource, options);
        }
        // Any other drawable type gives null rather than the original resource.
        return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
