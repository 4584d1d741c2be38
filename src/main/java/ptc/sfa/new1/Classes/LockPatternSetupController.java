/*
 * Builds the lock pattern setup screen on a SetLockPatternActivity and switches its views between
 * setup stages. The constructor sets the layout, finds the pattern view, the tip text and two
 * buttons, and routes pattern events and both button clicks back to the activity. The activity
 * therefore drives the flow and calls showStage with a stage code. showStage sets the tip text and
 * its color, the button labels and enabled state, and whether the pattern view accepts input.
 */
package ptc.sfa.new1.Classes;

import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ptc.sfa.enterprise.R;

/**
 * Drives the views of the lock pattern setup screen for each setup stage.
 */
public class LockPatternSetupController {

	private SetLockPatternActivity activity = null;
	private LockPatternView patternView = null;
	private TextView tipText = null;
	private Button nextButton = null;
	private Button cancelButton = null; 

	public LockPatternSetupController(SetLockPatternActivity activity) {
		super();
		this.activity = activity;
		
		// must set no title first.
		this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null; requestWindowFeature is accepted only before content is added.
		this.activity.setContentView(R.layout.activity_set_lockpattern);

		patternView = (LockPatternView) this.activity.findViewById(R.id.lock_pattern_view);
		patternView.setOnPatternListener(this.activity);

		tipText = (TextView) this.activity.findViewById(R.id.tip_textview);

		nextButton = (Button) this.activity.findViewById(R.id.process_btn);
		nextButton.setOnClickListener(activity);

		cancelButton = (Button) activity.findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(activity);

	}

	private void resetPattern() {
		patternView.clearPattern();
	}

	private void disablePattern() {
		patternView.setEnabled(false);
	}

	private void enablePattern() {
		patternView.setEnabled(true);
	}

	/**
	 * Every handled stage sets the tip color and both button labels. Stages 101 and 106 enable and
	 * clear the pattern for a fresh drawing, while 105 and 109 enable the next button and lock the
	 * drawn pattern. Stages 102, 103, 107 and 108 leave the pattern view as it is. Stage 107 keeps
	 * the current tip text, and codes not listed change nothing.
	 */
	public void showStage(int stage) {

		switch (stage) {
			case 101:

				tipText.setTextColor(activity.getResources().getColor(R.color.tcw));
				nextButton.setEnabled(false);
				nextButton.setText(R.string.lock_btn_next);
				cancelButton.setText(R.string.btn_cancel);
				enablePattern();
				resetPattern();
				tipText.setText(R.string.lock_tip_pattern_ready);
				break;

			case 102:

				tipText.setTextColor(activity.getResources().getColor(R.color.tcw));
				nextButton.setEnabled(false);
				nextButton.setText(R.string.lock_btn_next);
				cancelButton.setText(R.string.btn_cancel);
				tipText.setText(R.string.lock_tip_pattern_start);
				break;

			case 103:

				tipText.setTextColor(activity.getResources().getColor(R.color.tcw));
				nextButton.setEnabled(false);
				nextButton.setText(R.string.lock_btn_next);
				cancelButton.setText(R.string.btn_cancel);
				tipText.setText(R.string.lock_tip_pattern_error_tooless);
				break;

			case 105:

				tipText.setTextColor(activity.getResources().getColor(R.color.tcw));
				nextButton.setEnabled(true);
				nextButton.setText(R.string.lock_btn_next);
				// Only in this stage is the cancel button relabelled as retry.
				cancelButton.setText(R.string.btn_retry);
				disablePattern();
				tipText.setText(R.string.lock_tip_pattern_recored);
				break;

			case 106:

				tipText.setTextColor(activity.getResources().getColor(R.color.tcw));
				nextButton.setEnabled(false);
				nextButton.setText(R.string.lock_btn_done);
				cancelButton.setText(R.string.btn_cancel);
				enablePattern();
				resetPattern();
				tipText.setText(R.string.lock_tip_pattern_check);
				break;

			case 107:

				tipText.setTextColor(activity.getResources().getColor(R.color.tcw));
				nextButton.setEnabled(false);
				nextButton.setText(R.string.lock_btn_done);
				cancelButton.setText(R.string.btn_cancel);
				break;

			case 108:

				tipText.setTextColor(activity.getResources().getColor(R.color.tcw));
				nextButton.setEnabled(false);
				nextButton.setText(R.string.lock_btn_done);
				cancelButton.setText(R.string.btn_cancel);
				tipText.setText(R.string.lock_tip_pattern_error_checkerror);
				break;

			case 109:

				tipText.setTextColor(activity.getResources().getColor(R.color.tcw));
				nextButton.setEnabled(true);
				nextButton.setText(R.string.lock_btn_done);
				cancelButton.setText(R.string.btn_cancel);
				disablePattern();
				tipText.setText(R.string.lock_tip_pattern_done);
				break;
		}

	}
}
