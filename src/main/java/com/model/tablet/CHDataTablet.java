/*
 * Holds a serializable snapshot of one channel's data: its name, channel number, state, last
 * position, on flag, battery value and several flags, read only through getters. Instances are
 * built only by copying another instance field by field, with the position rebuilt from the
 * source's Location.
 */
package com.model.tablet;

import android.location.Location;

import com.model.BSPLocation;
import com.model.MyLocation;

import java.io.Serializable;

public class CHDataTablet implements Serializable {
	static final long serialVersionUID = 1L;
	
	private String nome;
	private int ch;
	private boolean state;
	private MyLocation lastPosition;
	private Boolean on;
	private int stato_batteria_col;
	private Boolean suono;
	private Boolean parFerma;
	private Boolean parAbbaio;
	private Boolean parDressaggio;
	
	
	/**
	 * Copies every field from l, which must be non-null, as must its position holder; the Boolean
	 * fields refer to the same wrapper objects as the source's and may be null.
	 */
	public CHDataTablet (CHDataTablet l) {
		this.ch = l.getCh();
		this.nome = l.getNome();
		this.state = l.getState();
		// Wraps the source's Location in a new MyLocation rather than sharing the source's
		// position holder.
		this.lastPosition = new MyLocation(l.getLocation());
		this.on = l.getOn();
		this.stato_batteria_col = l.getCarica();
		this.suono = l.getSuono();
		this.parFerma = l.getParFerma();
		this.parAbbaio = l.getParAbbaio();
		this.parDressaggio = l.getParDressaggio();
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
	
	public Location getLocation() {
		return lastPosition.getLocation();
	}
	
	public BSPLocation getBSPLocation() {
		return lastPosition.getBSPLocation();
	}
	
	public Boolean getOn() {
		return on;
	} 
	
	public int getCarica() {
		return stato_batteria_col;
	} 
	
	public Boolean getSuono() {
		return suono;
	} 
	
	public Boolean getParFerma() {
		return parFerma;
	} 
	
	public Boolean getParAbbaio() {
		return parAbbaio;
	} 
	
	public Boolean getParDressaggio() {
		return parDressaggio;
	} 
}
