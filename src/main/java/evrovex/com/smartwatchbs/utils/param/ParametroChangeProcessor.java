/*
 * Process-wide registry of ParametroChangeObserver callbacks, created lazily on the first
 * getIstance call. Each notify method calls every registered observer in order of registration, on
 * the calling thread. All public methods synchronize on the one instance, so registration waits
 * until a running notification returns.
 */
package evrovex.com.smartwatchbs.utils.param;

import com.model.Parametro;

import java.util.ArrayList;
import java.util.List;

public class ParametroChangeProcessor {
    private static ParametroChangeProcessor istance;
    private List<ParametroChangeObserver> observers;

    /**
     * Synchronized, so two threads calling this at the same time still share one instance.
     */
    public static synchronized ParametroChangeProcessor getIstance(){
        if( istance == null ){
            istance = new ParametroChangeProcessor();
        }
        return istance;
    }

    private ParametroChangeProcessor(){
        super();
        observers = new ArrayList<ParametroChangeObserver>();
    }

    public synchronized void addObserver(ParametroChangeObserver observer) {
        synchronized (observers) {
            // No duplicate check: an observer added twice is notified twice per event.
            observers.add(observer);
        }
    }

    public synchronized boolean removeObserver(ParametroChangeObserver observer) {
        synchronized (observers) {
            // Removes only the first matching entry and returns false if the observer is not
            // registered.
            return observers.remove(observer);
        }
    }

    /**
     * The int id is passed through unchanged, with the Object payload, to each observer.
     */
    public synchronized void notifyObserversCh(Parametro p, int id, Object o){
        for (ParametroChangeObserver ob: observers ){
            ob.onParametroChangeCh(p, id, o);
        }
    }

    public synchronized void notifyObserversLoc(Parametro p, Object o){
        for (ParametroChangeObserver ob: observers ){
            ob.onParametroChangeLoc(p, o);
        }
    }
}
