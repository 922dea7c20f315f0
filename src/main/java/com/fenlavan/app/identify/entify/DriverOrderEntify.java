package com.fenlavan.app.identify.entify;

/**
 * A delivery the driver has picked up and is carrying (IdentifyApplication.myList).
 * LocationService writes the latest position into latitude/longitude and reports it for id.
 */
public class DriverOrderEntify {
    // 配送单 id (distribut_id)
    private String id;
    private String order_id;
    private int status;
    private double latitude;
    private double longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
