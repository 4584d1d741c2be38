/*
 * Request kinds with numeric codes 1 to 3. fromCode finds the constant by code and returns Factor
 * for any unknown code, while getLabel reads a localized string resource for the code, using the
 * none label for anything other than 1 or 2.
 */
package ptc.sfa.new1.Classes;

import ptc.sfa.enterprise.R;

public enum RequestType {
    Factor(1),
    Request(2),
    none(3)
    ;

    final int code;
    RequestType(int code) {
        this.code = code;
    }
    public static RequestType fromCode(int code) {
        final RequestType[] values = values();
        for (int i = 0; i < values.length; i++) {
            if(values[i].code == code )
                return values[i];
        }
        return Factor;
    }

    public String getLabel() {
        if (code == 1) return AppHelper.getStringResource(R.string.factor);
        if (code == 2) return AppHelper.getStringResource(R.string.request);
        else return AppHelper.getStringResource(R.string.none);
    }

    public int getCode() {
        return code;
    }
}
