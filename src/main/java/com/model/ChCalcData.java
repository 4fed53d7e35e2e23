/*
 * Builds running speed, distance and height statistics for one channel from successive GPS fixes.
 * The constructor sets the start point, then the caller passes each consecutive pair of fixes to
 * addComputeData. Speeds are in metres per second, and -1 means not yet measured. resetStat
 * restarts every statistic from a new start point, while deltaHMax changes only through
 * addDeltaHMax.
 */
package com.model;

import android.location.Location;

import java.io.Serializable;

public class ChCalcData implements Serializable {
    private int ch;
    private float vel_istantanea;
    private float vel_media;
    private float vel_max;
    private float h_max;
    private float h_min;
    private float distanza_tot;
    private float deltaHMax;

    private float tot_discesa;
    private float tot_ascesa;
    private float vel_discesa_max;
    private float vel_salita_max;

    private long time_started;

    /**
     * Fix pairs exactly 15000 ms apart get no instant speed but still add their full distance,
     * because the two checks below use < and >.
     */
    private final long MAX_TIME_TO_INST_VEL = 15000; //(ms)

    public ChCalcData(int ch, Location lastUnityPoint){
        super();
        this.ch = ch;
        resetStat(lastUnityPoint);
    }

    /**
     * The start altitude is cut to an int for both extremes, and the start time becomes the base
     * for the average speed.
     */
    public void resetStat(Location lastUnityPoint){
        vel_istantanea = -1;
        vel_media = -1;
        vel_max = -1;
        h_max = (int)lastUnityPoint.getAltitude();
        h_min = h_max;
        distanza_tot = 0;

        tot_ascesa = 0;
        vel_discesa_max = -1;
        vel_salita_max = -1;
        tot_discesa = 0;

        time_started = lastUnityPoint.getTime();
        // Starts very low, so the first value passed to addDeltaHMax always replaces it.
        deltaHMax = -1000000;
    }

    public void addComputeData(Location lastPoint, Location newPoint){

        long deltaTime = newPoint.getTime()-lastPoint.getTime();
        float dist = lastPoint.distanceTo(newPoint);
        // Returns before any statistic changes, which keeps the speed division below from dividing
        // by zero.
        if(deltaTime == 0){
            return;
        }
        if( deltaTime < MAX_TIME_TO_INST_VEL ) {
            // 20 m in 4000 ms gives (20 / 4000) * 1000 = 5 m/s.
            vel_istantanea = (dist / deltaTime) * 1000;
            if (vel_istantanea > vel_max) {
                vel_max = vel_istantanea;
            }
            // A zero altitude on either fix leaves the climb and descent speed maxima unchanged.
            if (lastPoint.getAltitude() != 0 && newPoint.getAltitude() != 0) {
                double deltaH = newPoint.getAltitude() - lastPoint.getAltitude();
                if (Math.abs(deltaH) > 3) { //SOLO SE SUPERO I 3 METRI DI DISLIVELLO CONSIDERO IL DATO
                    if (deltaH <= 0) { //STO SCENDENDO
                        if (vel_istantanea > vel_discesa_max) {
                            vel_discesa_max = vel_istantanea;
                        }
                    } else {//stao salendo
                        if (vel_istantanea > vel_salita_max) {
                            vel_salita_max = vel_istantanea;
                        }
                    }
                }
            }
        }else{
            vel_istantanea = -1;
        }

        // For a gap above 15 s, 4 m is taken off first; a 3 m move after 20 s becomes -1 and
        // addDistance drops it.
        if( deltaTime > MAX_TIME_TO_INST_VEL ) {
            addDistance(dist-4);
        }else{
            addDistance(dist);
        }
        // Compared at full precision but stored cut to an int, so 120.7 m is kept as 120.
        if( h_max < newPoint.getAltitude() )
            h_max = (int) newPoint.getAltitude();
        if( h_min > newPoint.getAltitude() )
            h_min = (int) newPoint.getAltitude();
        double delta =  newPoint.getAltitude() - lastPoint.getAltitude();
        // Steps of 5 m or less are ignored, so six steps of 4 m add nothing to either total.
        if( Math.abs(delta) > 5 ) { //IL DELTA DELLA SALITA/DISCESA DEVE ESSERE > 5 METRI
            if(delta > 0) {
                tot_ascesa += delta;
            }else {
                // delta is negative here: the descent is added as a positive height.
                tot_discesa -= delta;
            }
        }
        // The average uses the distance and time since the start point, not since the previous
        // fix.
        addToVelMedia(newPoint.getTime());
    }

    private void addToVelMedia(long currentTime){
        // Elapsed time in fractional seconds, so 2500 ms counts as 2.5 s and 500 ms as 0.5 s.
        vel_media = distanza_tot/((currentTime-time_started)/1000f);
    }

    private void addDistance(float distance){
        if( distance > 0 ) {
            distanza_tot += distance;
        }
    }

    /**
     * Keeps the largest value passed so far; addComputeData never calls this.
     */
    public void addDeltaHMax(float delta){
        if( delta > deltaHMax ) {
            deltaHMax = delta;
        }
    }

    public float getInstantVel(){
        return vel_istantanea;
    }
    public float getTotDistance(){
        return distanza_tot;
    }
    public float getDiscesaTot(){ return tot_discesa;}
    /**
     * Returns the same value as getSalitaTot, just as getVMaxUp matches getVelSalitaMax and
     * getVMaxDw matches getVelDiscesaMax.
     */
    public float getAscesaTot(){ return tot_ascesa;}
    public float getVelMax(){
        return vel_max;
    }
    /**
     * Returns the average speed since the start point, not an absolute value.
     */
    public float getVelABS(){
        return vel_media;
    }
    public float getHMax(){
        return h_max;
    }
    public float getDeltaHMax(){ return deltaHMax;}
    public int getCh(){
        return ch;
    }
    public long getStartTime(){return time_started;}
    public float getVelDiscesaMax(){return vel_discesa_max;}
    public float getVelSalitaMax(){return vel_salita_max;}
    public float getVMaxUp(){
        return vel_salita_max;
    }
    public float getVMaxDw(){
        return vel_discesa_max;
    }
    public float getHMin(){
        return h_min;
    }
    public float getSalitaTot(){return tot_ascesa;}
}
