// Stand-in for Google Maps, a renderer (com.google.android.gms:play-services-maps is served, but
// its map is drawn by Google Play services on the device). Only the members the app calls.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A marker image: a bitmap, or a drawable resource read when the map draws it. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The image, or null when a resource cannot be decoded to a bitmap (stand-in helper). */
    public Bitmap toBitmap(Context context) {
        if (bitmap != null || resourceId == 0) return bitmap;
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    @Override
    public String toString() {
        return bitmap != null ? "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}"
                : "BitmapDescriptor{resource " + resourceId + "}";
    }
}
