/*
 * Keeps one shared, lazily created registry of compass observers and forwards each angle passed to
 * notifyObservers to every registered observer, in registration order. Add, remove and notify all
 * lock the instance, so an observer cannot be added or removed while a notification pass is
 * iterating the list.
 */
package evrovex.com.smartwatchbs.utils.compass;

import java.util.ArrayList;
import java.util.List;

public class CompassProcessor {
	private static CompassProcessor istance;
	private List<CompassObserver> observers;

	/**
	 * Synchronized so that two first calls cannot each create an instance.
	 */
	public synchronized static CompassProcessor getIstance() {
		if(istance == null) 
			istance = new CompassProcessor();
		return istance;
	}
	private CompassProcessor() {	
		observers = new ArrayList<CompassObserver>();
	}
	
	public synchronized void addObserver(CompassObserver observer) {
		synchronized (observers) {
			observers.add(observer);
		}	
	}
	
	public synchronized boolean removeObserver(CompassObserver observer) {
		synchronized (observers) {
			// Removes one occurrence and returns false if the observer was never added; adding the
			// same observer twice means it is notified twice.
			return observers.remove(observer);	
		}
	}
	
	
	public synchronized void notifyObservers(float angle) {
		for(CompassObserver c : observers) {
			c.onCompassOrientationChange(angle);
		}
	}

}
