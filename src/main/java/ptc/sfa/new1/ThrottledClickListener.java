/*
 * Runs onThrottledClick for a click and ignores further clicks on the same listener for 300 ms
 * afterwards.
 */
package ptc.sfa.new1;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

//Throttle click listeners so no double clicks
public abstract class ThrottledClickListener implements View.OnClickListener {
	/**
	 * volatile because a Timer thread clears it while clicks read it on the UI thread.
	 */
	volatile boolean isLocked=false;

	public abstract void onThrottledClick(View v);

	@Override
	public final void onClick(View v) {
		if(!isLocked) {
			isLocked=true;
			onThrottledClick(v);
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isLocked=false;
					timer.cancel();
				}
			}, 300);
		}
	}
}
