/*
 * Declares formatting and time helpers for waves. They turn long time values into date, clock,
 * duration, speed and range strings, compare ranges and days, and parse text back into a long.
 * They also wrap formatted direction, time and date results in PersistableData.
 */
package app.core;

import app.model.PersistableData;

import com.obvovo.data.entity.Unidirectional;
import com.obvovo.data.entity.Wave;

import java.text.ParseException;

public interface WaveFormatter {
    boolean isDirectionValid(Unidirectional direction);

    int compareRange(long start, long end);

    String formatSpeed(long y);

    PersistableData toFormattedDirection(Unidirectional direction);

    String formatCount(int count);

    PersistableData toFormattedTime(Wave wave);

    boolean isSameDay(long a, long b);

    String formatShortDate(long y);

    String formatTimestamp(long y);

    String formatClock(long y);

    String currentLabel();

    String formatRange(long start, long end);

    long getDirectionDuration(Unidirectional direction);

    PersistableData toFormattedDate(long y);

    /**
     * Declares the checked ParseException, so every caller must catch or rethrow it when the text
     * does not parse.
     */
    long parseTime(String text) throws ParseException;

    long currentTimeMillis();

    String formatDuration(long y);

    long getWaveDuration(Wave wave);

    String normalizeText(String text);
}
