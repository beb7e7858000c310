/*
 * Supplies a Task that yields a heartbeat string when it completes.
 */
package heartbeat;

import com.google.android.gms.tasks.Task;

public interface HeartBeatTaskProvider {
    Task<String> getHeartBeatTask();
}
