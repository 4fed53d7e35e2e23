package evrovex.com.smartwatchbs.utils.location;

import android.location.Location;

/**
 * Callbacks run on the notifying thread while LocationProcessor's lock is held.
 */
public interface LocationObserver
{
    //chiamato quando passa una nuova location
    public void onLocLocationChange(Location loc);

    //chiamato quando passa un ch con la relativa location
    public void onChLocationChange(int ch, Location loc);
}
