/*
 * Holds a serializable snapshot of one locator's readings: id, position, compass heading,
 * satellite count, battery level, volume and language settings and a radio flag. The only
 * constructor copies another instance through its getters and wraps the position in a new
 * MyLocation.
 */
package com.model.tablet;

import android.location.Location;

import com.model.BSPLocation;
import com.model.MyLocation;

import java.io.Serializable;

public class LocDataTablet implements Serializable {
	static final long serialVersionUID = 1L;
	
	private int id;
	private double gradi;
	private int snLoc;
	private int nrSat;
	private int stato_batteria;
	private MyLocation location;
	private Boolean isVolume;
	private int idLingua;
	private Boolean RadioNew;
	
	
	
	/**
	 * Copies every field from l; isVolume goes through getSuono, which unboxes it, so a source
	 * whose isVolume is null throws NullPointerException here.
	 */
	public LocDataTablet (LocDataTablet l) {
		this.location = new MyLocation(l.getLocation());
		this.id = l.getId();
		this.snLoc = l.getSnLoc();
		this.isVolume = l.getSuono();
		this.idLingua = l.getIdLingua();
		this.nrSat = l.getGPSNum();
		this.stato_batteria = l.getBatteryLevel();
		this.gradi = l.getCompassDegree();
		this.RadioNew = l.getRadioNew();
		
	}
	
	public Location getLocation() {
		return location.getLocation();
	}
	
	public BSPLocation getBSPLocation() {
		return location.getBSPLocation();
	}
	
	public int getId() {
		return id;
	}
	
	public int getSnLoc() {
		return snLoc;
	}
	
	/**
	 * Returns a primitive, so the Boolean isVolume is unboxed and a null value throws
	 * NullPointerException.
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
