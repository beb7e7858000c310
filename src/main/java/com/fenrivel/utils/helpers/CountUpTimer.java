package com.fenrivel.utils.helpers;

import android.os.CountDownTimer;

// CountDownTimer that reports the elapsed whole seconds instead of the remaining time
    public abstract class CountUpTimer extends CountDownTimer
    {
        private static final long INTERVAL_MS = 1000;
        private final long duration;

        protected CountUpTimer(long durationMs)
        {
            // Ticks come once per second until durationMs has elapsed.
            super(durationMs, INTERVAL_MS);
            this.duration = durationMs;
        }

        public abstract void onTick(int second);

        @Override
        public void onTick(long msUntilFinished)
        {
            //update the count relatively to the recorded countdown timer value
            int secondsCount = (int) ((duration - msUntilFinished)/INTERVAL_MS);
            onTick(secondsCount);
        }

        @Override
        public void onFinish()
        {
            //finished, report the full duration in seconds
            onTick((int) (duration/INTERVAL_MS));
        }
    }
