/*
 * Lists the HTTP verbs get, post and put with fixed numeric codes 1, 2 and 3.
 */
package ptc.sfa.new1.Classes;

public enum HttpMethod {
    get(1),
    post(2),
    put(3);

    final int code;

    HttpMethod(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
};
