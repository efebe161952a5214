/*
 * Fades the digit and label text of each pager page by its distance from the selected slot. The
 * alpha of both text colours peaks at the centre, falls linearly outward, and never drops below
 * 85.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obvovo.R;

public class TimeRequestPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // Shifts position by the pager's right padding measured in page widths; for example, 200
        // px of padding on 400 px pages subtracts 0.5.
        float relativePosition = position - (((ViewPager) view.getParent()).getPaddingRight() / (float)pageWidth);

        TextView digits = (TextView)view.findViewById(R.id.tvTimeRequestDigits);
        TextView time = (TextView)view.findViewById(R.id.tvTimeRequestText);

        if (relativePosition < -1) { // [-Infinity,-1)
            digits.setTextColor(Color.parseColor("#55263442"));
            time.setTextColor(Color.parseColor("#55263442"));
        } else if (relativePosition <= 1) { // [-1,1]
            // A relativePosition of 0 gives 255 (ff), and 0.5 gives 127.5, rounded to 128 (80).
            // From about 0.67 outward the value would fall under 85 and is raised to 85. That
            // keeps the #AARRGGBB alpha at two hex digits and matches the 55 alpha used outside
            // the range.
            int color = Math.round(((1 - Math.abs(relativePosition)) * 100) * 255 / 100);

            if (color < 85) {
                color = 85;
            }

            digits.setTextColor(Color.parseColor("#" + Integer.toHexString(color) + "263442"));
            time.setTextColor(Color.parseColor("#" + Integer.toHexString(color) + "263442"));
        } else { // (1,+Infinity]
            digits.setTextColor(Color.parseColor("#55263442"));
            time.setTextColor(Color.parseColor("#55263442"));
        }
    }
}
