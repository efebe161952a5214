/*
 * LRU bitmap cache whose entries are weighed in kilobytes.
 */
package app.core2;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {
    public BitmapLruCache(ImageCache icache, int cacheSize) {
        super(cacheSize);
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        // Integer division: a 1536-byte bitmap counts as 1.
        return value.getByteCount() / 1024;
    }
}
