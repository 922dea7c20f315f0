package com.fenlavan.app.identify.entify;

/**
 * A point of a dispatch route ("getCoordinate"). distribut_status 1 marks an order's
 * delivery point, other points form the driver's track.
 */
public class LatLogEntify {
    private double latitude;
    private double longitude;
    private int distribut_status;
    private String location;
    // the order a delivery point (distribut_status 1) belongs to
    private String order_id;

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

    public int getDistribut_status() {
        return distribut_status;
    }

    public void setDistribut_status(int distribut_status) {
        this.distribut_status = distribut_status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
