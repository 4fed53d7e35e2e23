package com.model.local;

import android.location.Location;

import com.model.BSPLocation;
import com.model.tablet.LocDataTablet;

import java.io.Serializable;

/**
 * Snapshot of LocDataTablet values taken once at construction.
 */
public class TabletLocDataLocal implements Serializable {

    private Location location;
    private BSPLocation bspLocation;
    private int id;
    private int snLoc;
    private Boolean isVolume;
    private int idLingua;
    private int nrSat;
    private double CompassDegree;
    private int imgFuelGauge;
    private Boolean RadioNew;

    static final long serialVersionUID = 1L;

    public TabletLocDataLocal(LocDataTablet locTab){

        this.location = locTab.getLocation();
        this.bspLocation = locTab.getBSPLocation();
        this.id = locTab.getId();
        this.snLoc = locTab.getSnLoc();
        this.isVolume = locTab.getSuono();
        this.idLingua = locTab.getIdLingua();
        this.nrSat = locTab.getGPSNum();
        // imgFuelGauge holds the battery level read from getBatteryLevel.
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

    public BSPLocation getBSPLocation(){
        return bspLocation;
    }

    public Location getLocation(){
        return location;
    }

    /**
     * Unboxes isVolume, so a null value throws NullPointerException.
     */
    public boolean getSuono(){return isVolume;}

    public int getSnLoc() {
        return snLoc;
    }
}
