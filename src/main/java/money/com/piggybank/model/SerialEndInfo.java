/*
 * Gson model pairing a serial id with its end time, both kept as strings.
 */
package money.com.piggybank.model;

import com.google.gson.annotations.SerializedName;

public class SerialEndInfo {

    @SerializedName("serial_id")
    public String serialId;

    @SerializedName("end_at")
    public String endAt;
}
