/*
 * Renders a user's avatar as a round bitmap and writes the user's initials in white over its
 * center. createAvatar takes the base bitmap from the AvatarRenderer, scales it to the target
 * width, and clips it round with a RoundedBitmapDrawable. It then draws the result and the text
 * onto a new ARGB_8888 bitmap of the requested size.
 */
package app.core2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.obvovo.R;
import com.obvovo.data.entity.User;

/**
 * Draws a round avatar bitmap with the user's initials centered on top of it.
 */
public class AvatarRenderer2 {
    public Context context;
    public AvatarRenderer avatarLoader;

    public AvatarRenderer2(Context context, AvatarRenderer avatarLoader) {
        this.context = context;
        this.avatarLoader = avatarLoader;
    }

    public Bitmap createAvatar(User user, int width, int height) {
        Bitmap bg;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(context.getResources().getDimension(R.dimen.font_m));
        paint.setColor(context.getResources().getColor(R.color.primary_white));
        paint.setTextAlign(Paint.Align.CENTER);
        // A width or height of zero or less falls back to the avatar_small dimension.
        int w = width > 0 ? width : (int) context.getResources().getDimension(R.dimen.avatar_small);
        int h = height > 0 ? height : (int) context.getResources().getDimension(R.dimen.avatar_small);
        int xPos = (w / 2);
        // Puts the text baseline so the glyphs are centered vertically. For example, with h = 96,
        // ascent -30 and descent 8, the baseline is 48 - (-22 / 2) = 59.
        int yPos = (int) ((h / 2) - (paint.descent() + paint.ascent()) / 2);
        Bitmap bitmap = avatarLoader.createAvatar(user);
        // Both sides are compared with w, so the base image is always scaled to a w-by-w square.
        if (bitmap.getWidth() != w || bitmap.getHeight() != w) {
            bg = Bitmap.createScaledBitmap(bitmap, w, w, false);
        } else {
            bg = bitmap;
        }
        RoundedBitmapDrawable roundBg = RoundedBitmapDrawableFactory.create(context.getResources(), bg);
        // A radius of half the width rounds a square image into a circle.
        roundBg.setCornerRadius(xPos);
        Bitmap createdBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createdBitmap);
        roundBg.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        roundBg.draw(canvas);
        canvas.drawText(user.getInitials(), xPos, yPos, paint);
        return createdBitmap;
    }
}
