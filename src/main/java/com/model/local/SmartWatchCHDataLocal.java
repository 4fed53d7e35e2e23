/*
 * Copies one channel's data from a CHDataSmartWatch into a Serializable snapshot so it can be
 * stored or passed on locally. The constructor reads every value once from the source, and after
 * that the getters only return the copied fields. The only value that can change afterwards is the
 * state flag, through setState.
 */
package com.model.local;

import com.model.BSPLocation;
import com.model.smartwatch.CHDataSmartWatch;

import java.io.Serializable;

public class SmartWatchCHDataLocal implements Serializable{

	/**
	 * A fixed serialVersionUID lets a stored snapshot still be read back after this class is
	 * recompiled.
	 */
	static final long serialVersionUID = 1L;
	private int ch;
	private String nome;
	private boolean state;
	private BSPLocation lastPosition;
	private Boolean on;
	/**
	 * The raw charge value, returned unchanged by getBatteryLevel.
	 */
	private int carica;
	private Boolean suono;
	private Boolean parFerma;
	private Boolean parAbbaio;
	private Boolean parDressaggio;

	/**
	 * Each field is taken from the matching getter on data, and the source position is kept as
	 * lastPosition.
	 */
	public SmartWatchCHDataLocal(CHDataSmartWatch data) {
		super();


		this.ch = data.getCh();
		this.nome = data.getNome();
		this.state = data.getState();
		this.lastPosition = data.getBSPLocation();
		this.on = data.getOn();
		this.carica = data.getCarica();
		this.suono = data.getSuono();
		this.parFerma = data.getParFerma();
		this.parAbbaio = data.getParAbbaio();
		this.parDressaggio = data.getParDressaggio();


	}

	public int getCh() {
		return ch;
	}

	public String getNome() {
		return nome;
	}

	public boolean getState() {
		return state;
	}

	public BSPLocation getBSPLocation() {
		return lastPosition;
	}

	/**
	 * Returns the copied on flag as a primitive boolean.
	 */
	public boolean getOnOff() {
		return on;
	}

	public boolean getIsFermaOn() {
		return parFerma;
	}

	public boolean getIsABOn(){
		return parAbbaio;
	}

	public boolean getIsDressaggioOn(){
		return parDressaggio;
	}

	public Boolean getSuono() {
		return suono;
	}

	public int getBatteryLevel() {
		return carica;
	}


	/**
	 * This is the only setter, so state is the only field that can differ from the source after
	 * construction.
	 */
	public void setState(boolean state) {
		this.state = state;
	}
}
