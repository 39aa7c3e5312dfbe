package timer;

import java.util.Timer;

/**
 * A daemon Timer for background scans; cancel() stops it and drops its scheduled tasks.
 */
public class TimerHelper extends Timer {
    public TimerHelper() {
        super(true);
    }
}
