package money.com.piggybank.model;

import na.c_2;

/**
 * endAt is kept as a String; nothing here parses it.
 */
public class SerialEndInfo {

    @c_2("serial_id")
    public String serialId;

    @c_2("end_at")
    public String endAt;
}
