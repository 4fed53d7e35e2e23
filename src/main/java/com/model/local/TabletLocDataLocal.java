/*
 * Construction-time copy of one LocDataTablet's device readings and its two positions, returned
 * unchanged by the getters. The class has no setters, so the copy stays fixed. id and idLingua are
 * stored but have no getter.
 */
package com.model.local;

import android.location.Location;

import com.model.BSPLocation;
import com.model.MyLocation;
import com.model.tablet.LocDataTablet;

import java.io.Serializable;

/**
 * Snapshot of LocDataTablet values taken once at construction. The positions are stored as
 * MyLocation copies, so the snapshot can be serialized.
 */
public class TabletLocDataLocal implements Serializable {

    private MyLocation location;
    private MyLocation bspLocation;
    private int id;
    private int snLoc;
    private Boolean isVolume;
    private int idLingua;
    private int nrSat;
    private double CompassDegree;
    private int imgFuelGauge;
    private Boolean RadioNew;

    static final long serialVersionUID = 1L;

    /**
     * Both locations from locTab must be non-null, because MyLocation dereferences them at once.
     */
    public TabletLocDataLocal(LocDataTablet locTab){

        this.location = new MyLocation(locTab.getLocation());
        this.bspLocation = new MyLocation(locTab.getBSPLocation());
        this.id = locTab.getId();
        this.snLoc = locTab.getSnLoc();
        this.isVolume = locTab.getSuono();
        this.idLingua = locTab.getIdLingua();
        this.nrSat = locTab.getGPSNum();
        // The battery level is kept in imgFuelGauge and returned by getBatteryLevel.
        this.imgFuelGauge=locTab.getBatteryLevel();
        this.CompassDegree=locTab.getCompassDegree();
        this.RadioNew=locTab.getRadioNew();

    }

    public  double getCompassDegree() {
        return CompassDegree;
    }

    public int getGPSNum(){
        return nrSat;
    }

    public int getBatteryLevel(){
        return imgFuelGauge;
    }

    /**
     * Each call builds a new BSPLocation, so distances from it include the altitude term.
     */
    public BSPLocation getBSPLocation(){
        return bspLocation.getBSPLocation();
    }

    public Location getLocation(){
        return location.getLocation();
    }

    /**
     * Unboxes isVolume, which throws NullPointerException if LocDataTablet gave null.
     */
    public boolean getSuono(){return isVolume;}

    public int getSnLoc() {
        return snLoc;
    }
}
