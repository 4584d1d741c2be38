/*
 * Contract for turning an image file into a pixel matrix and deriving its threshold.
 */
package app.threshold;

import java.io.IOException;

public interface Thresholder {
    public int[][] fileToMatrix(String file) throws IOException;
    public int computeThreshold(int[][] pixels);
    public int getThreshold();
}
