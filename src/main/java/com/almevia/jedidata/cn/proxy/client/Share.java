/*
 * Holds the DataParams that LogPoster reads and a latch that holds back the first posts. The latch
 * starts at four, and each countDownLatch call lowers it by one. await waits until all four calls
 * arrive or the timeout passes. After abortLATCH sets the latch to null, await returns immediately
 * and countDownLatch does nothing.
 */
package com.almevia.jedidata.cn.proxy.client;

import com.almevia.jedidata.cn.LocalLogUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Share {

	private static DataParams DATA_PARAMS;
	/**
	 * Four countDownLatch calls are needed before a waiting post can continue before its timeout.
	 */
	private static CountDownLatch LATCH = new CountDownLatch(4);

	private Share() {
	}

	protected static DataParams getDataParams() {
		return DATA_PARAMS;
	}

	protected static void setDataParams(DataParams dataParams) {
		LocalLogUtils.doErrorLogger("data params locked");
		// The first non-null value wins and later values are ignored. A null argument leaves the
		// field unset, so a later call can still set it.
		if (DATA_PARAMS == null) {
			synchronized (Share.class) {
				if (DATA_PARAMS == null) {
					DATA_PARAMS = dataParams;
				}
			}
		}
		LocalLogUtils.doLogger("data params unlocked");
	}

	protected static void abortLATCH() {
		LocalLogUtils.doLogger("abort latch locked");
		if (LATCH != null) {
			synchronized (Share.class) {
				if (LATCH != null) {
					// Once nulled, the latch cannot be restored, so the startup wait happens at
					// most once in the process.
					LATCH = null;
				}
				LocalLogUtils.doLogger("aborted latch");
			}
		}
		LocalLogUtils.doLogger("abort latch unlocked");
	}

	public static void countDownLatch() {
		LocalLogUtils.doLogger("countDown locked");
		if (LATCH != null) {
			synchronized (Share.class) {
				if (LATCH != null) {
					LATCH.countDown();
				}
			}
		}
		LocalLogUtils.doLogger("countDown unlocked");
	}

	public static void await(int time, TimeUnit timeUnit) {
		try {
			LocalLogUtils.doLogger("latch await");
			// Whether the wait ended by count or by timeout is not checked. An interrupt or a null
			// latch also ends the wait without an error.
			LATCH.await(time, timeUnit);
		} catch (InterruptedException | NullPointerException e) {
		}
		LocalLogUtils.doLogger("latch awaited");
	}
}
