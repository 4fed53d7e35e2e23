package evrovex.com.smartwatchbs.utils.map;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

/**
 * A list of points that grows only with points more than 20 m apart, plus the last Polyline built
 * from it for removal from the map.
 */
public class PolylinePath
{
    //spessore della linea del path
    private final int PATH_WIDTH = 2;

    //lista dei punti del path
    private ArrayList<GeoPoint> points;

    //poliline che ha subito una modifica
    private Polyline lastPolyline;

    private int color;

    //path cambiato, ossia se sono stati aggiunti nuovi elementi
    private boolean isChange;

    public PolylinePath(int color)
    {
        this.points = new ArrayList<>();
        this.color = color;
        this.isChange = true;
    }

    //aggiunge un nuovo punto se la distanza dall'ultimo punto è > 20 metri
    public boolean addPoint(GeoPoint p)
    {
        // A rejected point leaves isChange as it was, so earlier changes not yet drawn stay marked.
        if (this.addPointIfFar(p))
            return this.isChange = true;
        return false;
    }

    //aggiunge all'attuale lista di punti il vettore passato considerando solo i punti a distanza > 20 metri
    public void addAllPoints(ArrayList<GeoPoint> points)
    {
        // Only sets isChange to true, never clears it. Consecutive points within 20 m are dropped,
        // so a stored track gets thinned.
        for(int i = 0; i < points.size(); i++)
            if(this.addPointIfFar(points.get(i)))
                this.isChange = true;
    }

    //effettua una synchronize sulla lista dei punti
    private synchronized boolean addPointIfFar(GeoPoint p)
    {
        if (this.points.isEmpty())
        {
            this.points.add(p);
            return true;
        }
        else
        {
            synchronized (points)
            {
                // distanceTo is in metres and the test is strict: a point exactly 20 m away is
                // rejected.
                if (this.points.get(this.points.size() - 1).distanceToAsDouble(p) > 20)
                {
                    this.points.add(p);
                    return true;
                }
                else
                    return false;
            }
        }
    }

    //pulisce il path aggiornando il suo valore
    public void cleanPoints()
    {
        //Pulisce tutti i punti dal vettore
        this.points.clear();
        this.isChange = true;
    }

    //permette di restituire l'ultima polyline per update sulla mapview
    public Polyline getUpdatedPolyline()
    {
        // A new Polyline is built on every call. Callers must remove getLastPolyline() from the
        // map first, or the old line stays drawn.
        this.lastPolyline = new Polyline();
        this.lastPolyline.setGeodesic(true);
        this.lastPolyline.setWidth(PATH_WIDTH);
        this.lastPolyline.setColor(this.color);
        this.lastPolyline.setVisible(true);
        this.lastPolyline.setPoints(this.points);
        this.isChange =false;
        return this.lastPolyline;
    }

    //restituisce la last polyline processata per essere rimossa
    public Polyline getLastPolyline()
    {
        return this.lastPolyline;
    }

    //fa capire se il path e cambiato dall'ultimo update
    public boolean isChange()
    {
        return this.isChange;
    }
}
