/*
 * Lazily created shared holder of a bitmap LRU cache sized in kilobytes at one eighth of the VM
 * heap.
 */
package app.core2;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class ImageCache {

    public static ImageCache instance;
    public LruCache<String, Bitmap> cache;

    public ImageCache(){

        // Example: a 256 MB heap gives 262144 KB, so the cache holds up to 32768 KB of bitmaps.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        //Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        cache = new BitmapLruCache(this, cacheSize);
    }

    public static ImageCache getInstance() {
        if (instance == null)
            instance = new ImageCache();
        return instance;
    }

    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }
}
