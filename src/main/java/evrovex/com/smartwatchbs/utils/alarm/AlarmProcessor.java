/*
 * A process-wide singleton that turns an alarm into vibration pulses and passes it on to the
 * registered AlarmObservers. notifyObservers checks the alarm's C2 command: AL_FERMA_SI schedules
 * three 1000 ms pulses at 0, 1500 and 3000 ms on one shared Timer, AL_FERMA_NO schedules a single
 * 1500 ms pulse, and any other command vibrates not at all. The observers are then called in the
 * order they were added, on the caller's thread, while the pulses run on the Timer's thread.
 */
package evrovex.com.smartwatchbs.utils.alarm;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.model.Alarm;
import com.model.Comando;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmProcessor {
    private final Vibrator mVibratorService;

    private Timer mTimer;
    private List<AlarmObserver> observers = new ArrayList<>();

    private static AlarmProcessor istance;

    /**
     * Only the first call's context is used, and only through its application context; later ctx
     * arguments are ignored.
     */
    public static synchronized AlarmProcessor getIstance(Context ctx) {
        if (istance == null) {
            istance = new AlarmProcessor(ctx);
        }
        return istance;
    }

    private AlarmProcessor(Context ctx) {
        mVibratorService = (Vibrator) ctx.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibratorService != null) {
            Log.d("MAINACTIVITY", "Vibrazione OK");
            // The Timer exists only when there is a vibrator, and vibra checks both, so without
            // one the alarms still reach the observers.
            mTimer = new Timer();
        }
        else {
            Log.d("MAINACTIVITY", "NON avviato servizio Vibrazione");
        }
    }

    public synchronized void addObserver(AlarmObserver observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public synchronized boolean removeObserver(AlarmObserver observer) {
        synchronized (observers) {
            return observers.remove(observer);
        }
    }

    public synchronized void notifyObservers(Alarm alarm) {
        if (alarm.getC2().equals(Comando.AL_FERMA_SI)) {
            vibra(1000, 0);
            vibra(1000, 1500);
            vibra(1000, 3000);
        } else if (alarm.getC2().equals(Comando.AL_FERMA_NO)) {
            vibra(1500, 0);
        }

        for (AlarmObserver item : observers) {
            item.processAlarm(alarm);
        }
    }

    private synchronized void vibra(long durata, long after) {
        if (mVibratorService != null && mTimer != null) {
            mTimer.schedule(new ViberRunnable(durata), after);
        }
    }

    private class ViberRunnable extends TimerTask {
        private long duration = 0;

        private ViberRunnable(long duration) {
            this.duration = duration;
        }

        @Override
        public void run() {
            mVibratorService.vibrate(duration);
        }
    }
}
