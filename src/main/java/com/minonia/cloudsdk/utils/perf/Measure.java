/*
 * Holds one timed operation's start and end times in milliseconds, its label and its byte size,
 * and formats them as a log line with duration and bytes per second.
 */
package com.minonia.cloudsdk.utils.perf;

import com.minonia.util.LogUtils;

/**
 * Simple internal class to store measure results.
 */
public class Measure {

	long startTime;
	long endTime;
	String label;
	long size;

	@Override
	public String toString() {
		long duration = (this.endTime - this.startTime);
		String throughput = "0";
		if (endTime != startTime) {
			// Size 5000 over 250 ms gives 5000*1000/250 = 20000; equal times keep "0" rather than
			// divide by zero.
			throughput = String.valueOf((this.size * 1000) / duration);
		}
		Object[] args = new Object[] { this.label, this.size, duration, throughput };
		return LogUtils.identity(String.format("%s: size=%d duration=%d ms throughput= %s Bps", args));
	}

	public final Measure setLabel(String label) {
		// Prefixes the calling thread's id, so "upload" on thread 12 becomes "12-upload".
		this.label = String.format("%d-%s", Thread.currentThread().getId(), label);
		return this;
	}

	public final long getDuration() {
		return this.endTime - this.startTime;
	}
}
