package ptc.sfa.new1.Classes;

import android.os.Bundle;

import java.util.List;

import app.base.BaseActivity;

/**
 * Asks for the saved lock pattern before the app opens: the right pattern returns RESULT_OK, a
 * wrong one is refused with the count of wrong tries, back returns RESULT_CANCELED.
 */
public class VerifyLockPatternActivity extends BaseActivity implements LockPatternView.OnPatternListener {
    /** Tip codes of {@link LockPatternController#showTip}. */
    public static final int TIP_INPUT = 1001, TIP_WRONG = 1002;

    private LockPatternController controller;
    private int wrongTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new LockPatternController(this);
        controller.showTip(TIP_INPUT, 0);
    }

    /** Whether the drawn pattern is the saved one. */
    public static boolean matches(String savedKey, List<LockPatternView.PatternCell> pattern) {
        return savedKey != null && !savedKey.isEmpty() && savedKey.equals(LockPatternUtils.encodePattern(pattern));
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        if (matches(LockPatternUtils.loadKey(this), pattern)) {
            setResult(RESULT_OK);
            finish();
        } else {
            wrongTimes++;
            controller.showTip(TIP_WRONG, wrongTimes);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
