/*
 * Times operations per thread and appends the results as semicolon-separated rows to a daily file.
 * A thread calls a start method and then an end method: the start puts a Measure into
 * activeMeasures under the thread id, and the end removes it, stamps end time and size, and adds
 * it to measures. flush adds up all finished sizes against the time since reset to form one GLOBAL
 * row, adds one LOCAL row per finished measure, and appends them to the file. The enabled flag
 * comes from the perf log preference, read at construction and on reset; while it is false, flush
 * and the start and end methods do nothing.
 */
package com.minonia.cloudsdk.utils.perf;

import android.os.Environment;

import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.PDPreferencesImpl;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple class used to gather performance metrics.<br>
 * 
 * Mostly used to check throughput / duration of a particular measurable operation.<br>
 * Per-operation metrics are kept per thread while running and stored in a simple Collection once ended; a "global"
 * metric covers the time since the last reset. Stats are appended to the file "<yyyyMMdd>_perf_cloudsdk.txt" in the
 * external storage directory.
 * 
 * Activated / deactivated through the perf log preference.
 * 
 */
public class PerformanceMeter {
	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared by all meters, so flush
	 * locks on it.
	 */
	private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
	@SuppressWarnings("unused")
	private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
	private final Log log;
	private boolean enabled;
	/**
	 * Start of the global window; only reset sets it, and it stays 0 until then.
	 */
	private long startTime;
	private final String scope;
	private final String opId;
	private List<Measure> measures = new ArrayList<Measure>();
	/**
	 * Keyed by thread id, so each thread has at most one open measure.
	 */
	private Map<Long, Measure> activeMeasures = new HashMap<Long, Measure>();
	private Throwable checkTrace;

	/**
	 * Perf Meter constructor.
	 * 
	 * @param log
	 * @param opId
	 * @param scope
	 */
	public PerformanceMeter(Log log, String opId, String scope) {
		this.log = log;
		this.opId = opId;
		this.scope = scope;
		this.enabled = ((PDPreferencesImpl) CloudSDKShareObjectImpl.getInstance().getPDPreferences()).isPerfLog();
	}

	public final void reset() {
		// The preference is read again here; when it is now off, the previous lists and start time
		// are left as they were.
		this.enabled = ((PDPreferencesImpl) CloudSDKShareObjectImpl.getInstance().getPDPreferences()).isPerfLog();
		if (this.enabled) {
			startTime = System.currentTimeMillis();
			this.measures = new ArrayList<Measure>();
			this.activeMeasures = new HashMap<Long, Measure>();
		}
	}

	/**
	 * Dump collected metrics.
	 */
	public final void flush() {
		if (!this.enabled) {
			return;
		}
		long duration = System.currentTimeMillis() - startTime;

		long size = 0;
		synchronized (this.measures) {
			for (Measure measure : this.measures) {
				size += measure.size;
			}
		}
		String throughput;
		if (duration == 0) {
			throughput = "0";
		} else {
			// Measures totalling 3,000,000 bytes over 1500 ms give 3,000,000*1000/1500 =
			// 2,000,000.
			throughput = String.valueOf((1000 * size) / duration);
		}

		Object[] args = new Object[] { this.scope, this.opId, String.valueOf(duration), String.valueOf(size),
				throughput };
		// Each row is the kind (GLOBAL or LOCAL), then scope, duration, size and throughput, then
		// opId for GLOBAL or the label for LOCAL.
		String content = "GLOBAL;" + this.scope + ";" + duration + ";" + size + ";" + throughput + ";" + this.opId
				+ "\r\n";

		synchronized (this.measures) {
			for (Measure measure : this.measures) {
				content += "LOCAL;" + this.scope + ";" + measure.getDuration() + ";" + measure.size + ";"
						+ (measure.getDuration() == 0 ? 0 : (int) ((measure.size * 1000) / measure.getDuration())) + ";"
						+ measure.label + "\r\n";
			}
		}
		String perfLogFile;
		synchronized (dayFormat) {
			// The file name carries the current day, so flushes on different dates go to different
			// files.
			perfLogFile = dayFormat.format(new Date(System.currentTimeMillis())) + "_perf_cloudsdk.txt";
		}
		RandomAccessFile randomFile = null;
		File file = null;
		// Every failure while opening or writing is caught and dropped, so flush never throws to
		// its caller.
		try {
			file = new File(Environment.getExternalStorageDirectory(), perfLogFile);
			randomFile = new RandomAccessFile(file, "rw");
			// Mode "rw" creates a missing file; a file with content is appended to, and an empty
			// one first gets the header line.
			if (file.exists() && (file.length() > 0)) {
				randomFile.seek(file.length());
			} else {
				randomFile.write(
						"SCOPE;OPID;DURATION;SIZE;THROUGHPUT;NAME\r\n".getBytes());
			}
			randomFile.write(content.getBytes());
		} catch (FileNotFoundException e) {
			// ignore
		} catch (IOException e) {
			// ignore
		} catch (Exception e) {
			// ignore
		} finally {
			try {
				if (randomFile != null) {
					randomFile.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}

	}

	/**
	 * Returns the flag unchanged; on success it keeps a Throwable whose stack shows where the last
	 * passing check was made.
	 */
	private boolean check(boolean flag) {
		if (!flag) {
			new Throwable("PerformanceMeter: check NOT OK here", this.checkTrace);
			return false;
		}

		this.checkTrace = new Throwable("PerformanceMeter: check OK here");
		return true;
	}

	public final void startMeasure() {
		if (!this.enabled) {
			return;
		}
		boolean flag;
		synchronized (this.activeMeasures) {
			// Starting is refused while this thread still has an open measure.
			flag = this.activeMeasures.get(Thread.currentThread().getId()) == null;
		}
		if (!check(flag)) {
			return;
		}

		synchronized (this.activeMeasures) {
			Measure measure = new Measure();
			measure.startTime = System.currentTimeMillis();
			this.activeMeasures.put(Thread.currentThread().getId(), measure);
		}
	}

	/**
	 * Start a measure in current Thread Context for a particular... measure.
	 * 
	 * @param label
	 *            Label for this measure..
	 */
	public final void startNamedMeasure(String label) {
		if (!this.enabled) {
			return;
		}
		boolean flag;
		synchronized (this.activeMeasures) {
			flag = this.activeMeasures.get(Thread.currentThread().getId()) == null;
		}
		if (!check(flag)) {
			return;
		}

		synchronized (this.activeMeasures) {
			Measure measure = new Measure();
			measure.startTime = System.currentTimeMillis();
			this.activeMeasures.put(Thread.currentThread().getId(), measure.setLabel(label));
		}
	}

	/**
	 * End current measure, specifying the size of the element measured.
	 * 
	 * @param size
	 *            size of the measured element
	 */
	public final void endMeasure(long size) {
		if (!this.enabled) {
			return;
		}
		Measure measure;
		boolean flag;
		synchronized (this.activeMeasures) {
			// Removing under the lock both fetches and clears the open measure, so the thread can
			// start a new one afterwards.
			measure = this.activeMeasures.remove(Thread.currentThread().getId());
			flag = measure != null;
		}
		if (!check(flag)) {
			return;
		}

		synchronized (this.measures) {
			// End time and size are written under the measures lock, the same lock flush takes to
			// read them.
			measure.endTime = System.currentTimeMillis();
			measure.size = size;

			this.measures.add(measure);
		}
	}

	public final void endNamedMeasure(String label, long size) {
		if (!this.enabled) {
			return;
		}
		Measure measure;
		boolean flag;
		synchronized (this.activeMeasures) {
			measure = this.activeMeasures.remove(Thread.currentThread().getId());
			flag = measure != null;
		}
		if (!check(flag)) {
			return;
		}

		synchronized (this.measures) {
			// setLabel returns the same Measure, so the label set at start is replaced here before
			// its end time is written.
			measure.setLabel(label).endTime = System.currentTimeMillis();
			measure.size = size;

			this.measures.add(measure);
		}
	}

}
