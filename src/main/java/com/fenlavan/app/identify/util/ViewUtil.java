/*
 * Runs a 60-second countdown on a TextView or FancyButton, showing the remaining seconds and
 * disabling the view until it ends, and sets a text color from a color resource id.
 */
package com.fenlavan.app.identify.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.fenlavan.app.library.FancyButton;

public class ViewUtil {

	public static void setTextColor(Context context, TextView textview, int ColorId) {
		context.getResources();
		textview.setTextColor(ContextCompat.getColor(context, ColorId));
	}

	public static void CountDownTimer(final TextView view, final String finishStr) {
		// The timer runs 60,000 ms with 1,000 ms ticks, and the shown seconds are truncated, so
		// 59,400 ms left reads "59秒"; each call starts its own timer that nothing here cancels.
		CountDownTimer timer = new CountDownTimer(1000 * 60, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				view.setText((millisUntilFinished / 1000) + "秒");
				view.setEnabled(false);

			}

			@Override
			public void onFinish() {
				view.setText(finishStr);
				view.setEnabled(true);
			}
		};
		timer.start();
	}

	public static void CountDownTimer(final FancyButton view, final String finishStr) {
		CountDownTimer timer = new CountDownTimer(1000 * 60, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				view.setText((millisUntilFinished / 1000) + "秒");
				view.setEnabled(false);

			}

			@Override
			public void onFinish() {
				view.setText(finishStr);
				view.setEnabled(true);
			}
		};
		timer.start();
	}
}
