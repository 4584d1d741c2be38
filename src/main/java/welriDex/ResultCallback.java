/*
 * Single-method callback that receives a result as an untyped Object.
 */
package welriDex;

public interface ResultCallback {
	public void onResult(Object result);
}
