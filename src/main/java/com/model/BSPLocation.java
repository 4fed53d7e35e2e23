/*
 * Android Location whose distanceTo also counts height: the horizontal distance and the altitude
 * gap are combined as the two sides of a right triangle.
 */
package com.model;

import android.location.Location;

public class BSPLocation extends Location {

    private final double MIN_VAR= 2; //sotto questa variazione di altezza non si prende in conto

    public BSPLocation(String provider) {
        super(provider);
    }
    /**
     * Calls the inherited distanceTo directly, so it skips the altitude term of the override
     * below.
     */
    public float distanceTo2D(Location dest){
        return super.distanceTo(dest);
    }

    @Override
    public float distanceTo(Location dest){
        // An altitude of 0 or -45 on either point skips the height term and returns the plain
        // horizontal distance.
        if( getAltitude() != 0 && getAltitude() != -45 && dest.getAltitude() != 0  && dest.getAltitude() != -45 ) {
            double deltaAlt = Math.abs(dest.getAltitude() - getAltitude());
            if( deltaAlt > MIN_VAR) {
                // Horizontal 30 m and height gap 40 m give sqrt(900 + 1600) = 50 m; gaps of 2 m or
                // less never reach here.
                return (float) Math.sqrt(Math.pow(super.distanceTo(dest), 2) + Math.pow(deltaAlt, 2));
            }
        }
        return super.distanceTo(dest);

    }



}
