/*
 * Holds a serializable snapshot of a tracked location together with its identifiers, satellite
 * count, battery level, compass heading and sound and radio flags. The one constructor copies
 * another instance field by field through its getters, so each new instance is built from an
 * existing one.
 */
package com.model.smartwatch;

import com.model.BSPLocation;
import com.model.MyLocation;

import java.io.Serializable;

/**
 * A class to store the current dog Location
 */
public class LocDataSmartWatch implements Serializable{
    static final long serialVersionUID = 1;
    private MyLocation location;
    private  int id;
    private int snLoc;
    private Boolean isVolume;
    private int idLingua;
    private int nrSat;
    private int stato_batteria;
    private double gradi;
    private Boolean RadioNew;

    // Costruttore per la copia
    public LocDataSmartWatch(LocDataSmartWatch LocData) {

        // A new MyLocation is built from the source's BSPLocation, so the copy does not hold the
        // source's MyLocation object.
        this.location = new MyLocation(LocData.getBSPLocation());
        this.id=LocData.getId();
        this.snLoc=LocData.getSnLoc();
        this.isVolume=LocData.getSuono();
        this.idLingua=LocData.getIdLingua();
        this.nrSat=LocData.getGPSNum();
        this.stato_batteria=LocData.getBatteryLevel();
        this.gradi=LocData.getCompassDegree();
        this.RadioNew=LocData.getRadioNew();
    }

    /**
     * @return
     * la BSPLocation della LocData smartwatch
     */
    public  BSPLocation getBSPLocation(){
        return location.getBSPLocation();
    }
    public int getId() {
        return id;
    }

    public int getSnLoc() {
        return snLoc;
    }

    /**
     * Unboxes the Boolean field, so a null value throws NullPointerException, and the copy
     * constructor calls this too.
     */
    public boolean getSuono() {
        return isVolume;
    }

    public int getIdLingua() {
        return idLingua;
    }

    public int getGPSNum() {
        return nrSat;
    }

    public int getBatteryLevel() {
        return stato_batteria;
    }

    public double getCompassDegree() {
        return gradi;
    }

    public Boolean getRadioNew() {
        return RadioNew;
    }


}
