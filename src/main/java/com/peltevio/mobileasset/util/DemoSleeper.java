package com.peltevio.mobileasset.util;

/**
 * Pauses the calling (printer worker) thread. An interrupt ends the pause early and is kept on the
 * thread.
 */
public class DemoSleeper {

	private DemoSleeper() {
	}

	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
