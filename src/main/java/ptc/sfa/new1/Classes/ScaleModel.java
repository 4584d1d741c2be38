/*
 * Lists three scale models, each paired with a fixed integer code from one to three.
 */
package ptc.sfa.new1.Classes;

public enum ScaleModel {
    Sw300(1),
    Sw600(2),
    Sw720(3);

    final int value;

     ScaleModel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
