/*
 * Holds a latitude and longitude rounded half-up to a given number of decimal places when built;
 * with scale 4, latitude 37.56658 is stored as 37.5666.
 */
package com.quabetro.app.jackmic.data;

import java.math.BigDecimal;

public class Coordinates {

    private final Double latitude;
    private final Double longitude;

    public Coordinates(double latitude, double longitude, int scale) {
        this.latitude = new BigDecimal(latitude).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        this.longitude = new BigDecimal(longitude).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
