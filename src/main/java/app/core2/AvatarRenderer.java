package app.core2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvovo.R;
import com.obvovo.data.entity.User;

import java.util.Random;

import app.logging.Logger2;

/**
 * Class in charge of creating avatars from a {@link User} object to show in a list item or a map
 * marker. It uses a background selected from the phone number.
 */
public class AvatarRenderer {

    @NonNull public final Context context;
    @NonNull public final Logger2 logger;

    public AvatarRenderer(@NonNull Context context, @NonNull Logger2 logger) {
        this.context = context;
        this.logger = logger;
    }

    /**
     * Create an avatar bitmap from a {@link User}.
     *
     * @param contact {@link User} used to create the image.
     * @return a {@link Bitmap} with a background selected based on the phone number.
     */
    public Bitmap createAvatar(User contact) {
        Bitmap avatar;

        // A null contact or null id gives a plain light-grey square of avatar_extra size.
        if (contact != null && contact.getId() != null) {
            String contactMsisdn = contact.getMsisdn();

            // A null or very short msisdn, or that fixed number, uses seed 0, so all of them share
            // one background.
            if (contactMsisdn == null || contactMsisdn.length() <= 2 ||
                contactMsisdn.equals("+1212555WAVE")
            ) {
                avatar = backgroundForSeed(0);
            } else {
                avatar = backgroundForSeed(msisdnToLong(contact.getMsisdn()));
            }
        } else {
            avatar =
                Bitmap.createBitmap((int) context.getResources().getDimension(R.dimen.avatar_extra),
                    (int) context.getResources().getDimension(R.dimen.avatar_extra),
                    Bitmap.Config.ARGB_8888
                );
            avatar.eraseColor(context.getResources().getColor(R.color.primary_grey_light));
        }

        return avatar;
    }

    /**
     * Draw a group avatar: the owner's initials over a background selected by the phone number.
     * The initials are placed depending on {@code avatars} and {@code vertical}, and drawn at
     * double size when {@code vertical} is 1 and {@code avatars} is positive.
     *
     * @param contact Group avatar owner
     */
    public Bitmap createGroupAvatar(User contact,
                                     int avatars,
                                     int vertical) {
        Bitmap avatar;
        int scale = 1;
        // The contact must be non-null here, unlike in createAvatar.
        if (contact.getId() != null) {
            if (vertical == 1 && avatars > 0) {
                scale = 2;
            }

            Bitmap aim;
            if (contact.getMsisdn() == null || contact.getMsisdn().length() <= 2) {
                aim = backgroundForSeed(0);
            } else {
                aim = backgroundForSeed(msisdnToLong(contact.getMsisdn()));
            }

            avatar = Bitmap.createBitmap(aim.getWidth(), aim.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(avatar);

            // Each dimension is cut to int before scaling, e.g. font_xl of 25.5 px gives 25 / 3 =
            // 8, then 16 when scale is 2.
            final int padding = (int) (((int) context.getResources().getDimension(R.dimen.font_xl) / 3) * scale);
            final int margin = (int) (((int) context.getResources().getDimension(R.dimen.margin_8)) * scale);
            final int fontSize = (int) (((int) context.getResources().getDimension(R.dimen.font_avatar_initials_group)) * scale);

            TextView textView = new TextView(context);
            textView.setText(contact.getInitials());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            textView.setTextColor(context.getResources().getColor(R.color.primary_white));

            Rect boundsRect = new Rect();
            // The text bitmap is the glyph width plus padding wide and fontSize plus padding tall.
            textView.getPaint()
                    .getTextBounds(contact.getInitials(), 0, (contact.getInitials()).length(), boundsRect);

            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                    boundsRect.width() + padding, fontSize + padding
            );
            rlp.gravity = Gravity.CENTER;
            textView.setLayoutParams(rlp);

            Bitmap b = Bitmap.createBitmap(
                    boundsRect.width() + padding, fontSize + padding,
                    Bitmap.Config.ARGB_8888
            );
            Canvas c = new Canvas(b);
            // The TextView never goes into a window, so it must be laid out by hand before
            // drawing, or it draws at zero size.
            textView.layout(0, 0, boundsRect.width() + padding, fontSize + padding);
            textView.draw(c);

            int left = margin;
            int top;
            // With 0 avatars the initials sit centred vertically, ending a margin left of the
            // centre. With 1 they sit at the left margin, centred, or at the bottom when vertical.
            // Any other count puts them in the top-left corner.
            switch (avatars) {
                case 0:
                    top = aim.getHeight() / 2 - b.getHeight() / 2;
                    left = aim.getWidth() / 2 - b.getWidth() - margin;
                    break;
                case 1:
                    if (vertical == 0) {
                        top = aim.getHeight() / 2 - b.getHeight() / 2;
                    } else {
                        top = aim.getHeight() - b.getHeight() - margin;
                    }
                    break;
                default:
                    top = margin;
                    break;
            }
            Rect location = new Rect(left, top, left + b.getWidth(), top + b.getHeight());

            Drawable aimDrawable = new BitmapDrawable(aim);
            Drawable btnDrawable = new BitmapDrawable(b);
            aimDrawable.setBounds(0, 0, aim.getWidth(), aim.getHeight());
            btnDrawable.setBounds(location);
            aimDrawable.draw(canvas);
            btnDrawable.draw(canvas);
        } else {
            avatar =
                    Bitmap.createBitmap((int) context.getResources().getDimension(R.dimen.avatar_extra),
                            (int) context.getResources().getDimension(R.dimen.avatar_extra),
                            Bitmap.Config.ARGB_8888
                    );
            avatar.eraseColor(context.getResources().getColor(R.color.primary_grey_light));
        }

        return avatar;

    }

    /**
     * Choose a background image to use selecting one of the 9 available backgrounds based on
     * a seed. The seed should be a msisdn long number without the + plus symbol.
     * @param msisdnLong seed to select the background randomly.
     * @return the background bitmap image.
     */
    public final Bitmap backgroundForSeed(long msisdnLong) {
        Resources res = context.getResources();
        Random rnd = new Random(msisdnLong);
        int index = rnd.nextInt(9);
        final int[] drawable =
            { R.drawable.img_avatar_background_one, R.drawable.img_avatar_background_two,
                R.drawable.img_avatar_background_three, R.drawable.img_avatar_background_four,
                R.drawable.img_avatar_background_five, R.drawable.img_avatar_background_six,
                R.drawable.img_avatar_background_seven, R.drawable.img_avatar_background_eight,
                R.drawable.img_avatar_background_nine
            };

        return BitmapFactory.decodeResource(res, drawable[index]);
    }

    /**
     * Drops the first character and parses the rest, e.g. "+34600111222" gives 34600111222. An
     * empty string, non-digit characters or more than 19 digits give 0.
     */
    public final long msisdnToLong(@NonNull String msisdn) {
        String msisdnLong;
        try {
            msisdnLong = msisdn.substring(1);
        } catch (IndexOutOfBoundsException e) {
            logger.log("AvatarBackgroundHelper",
                "Error when try to convert empty msisdn: '" + msisdn + "' " + e, null);
            return 0L;
        }

        try {
            return Long.parseLong(msisdnLong);
        } catch (NumberFormatException e) {
            logger.log("AvatarBackgroundHelper",
                "Error when try to convert msisdn to long: '" + msisdn + "' " + e, null);
            return 0L;
        }
    }
}
