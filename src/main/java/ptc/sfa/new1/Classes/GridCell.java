/*
 * Holds a cell's width, height, depth, ratio and enabled flag as mutable values with plain getters
 * and setters, and checks none of them. The fields are package-visible, so code in this package
 * can also change them without going through the setters.
 */
package ptc.sfa.new1.Classes;

public class GridCell {

    int width;
    int height;

    int depth;
    boolean enabled = false;

    float ratio;

    public GridCell(int width, int height, int depth, float ratio, boolean enabled) {
        this.width = width;
        this.height = height;
        this.depth = depth;

        this.ratio = ratio;
        this.enabled = enabled;
    }

    /**
     * The four-argument form leaves the cell disabled.
     */
    public GridCell(int width, int height, int depth, float ratio){
        this(width, height, depth, ratio, false);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getRatio() {
        return ratio;
    }

    public int getHeight() {
        return height;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
