/*
 * Builds the styled status line shown for a wave from its state, the own user's membership state
 * and its timestamps. getStatusText picks a title, an optional subtitle and a color for each
 * state, then hands them to one of the two span helpers. getSinceDate supplies the subtitle,
 * measured from now to the requested-duration time. The own user id is read once in the
 * constructor, so later changes to the stored settings do not reach an existing instance.
 */
package app.core2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obvovo.R;
import com.obvovo.data.entity.Wave;

import java.text.ParseException;

import app.core.AppPreferences;
import app.core.UserSettings;
import app.core.WaveFormatter;

public class WaveStatusFormatter {

    public WaveFormatter timeFormatter;
    public Context context;
    /**
     * The own user id, used for every getWaveMember lookup. The userId passed to getStatusText is
     * used only by the two active checks.
     */
    public long memberId;

    public WaveStatusFormatter(Context mContext, WaveFormatter formatter, UserSettings userSession) {
        this.context = mContext;
        timeFormatter = formatter;
        memberId = ((AppPreferences) userSession).getOwnUserId();
    }

    /**
     * Applies the dark grey color and normal style over the whole text. An empty title gives
     * zero-length spans.
     */
    public final SpannableString styleGrey(String statusTitle){
        int statusColor = ContextCompat.getColor(context, R.color.primary_grey_dark);
        SpannableString placeholder = new SpannableString(statusTitle);
        placeholder.setSpan(new ForegroundColorSpan(statusColor), 0, statusTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        placeholder.setSpan(new StyleSpan(Typeface.NORMAL), 0, statusTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return placeholder;
    }

    @NonNull
    public final SpannableString styleTitleWithSubtitle(String statusTitle, String statusSubtitle, int statusColor) {
        // The title covers 0 up to its length in the given color and bold; the subtitle covers the
        // rest in dark grey and normal style. For example, a 6-character title and a 10-character
        // subtitle give bold over 0–6 and grey over 6–16.
        SpannableString placeholder = new SpannableString(statusTitle+statusSubtitle);
        placeholder.setSpan(new ForegroundColorSpan(statusColor), 0, statusTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        placeholder.setSpan(new StyleSpan(Typeface.BOLD), 0, statusTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        placeholder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_grey_dark)), statusTitle.length(), statusTitle.length() + statusSubtitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        placeholder.setSpan(new StyleSpan(Typeface.NORMAL), statusTitle.length(), statusTitle.length() + statusSubtitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return placeholder;
    }

    /**
     * Every case of the switch returns, so no state falls through into the next.
     */
    public SpannableString getStatusText(Wave wave, long userId) {
        final boolean activeForMe = wave.isWaveActiveForMe(userId);
        final boolean active = wave.isWaveActiveForOthers(userId);

        switch (wave.getState()) {
            case ACTIVE:
                String statusTitle, statusSubtitle = "";
                int color;
                // member state 2: expelled from the wave
                if (wave.getWaveMember(memberId).getState() == 2) {
                    statusTitle = context.getString(R.string.wave_status_title_expelled);
                    color = ContextCompat.getColor(context, R.color.primary_grey_dark);
                } else if (wave.isWaveGroup()) {
                    if (!activeForMe || wave.getWaveMember(memberId).getState() == 4){
                        statusTitle = context.getString(R.string.wave_status_title_active_for_other_template);
                        color = ContextCompat.getColor(context, R.color.primary_orange_dark);
                        statusSubtitle = " " + getSinceDate(wave);
                    } else {
                        statusTitle = context.getString(R.string.wave_status_title_active);
                        color = ContextCompat.getColor(context, R.color.primary_blue_light);
                    }
                } else {
                    // A non-group active wave always shows the plain active title with no
                    // subtitle.
                    statusTitle = context.getString(R.string.wave_status_title_active);
                    color = ContextCompat.getColor(context, R.color.primary_blue_light);
                }
                return styleTitleWithSubtitle(statusTitle, statusSubtitle, color);
            case WAITING:
                // Reuses statusTitle, statusSubtitle and color declared in the ACTIVE case, which
                // share the switch's scope; each branch below assigns all three.
                if (wave.getWaveMember(memberId).getState() == 2) {
                    statusTitle = context.getString(R.string.wave_status_title_expelled);
                    color = ContextCompat.getColor(context, R.color.primary_grey_dark);
                    statusSubtitle = "";
                } else if (!activeForMe){
                    statusTitle = context.getString(R.string.wave_status_title_active_for_other_template);
                    color = ContextCompat.getColor(context, R.color.primary_orange_dark);
                    statusSubtitle = " " + getSinceDate(wave);
                } else if (!active) {
                    statusTitle = context.getString(R.string.wave_status_title_active_for_me);
                    color = ContextCompat.getColor(context, R.color.primary_orange_light);
                    statusSubtitle = " " + getSinceDate(wave);
                } else {
                    // A waiting wave that is active on both sides gets an empty title and
                    // subtitle, so the result is an empty string.
                    statusTitle = "";
                    statusSubtitle = "";
                    color = ContextCompat.getColor(context, R.color.primary_grey_dark);
                }
                return styleTitleWithSubtitle(statusTitle, statusSubtitle, color);
            default:{
                // Every other state shows either the expelled title or a formatted time, always in
                // grey.
                if ( wave.getWaveMember(memberId).getState() == 2) {
                    statusTitle = context.getString(R.string.wave_status_title_expelled);
                } else {
                    try {
                        // a one-year wave shows its last update instead of its end time
                        if (wave.getDuration() == 31536000000L) {
                            long endTime = timeFormatter.parseTime(wave.getUpdatedAt());
                            statusTitle = timeFormatter.formatTimestamp(endTime);
                        } else {
                            // The end time is the start plus the duration. For example, a start of
                            // 1,000,000 and a duration of 3,600,000 formats 4,600,000.
                            long startTime = timeFormatter.parseTime(wave.getStartAt());
                            long endTime = startTime + wave.getDuration();
                            statusTitle = timeFormatter.formatTimestamp(endTime);
                        }
                    } catch (ParseException e) {
                        // An unparseable timestamp leaves an empty grey title instead of failing.
                        statusTitle = "";
                    }
                }
                return styleGrey(statusTitle);
            }
        }
    }

    @NonNull
    public final String getSinceDate(Wave wave) {
        String statusTimeFormat = context.getString(R.string.wave_status_title_since_date);
        String statusTime = "";
        try {
            statusTime = timeFormatter.formatRange(timeFormatter.currentTimeMillis(), timeFormatter.parseTime(wave.getRequestedDurationAt()));
            // An empty range switches to the now template and the now word instead.
            if (TextUtils.isEmpty(statusTime)){
                statusTimeFormat = context.getString(R.string.wave_status_title_since_date_now);
                statusTime = context.getString(R.string.date_now);
            }
        } catch (ParseException e) {
            // On a parse error the original template is still formatted, using an empty string.
            e.printStackTrace();
        }
        return String.format(statusTimeFormat, statusTime);
    }
}
