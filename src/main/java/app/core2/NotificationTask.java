/*
 * Carries out one of two background steps for WaveNotificationManager, chosen by action. Action 0
 * reconciles the foreground notification with the number of active waves. While any waves remain,
 * it starts or refreshes the notification; otherwise it stops the service, clears the foreground
 * flag and cancels the check alarm. Any other action schedules an exact wake-up alarm shortly
 * after the current wave ends, using the manager's alarm intent. Both paths read and change the
 * manager's shared fields and return Unit.
 */
package app.core2;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obvovo.data.entity.Wave;
import com.obvovo.services.realtime.WaveService;

import app.chat.WaveDataSource;
import app.core.WaveFormatter;
import app.logging.Logger2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NotificationTask implements Function0 {

    public final WaveNotificationManager manager;

    /**
     * 0 selects the active-wave check; any other value selects alarm scheduling.
     */
    public final int action;

    public NotificationTask(WaveNotificationManager waveNotificationManager, int i) {
        action = i;
        manager = waveNotificationManager;
    }

    @Override
    public final Object invoke() {
        Unit notificationManager;
        Wave currentWave;
        int i = this.action;
        Long endTime = null;
        if (i == 0) {
            WaveNotificationManager notificationManager2 = this.manager;
            // A running service first drops the waves that have ended, so they are not counted.
            int countActiveWaves = notificationManager2.waveService != null
                    ? notificationManager2.waveService.removeExpiredWaves() : notificationManager2.unreadCounter.count();
            // With any active wave the notification has to stay. The branches below choose whether
            // to start it, refresh it, or tear down because the service reference is null.
            if (countActiveWaves > 0) {
                if (!notificationManager2.foregroundActive) {
                    if (notificationManager2.waveService != null) {
                        notificationManager2.startForeground();
                    } else {
                        // Active waves exist but no service can host the notification, so the same
                        // teardown as the zero-wave case runs.
                        notificationManager2.logger.info("OutgoingNotification", "Hay " + countActiveWaves + " waves activos, pero el servicio es null");
                        notificationManager2.context.stopService(new Intent(notificationManager2.context, WaveService.class));
                        notificationManager2.stopForeground();
                        notificationManager2.cancelAlarm();
                    }
                } else if (notificationManager2.foregroundActive && notificationManager2.waveService != null) {
                    notificationManager2.waveService.startForeground(1234, notificationManager2.buildNotification(notificationManager2.context));
                    notificationManager2.logger.info("OutgoingNotification", "Updating foreground notification");
                } else if (notificationManager2.waveService == null) {
                    notificationManager2.logger.error("OutgoingNotification", "mWaveService (1) is null!", null);
                }
            } else {
                // No active waves remain, so the service is stopped, the flag is cleared and the
                // alarm is cancelled.
                notificationManager2.context.stopService(new Intent(notificationManager2.context, WaveService.class));
                notificationManager2.stopForeground();
                notificationManager2.cancelAlarm();
            }
            notificationManager = Unit.INSTANCE;
        } else {
            WaveNotificationManager notificationManager3 = this.manager;
            WaveHelper waveRepository = notificationManager3.waveRepository;
            // The helper's source, target and fallback serve here as the wave data source, the
            // time formatter and the logger.
            currentWave = ((WaveDataSource) waveRepository.source).getCurrentWave();
            if (currentWave != null) {
                try {
                    // The end time is the parsed start plus the duration on the same millisecond
                    // clock. For example, a start of 1,000,000 with a duration of 600,000 gives
                    // 1,600,000. A parse error is logged and leaves endTime null, so no alarm is
                    // set.
                    endTime = ((WaveFormatter) waveRepository.target).parseTime(currentWave.getStartAt()) + currentWave.getDuration();
                } catch (Exception e) {
                    ((Logger2) waveRepository.fallback).error("GetEndTimeOfTheLongestWave", "Error parsing " + currentWave.getStartAt(), e);
                }
            }
            // The alarm fires 2000 ms after the end time, so the wave has already passed its end
            // when it fires. For example, an end of 1,600,000 fires at 1,602,000.
            if (endTime != null) {
                AlarmManager alarmManager = (AlarmManager) notificationManager3.context.getSystemService(Context.ALARM_SERVICE);
                // API 23 and later use the idle-allowed variant so the alarm can still fire while
                // the device is dozing.
                if (Build.VERSION.SDK_INT >= 23) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, endTime + 2000L, notificationManager3.getAlarmIntent());
                } else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, endTime + 2000L, notificationManager3.getAlarmIntent());
                }
            }
            notificationManager = Unit.INSTANCE;
        }
        return notificationManager;
    }
}
