/*
 * Process-wide singleton that relays location updates to registered LocationObserver instances:
 * callers add or remove observers, then push each processed location, or a ch number with its
 * location, through the notify methods, which call every observer in registration order. All
 * public instance methods lock the single instance, so registration never overlaps a notification.
 */
package evrovex.com.smartwatchbs.utils.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationProcessor
{
    private static LocationProcessor istance = null;

    private List<LocationObserver> observers;

    /**
     * The class-level lock makes the lazy check-and-create atomic, so concurrent first calls share
     * one instance.
     */
    public static synchronized LocationProcessor getIstance()
    {
        if(istance == null)
            istance = new LocationProcessor();
        return istance;
    }

    private LocationProcessor()
    {
        observers = new ArrayList<>();
    }

    //aggiunge un observer
    public synchronized void addObserver(LocationObserver obs)
    {
        synchronized (observers)
        {
            this.observers.add(obs);
        }
    }

    //remove observer
    public synchronized boolean removeObserver(LocationObserver obs)
    {
        synchronized (observers)
        {
            // Removes only the first matching entry, because an observer added twice is stored and
            // notified twice; returns false if it was never added.
            return this.observers.remove(obs);
        }
    }

    //chiama tutti i passa una nuova location processata
    public synchronized void notifyObserversLoc(Location loc)
    {
        for(LocationObserver obs : this.observers)
            obs.onLocLocationChange(loc);
    }

    //chiama i listener passando un nuovo ch + location
    public synchronized void notifyObserversCh(int ch, Location loc)
    {
        for(LocationObserver obs : this.observers)
            obs.onChLocationChange(ch,loc);
    }
}
