/*
 * Callback that AlarmProcessor calls on each registered observer for every alarm it dispatches.
 */
package evrovex.com.smartwatchbs.utils.alarm;

import com.model.Alarm;

public interface AlarmObserver {
    void processAlarm(Alarm alarm);
}
