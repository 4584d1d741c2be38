/*
 * Checked exception that carries an int code and sub-code next to its message, plus an optional
 * cause read back through c(); every constructor funnels into the four-argument one.
 */
package g;

public class b_2 extends Exception {
    private static final long a0 = 1L;
    protected int X;
    protected int Y;
    private Exception Z;


    public b_2(int code) {
        // With no message given, the text is built from the numbers: code 5 gives "5", and code 5
        // with sub-code 3 gives "5, 3".
        this(code, 0, code + "", null);
    }

    public int a() {
        return X;
    }

    public int b() {
        return Y;
    }

    public Exception c() {
        return Z;
    }

    public b_2(int code, int subcode) {
        this(code, subcode, code + ", " + subcode, null);
    }

    public b_2(int code, String msg) {
        this(code, 0, msg, null);
    }

    public b_2(int code, int subcode, String msg) {
        this(code, subcode, msg, null);
    }

    public b_2(int code, String msg, Exception cause) {
        this(code, 0, msg, cause);
    }

    /**
     * The cause is kept only in Z and is not passed to the Exception superclass, so getCause()
     * stays null.
     */
    public b_2(int code, int subcode, String msg, Exception cause) {
        super(msg);
        this.X = code;
        this.Y = subcode;
        this.Z = cause;
    }


}
