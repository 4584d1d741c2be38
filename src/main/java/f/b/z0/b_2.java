package f.b.z0;

import io.reactivex.Observable;
import io.reactivex.annotations.Nullable;

/**
 * A {@link Observable} that has an associated key.
 */
public abstract class b_2<K, T> extends Observable<T> {

    /**
     * Set once by the constructor; Q() returns it unchanged.
     */
    final K X;

    protected b_2(@Nullable K key) {
        this.X = key;
    }

    @Nullable
    public K Q() {
        return X;
    }

}
