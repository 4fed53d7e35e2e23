/*
 * Turns the channel and locomotive positions held in the shared DataContainer into display values.
 * checkNewDataOptimized must run first: it caches the bearing, distance, height difference and
 * timestamp, and the other getters format those cached numbers as Italian-locale strings.
 */
package evrovex.com.smartwatchbs.service.data.provider;

import evrovex.com.smartwatchbs.service.data.DataContainer;

import com.model.BSPLocation;

import java.util.Locale;
import java.util.Set;

public class CompassDataProvider {

	private DataContainer dc = DataContainer.getIstance();
	
	private double elapsed = 0;
	private String output = "";
	private Locale l = Locale.ITALY;
	private BSPLocation LocLocation, ChLocation;
	private boolean LocLocOk = false;
	private boolean LocChOk = false;
	
	
	private float directionDegree = 0;
	private float distance = 0;
	private int distance2d;
	private int deltaH = 0;
	private float velms = 0;
	
	private Long lastPosTime;
	
	public Set<Integer> getKey(){
		return dc.getKey();
	}
	
	/**
	 * Each lookup sits in its own try block, so one failure only clears its own flag. If the
	 * channel position fails, every cached value keeps its earlier result.
	 */
	public void checkNewDataOptimized(int ch){

		try{
			ChLocation = dc.getChLocationOptimized(ch);
			LocChOk = true;
		}catch (Exception e) {
			LocChOk = false;
		}

		try{
			LocLocation = dc.getLocLocationOptimized();
			LocLocOk=true;
		}catch (Exception e) {
			LocLocOk=false;
		}

		
		// lastPosTime needs only the channel position, but the bearing, distance and height change
		// need both positions.
		if (LocChOk) {
			//E' disponibile almeno la posizione del CH.
			lastPosTime = ChLocation.getTime();
			
			if (LocLocOk) {
				//E' disponibile anche la posizione della Locomotiva
				
				directionDegree = LocLocation.bearingTo(ChLocation);
				
				distance = (int)LocLocation.distanceTo(ChLocation);
				                  
				distance2d = (int)LocLocation.distanceTo2D(ChLocation);
				
				// The result is positive when the channel is higher than the locomotive.
				deltaH = (int)(ChLocation.getAltitude()-LocLocation.getAltitude());
				
			}
		}
	}


	/**
	 * Adds the device heading, which the listener stores negated, so the bearing is relative to
	 * where the device faces. The sum is not wrapped into 0–360.
	 */
	public float getDirectionDegreeOptimized(){
		if (dc.isSensorCompassOn()) {
			return directionDegree+dc.getCompassDegree();
		}else {
			return directionDegree;
		}
	}

	public boolean getState(int ch){return dc.getStateOptimized(ch);}

	/**
	 * Needs a channel position cached first. Time is in minutes: 95 gives "1h 35min", under 1
	 * gives "". A future timestamp is clamped to 0.
	 */
	public String getDiffTempoOptimized(){


		elapsed = (System.currentTimeMillis()-lastPosTime);

		if (elapsed < 0) {
			elapsed = 0;
		}

		elapsed=elapsed/60000;
		if(elapsed>=60)
			output=String.format(l,"%.0fh %.0fmin", Math.floor(elapsed/60), Math.floor(elapsed%60));
		else if(elapsed<1)
			output="";
		else
			output=String.format(l,"%.0fmin", Math.floor(elapsed));



		return output;
	}

	public boolean getChOn(int ch){
		return dc.getChOnOptimized(ch);
	}

	public String getVelOptimized(){

		// 1.39 m/s is about 5 km/h, so slower speeds show a fixed label.
		if(velms<=1.39)
			output="0:5km/h";
		else
			output=String.format( l,"%dkm/h",(velms*3.6));

		return output;
	}

	/**
	 * Examples: 3 gives "Targhet", 420 gives "420m", 2500 gives "2,5Km" (Italian comma) and 12000
	 * gives "12Km".
	 */
	public String getDistanceOptimized(){
		if(distance<=5)
			output= "Targhet";
		else if(distance < 1000)
			output=String.format( l,"%.0fm",(distance));
		else if(distance < 10000)
			output=String.format( l,"%.1fKm",(distance/1000));
		else
			output=String.format( l,"%.0fKm",(distance/1000));


		return output;
	}
	public int getDistanceOptimized2d(){

		return (distance2d);
	}

	public String getDeltaHOptimized(){

		// A height change within ±10 m shows as roughly zero. Otherwise -25 gives "-25m".
		if(Math.abs(deltaH) <= 10)
			output= "\u0394h ~0";
		else
			output=String.format( l,"%dm",(deltaH));
		
		return output;
	}
}
