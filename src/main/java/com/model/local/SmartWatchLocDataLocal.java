/*
 * Copies the location-side readings from a LocDataSmartWatch into a Serializable snapshot. The
 * constructor reads each value once from the source. Getters expose the position, compass heading,
 * satellite count, battery level and sound flag under the source's getter names.
 */
package com.model.local;

import com.model.BSPLocation;
import com.model.smartwatch.LocDataSmartWatch;

import java.io.Serializable;

public class SmartWatchLocDataLocal implements Serializable{


	static final long serialVersionUID = 1L;
	private int id ;
	private BSPLocation location;
	private int snLoc;
	private Boolean isVolume;
	private int idLingua;
	private int nrSat;
	/**
	 * Holds the battery level copied from getBatteryLevel, despite the field name.
	 */
	private int imgFuelGauge;
	private double CompassDegree;
	private Boolean RadioNew;
	
	/**
	 * The sound flag (getSuono) is stored as isVolume, and the GPS count is stored as nrSat.
	 */
	public SmartWatchLocDataLocal(LocDataSmartWatch data) {
		super();


		this.location = data.getBSPLocation();
		this.id = data.getId();
		this.snLoc = data.getSnLoc();
		this.isVolume = data.getSuono();
		this.idLingua = data.getIdLingua();
		this.nrSat = data.getGPSNum();
		this.imgFuelGauge = data.getBatteryLevel();
		this.CompassDegree = data.getCompassDegree();
		this.RadioNew = data.getRadioNew();
		
	}

	public double getCompassDegree(){
		return CompassDegree;
	}

	public int getGPSNum(){
		return nrSat;
	}

	public int getBatteryLevel() {
		return imgFuelGauge;
	}

	public BSPLocation getBSPLocation() {
		return location;
	}

	public boolean getSuono() {
		return isVolume;
	}
	

}
