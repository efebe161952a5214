/*
 * Converts ISO-8601 UTC strings and epoch milliseconds into remaining times, percentages and
 * localized labels for waves and unidirectional items. ISO text passes through normalizeIsoDate
 * into parseIsoTime, and a remaining time is start plus duration minus nowMillis, which
 * buildTimeWithUnit and buildTimeWithUnitFromMillis turn into TimeWithUnitImpl values. Labels and
 * units come from the resources of the Context passed to the constructor. Most public methods
 * catch parse failures and return 0, an empty string or an empty TimeWithUnitImpl instead. Day
 * comparisons use UTC, while getExpiredLabel and clock text use the default time zone.
 */
package com.obvovo.helper;

import android.content.Context;
import android.text.TextUtils;

import com.obvovo.R;
import com.obvovo.data.entity.Unidirectional;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveStatus;
import com.obvovo.data.helper.entity.TimeWithUnit;
import com.obvovo.domain.helper.DateHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHelperImpl implements DateHelper{

    /**
     * Used only to look up string resources for labels and units.
     */
    private Context context;

    public DateHelperImpl(Context context){
        this.context = context;
    }

    /**
     * Turns the whole calendar days between ms and now, both in the default time zone, into a
     * relative past label: 0 today, 1 yesterday, 2 to 6 days, 7 to 13 one week, 14 to 29 weeks as
     * deltaDay/7, 30 to 59 one month, 60 to 359 months as deltaDay/30, and 360 or more the year
     * label.
     */
    @Override
    public String getExpiredLabel(long ms) {
        String expiredLabel = "";


        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMillis());
        int dayNow = now.get(Calendar.DAY_OF_YEAR);
        int yearNow = now.get(Calendar.YEAR);

        // The same calendar is reused, so from here on it sits in the expiry year, which the
        // cross-year branch relies on for getActualMaximum.
        now.setTimeInMillis(ms);
        int dayExp = now.get(Calendar.DAY_OF_YEAR);
        int yearExp = now.get(Calendar.YEAR);

        int deltaDay = 0;
        if(yearNow == yearExp){
            deltaDay = dayNow - dayExp;
        }else{
            // days left in the expiry year, whole years between, plus days passed in the current one
            int countDays = now.getActualMaximum(Calendar.DAY_OF_YEAR) - dayExp;
            for (int y = yearExp + 1; y < yearNow; y++) {
                now.set(Calendar.YEAR, y);
                countDays += now.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
            // Example: expiry on day 364 of a 365-day year and now on day 2 of the next year gives
            // 365 - 364 = 1, no years in the loop, then 1 + 2 = 3 days.
            deltaDay = dayNow + (countDays);
        }

        if(deltaDay == 0){
            expiredLabel = context.getString(R.string.wave_status_title_expired_today);
        }
        else if(deltaDay == 1){
            expiredLabel = context.getString(R.string.wave_status_title_expired_yesterday);
        }
        else if(deltaDay >1 && deltaDay< 7){
            expiredLabel = String.format(context.getString(R.string.wave_status_title_expired_days), deltaDay);
        }
        else if(deltaDay==7){
            expiredLabel = context.getString(R.string.wave_status_title_expired_week);
        }
        else if(deltaDay > 7 && deltaDay< 30){
            // Integer division means 8 to 13 days still give one week, so that range shares the
            // singular label with exactly 7.
            int countWeek = deltaDay/7;
            if(countWeek == 1){
                expiredLabel = context.getString(R.string.wave_status_title_expired_week);
            }else{
                expiredLabel = String.format(context.getString(R.string.wave_status_title_expired_weeks), countWeek);
            }
        }
        else{
            int countMonth = deltaDay/30;
            if(countMonth == 1){
                expiredLabel = context.getString(R.string.wave_status_title_expired_month);
            }
            else if(countMonth > 1 && countMonth < 12){
                expiredLabel = String.format(context.getString(R.string.wave_status_title_expired_months), countMonth);
            }
            else{
                expiredLabel = context.getString(R.string.wave_status_title_expired_year);
            }
        }

        return expiredLabel;
    }

    /**
     * hour is total hours while min is only the minutes past the hour, so 90 minutes gives "1h"
     * and drops the 30. Under a minute, or any negative difference, gives an empty string.
     */
    @Override
    public String formatShortRemaining(long end, long start){
        String diff = "";
        long diffNow = end - start;
        long min = diffNow / (1000 * 60) % 60;
        long hour = diffNow / (1000 * 60 * 60);
        if(min < 1 && hour < 1){
            diff = "";
        }
        else if(hour < 1){
            diff = String.format("%dm", min);
        }else {
            diff = String.format("%dh", hour);
        }
        return diff;
    }

    /**
     * Works in whole percent through long integer division. For example, duration 60000 with 15000
     * ms elapsed gives 25 passed and returns 75. Once more than the full duration has passed it
     * returns 0. duration must not be 0, or the division throws ArithmeticException.
     */
    @Override
    public int percentRemaining(long start, long duration) {
        long now = nowMillis();
        long passedMs = now - start;
        long percent = 100 * passedMs / duration;
        if (percent > 100) {
            return 0;
        }
        return 100 - Math.round(percent);
    }

    /**
     * Возвращает строку вида (1h 30m | 1h | 15 min)
     */
    @Override
    public String formatRemainingDuration(long dateStop, long now){
        // min is the minutes past the hour and hour the total hours. For example, 5,400,000 ms
        // gives hour 1, min 30 and "1h 30m", while 3,600,000 ms gives "1h".
        long diffNow = dateStop - now;
        long min = diffNow / (1000 * 60) % 60;
        long hour = diffNow / (1000 * 60 * 60);
        String time = "";
        if(hour < 1){
            time = String.format("%d min", min);
        }else if(min == 0){
            time = String.format("%dh", hour);
        }else{
            time = String.format("%dh %dm", hour, min);
        }
        return time;
    }

    /**
     * Forces an ISO string into the 24-character form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' that
     * parseIsoTime parses, and returns null for null input. Longer strings keep their first 23
     * characters plus Z, so six fraction digits are cut to three. Shorter ones lose the Z, gain a
     * dot if they have none, and are padded with zeros before the Z is put back.
     */
    public String normalizeIsoDate(String date){
        String formatedDate = null;
        if(date == null){
            return null;
        }

        if(date.length() > 24){
            formatedDate = date.substring(0, 23) + "Z";
        }
        else if(date.length() < 24){
            // Counted before the Z is removed, which leaves room to append it again. For example,
            // a 20-character "...:ssZ" gives 4; the dot uses one, three zeros follow, and the
            // result is 24 characters.
            int addChars = 24 - date.length();
            formatedDate = date.replace("Z","");
            if(formatedDate.indexOf('.') < 0){
                formatedDate += ".";
                addChars--;
            }
            for (int i =0; i<addChars;i++){
                formatedDate +="0";
            }
            formatedDate += "Z";
        }else{
            formatedDate = date;
        }
        return formatedDate;
    }

    /**
     * Takes seconds, not milliseconds. For example, 3725 gives hours 1, remainder 125 and minutes
     * 2, so the result is 1, the short hour unit, 2 and the short minute unit. The singular hour
     * label is used only for exactly one hour, and once there are hours the minutes are shown even
     * when zero.
     */
    @Override
    public String formatDurationSeconds(long duration) {
        String formatted = "";
        int hours = (int) duration / 3600;
        int remainder = (int) duration - hours * 3600;
        int minutes = (int) Math.ceil(remainder / 60);
        if(hours > 0){
            String hourUnit = "";
            if(hours == 1){
                hourUnit = context.getString(R.string.time_unit_hour_short);
            }else{
                hourUnit = context.getString(R.string.time_unit_hours_short);
            }
            formatted  = hours + " " + hourUnit + " " + minutes + " " +  context.getString(R.string.time_unit_minutes_short);
        }else{
            formatted  = minutes + " " +  context.getString(R.string.time_unit_minutes_short);
        }

        return formatted;
    }

    /**
     * Splits a minute count into zero-padded hours and minutes, so 135 gives "02:15"; hours above
     * 99 print with more digits.
     */
    @Override
    public String formatMinutesClock(int minutes) {
        int hours = (int)minutes / 60; //since both are ints, you get an int
        minutes = minutes - (hours * 60);
        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Current instant in UTC with milliseconds and a literal Z, the same layout that formatIsoDate
     * writes and parseIsoTime reads.
     */
    @Override
    public String utcNowIso(){
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(now.getTime());
    }

    /**
     * Both arguments are epoch milliseconds. They match when UTC year and day of year are equal,
     * so two instants a minute apart across UTC midnight do not match.
     */
    @Override
    public boolean isSameUtcDay(long duration, long ts) {
        Calendar fromDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        fromDate.setTimeInMillis(duration);
        int fromDay = fromDate.get(Calendar.DAY_OF_YEAR);

        Calendar current = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        current.setTimeInMillis(ts);
        int currentDay = current.get(Calendar.DAY_OF_YEAR);
        return fromDay == currentDay && fromDate.get(Calendar.YEAR) == current.get(Calendar.YEAR);
    }

    /**
     * Milliseconds until the item's start plus duration elapses, negative once that point has
     * passed; a missing or unparseable start leaves 0.
     */
    @Override
    public long remainingMillis(Unidirectional unidirectional) {
        Date now = new Date();
        long millis = 0;
        try {
            millis = parseIsoTime(unidirectional.getStarted_at()) + unidirectional.getDuration() - now.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * An item counts as active only with a non-zero id, an empty end_at and time still remaining.
     * A start that fails to parse leaves millis at 0 and so returns false.
     */
    @Override
    public boolean isActive(Unidirectional bi){
        if(bi.getId() == 0){
            return false;
        }

        if(!TextUtils.isEmpty(bi.getEnd_at())){
            return false;
        }

        long millis = 0;
        try {
            millis = parseIsoTime(bi.getStarted_at()) + bi.getDuration() - nowMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(millis > 0){
            return true;
        }
        return false;
    }

    /**
     * Normalizes first, so shorter or longer fraction parts still match the fixed millisecond
     * pattern, read in UTC. Null input becomes a ParseException at offset 0 rather than a
     * NullPointerException.
     */
    @Override
    public long parseIsoTime(String date) throws ParseException {
        String formatedDate = normalizeIsoDate(date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if(formatedDate !=null){
            return simpleDateFormat.parse(formatedDate).getTime();
        }else{
            throw new ParseException("Date is null", 0);
        }
    }

    /**
     * The today check uses UTC days, but the fallback pattern from resources formats in the
     * default time zone, because no zone is set on that formatter. The today text reuses the
     * expired-today string.
     */
    @Override
    public String formatChatDay(long ts) {
        Calendar cday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cday.setTimeInMillis(ts);
        if (isSameUtcDay(ts, System.currentTimeMillis())) {
            return context.getString(R.string.wave_status_title_expired_today);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_template_chat_day_separator));

        return dateFormat.format(cday.getTime());
    }

    /**
     * Only an ACTIVE wave counts down from its start, and a parse failure on an active wave gives
     * 0. Any other state reports the requested duration as it is.
     */
    @Override
    public long remainingTime(Wave wave) {
        long remainingTime = 0;
        if (wave.getState() == WaveStatus.ACTIVE) {
            try {
                remainingTime = parseIsoTime(wave.getStartAt()) + wave.getDuration() - nowMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            remainingTime = wave.getRequestedDuration();
        }
        return remainingTime;
    }

    /**
     * Delegates to buildTimeWithUnit with the wave's parsed start; an unparseable start yields a
     * TimeWithUnitImpl whose four strings are all empty.
     */
    @Override
    public TimeWithUnit getTimeWithUnit(Wave wave) {
        TimeWithUnit timeWithUnit;
        try {
            timeWithUnit = buildTimeWithUnit(parseIsoTime(wave.getStartAt()), wave.getDuration(), nowMillis());
        } catch (ParseException e) {
            timeWithUnit = new TimeWithUnitImpl("", "", "", "");
        }

        return timeWithUnit;
    }

    /**
     * A timestamp on the same UTC day as now gives the local clock time HH:mm in the default time
     * zone. Any other day falls back to getExpiredLabel's relative label, such as yesterday or a
     * count of days.
     */
    @Override
    public String formatTimeOrDate(long ts) {
        String formatedDate = "";
        Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        nowCal.setTimeInMillis(nowMillis());

        Calendar itemCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        itemCal.setTimeInMillis(ts);

        if(nowCal.get(Calendar.YEAR) == itemCal.get(Calendar.YEAR) && nowCal.get(Calendar.DAY_OF_YEAR)==itemCal.get(Calendar.DAY_OF_YEAR)){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            formatedDate = simpleDateFormat.format(itemCal.getTime());
        }else{
            formatedDate = getExpiredLabel(ts);
        }

        return formatedDate;
    }

    /**
     * Same as getTimeWithUnit but for a Unidirectional, taking now from a new Date, which matches
     * nowMillis in value.
     */
    @Override
    public TimeWithUnit remainingTimeWithUnit(Unidirectional unidirectional) {
        TimeWithUnit timeWithUnit;
        Date now = new Date();
        try {
            timeWithUnit = buildTimeWithUnit(parseIsoTime(unidirectional.getStarted_at()), unidirectional.getDuration(), now.getTime());
        } catch (ParseException e) {
            timeWithUnit = new TimeWithUnitImpl("", "", "", "");
        }
        return timeWithUnit;
    }

    /**
     * Under one minute since the parsed time gives the now string. Otherwise it gives the elapsed
     * time through formatRemainingDuration with the later time first, so 95 minutes ago gives "1h
     * 35m". Null or unparseable input gives an empty string.
     */
    @Override
    public String relativeTimeSince(String iso) {
        String text = "";
        try {
            long ts= parseIsoTime(iso);
            long delta = nowMillis() - ts;
            if(delta < 60 * 1000){ // 1 min
                text = context.getString(R.string.date_now);
            }else{
                text = formatRemainingDuration(nowMillis(), ts);
            }
        } catch (ParseException e) {
            text = "";
        }
        return text;
    }

    /**
     * Writes the 24-character UTC form that parseIsoTime reads without any normalizing, so
     * millisecond timestamps round-trip through the pair.
     */
    @Override
    public String formatIsoDate(long ts){
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        now.setTimeInMillis(ts);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(now.getTime());
    }

    /**
     * wave is the parsed start time. Adding one minute makes partial minutes read upward, so 29
     * min 30 s left shows 30. The cap holds the display at the full duration before the start and
     * during its first minute.
     */
    private TimeWithUnit buildTimeWithUnit(long wave, long duration, long systemTime){
        long millis = wave + duration + 60 * 1000 - systemTime;
        if(millis > duration){
            millis = duration;
        }
        return buildTimeWithUnitFromMillis(millis);
    }

    /**
     * Picks one of three shapes. Under an hour it uses the minute count with minute labels; whole
     * hours use the hour count, with singular labels only for 1; anything else is "H:MM" with
     * plural hour labels, so 5,400,000 ms gives "1:30". Seconds are discarded.
     */
    @Override
    public TimeWithUnit buildTimeWithUnitFromMillis(long millis){
        String time;
        String unit;
        String shortUnit;
        String initial;
        long min = millis / (1000 * 60) % 60;
        long hour = millis / (1000 * 60 * 60);

        if(hour < 1){
            time = String.valueOf(min);
            unit = context.getString(R.string.time_unit_minutes);
            shortUnit = context.getString(R.string.time_unit_minutes_short);
            initial = context.getString(R.string.time_unit_minutes_initial);
        }
        else if(min == 0){
            time = String.valueOf(hour);
            if(hour==1){
                unit = context.getString(R.string.time_unit_hour);
                shortUnit = context.getString(R.string.time_unit_hour_short);
            }else{
                unit = context.getString(R.string.time_unit_hours);
                shortUnit = context.getString(R.string.time_unit_hours_short);
            }
            initial = context.getString(R.string.time_unit_hour_initial);
        }else{
            time = hour+ ":"+ String.format("%02d", min);
            unit = context.getString(R.string.time_unit_hours);
            shortUnit = context.getString(R.string.time_unit_hours_short);
            initial = context.getString(R.string.time_unit_hour_initial);
        }
        return new TimeWithUnitImpl(time, unit, shortUnit, initial);
    }


    /**
     * Epoch milliseconds, which do not depend on the calendar's time zone; most methods here take
     * the current time from this.
     */
    @Override
    public long nowMillis(){
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to its DateHelperImpl. Fields
     * are set only in the constructor, and all-empty strings mark a failed parse.
     */
    public class TimeWithUnitImpl implements TimeWithUnit{

        private String time;
        private String unit;
        private String shortUnit;
        private String initial;

        public TimeWithUnitImpl(String time, String unit, String shortUnit, String initial) {
            this.time = time;
            this.unit = unit;
            this.shortUnit = shortUnit;
            this.initial = initial;
        }


        @Override
        public String getShortUnit() {
            return shortUnit;
        }

        @Override
        public String getInitial() {
            return initial;
        }

        @Override
        public String getTime() {
            return time;
        }

        @Override
        public String getUnit() {
            return unit;
        }
    }
}
