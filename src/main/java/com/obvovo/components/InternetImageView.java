/*
 * An ImageView that loads a remote image with Picasso at the pixel size given by its layout width
 * and height.
 */
package com.obvovo.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;


public class InternetImageView
        extends ImageView {
    public int width;
    public int height;

    public InternetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // layout_width and layout_height are read as dimension resource ids and converted to
        // pixels; with no attribute set, both stay 0.
        if (attrs != null) {
            int widthAttr = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "layout_width", 0);
            int heightAttr = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "layout_height", 0);

            this.width = context.getResources().getDimensionPixelSize(widthAttr);
            this.height = context.getResources().getDimensionPixelSize(heightAttr);
        }
    }

    /**
     * Posts setImageBitmap to the main looper so a bitmap can be supplied from any thread.
     */
    private void setImage(Bitmap bitmap) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(bitmap);
            }
        });
    }

    public void loadUrl(String url) {
        // TextUtils.isEmpty covers null and empty URLs, which load nothing. resize plus centerCrop
        // fills the width-by-height box and crops the overflow, while onlyScaleDown leaves images
        // smaller than the box unscaled.
        if (!TextUtils.isEmpty(url)) {
            RequestCreator _load = Picasso.get()
                    .load(url);

            _load.resize(width, height);
            _load.centerCrop();
            _load.onlyScaleDown();

            _load.into(this, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }
}
