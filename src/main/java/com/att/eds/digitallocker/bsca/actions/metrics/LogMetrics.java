package com.att.eds.digitallocker.bsca.actions.metrics;

import com.att.eds.digitallocker.bsca.actions.Action;

import java.util.Date;
import java.util.List;

/**
 * Sends client metrics (for example how long the app took to its first usable screen) to the
 * service. The request goes as JSON through the REST client, which names the action after this
 * class.
 */
public class LogMetrics extends Action {

	public LogMetrics() {
		setMethod(POST);
	}

	public static class Request extends Action.Request {

		/**
		 * One measured event: the app it comes from, what was measured, when, and the value.
		 */
		public static class Metrics {
			String targetApp;
			String eventType;
			Date eventTime;
			long value;

			public void setTargetApp(String targetApp) {
				this.targetApp = targetApp;
			}

			public void setEventType(String eventType) {
				this.eventType = eventType;
			}

			public void setEventTime(Date eventTime) {
				this.eventTime = eventTime;
			}

			public void setValue(long value) {
				this.value = value;
			}
		}

		List<Metrics> metrics;

		public void setMetrics(List<Metrics> metrics) {
			this.metrics = metrics;
		}
	}

	public static class Response extends Action.Response {
	}

	public void setRequest(Request request) {
		this.request = request;
	}
}
