/*
 * Lazily created process-wide list of WifiStateObserver callbacks that it notifies synchronously.
 * Registration and notification all lock the same instance, so they never overlap.
 */
package evrovex.com.smartwatchbs.utils.wifistate;

import java.util.ArrayList;
import java.util.List;

public class WiFiStateProcessor {
    private static WiFiStateProcessor istance;
    private List<WifiStateObserver> observers;

    public static synchronized WiFiStateProcessor getIstance(){
        if( istance == null ){
            istance = new WiFiStateProcessor();
        }
        return istance;
    }

    private WiFiStateProcessor(){
        super();
        observers = new ArrayList<WifiStateObserver>();
    }

    /**
     * Duplicate registrations are kept and each one gets its own callback.
     */
    public synchronized void addObserver(WifiStateObserver observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public synchronized boolean removeObserver(WifiStateObserver observer) {
        synchronized (observers) {
            return observers.remove(observer);
        }
    }

    /**
     * Observers are called in order of registration on the caller's thread, and the state value is
     * passed on unchanged.
     */
    public synchronized void notifyObservers(WiFiState State){
        for (WifiStateObserver ob: observers ){
            ob.onWiFiStateChange(State);
        }
    }
}
