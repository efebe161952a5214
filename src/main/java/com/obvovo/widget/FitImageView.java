/*
 * Image view that takes the width it is offered and derives its height from its bitmap's aspect
 * ratio.
 */
package com.obvovo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FitImageView extends ImageView {

  public FitImageView(Context context) {
    super(context);
  }

  public FitImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FitImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public FitImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }


  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int originalWidth = MeasureSpec.getSize(widthMeasureSpec);

    int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

    if (getDrawable() != null) {
      // The drawable must be a BitmapDrawable; any other drawable type fails this cast.
      Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();

      int width = bitmap.getWidth();
      int height = bitmap.getHeight();

      // keep the bitmap's aspect ratio at the available width
      originalHeight = (height * originalWidth / width);
    }

    // Both sizes are passed as EXACTLY, so the base class keeps them; without a drawable, the
    // incoming sizes are forced unchanged.
    super.onMeasure(
      MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(originalHeight, MeasureSpec.EXACTLY));
  }
}
