/*
 * Process-wide singleton that runs one CountDownTimer until the offer end from InstallTimeUtil and
 * sends each tick to every registered listener as an "Nd Nh Nm Ns" string. start does nothing
 * while a timer runs or when no time remains. After the finish tick, sent as the all-zero string,
 * it can be started again.
 */
package app.ads;

import android.content.Context;
import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

public class CountdownManager {
    private static CountdownManager instance;

    public interface CountdownListener {
        void onTick(String timeLeft);
    }

    private CountDownTimer timer;
    public final long INTERVAL = 1000;
    private boolean running = false;
    private final List<CountdownListener> listeners = new ArrayList<>();

    public static CountdownManager getInstance() {
        // Created lazily on first use.
        if (instance == null) {
            instance = new CountdownManager();
        }
        return instance;
    }

    /**
     * Duplicates are detected by equals. Each bind call creates a new lambda, so the formatter
     * removes a view's earlier listener before it binds the view again.
     */
    public void addListener(CountdownListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CountdownListener listener) {
        listeners.remove(listener);
    }

    public void start(Context context) {
        // The running flag keeps repeated calls from starting a second timer.
        if (running) return;

        long total = InstallTimeUtil.remainingMillis(context);
        if (total <= 0) return;

        timer = new CountDownTimer(total, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks once a second; 90,061,000 ms left gives "1d 1h 1m 1s".
                String timeString = InstallTimeUtil.formatMillis(millisUntilFinished);
                for (CountdownListener listener : listeners) {
                    listener.onTick(timeString);
                }
            }

            @Override
            public void onFinish() {
                for (CountdownListener listener : listeners) {
                    listener.onTick("0d 0h 0m 0s");
                }
                running = false;
            }
        };

        timer.start();
        running = true;
    }

}
