/*
 * Serializable copy of the latitude, longitude, altitude and time of an Android Location, which
 * cannot itself be serialized. It can be turned back into a plain Location or a BSPLocation. Each
 * rebuilt object gets an empty provider string, and no other Location data such as accuracy or
 * speed is kept.
 */
package com.model;

import android.location.Location;

import java.io.Serializable;

public class MyLocation implements Serializable {

    private double latitudine;
    private double longitudine;
    private double altezza;
    private long time;


    static final long serialVersionUID = 1L;

    /**
     * A null location throws NullPointerException on the first getter call.
     */
    public MyLocation(Location location){
        this.latitudine = location.getLatitude();
        this.longitudine = location.getLongitude();
        this.altezza = location.getAltitude();
        this.time = location.getTime();
    }

    /**
     * A new object is built on each call, so changes a caller makes to it never reach the stored
     * values.
     */
    public Location getLocation(){
        Location loc = new Location("");
        loc.setAltitude(altezza);
        loc.setLongitude(longitudine);
        loc.setLatitude(latitudine);
        loc.setTime(time);
        return loc;
    }

    /**
     * Gives the altitude-aware distanceTo of BSPLocation on the same four stored values.
     */
    public BSPLocation getBSPLocation(){
        BSPLocation loc = new BSPLocation("");
        loc.setAltitude(altezza);
        loc.setLongitude(longitudine);
        loc.setLatitude(latitudine);
        loc.setTime(time);
        return loc;
    }
}
