/*
 * Fetches images on a pool of three threads, decodes them, keeps the bitmaps by URL in an 8 MB LRU
 * memory cache, and posts results to the main thread. A Request gathers headers, placeholder,
 * error image, transforms and an error callback, and into then starts the load. sTargets records
 * the URL each view last asked for, so an outdated result is dropped. preload only fills the
 * cache, while downloadTo writes the raw bytes to a file and leaves the cache alone.
 */
package cn.m4399.operate.support.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;

/**
 * Loads images from the network into views, keeping decoded bitmaps in a memory cache. The bytes
 * come through {@link NetworkClient2}, so the host setting applies to them too.
 */
public class ImageLoader {
    /**
     * Static, so every loader shares these three threads and at most three fetches run at once
     * across all of them.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
    /**
     * Results are posted through this handler because views may only be changed on the main
     * thread.
     */
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static ImageLoader sInstance;
    /** The URL each view waits for (touched on the main thread only), so a late image is dropped. */
    private static final Map<ImageView, String> sTargets = new WeakHashMap<>();

    /**
     * The cache is measured in bytes of pixel data. A 1000x1000 ARGB_8888 bitmap takes 4,000,000
     * bytes, so two fit in the 8,388,608-byte limit and a third evicts the least recently used.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final int mAttempts;

    public ImageLoader() {
        this(1);
    }

    private ImageLoader(int attempts) {
        // Zero or negative counts become 1, so each fetch is tried at least once.
        mAttempts = Math.max(1, attempts);
    }

    /** A loader that tries each image up to the given number of times. */
    public static ImageLoader create(int attempts) {
        return new ImageLoader(attempts);
    }

    /**
     * Synchronized so threads calling it for the first time at the same moment still share one
     * instance, which tries each image once.
     */
    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    public Bitmap getBitmap(String url) {
        // Checks memory only and never fetches; a null URL or a cache miss gives null.
        return url == null ? null : mCache.get(url);
    }

    /** Fetches the bytes on the calling thread; null when every attempt failed. */
    byte[] fetch(String url, Map<String, String> headers) {
        // Each attempt builds a new request. Success needs code 0 and a non-empty body; with 3
        // attempts, empty bodies on the first two and data on the third return the third.
        for (int i = 0; i < mAttempts; i++) {
            NetworkClient2 request = NetworkClient2.get().url(url);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                request.header(h.getKey(), h.getValue());
            }
            ImageResponse response = request.execute();
            if (response.code() == 0 && response.bytes().length > 0) {
                return response.bytes();
            }
        }
        return null;
    }

    /** Fetches and decodes the image on the calling thread, through the cache. */
    Bitmap fetchBitmap(String url, Map<String, String> headers) {
        Bitmap bitmap = getBitmap(url);
        // A cache hit returns at once without touching the network.
        if (bitmap == null && url != null) {
            byte[] bytes = fetch(url, headers);
            // Bytes that do not decode as an image give null. That null is not cached, so the next
            // call fetches again.
            bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                mCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    /** Loads the image into the memory cache, for {@link #getBitmap(String)} later. */
    public void preload(final String url) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // An empty header map rather than null, because fetch iterates over the headers.
                fetchBitmap(url, new LinkedHashMap<String, String>());
            }
        });
    }

    /** Saves the image's bytes in the file at the path. */
    public void downloadTo(final String path, final String url) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The raw bytes are written as fetched, without decoding or caching.
                byte[] bytes = fetch(url, new LinkedHashMap<String, String>());
                if (bytes == null) {
                    return;
                }
                File file = new File(path);
                File dir = file.getParentFile();
                // A failed mkdirs is only logged; the write below then fails and is logged as
                // well.
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    Logger.warn("can not make %s", dir);
                }
                // try-with-resources closes the stream on success and on failure.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                } catch (Exception e) {
                    Logger.warn("can not save %s: %s", url, e);
                }
            }
        });
    }

    public Request load(String url) {
        return new Request(this, url);
    }

    public Request url(String url) {
        return load(url);
    }

    /** Changes a loaded image before it is shown. */
    public interface ImageTransform {
        Drawable transform(BitmapDrawable original);
    }

    /** One image to load into one view. */
    public static class Request {
        private final ImageLoader loader;
        private final String url;
        /**
         * Insertion order is kept when headers are sent, and putting a key again replaces its
         * earlier value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private Drawable placeholder;
        private Drawable error;
        private ImageTransform[] transforms;
        private ResultCallback<Void> onError;

        Request(ImageLoader loader, String url) {
            this.loader = loader;
            this.url = url;
        }

        public Request header(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Request placeholder(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Request error(Drawable error) {
            this.error = error;
            return this;
        }

        public Request transforms(ImageTransform[] transforms) {
            this.transforms = transforms;
            return this;
        }

        public Request withTransforms(ImageTransform[] transforms) {
            return transforms(transforms);
        }

        public Request onError(ResultCallback<Void> onError) {
            this.onError = onError;
            return this;
        }

        /** Forgets the load pending for the view, if any. */
        static void cancel(ImageView view) {
            // With the entry gone, a pending result finds no matching URL for the view and is
            // dropped.
            sTargets.remove(view);
        }

        /** Shows the placeholder, then the image (changed by the transforms) or the error image. */
        public void into(final ImageView view) {
            // Must run on the main thread, since it sets the image and writes sTargets. The
            // placeholder appears at once, before any fetch.
            if (placeholder != null) {
                view.setImageDrawable(placeholder);
            }
            // A later into for the same view overwrites this entry, so the earlier result is
            // dropped when it arrives.
            sTargets.put(view, url);
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread, through the cache and with this request's headers.
                    final Bitmap bitmap = loader.fetchBitmap(url, headers);
                    sMain.post(new Runnable() {
                        @Override
                        public void run() {
                            // Applies the result only if the view still waits for this request's
                            // URL; a cancelled or reassigned view ignores it.
                            if (sTargets.get(view) != url) {
                                return;
                            }
                            // The entry is cleared once served, so the map no longer records a
                            // wait for this view.
                            sTargets.remove(view);
                            if (bitmap == null) {
                                if (error != null) {
                                    view.setImageDrawable(error);
                                }
                                if (onError != null) {
                                    // Any failure, including bytes that did not decode, is
                                    // reported as a network error with the standard message.
                                    onError.onResult(new AlResult<Void>(AlResult.CODE_NETWORK_ERROR, false,
                                            ResUtils.getString("m4399_network_error_normal")));
                                }
                                return;
                            }
                            // A null bitmap returned above, so a drawable is built only for a real
                            // image.
                            Drawable drawable = new BitmapDrawable(view.getResources(), bitmap);
                            if (transforms != null) {
                                for (ImageTransform t : transforms) {
                                    // Each transform gets the previous output when it is a
                                    // BitmapDrawable. Otherwise it gets a new drawable of the
                                    // original bitmap, so a transform returning another kind of
                                    // drawable is followed by one working from the original image.
                                    drawable = t.transform(drawable instanceof BitmapDrawable
                                            ? (BitmapDrawable) drawable : new BitmapDrawable(view.getResources(), bitmap));
                                }
                            }
                            view.setImageDrawable(drawable);
                        }
                    });
                }
            });
        }
    }
}
