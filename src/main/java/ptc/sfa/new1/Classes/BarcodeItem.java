/*
 * Serializable record of one barcode row, filled by the barcode queries with ids, codes, image
 * names, a stock count and an offer flag.
 */
package ptc.sfa.new1.Classes;

import java.io.Serializable;

public class BarcodeItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public int idBarcode;
    public int idProduct;
    public String barcodeNumber;
    public String erpCode;
    public String barcodeName;
    public String timeStamp;
    public String barcodeImage;
    /**
     * Set from the per-warehouse stock sum the joined queries compute, not from the stored stock
     * column.
     */
    public int availableStock;
    public String kartNo;
    public int hasOffer;
    public String validatedImage;
}
