package com.lansarix.utils;

/**
 * A time in and time out pair of a daily time record.
 */
public class DTRCollections {

    private final String timeIn;
    private final String timeOut;

    public DTRCollections(String timeIn, String timeOut) {
        this.timeIn = timeIn;
        this.timeOut = timeOut;
    }
}
