/*
 * Counts down by forwarding each tick and the finish to a handler, as messages on the handler's
 * own thread.
 */
package com.garretix.sdk.utils;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * 倒计时：每次计时向handler发送2184，arg1为剩余秒数；结束时发送2457
 */
public class CountDownTimerUtil extends CountDownTimer {

	private Handler handler;

	public CountDownTimerUtil(Handler handler, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.handler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division rounds down: 2999 ms left sends arg1 2; arg2 is always 0.
		handler.obtainMessage(2184, (int) (millisUntilFinished / 1000), 0).sendToTarget();
	}

	@Override
	public void onFinish() {
		handler.sendEmptyMessage(2457);
	}
}
