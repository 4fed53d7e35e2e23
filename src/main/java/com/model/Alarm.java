/*
 * Serializable holder for a channel array, a last position, a battery value and several on/off
 * flags. Only the channel array and the Comando field have getters, and both return the stored
 * references.
 */
package com.model;

import java.io.Serializable;

public class Alarm implements Serializable{

    public Comando getC2() {
        return c2;
    }

    /**
     * Returns the array itself, so changes a caller makes to its elements change this object.
     */
    public int[] getCh() {
        return ch;
    }

    private int ch[];
    private MyLocation lastPosition;
    private Boolean on;
    private Boolean suono;
    private Boolean parFerma;
    private Boolean parAbbaio;
    private Boolean parDressaggio;
    private int stato_batteria_col;
    private boolean state;

    Comando c2;

    static final long serialVersionUID = 1L;
}
