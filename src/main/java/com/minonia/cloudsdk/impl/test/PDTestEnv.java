/*
 * Holds four boolean switches for a test environment, all false after construction and with no way
 * in this class to change them; only the fourth is readable, through three getters that all return
 * it.
 */
package com.minonia.cloudsdk.impl.test;

public final class PDTestEnv {

        private boolean firstFlag = false;
        private boolean secondFlag = false;
        private boolean thirdFlag = false;
        private boolean fourthFlag = false;

        public PDTestEnv() {
			super();
			firstFlag = false;
			secondFlag = false;
			thirdFlag = false;
			fourthFlag = false;
		}

		public final boolean isFourthFlag() {
			return fourthFlag;
		}

		/** The service-unavailable simulation reads the fourth flag. */
		public final boolean isSimulateServiceUnavailable() {
			return fourthFlag;
		}

		public final boolean getSimulateServiceUnavailable() {
			return fourthFlag;
		}
	
}
