/*
 * Holds one customer's contact, address, balance and status fields as a serializable record
 * extending GeoPoint, with the coordinates kept as text. Helper methods build display strings from
 * the name, company and address fields, stripping any literal "null" text from each part. The
 * coordinate text is turned into numbers, and the GeoPoint getters return 0 when that text is
 * missing or unreadable. getDisplayAddress picks one of two stored texts by addressMode and may
 * convert it for Persian display.
 */
package ptc.sfa.new1.Classes;

import android.location.Location;
import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public class CustomerAddress extends GeoPoint implements Serializable{

    public int typeId;
    public String title;
    public String lastName;
    public String phone;
    public String mobile;
    public String fax;
    public String region;
    public String district;
    public String street;
    public String notes;
    public int rank;
    public int count1;
    public int count2;
    public int count3;
    public String code;
    public String longitudeText;
    public String latitudeText;
    public int counter = 0;
    public int kind;
    public int state;
    public int flag1 = 0;
    public String companyName;
    public boolean enabledFlag =false;

    public BigDecimal creditLimit;
    public BigDecimal balance;
    public BigDecimal discount;

    private boolean current;
    public  int addressMode = 0;
    public String altAddressText;
    public String addressText;
    public String middleName;
    public String rfid;
    public int returnCheck;
    public int accountStatus;
    public String liquidationDate;
    public String eldestDue;
    public String maturityDate;
    public int idTagsInfo;
    public int isDeleted;
    public int storeType;
    private boolean saleActive = true;
    private boolean returnActive = true;

    public boolean isSaleActive() {
        return saleActive;
    }

    public void setSaleActive(boolean saleActive) {
        this.saleActive = saleActive;
    }

    public boolean isReturnActive() {
        return returnActive;
    }

    public void setReturnActive(boolean returnActive) {
        this.returnActive = returnActive;
    }

    public CustomerAddress() {}

    /**
     * With allowZeroZero true this always passes; otherwise the result comes from hasCoordinates.
     */
    public boolean hasValidLocation(boolean allowZeroZero){
        return allowZeroZero || hasCoordinates();
    }

    public void setCurrent(boolean Current) {
        this.current = Current;
    }

    private boolean dirty;

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Joins title and lastName, each followed by a space, so a non-empty result keeps a trailing
     * space; null or empty parts are skipped.
     */
    public String getFullAddress() {
        String loc = "";
        if (!TextUtils.isEmpty(this.title))
            loc += this.title.replace("null","") + " " ;
        if (!TextUtils.isEmpty(this.lastName))
            loc += this.lastName.replace("null","") + " ";
        return loc;
    }

    /**
     * Returns companyName with any literal "null" text removed, or an empty string when
     * companyName is null or empty.
     */
    public String getShortName() {
        String s = "";
        if (!TextUtils.isEmpty(companyName))
            s = s + companyName.replace("null","");
        return s;
    }

    /**
     * Unlike getLatitude, this parses the text directly, so null or non-numeric coordinate text
     * throws instead of falling back to 0. The Location gets an empty provider name.
     */
    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(Double.valueOf(latitudeText));
        location.setLongitude(Double.valueOf(longitudeText));
        return location;
    }

    /**
     * False when the latitude text is empty or parses to 0, and also when both coordinates parse
     * to -1; otherwise true. For example, lat "-1" with lon "5" gives true, and lat "-1" with lon
     * "-1" gives false. The longitude text is parsed only when the latitude is -1, and non-numeric
     * text throws NumberFormatException.
     */
    public boolean hasCoordinates() {
        return !TextUtils.isEmpty(latitudeText) && Double.parseDouble(latitudeText) != Double.parseDouble("0") &&
                (Double.parseDouble(latitudeText) != Double.parseDouble("-1") || Double.parseDouble(longitudeText) != Double.parseDouble("-1"));
    }

    /**
     * Mode 2 shows addressText and mode 1 shows altAddressText. Any other mode, a text that
     * AppUtils.isBlankTime reports as blank, or any exception gives an empty string. In Persian
     * mode the text goes through convertDate, and when it splits on spaces into exactly two parts,
     * the second part is appended after " , ". So "A B" yields convertDate("A B") + " , B".
     */
    public String getDisplayAddress(){

        try {
        if (addressMode  == 2) {
            if (!AppUtils.isBlankTime(addressText)  ) {
                if(AppHelper.isPersian()) {
                    return  AppHelper.imageLoader.convertDate(addressText) +(addressText.split(" ").length==2? " , "+(new String (addressText.split(" ")[1])):"");
                }
                else
                    return addressText ;
            }
        } else if (addressMode == 1) {
            if (!AppUtils.isBlankTime(altAddressText)) {
                if(AppHelper.isPersian()) {
                    return AppHelper.imageLoader.convertDate(altAddressText) +(altAddressText.split(" ").length==2? " , "+(new String (altAddressText.split(" ")[1])):"");
                }
                else
                    return altAddressText;
            }
        } }
        catch (Exception ex){}
        return "";
        }

    public boolean isCurrent() {
        return this.current;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Returns 0 when latitudeText is null or does not parse, so callers of the GeoPoint getter
     * never see an exception.
     */
    @Override
    public double getLatitude() {
        try {
            if (latitudeText != null) {
                return Double.valueOf(latitudeText);
            }
        } catch (Exception ex) {
        }
        return 0;
    }
    /**
     * Uses the same fallback to 0 as getLatitude.
     */
    @Override
    public double getLongitude() {
        try {
            if (longitudeText != null)
                return Double.valueOf(longitudeText);
        } catch (Exception ex) {
        }
        return 0;
    }
    /**
     * For example, street "S", district "D" and region "R" give "S , D R ". Street "S" alone gives
     * "S".
     */
    public String getShortAddress(){
        String address = "";
        // the trailing " , " is cut only when the street is the last part written
        boolean onlyStreet = false;

        if (!TextUtils.isEmpty(this.street)) {
            address += this.street.replace("null","") + " , ";
            onlyStreet = true;
        }
        if (!TextUtils.isEmpty(this.district)) {
            address += this.district.replace("null","") + (" ");
            onlyStreet = false;
        }
        if (!TextUtils.isEmpty(this.region)) {
            address += this.region.replace("null","") + (" ");
            onlyStreet = false;
        }

        if (onlyStreet && address.length() > 3)
            address = address.substring(0, address.length() - 3);

        return address ;
    }
}
