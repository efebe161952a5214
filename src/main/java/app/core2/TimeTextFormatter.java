/*
 * Formats wave and unidirectional times into localized strings and TimeParts values, reading
 * string resources through the stored Context. Server timestamps pass through parseTime, which
 * trims or pads ISO-8601 UTC text to millisecond precision before parsing. getWaveDuration,
 * getDirectionDuration and isDirectionValid combine a parsed start with currentTimeMillis to get
 * the time left. toFormattedTime and toFormattedDirection pass that start to buildRemainingParts,
 * which hands the time left to toFormattedDate. formatTimestamp turns a past instant into a
 * relative expiry label, and formatSpeed falls back to it for instants outside the current UTC
 * day.
 */
package app.core2;

import android.content.Context;
import android.text.TextUtils;

import com.obvovo.R;
import com.obvovo.data.entity.Unidirectional;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.core.WaveFormatter;
import app.model.PersistableData;

public class TimeTextFormatter implements WaveFormatter {

    public Context context;
    public TimeTextFormatter(Context context){
        this.context = context;
    }

    /**
     * Counts whole calendar days, in the default time zone, between today and the given instant.
     * Example: if today is day 5 of the year and the instant fell on day 360 of a 365-day previous
     * year, diff = 5 + 365 − 360 = 10, which lands in the 8–29 range, so weeks = 1 and the
     * single-week text is used.
     */
    @Override
    public String formatTimestamp(long milliseconds_utc) {
        String title = "";
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(currentTimeMillis());
        int day_in_this_year = calendar.get(Calendar.DAY_OF_YEAR);
        int this_year = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(milliseconds_utc);
        int expired_date = calendar.get(Calendar.DAY_OF_YEAR);

        //To detect if the expire was on this or last year
        int diff = 0;
        if(this_year == calendar.get(Calendar.YEAR)){
            diff = day_in_this_year - expired_date;
        }else {
            // days left in the expiry year, whole years between, plus days passed in this one
            diff = day_in_this_year + calendar.getActualMaximum(Calendar.DAY_OF_YEAR) - expired_date;
            // Each full year between the two years adds its own length; setting YEAR first lets
            // getActualMaximum return 366 for leap years.
            for (int year = calendar.get(Calendar.YEAR) + 1; year < this_year; year++) {
                calendar.set(Calendar.YEAR, year);
                diff += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
        }

        if(diff == 0){
            title = context.getString(R.string.wave_status_title_expired_today);
        }else if(diff == 1){
            title = context.getString(R.string.wave_status_title_expired_yesterday);
        }else if(diff > 1 && diff < 7){
            title = String.format(context.getString(R.string.wave_status_title_expired_days), diff);
        }else if(diff == 7){
            title = context.getString(R.string.wave_status_title_expired_week);
        }else if(diff > 7 && diff < 30){
            int weeks = diff/7;
            if(weeks == 1){
                title = context.getString(R.string.wave_status_title_expired_week);
            }else {
                title = String.format(context.getString(R.string.wave_status_title_expired_weeks), weeks);
            }
        }else {
            // A diff of 30–59 gives one month, 60–359 gives 2–11 months, and 360 or more gives the
            // year text. A negative diff, meaning an instant later than today, gives months ≤ 0
            // and also reaches the year text.
            int months = diff /30;
            if(months == 1){
                title = context.getString(R.string.wave_status_title_expired_month);
            }else if(months > 1 && months < 12){
                title = String.format(context.getString(R.string.wave_status_title_expired_months), months);
            }else {
                title = context.getString(R.string.wave_status_title_expired_year);
            }
        }
        return title;
    }

    /**
     * Returns the today text when the instant falls on the current UTC calendar day, using
     * isSameDay. Otherwise it formats the date with the pattern stored in the
     * date_template_chat_day_separator resource.
     */
    @Override
    public String formatDuration(long millisecs_utc) {
        Calendar calendarToFormat = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendarToFormat.setTimeInMillis(millisecs_utc);

        String formatted = "";

        if (isSameDay(millisecs_utc, System.currentTimeMillis())) {
            formatted = context.getString(R.string.wave_status_title_expired_today);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_template_chat_day_separator));
            formatted = simpleDateFormat.format(calendarToFormat.getTime());
        }

        return formatted;
    }

    /**
     * Formats the elapsed part (total − remaining): minutes when under an hour, otherwise whole
     * hours only. Example: total 5,400,000 and remaining 1,200,000 leave 4,200,000 ms, which is 70
     * minutes, so hours = 1 and the result is "1h". Under one elapsed minute it returns an empty
     * string.
     */
    @Override
    public String formatRange(long total, long remaining) {
        long hours, minutes;
        long secMil = 60000;
        minutes = (total - remaining) / secMil % 60;
        hours = (total - remaining) / (secMil * 60);

        if (minutes < 1 && hours < 1)
            return "";

        return hours < 1 ? String.format("%dm", minutes) : String.format("%dh", hours);
    }

    /**
     * Treats total as a start time and remaining as a length. done is the elapsed share as an
     * integer percentage, and the result is the share left, with 0 once more than 100% has passed.
     * Example: a start 30,000 ms ago with a length of 120,000 gives done 25 and returns 75. A
     * remaining of zero throws ArithmeticException from the long division.
     */
    @Override
    public int compareRange(long total, long remaining) {
        long elapsed = currentTimeMillis() - total;
        long done = elapsed * 100 / remaining;

        if (done > 100) return 0;
        return 100 - Math.round(done);
    }

    /**
     * For an active wave, remaining = parsed start + duration − now, which turns negative once the
     * wave runs past its end, and an unparsable start gives 0.
     */
    @Override
    public long getWaveDuration(Wave wave) {
        long remaining;
        if (wave.getState() == WaveStatus.ACTIVE) {
            try {
                remaining = parseTime(wave.getStartAt()) + wave.getDuration() - currentTimeMillis();
            } catch (ParseException e) {
                e.printStackTrace();
                remaining = 0;
            }
        } else {
            // A wave that is not active yet still has its whole requested time left
            remaining = wave.getRequestedDuration();
        }
        return remaining;
    }

    /**
     * When parsing fails, the returned TimeParts has four empty strings.
     */
    @Override
    public PersistableData toFormattedTime(Wave wave) {

        try {
           return buildRemainingParts(parseTime(wave.getStartAt()), wave.getDuration(), currentTimeMillis());
        } catch (ParseException e) {

            //If an exception happened we need to return empty text.
            return new TimeParts("", "", "", "");
        }
    }

    /**
     * Within the current UTC day it shows the clock time as HH:mm in the device zone; other
     * instants get the relative label from formatTimestamp.
     */
    @Override
    public String formatSpeed(long milliseconds_utc) {
        String formattedDate = "";
        Calendar calendarToFormat = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendarToFormat.setTimeInMillis(currentTimeMillis());

        Calendar calendarDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendarDate.setTimeInMillis(milliseconds_utc);

        if (calendarToFormat.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR) &&
                calendarToFormat.get(Calendar.DAY_OF_YEAR) == calendarDate.get(Calendar.DAY_OF_YEAR)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            formattedDate = simpleDateFormat.format(calendarDate.getTime());
        } else {
            formattedDate = formatTimestamp(milliseconds_utc);
        }
        return formattedDate;
    }

    /**
     * Works like toFormattedTime but reads the start and duration of the unidirectional entry; new
     * Date().getTime() gives the same epoch milliseconds as currentTimeMillis.
     */
    @Override
    public PersistableData toFormattedDirection(Unidirectional unidirectional) {
        Date now = new Date();

        try {
            return buildRemainingParts(parseTime(unidirectional.getStarted_at()), unidirectional.getDuration(), now.getTime());
        } catch (ParseException e) {
            return new TimeParts("", "", "", "");
        }
    }

    /**
     * Less than five seconds since the timestamp, including a timestamp in the future, gives the
     * "now" text; anything older goes to formatElapsed. A parse failure is swallowed, so the
     * result stays an empty string.
     */
    @Override
    public String normalizeText(String timestamp) {
        String formatted = "";
        try {
            long now = currentTimeMillis();
            long start = parseTime(timestamp);
            long diff = now - start;

            if (diff < 5000)
                formatted = context.getString(R.string.date_now);
            else
                formatted = formatElapsed(now, start);
        } catch (ParseException e) {

        }
        return formatted;
    }

    /**
     * The value is split with 3600 per hour and 60 per minute, so it is handled as seconds. The
     * division is integer division before Math.ceil, so leftover seconds are dropped. Example:
     * 5430 gives hours 1 and 1830 / 60 = 30 minutes.
     */
    @Override
    public String formatShortDate(long centiSeconds) {
        int until = (int) centiSeconds;
        int hours = until / 3600;
        int minutes = (int) Math.ceil((until - (hours * 3600)) / 60);

        return hours > 0
                ? hours + " " + (hours == 1 ? context.getString(R.string.time_unit_hour_short) : context.getString(R.string.time_unit_hours_short)) + " " + minutes + " " + context.getString(R.string.time_unit_minutes_short)
                : minutes + " " + context.getString(R.string.time_unit_minutes_short);
    }

    /**
     * Seconds become zero-padded mm:ss, so 125 gives "02:05". Minutes are not capped, so 6000
     * gives "100:00".
     */
    @Override
    public String formatCount(int remaining) {
        int minutes = remaining / 60;
        int seconds = remaining - (minutes * 60);
        return String.format("%02d:%02d", minutes, seconds);
    }


    /**
     * Uses the same 24-character UTC pattern that parseTime reads, so its output parses back to
     * the same millisecond.
     */
    @Override
    public String formatClock(long timestamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(timestamp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Splits milliseconds into whole hours and the minute within the hour, dropping seconds, then
     * picks value and unit strings. Under an hour only minutes show. Whole hours show the hour
     * count with a singular or plural unit. Otherwise the value is "h:mm" with plural units.
     * Example: 5,400,000 gives hours 1 and minutes 30, so the value is "1:30".
     */
    @Override
    public PersistableData toFormattedDate(long milliseconds) {
        String finalValue;
        String finalUnit;
        String initUnit, shortUnit;
        long miliseconds = 60000;
        long minutes = milliseconds / miliseconds % 60;
        long hours = milliseconds / (miliseconds * 60);

        if (hours < 1) {
            finalUnit = context.getString(R.string.time_unit_minutes);
            finalValue = String.valueOf(minutes);
            initUnit = context.getString(R.string.time_unit_minutes_short);
            shortUnit = context.getString(R.string.time_unit_minutes_initial);
        } else {
            if (minutes == 0) {
                finalUnit = hours == 1 ? context.getString(R.string.time_unit_hour) : context.getString(R.string.time_unit_hours);
                finalValue = String.valueOf(hours);
                initUnit = hours == 1 ? context.getString(R.string.time_unit_hour_short) : context.getString(R.string.time_unit_hours_short);
                shortUnit = context.getString(R.string.time_unit_hour_initial);
            } else {
                finalUnit = context.getString(R.string.time_unit_hours);
                finalValue = hours + ":" + String.format("%02d", minutes);
                initUnit = context.getString(R.string.time_unit_hours_short);
                shortUnit = context.getString(R.string.time_unit_hour_initial);
            }
        }
        return new TimeParts(finalValue, finalUnit, initUnit, shortUnit);
    }

    /**
     * Returns the current instant in the same ISO pattern as formatClock.
     */
    @Override
    public String currentLabel() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String date = simpleDateFormat.format(now.getTime());
        return  date;
    }

    /**
     * Compares year and day of year in UTC, not the device zone, so two instants on either side of
     * UTC midnight count as different days.
     */
    @Override
    public boolean isSameDay(long date, long currentDate) {
        Calendar dateToCompare = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        dateToCompare.setTimeInMillis(date);

        Calendar dateToCompareBase = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        dateToCompareBase.setTimeInMillis(currentDate);

        if(dateToCompare.get(Calendar.YEAR) == dateToCompareBase.get(Calendar.YEAR)
                && dateToCompare.get(Calendar.DAY_OF_YEAR) == dateToCompareBase.get(Calendar.DAY_OF_YEAR))
            return true;
        else
            return false;
    }

    /**
     * Returns start + duration − now, which can be negative after the end; a parse failure leaves
     * it at 0.
     */
    @Override
    public long getDirectionDuration(Unidirectional unidirectional) {
        Date now = new Date();
        long remaining_direction_time = 0;
        try {
            remaining_direction_time = (parseTime(unidirectional.getStarted_at()) + unidirectional.getDuration()) - now.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return remaining_direction_time;
    }

    /**
     * Counts as valid only with a non-zero id, no recorded end time and a positive time left. A
     * parse failure leaves the time left at 0, which gives false.
     */
    @Override
    public boolean isDirectionValid(Unidirectional unidirectional) {
        if(unidirectional.getId() == 0)
            return false;

        if(!TextUtils.isEmpty(unidirectional.getEnd_at()))
            return false;

        long remaining_time = 0;
        try {
            remaining_time = (parseTime(unidirectional.getStarted_at()) + unidirectional.getDuration()) - (currentTimeMillis());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(remaining_time > 0){
            return true;
        }
        return false;
    }


    /**
     * The epoch-millisecond value does not depend on the calendar's zone; UTC only fixes the field
     * values, which this method doesn't read.
     */
    @Override
    public long currentTimeMillis(){
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return now.getTimeInMillis();
    }

    /**
     * Normalizes the input to exactly 24 characters, yyyy-MM-dd'T'HH:mm:ss.SSS'Z', before parsing
     * in UTC. A 27-character value with microseconds keeps its first 23 characters, through the
     * milliseconds, and gets a new Z.
     */
    @Override
    public long parseTime(String date) throws ParseException {
        String dateEdited = date;

        if (dateEdited != null && dateEdited.length() > 24) {
            //cut the extra zeros and put Z at finals
            dateEdited = dateEdited.substring(0, 23) + "Z";
        } else if (dateEdited != null && dateEdited.length() < 24) {
            // dif counts the missing characters. The Z is removed and appended again, so it
            // balances out, and an added dot uses up one missing place. Example: a 20-character
            // value ending in seconds plus Z gives dif 4; the dot brings dif to 3, three zeros
            // follow, and the Z makes 24 characters.
            int dif = 24 - dateEdited.length();
            dateEdited = dateEdited.replace("Z", "");
            if (dateEdited.indexOf('.') < 0) {
                dateEdited = dateEdited + ".";
                dif--;
            }
            for (int i = 0; i < dif; i++) {
                dateEdited = dateEdited + "0";
            }
            dateEdited = dateEdited + "Z";
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A null input skips normalization and is reported as a ParseException at offset 0, so
        // callers' ParseException handlers cover it.
        if (dateEdited != null) {
            return formatter.parse(dateEdited).getTime();
        } else {
            throw new ParseException("Date is null", 0);
        }
    }


    /**
     * Produces fixed English labels rather than resource strings. Example: 3,900,000 ms gives secs
     * 3900, hours 1 and minutes 5, so the result is "1h 5m"; under 60 seconds it gives "N sec".
     */
    public String formatElapsed(long now, long then) {
        long diff = now - then;
        long minutes, hours;
        minutes = diff / 60000 % 60;
        hours = diff / (60000 * 60);

        long secs = diff / 1000;
        return secs < 60 ? String.format("%d sec", secs) : (hours < 1 ? String.format("%d min", minutes) : (minutes == 0 ? String.format("%dh", hours) : String.format("%dh %dm", hours, minutes)));
    }


    /**
     * The end is start + duration plus one extra minute, and the time left is capped at duration.
     * Example: with duration 1,800,000, 600,000 ms after the start the time left is 1,260,000,
     * shown as 21 minutes. During the first minute the cap holds it at the full 30 minutes.
     */
    public final PersistableData buildRemainingParts(long createdAt, long duration, long now) {
        int EXTRA = 60000;

        long total = (createdAt + duration) + EXTRA;
        long remaining = total - now;

        if (remaining > duration)
            remaining = duration;

        return toFormattedDate(remaining);
    }

    /**
     * The result object built by toFormattedDate. There, initial receives the *_short unit strings
     * and shortUnit receives the *_initial strings. As an inner class, each instance needs an
     * enclosing TimeTextFormatter.
     */
    public class TimeParts implements PersistableData {
        public String value;
        public String unit;
        public String initial;
        public String shortUnit;

        public TimeParts(String value, String unit, String initial, String shortUnit) {
            this.value = value;
            this.unit = unit;
            this.initial = initial;
            this.shortUnit = shortUnit;
        }
    }
}
