/*
 * Issues TCS command ids from one static counter shared by all threads.
 */
package edu.welrivex.lig.common.utils;

import java.util.concurrent.atomic.AtomicLong;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Time based helpers.
 */
public final class JodaTime {

	private static final AtomicLong lastCommandId = new AtomicLong();

	private JodaTime() {
	}

	/**
	 * Returns an id for a TCS command: the current UTC time in epoch milliseconds, raised to one more
	 * than the previous id when two calls fall in the same millisecond, so ids strictly increase.
	 * 
	 * @return the command id
	 */
	public static long getTcsCommandId() {
		long now = new DateTime(DateTimeZone.UTC).getMillis();
		while (true) {
			long last = lastCommandId.get();
			// If the clock reads 1000 and the last id was 1000, the new id is 1001. A clock that
			// steps back still yields rising ids.
			long next = Math.max(now, last + 1);
			// A failed compare-and-set means another thread took an id first, so the loop reads
			// the counter again.
			if (lastCommandId.compareAndSet(last, next)) {
				return next;
			}
		}
	}
}
