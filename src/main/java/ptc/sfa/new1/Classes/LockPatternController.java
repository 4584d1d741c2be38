/*
 * Sets up the verify-lock-pattern screen for its activity. The constructor removes the title,
 * inflates the layout, and routes pattern events from the pattern view to the activity. showTip
 * then updates the tip text for each status code.
 */
package ptc.sfa.new1.Classes;

import android.view.Window;
import android.widget.TextView;

import ptc.sfa.enterprise.R;

public class LockPatternController {
	private VerifyLockPatternActivity activity = null;
	private LockPatternView lockPatternView = null;
	private TextView tipTextView = null;

	public LockPatternController(VerifyLockPatternActivity activity) {
		this.activity = activity;
		// The window feature has to be requested before setContentView, which Android requires.
		this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity.setContentView(R.layout.activity_verify_lockpattern);

		lockPatternView = (LockPatternView) this.activity
				.findViewById(R.id.lock_pattern_view);
		lockPatternView.setOnPatternListener(this.activity);
		tipTextView = (TextView) this.activity.findViewById(R.id.tip_textview);
	}

	/**
	 * Code 1002 shows the wrong-pattern message with wrongTime filled in and clears the drawn
	 * pattern, and 1001 shows the input prompt. Any other code changes nothing.
	 */
	public void showTip(int tip, int wrongTime) {
		switch (tip) {

		// wrong pattern entered
		case 1002:
			tipTextView.setText(String.format(activity.getResources()
					.getString(R.string.verify_tip_error), wrongTime));
			// 重置图案
			resetPattern();
			break;

		// prompt for the pattern
		case 1001:

			tipTextView.setTextColor(activity.getResources()
					.getColor(R.color.tcw));
			tipTextView.setText(R.string.verify_tip_input);
			break;
		}
	}

	/**
	 * 重置图案
	 */
	private void resetPattern() {
		lockPatternView.clearPattern();
	}
}
