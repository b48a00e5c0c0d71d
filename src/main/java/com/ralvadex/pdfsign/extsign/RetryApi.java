package com.ralvadex.pdfsign.extsign;

// Retry loop of the GlobalSign DSS calls: for (RetryApi r = new RetryApi(); r.shouldRetry(); ) { ... r.errorOccured(); }
public class RetryApi {

	public static final int DEFAULT_RETRIES = 3;
	public static final long DEFAULT_WAIT_MILLIS = 1000;

	private int retriesLeft = DEFAULT_RETRIES;

	public boolean shouldRetry() {
		return retriesLeft > 0;
	}

	// counts a failed attempt; throws when none is left, else waits before the next one
	public void errorOccured() throws Exception {
		retriesLeft--;
		if (!shouldRetry()) {
			throw new Exception("Retry limit exceeded: " + DEFAULT_RETRIES + " attempts failed");
		}
		Thread.sleep(DEFAULT_WAIT_MILLIS);
	}
}
