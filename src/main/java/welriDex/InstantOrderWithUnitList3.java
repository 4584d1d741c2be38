package welriDex;

import android.widget.TextView;

/**
 * The quick order with units screen in its second binding (tvLastOrderCount, tvConsumerPrice and
 * tvProf); it works as InstantOrderWithUnitList2.
 */
public class InstantOrderWithUnitList3 extends InstantOrderWithUnitList2 {

    public TextView tvLastOrderCount;
    public TextView tvConsumerPrice;
    public TextView tvProf;

    @Override
    protected void bindViews() {
        new InstantOrderWithUnitList3_ViewBinding(this);
        txtLastOrderCount = tvLastOrderCount;
        txtConsumerPrice = tvConsumerPrice;
        txtProf = tvProf;
    }
}
