package com.Renrivo.android.helpers;

/**
 * Makes the text of the account QR code from location, person and time.
 */
public class QRCodeValueGenerator {

    public int LocationID;
    public String PersonID;
    /**
     * UTC time in unix seconds.
     */
    public long Timestamp;

    /**
     * The QR text: "LocationID;PersonID;Timestamp".
     */
    public String encodeForAccount() {
        return LocationID + ";" + PersonID + ";" + Timestamp;
    }
}
