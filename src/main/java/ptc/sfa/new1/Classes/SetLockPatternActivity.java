package ptc.sfa.new1.Classes;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import ptc.sfa.enterprise.R;

/**
 * Sets the lock pattern: draw it (at least {@link LockPatternUtils#MIN_PATTERN_SIZE} dots), next,
 * draw it again, done saves it (LockPatternUtils.saveKey) and returns RESULT_OK; cancel returns
 * RESULT_CANCELED. Stage codes are those of {@link LockPatternSetupController#showStage}.
 */
public class SetLockPatternActivity extends BaseActivity implements LockPatternView.OnPatternListener, View.OnClickListener {
    public static final int STAGE_READY = 101, STAGE_DRAWING = 102, STAGE_TOO_SHORT = 103, STAGE_RECORDED = 105,
            STAGE_CONFIRM = 106, STAGE_CONFIRM_DRAWING = 107, STAGE_MISMATCH = 108, STAGE_CONFIRMED = 109;

    private LockPatternSetupController controller;
    private List<LockPatternView.PatternCell> firstPattern;
    private int stage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new LockPatternSetupController(this);
        show(STAGE_READY);
    }

    private void show(int newStage) {
        stage = newStage;
        controller.showStage(newStage);
    }

    @Override
    public void onPatternStart() {
        show(firstPattern == null ? STAGE_DRAWING : STAGE_CONFIRM_DRAWING);
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        if (firstPattern == null) {
            if (pattern.size() < LockPatternUtils.MIN_PATTERN_SIZE) {
                show(STAGE_TOO_SHORT);
                return;
            }
            firstPattern = new ArrayList<>(pattern);
            show(STAGE_RECORDED);
        } else if (LockPatternUtils.encodePattern(firstPattern).equals(LockPatternUtils.encodePattern(pattern))) {
            show(STAGE_CONFIRMED);
        } else {
            show(STAGE_MISMATCH);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.process_btn) {
            if (stage == STAGE_RECORDED) {
                show(STAGE_CONFIRM);
            } else if (stage == STAGE_CONFIRMED) {
                LockPatternUtils.saveKey(this, LockPatternUtils.encodePattern(firstPattern));
                setResult(RESULT_OK);
                finish();
            }
        } else if (view.getId() == R.id.cancel_btn) {
            if (stage == STAGE_RECORDED) {
                firstPattern = null;
                show(STAGE_READY);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
