/*
 * Four grouping choices, each with a fixed integer code from 1 to 4; fromValue maps a code back
 * and falls back to ByCustomer for any other value.
 */
package ptc.sfa.new1.Classes;

public enum GroupBy {
    ByCustomer(1),
    ByKala(2),
    ByBrand(3),
    ByRegion(4);

    int value;

    GroupBy(int value) {
        this.value = value;
    }

    public static GroupBy fromValue(int value){
        if(value==1) return GroupBy.ByCustomer;
        else if(value==2) return GroupBy.ByKala;
        else if(value==3) return GroupBy.ByBrand;
        else if(value==4) return GroupBy.ByRegion;
        return GroupBy.ByCustomer;

    }
    public GroupBy withValue(int value) {
        return fromValue(value);
    }

    public int getValue() {
        return this.value;
    }
}
