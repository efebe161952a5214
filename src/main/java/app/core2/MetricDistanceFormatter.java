/*
 * Converts a distance into one-decimal text, keeping meters up to and including 1000 and switching
 * to kilometers above that: 1500 gives "1.5 km", while 1000 gives "1000.0 m".
 */
package app.core2;

import android.content.Context;

import com.obvovo.R;

import java.text.DecimalFormat;

import app.core.DistanceFormatter;

public class MetricDistanceFormatter implements DistanceFormatter {

    public Context context;

    public MetricDistanceFormatter(Context context) {
        this.context = context;
    }

    /**
     * @brief Function to return a distance as a text
     */
    @Override
    public String formatDistance(double distance) {

        double finalDistance = distance;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        String dimension = "m";

        //Use kilometers if it's needed
        if(distance > 1000){
            dimension = "km";
            finalDistance = distance / 1000;
        }

        // The comma replacement forces a dot in locales where DecimalFormat writes a decimal
        // comma.
        return decimalFormat.format(finalDistance).replace(",", ".") + " " + dimension;
    }
}
