package f.b.z0;

import f.b.b0;
import f.b.t0.g_2;

/**
 * A {@link b0} that has an associated key.
 */
public abstract class b_2<K, T> extends b0<T> {

    /**
     * Set once by the constructor; Q() returns it unchanged.
     */
    final K X;

    protected b_2(@g_2 K key) {
        this.X = key;
    }

    @g_2
    public K Q() {
        return X;
    }

}
