// Stand-in for the printer SDK's ByteSearch helper (vendor jar, not on any registry).
package printer.driver.sdk.common;

/** Finds a byte sequence inside a byte array. */
public final class ByteSearch {
    private ByteSearch() {
    }

    /** Index of the first occurrence of target in array, -1 if none; an empty target is at 0. */
    public static int indexOf(byte[] array, byte[] target) {
        if (target.length == 0) {
            return 0;
        }
        outer:
        for (int i = 0; i < array.length - target.length + 1; i++) {
            for (int j = 0; j < target.length; j++) {
                if (array[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
