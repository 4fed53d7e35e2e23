/*
 * Serializable range-control value and enable flag, readable only through getters; with no setters
 * or constructor, they stay 0 and false unless deserialized.
 */
package com.model.smartwatch;

import java.io.Serializable;

public class OpzioniSmartWatch implements Serializable {
    static final long serialVersionUID = 1;

    private int RangeControl;
    private boolean RangeControlEnable;

    public int getRangeControl() {
        return RangeControl;
    }

    public boolean isRangeControlEnable() {
        return RangeControlEnable;
    }

}
