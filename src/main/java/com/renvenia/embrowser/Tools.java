package com.renvenia.embrowser;

/**
 * Helper methods shared by the EMBrowser classes.
 */
public final class Tools {

	private Tools() {
	}

	/**
	 * Sleep for the given number of milliseconds; an interrupt reaches the
	 * caller.
	 * 
	 * @param ms
	 *            The number of milliseconds to sleep
	 */
	public static void sleep(long ms) throws InterruptedException {
		// Thread.sleep throws IllegalArgumentException for a negative ms.
		Thread.sleep(ms);
	}
}
