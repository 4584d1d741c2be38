/*
 * Mutable record of one order line: quantity bounds, step, count, BigDecimal pricing, packaging
 * figures and flags. Most methods are plain getters and setters over public fields, so callers may
 * write either way. computeAmount turns a list index into an amount from offset, divisor,
 * unitsPerPack and multiplier, and type chooses the formula. copy duplicates a line so it can be
 * edited on its own.
 */
package ptc.sfa.new1.Classes;

import java.math.BigDecimal;

public class LineItem {

    /**
     * Values for the type field, which starts at TYPE_NONE (0).
     */
    public static final int TYPE_SPECIAL = 1;
    public static final int TYPE_NONE = 0;
    private BigDecimal baseAmount;
    public int offset;
    public int position;
    public BigDecimal total;
    public int factor;
    public String label;
    public BigDecimal price;

    public int count;

    public int minValue;

    public int maxValue;

    public int step;

    public int state;
    public boolean selected;
    public String unit;
    /**
     * Stays 0 until setDivisor is called. computeAmount divides by it, so it must be set to
     * non-zero first, since integer division by zero throws ArithmeticException.
     */
    public int divisor = 0;
    public int multiplier;
    public int packSize = 1;
    public int code;
    public int skipCount = 0;
    public String note = "";
    public int type;
    public int unitsPerPack = 0;
    public boolean visible;
    public int extra = 0;

    public LineItem() {
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getBaseAmount() {
        return this.baseAmount;
    }

    public void setBaseAmount(BigDecimal formula) {
        this.baseAmount = formula;
    }

    public int getFactor() {
        return this.factor;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }

    public void setMultiplier(int m) {
        multiplier = m;
    }

    public BigDecimal getPrice() {
        return this.price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setDivisor(int d) {
        divisor = d;
    }

    public int getDivisor() {
        return divisor;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setMaxValue(int max) {
        this.maxValue = max;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMinValue(int min) {
        minValue = min;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public int getSkipCount() {
        return skipCount;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public int getExtra() {
        return extra;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setPackSize(int packSize) {
        this.packSize = packSize;
    }

    public int getPackSize() {
        return packSize;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public int getUnitsPerPack() {
        return unitsPerPack;
    }

    public void setUnitsPerPack(int u) {
        unitsPerPack = u;
    }

    private boolean isSpecial() {
        return type == TYPE_SPECIAL;
    }

    /**
     * TYPE_SPECIAL counts index+1 positions; other types count from offset, so an index of
     * offset-1 gives 0. The division runs first and truncates, and unitsPerPack left at 0 makes
     * the result 0. Example: offset 1, divisor 2, unitsPerPack 6, multiplier 2 and index 4 give
     * 4/2=2, times 6 is 12, times 2 is 24. As TYPE_SPECIAL, (4+1)/2=2 gives the same 24.
     */
    public int computeAmount(int index) {

        int n;
        if (isSpecial()) {
            n = (index + 1) / divisor * (unitsPerPack);
        } else {
            n = (index - (offset - 1)) / divisor * (unitsPerPack);
        }

        n = n * (multiplier);

        return n;
    }


    /**
     * price, total, label, unit and note share references with this line; BigDecimal and String
     * are immutable, so neither line can change the other's values through them.
     */
    public LineItem copy() {
        LineItem m = new LineItem();
        m.position = position;
        m.factor = factor;
        m.divisor = divisor;
        m.multiplier = multiplier;
        m.price = price;
        m.total = total;
        m.label = label;
        m.offset = offset;
        m.state = state;
        m.step = step;
        m.position = position;
        m.count = count;
        m.minValue = minValue;
        m.maxValue = maxValue;
        m.skipCount = skipCount;
        m.packSize = packSize;
        m.extra = extra;
        m.unit = unit;
        m.code = code;
        m.note = note;
        m.selected = selected;
        m.type = type;
        return m;
    }

}
