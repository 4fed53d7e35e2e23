/*
 * Per-channel snapshot copied from CHDataTablet in the constructor and then read back through
 * getters. Only the state flag can change afterwards, through setState. locationChange compares
 * the stored BSP position of two snapshots, so a caller can tell whether a newer snapshot carries
 * a different fix.
 */
package com.model.local;

import android.location.Location;

import com.model.BSPLocation;
import com.model.MyLocation;
import com.model.tablet.CHDataTablet;

import java.io.Serializable;

public class TabletCHDataLocal implements Serializable {

    private int ch;
    private String nome;
    private boolean state;
    /**
     * Boolean wrappers: getOnOff, getIsFermaOn, getIsABOn and getIsDressaggioOn unbox them and
     * throw NullPointerException if the copied value was null, while getSuono returns the wrapper
     * as is.
     */
    private Boolean on;
    private Boolean suono;
    private Boolean parFerma;
    private Boolean parAbbaio;
    private Boolean parDressaggio;
    private MyLocation bspLocation;
    private MyLocation lastPosition;
    private int carica;

    static final long serialVersionUID = 1L;

    /**
     * The positions are stored as MyLocation copies, so the snapshot can be serialized. Each getter
     * call builds a new Location from them.
     */
    public TabletCHDataLocal(CHDataTablet chTab) {
        this.ch = chTab.getCh();
        this.nome = chTab.getNome();
        this.state = chTab.getState();
        // MyLocation reads the location at once, so both positions from chTab must be non-null.
        this.lastPosition = new MyLocation(chTab.getLocation());
        this.bspLocation = new MyLocation(chTab.getBSPLocation());
        this.on=chTab.getOn();
        this.carica = chTab.getCarica();
        this.suono = chTab.getSuono();
        this.parFerma = chTab.getParFerma();
        this.parAbbaio = chTab.getParAbbaio();
        this.parDressaggio = chTab.getParDressaggio();
    }

    public int getCh() {
        return ch;
    }

    public String getNome() {
        return nome;
    }

    public boolean getState() {return state;}

    public BSPLocation getBSPLocation() {
        return bspLocation.getBSPLocation();
    }

    public Location getLocation(){
       return lastPosition.getLocation();
    }

    /**
     * Unboxes the stored Boolean, which throws if the copied value was null.
     */
    public boolean getOnOff() {return on;}

    public boolean getIsFermaOn(){return parFerma;}

    public boolean getIsABOn(){return parAbbaio;}

    public boolean getIsDressaggioOn() {return parDressaggio;}

    public Boolean getSuono(){return suono;}

    public int getBatteryLevel(){return carica;}

    public void setState(boolean newState){ state = newState;}

    /**
     * Compares only the BSP positions, by exact equality of altitude, latitude, longitude and
     * time; the last position is ignored.
     */
    public boolean locationChange(TabletCHDataLocal chDataLocal){
        Location loc1 = this.getBSPLocation();
        Location loc2 = chDataLocal.getBSPLocation();
        // The same coordinates with times 1000 and 2000 still count as a change; the result is
        // false only when all four values match.
        if( loc1.getAltitude() != loc2.getAltitude() || loc1.getLatitude() != loc2.getLatitude() || loc1.getLongitude() != loc2.getLongitude() || loc1.getTime() != loc2.getTime() ){
            return true;
        }
        return false;
    }

}
