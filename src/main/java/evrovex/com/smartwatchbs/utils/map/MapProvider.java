package evrovex.com.smartwatchbs.utils.map;

import android.location.Location;
import android.view.View;

import org.osmdroid.util.GeoPoint;

/**
 * Map abstraction used by the UI. It covers a local marker and path, and one marker and path per
 * ch number.
 */
public interface MapProvider
{
    //restituisce la view da inserire in qualche layout
    public View getView();
    //chiamato alla ripresa dell'activity
    public void resume();
    //chaimato quando l'activity va in pausa
    public void pause();
    //setta il centro della mapView
    public void setCenter(GeoPoint point);
    public void setCenter(Location l);
    /**
     * The implementation indexes a per-zoom scale table, so the valid values are bounded.
     */
    public void setZoom(int zoom);
    //forza l'update della mappa
    public void invalidate();
    public void setLocLocation(Location loc);
    //aggiunge un nuovo punto al path
    public void addLocPathPoint(Location loc);
    //setta la location del ch
    public void setChLocation(int ch_num, Location loc);
    //aggiunge un nuovo punto al ch
    public void addChPathPoint(int ch_num, Location loc);
    //setta il nuovo ch
    public void changeCh(int num_ch, Location loc);
}
