/*
 * Callback that receives a result code and a Bundle of result data.
 */
package welriDex;

import android.os.Bundle;

public interface ResultListener {
    public void onResult(int resultCode, Bundle result);
}
