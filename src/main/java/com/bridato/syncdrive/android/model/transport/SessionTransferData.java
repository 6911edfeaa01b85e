/*
 * Collects timing for one transfer session and turns it into an estimate of the remaining seconds.
 * reset starts a session by zeroing the counters, setting started and stamping the start time. The
 * add methods accumulate time, stop only clears started, and updateEstimate recomputes
 * elapsedTime, remainingTime and totalEstimate at most every 4 seconds.
 */
package com.bridato.syncdrive.android.model.transport;

import com.minonia.util.Log;

public class SessionTransferData
{
    private long lastUpdateTime = 0;
    /**
     * -1 means there is no estimate yet; toString prints N/A while any of the three estimate
     * fields is -1.
     */
    private long totalEstimate = -1;
    private long elapsedTime = -1;
    private long remainingTime = -1;
    private long startTimeMillis = -1;
    private volatile boolean started = false;

    private long existingCallTime = 0;
    private long realTransferTime = 0;
    private long idleTime = 0;
    private long otherTime = 0;

    public final long getRemainingTime()
    {
        return remainingTime;
    }

    public final void addExistingCallTime(long existingCallDiffTime)
    {
        existingCallTime += existingCallDiffTime;
    }

    public final void addIdleTime(long idleDiffTime)
    {
        idleTime += idleDiffTime;
    }

    public final void addOtherTime(long otherDiffTime)
    {
        otherTime += otherDiffTime;
    }

    public final void addRealTransferTime(long realTransferTimeIn)
    {
        realTransferTime += realTransferTimeIn;
    }

    public final void reset()
    {
        started = true;
        lastUpdateTime = 0;
        totalEstimate = -1;
        elapsedTime = -1;
        remainingTime = -1;

        existingCallTime = 0;
        realTransferTime = 0;
        idleTime = 0;
        otherTime = 0;

        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public String toString()
    {
        return (totalEstimate == -1 || elapsedTime == -1 || remainingTime == -1) ? "N/A" :
                String.format("remainingTime: %ds, elapsedTime: %ds, totalEstimate: %ds, existingCallTime: %ds, realTransferTime: %ds, idleTime: %ds",
                        remainingTime, elapsedTime, totalEstimate, (existingCallTime/1000), realTransferTime, idleTime);
    }

    public final boolean isEstimateValid()
    {
        // Needs at least one whole second elapsed, so an estimate made in the first second counts
        // as invalid.
        return elapsedTime > 0 && remainingTime >= 0;
    }

    public final boolean isStarted()
    {
        return started;
    }

    public final void stop()
    {
        started = false;
    }

    public final void updateEstimate(Log log, int startPercent, int endPercent, long currentBytes, long bytesMinusCurrent, long bytesPlusCurrent, long multipartDataDiff)
    {
        long currentTimeMillis = System.currentTimeMillis();
        // recompute at most every 4 seconds unless there is no estimate yet
        if (currentTimeMillis - lastUpdateTime >= 4000 || remainingTime <= 0)
        {
            // Elapsed seconds are truncated; -1 marks a clock that reads earlier than the start
            // time.
            long seconds = (currentTimeMillis - startTimeMillis) / 1000;
            elapsedTime = (seconds <= -1) ? -1 : seconds;
            long multipartDataTotal = (realTransferTime+multipartDataDiff);
            if (multipartDataTotal > 0)
            {
                // The division runs in double arithmetic, so the speed keeps its fractional part.
                double averageSpeed = (double) (currentBytes + otherTime) / (multipartDataTotal);
                // Time per percent, from existingCallTime in milliseconds divided by 1000 and by
                // startPercent, with 1 used when startPercent is 0 or less. Example: 20000 ms at
                // 10 percent gives 2.0, and endPercent 60 then adds 2.0 * 50 = 100 seconds.
                double average = (double) existingCallTime / (1000*((startPercent > 0) ? startPercent : 1));
                long startEndDiffSeconds = (long) (average * (endPercent - startPercent));
                remainingTime = startEndDiffSeconds +  (long) (((bytesPlusCurrent - bytesMinusCurrent) - currentBytes)/averageSpeed);
            }
            else
            {
                double averageSpeed = (double) existingCallTime / (1000*((startPercent > 0) ? startPercent : 1));
                long startEndDiffSeconds = (long) (averageSpeed * (endPercent - startPercent));
                // The byte rate here is clamped between 221184 and 1048576. Example: averageSpeed
                // 2.0 gives 409600 / 2 = 204800, which is raised to 221184, so 2211840 remaining
                // bytes add 10 seconds.
                remainingTime = startEndDiffSeconds+ (long) (((bytesPlusCurrent - bytesMinusCurrent) - currentBytes)/Math.max((Math.min((50*8192/averageSpeed), 1* 1024 * 1024)), 216*1024));
            }

            totalEstimate = elapsedTime + remainingTime;
            lastUpdateTime = currentTimeMillis;
        }
    }
}
