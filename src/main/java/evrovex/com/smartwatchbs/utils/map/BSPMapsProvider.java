package evrovex.com.smartwatchbs.utils.map;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.view.View;

import evrovex.com.smartwatchbs.R;
import evrovex.com.smartwatchbs.utils.ViewUtils;
import evrovex.com.smartwatchbs.utils.db.MySQliteChLocHelper;
import evrovex.com.smartwatchbs.utils.db.MySQliteLocLocHelper;
import evrovex.com.smartwatchbs.utils.db.NoElementException;
import evrovex.com.smartwatchbs.utils.db.table.PosizioniCh;
import evrovex.com.smartwatchbs.utils.db.table.PosizioniLoc;

import java.util.ArrayList;
import java.util.HashMap;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.IconOverlay;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;

/**
 * Singleton map built on osmdroid that works only with offline tiles. It draws the local position
 * marker and path, plus one numbered marker and one path per ch.
 */
public class BSPMapsProvider implements MapProvider
{
    private static BSPMapsProvider istance = null;

    //risorse dell'applicazione
    private Resources mResources;

    //istanza per GeoPoint per puntare alla localizzazione
    private final GeoPoint mReuse = new GeoPoint(44.202208,10.949765);
    private final GeoPoint mCenterReuse = new GeoPoint(44.202208,10.949765);

    //icon per il marcatore di location
    private final IconOverlay mMarkerLoc;

    //hashmap per id ch che reppresentano i marcatori del ch
    private final HashMap<Integer, IconOverlay> mMarkersCh = new HashMap<>();

    //path in localizzazione
    private PolylinePath mPathLoc;

    //hashmap che rappresenta i vari path possibili
    private final HashMap<Integer, PolylinePath> mPathCh = new HashMap<>();

    //MapView di riferimento
    private MapView mMapView;

    //controller della mappa
    private IMapController mMapController;

    //helper per il dbLoc di localizzazione
    private MySQliteLocLocHelper dbLocHelper;
    private MySQliteChLocHelper dbChHelper;

    //source settings
    private XYTileSource mTileSource;

    //overlays
    private ScaleBarOverlay mScaleBarOverlay;
    private final CompassOverlay mCompassOverlay;

    //modalita finlandese
    public static final boolean FINLANDIA = false;


    //lunghezza massima della scala per ogni livello di zoom
    private final float[] LUNG_SCALA =
            {2,2,1.8f,1.8f,1.6f,1.6f,0.4f,1.4f,1.4f,1.2f,1.2f,1,0.8f,0.9f,0.6f,0.6f,0.6f,0.6f,0.65f,0.8f,0.8f,0.2f,0.2f};

    //restituisce un istanza di questa classe
    public static MapProvider getIstance(Context c)
    {
        // Only the first caller's Context is kept. Later calls return the same instance and ignore
        // their argument.
        if(istance == null)
            istance = new BSPMapsProvider(c);
        return istance;
    }

    //costruttore inizializza tutti gli attributi
    private BSPMapsProvider (Context c)
    {
        //inizializza il marker della localizzazione
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)      //5.xx api change
            this.mMarkerLoc = new IconOverlay(mReuse,c.getDrawable(R.drawable.mapmarkerloc));
        else
            this.mMarkerLoc = new IconOverlay(mReuse,c.getResources().getDrawable(R.drawable.mapmarkerloc));

        //inizializza il tile source (senza url, solo tile offline)
        this.mTileSource = new XYTileSource("Bsmaps", /* Nome */3, 20, /* minimo-massimo ZoomLevel */256, /* Dimensione in pixel */".png", /* Estensione */
                new String[0]);

        //inizializzazione della mapview
        this.mMapView = new MapView(c);
        // One MapView serves every map screen: the first screen destroyed must not clear its overlays.
        this.mMapView.setDestroyMode(false);

        //inizializza tutti gli altri attributi
        this.dbChHelper = MySQliteChLocHelper.getIstance(c);
        // Both database helpers must be ready before resume() or addChPathPoint() reads positions.
        this.dbLocHelper = MySQliteLocLocHelper.getIstance(c);
        this.mResources = c.getResources();

        //inizializza la mapview
        this.mMapView.setTileSource(mTileSource);
        // The overlays are cleared first, so only the ones added below exist. Overlays are drawn
        // in list order, so the location marker, added last here, sits above the scale bar and
        // compass.
        this.mMapView.getOverlays().clear();
        // The tile source has no URLs, so tiles come only from local storage.
        this.mMapView.setUseDataConnection(false);              //<< OFFLINE

        //cursore della mappa
        this.mMapController = mMapView.getController();
        this.mMapController.setZoom(16);

        //inizializza la scala
        this.mScaleBarOverlay = new ScaleBarOverlay(this.mMapView);
        this.mScaleBarOverlay.setAlignRight(true);
        this.mScaleBarOverlay.setEnableAdjustLength(true);
        // The scale length for the other zoom levels is set in setZoom.
        this.mScaleBarOverlay.setMaxLength(LUNG_SCALA[15]);
        this.mScaleBarOverlay.setLineWidth(3);
        this.mScaleBarOverlay.setScaleBarOffset(55,10);                 //in alto a destra
        this.mScaleBarOverlay.setTextSize(ViewUtils.getRedimDimen(12)); //testo piccolo
        this.mScaleBarOverlay.getTextPaint().setFakeBoldText(true);     //grassetto
        //glow
        this.mScaleBarOverlay.getBarPaint().setShadowLayer(5,0,0,Color.YELLOW);
        this.mScaleBarOverlay.getTextPaint().setShadowLayer(5,0,0,Color.YELLOW);

        //aggiungi il scalebar overlay
        this.mMapView.getOverlays().add(this.mScaleBarOverlay);

        //colora la texture in background alla mappa
        this.mMapView.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(Color.TRANSPARENT);

        //abilita lo zoom del multitouch
        this.mMapView.setMultiTouchControls(true);

        //bussola per la mappa
        this.mCompassOverlay = new CompassOverlay(c, this.mMapView);
        this.mCompassOverlay.enableCompass();
        this.mMapView.getOverlays().add(this.mCompassOverlay);

        //aggiunge il marker della localizzazione
        this.mMarkerLoc.setEnabled(false);                                          //disabilitato all'avvio
        // Later markers and polylines are appended after this one, so they draw on top of it.
        this.mMapView.getOverlays().add(mMarkerLoc);
        //asse bloccato verso Nord
        this.mMapView.setMapOrientation(0);

        //refresh MapView
        this.mMapView.invalidate();

        // This must run after mResources is assigned, because getColorLoc reads it.
        this.mPathLoc = new PolylinePath(this.getColorLoc());
    }

    //restituisce la mapview per farla aggiungere alla view
    @Override
    public View getView()
    {
        return this.mMapView;
    }

    //chiamato quando l'activity entra in onResume
    @Override
    public void resume()
    {
        //PATH INITIALIZATION/INTIALIZATION TOTAL UPDATE

        //svuota i path dei ch
        mPathCh.clear();
        //inizializza quello Loc (Total Update)
        mPathLoc.cleanPoints();
        // The local path is rebuilt from the database on every resume. It reappears on the map
        // only when addLocPathPoint next accepts a point. Ch paths are rebuilt lazily in
        // addChPathPoint.
        mPathLoc.addAllPoints(this.loadLocPositionFromDb());
        Log.d("BSPMAPS PROVIDER","Path Created");
    }

    //chiamato quando passa in stato di pausa
    @Override
    public void pause()
    {
        // Removes the polylines currently drawn. The path objects and their points stay in memory.
        this.mMapView.getOverlayManager().remove(mPathLoc.getLastPolyline());
        synchronized (mPathCh)
        {
            for(PolylinePath p : mPathCh.values())
                this.mMapView.getOverlayManager().remove(p.getLastPolyline());
        }
    }

    //setta la posizione del centro della mappa (Sincrono)
    @Override
    public void setCenter(GeoPoint g)
    {
        this.mMapController.setCenter(g);
        Log.d("BSPMAPS PROVIDER","Center Set in: " + g.getLatitude() + " " + g.getLongitude());
    }

    //setta la posizione del centro della mappa (Trhead-Safe)
    @Override
    public void setCenter(Location l)
    {
        synchronized (this.mCenterReuse)
        {
            // The shared GeoPoint is reused instead of allocating one per update. The lock keeps a
            // concurrent caller from overwriting its coordinates before setCenter reads them.
            mCenterReuse.setCoords(l.getLatitude(),l.getLongitude());
            this.mMapController.setCenter(mCenterReuse);
        }
    }

    //setta lo zoom e la lunghezza della scala
    @Override
    public void setZoom(int zoom)
    {
        // The zoom must be 0 to 22, the length of LUNG_SCALA. A larger value still changes the map
        // zoom here, then throws ArrayIndexOutOfBoundsException on the next line.
        this.mMapController.setZoom(zoom);

        //cambio della lunghezza della scala se disponibile
        this.mScaleBarOverlay.setMaxLength(LUNG_SCALA[zoom]);

        Log.d("BSPMAPS PROVIDER","Zoom Change in: " + zoom);
    }

    //invalida immediatamente la mappa
    @Override
    public void invalidate()
    {
        this.mMapView.invalidate();
        Log.d("BSPMAPS PROVIDER","Map Invalidate at: " + System.currentTimeMillis());
    }

    //setta la posizione del marker location
    @Override
    public void setLocLocation(Location loc)
    {
        synchronized (this.mReuse)
        {
            //setta la posizione del marker della localizzazione
            this.mReuse.setCoords(loc.getLatitude(), loc.getLongitude());
            // mReuse is the point the marker was built with, so the marker is moved to it.
            this.mMarkerLoc.moveTo(mReuse, this.mMapView);

            //controlla se visibile
            if (!this.mMarkerLoc.isEnabled())
                this.mMarkerLoc.setEnabled(true);

            Log.d("BSPMAPS PROVIDER", "Marker Loc Move");
        }
    }

    @Override
    public void addLocPathPoint(Location loc)
    {
        synchronized (this.mPathLoc)
        {
            //se la distanza dall'ultimo punto è > 20m restituisce True
            if (this.mPathLoc.addPoint(new GeoPoint(loc.getLatitude(),loc.getLongitude())))
            {
                // The old polyline is removed before the new one is added. Without this the map
                // would hold one stale line per accepted point.
                this.mMapView.getOverlayManager().remove(this.mPathLoc.getLastPolyline());
                this.mMapView.getOverlayManager().add(this.mPathLoc.getUpdatedPolyline());
                Log.d("BSPMAPS PROVIDER", "Path Loc add point");
            }
        }
    }

    //carica le posizioni delle localizzazioni locali assicurandole in caso di errore con le eccezioni
    private ArrayList<GeoPoint> loadLocPositionFromDb()
    {
        ArrayList<GeoPoint> points = new ArrayList<>();

        //crea una lista dei campi che si vogliono leggere dal cursore
        String[] projection =
                {
                        PosizioniLoc.PosizioniLocEntry.COLUMN_NAME_LATITUDINE,
                        PosizioniLoc.PosizioniLocEntry.COLUMN_NAME_LONGITUDINE
                };

        //permette di creare un filtro della tabella
        String selection = null;

        //forma un array con i valori da sostituire ?
        String[] selectionArgs = null;

        //definisci l'ordinamento della query
        String sortOrder = PosizioniLoc.PosizioniLocEntry.COLUMN_NAME_TIMESTAMP + " ASC";

        // Reads every stored local position in ascending TIME order, so the polyline follows the
        // route in time order.
        SQLiteDatabase db = this.dbLocHelper.getReadableDatabase();
        db.beginTransaction();
        try
        {
            //interroga la tabella per salvare le posizioni in locale
            Cursor cursor = db.query(
                    PosizioniLoc.PosizioniLocEntry.TABLE_NAME,  //Tabella da controllare
                    projection,                         //lista di campi di cui si vogliono leggere le righe
                    selection,                          //filtro per le righe tramite le clausole di WHERE
                    selectionArgs,                      //sostituzione dei placeholder della clausole del WHERE
                    null,                               //filtro totale tramite GroupBy
                    null,                               //HAVING
                    sortOrder                           //ordinamento da usare
            );

            if(cursor.getColumnCount() == 0)
                throw new NoElementException("Nessuna posizione da caricare");

            //legge ogni riga del cursor
            while (cursor.moveToNext())
            {
                // Coordinates are read as float. At a latitude of about 44, the float step is
                // about 3.8e-6 degrees, roughly 0.4 m.
                points.add(new GeoPoint(cursor.getFloat(0),cursor.getFloat(1)));
            }
            cursor.close();

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // On any exception the points read so far are returned. The result is never null.
            e.printStackTrace();
            Log.e("SAVE CH STAT SERVICE",e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }
        return points;
    }

    //setta una location di un ch che sia visibile a schermo
    @Override
    public void setChLocation(int ch_num, Location loc)
    {
        GeoPoint point;

        //controlla se all'id del ch esiste associato in precendenza un marker
        if(this.mMarkersCh.get(ch_num) == null)
        {
            // The first position for a ch creates its marker with a numbered drawable. The marker
            // is added to the overlays once and stays there. Later calls only move it and
            // re-enable it.
            this.mMarkersCh.put(ch_num, new IconOverlay(new GeoPoint(loc.getLatitude(), loc.getLongitude()), this.get_new_marker_ch(ch_num)));

            //attiva il marker se inesistente
            if (!mMarkersCh.get(ch_num).isEnabled())
                mMarkersCh.get(ch_num).setEnabled(true);

            //controlla se marker contenuto nella lista degli overlays
            if (!this.mMapView.getOverlays().contains(mMarkersCh.get(ch_num)))
                this.mMapView.getOverlays().add(mMarkersCh.get(ch_num)); //aggiunge il marker all'overlay

            Log.d("BSPMAPS PROVIDER", "Marker Ch" + ch_num + " Created");
        }
        else
        {
            //muovi il marker
            point = new GeoPoint(loc.getLatitude(), loc.getLongitude());
            // A new GeoPoint is used because each ch marker keeps its own point.
            this.mMarkersCh.get(ch_num).moveTo(point, this.mMapView);
            //attiva il marker se necessario
            if (!mMarkersCh.get(ch_num).isEnabled())
                mMarkersCh.get(ch_num).setEnabled(true);

            Log.d("BSPMAPS PROVIDER", "Marker Ch" + ch_num + " Move");
        }
    }

    //permette di aggiungere un nuovo punto al ch
    @Override
    public void addChPathPoint(int ch_num, Location loc)
    {
        synchronized (mPathCh)
        {
            // The first point for a ch seeds the path from that ch's stored rows. The line is
            // drawn only when this live point is also accepted, i.e. more than 20 m from the last
            // stored point.
            if (this.mPathCh.get(ch_num) == null)
            {
                PolylinePath path = new PolylinePath(this.getColorByCh(ch_num));
                path.addAllPoints(this.loadChPositionFromDb(ch_num));
                this.mPathCh.put(ch_num, path);
                Log.d("BSPMAPS PROVIDER","Path Ch" + ch_num + " Created");
            }

            if(this.mPathCh.get(ch_num).addPoint(new GeoPoint(loc.getLatitude(),loc.getLongitude())))    //aggiunge il punto se distanza >20m...
            {
                this.mMapView.getOverlayManager().remove(this.mPathCh.get(ch_num).getLastPolyline());
                this.mMapView.getOverlayManager().add(this.mPathCh.get(ch_num).getUpdatedPolyline());
                Log.d("BSPMAPS PROVIDER","Path Ch" + ch_num + " add point");
            }
        }
    }

    //carica le posizioni del ch dal db assicurando sempre un array ma mai a null
    private ArrayList<GeoPoint> loadChPositionFromDb(int ch_to_load)
    {
        ArrayList<GeoPoint> points = new ArrayList<>();

        //crea una lista dei campi che si vogliono leggere dal cursore
        String[] projection =
                {
                        PosizioniCh.PosizioniChEntry.COLUMN_NAME_LATITUDINE,
                        PosizioniCh.PosizioniChEntry.COLUMN_NAME_LONGITUDINE
                };

        //permette di creare un filtro della tabella
        String selection = PosizioniCh.PosizioniChEntry.COLUMN_NAME_CH + " == ?";

        //forma un array con i valori da sostituire ?
        String[] selectionArgs = {String.valueOf(ch_to_load)};

        //definisci l'ordinamento della query
        String sortOrder = PosizioniCh.PosizioniChEntry.COLUMN_NAME_TIMESTAMP + " ASC";      //ordina in base al tempo

        // Same contract as loadLocPositionFromDb: the rows are filtered to one ch and sorted by
        // time, and a partial list is returned on error.
        SQLiteDatabase db = this.dbChHelper.getReadableDatabase();
        db.beginTransaction();
        try
        {
            //interroga la tabella per salvare le posizioni in locale
            Cursor cursor = db.query(
                    PosizioniCh.PosizioniChEntry.TABLE_NAME,    //Tabella da controllare
                    projection,                             //lista di campi di cui si vogliono leggere le righe
                    selection,                              //filtro per le righe tramite le clausole di WHERE
                    selectionArgs,                          //sostituzione dei placeholder della clausole del WHERE
                    null,                                   //filtro totale tramite GroupBy
                    null,                                   //HAVING
                    sortOrder                               //ordinamento da usare
            );

            if(cursor.getColumnCount() == 0)
                throw new NoElementException("Nessuna posizione da caricare");

            //legge ogni riga del cursor
            while (cursor.moveToNext())
            {
                //setta il punto
                points.add(new GeoPoint(cursor.getFloat(0),cursor.getFloat(1)));
            }
            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("SAVE CH STAT SERVICE",e.getMessage());
        }
        finally {
            db.endTransaction();
        }
        return points;
    }

    //setta le posizioni spostando i marker ed i path
    @Override
    public void changeCh(int num_ch, Location loc)
    {
        // Every ch marker and path is hidden, not just the previous ch's.
        this.setAllChMarkerInvisible();

        //check if mPathCh contiene linee di quel ch se si cancellale (chPathUpdate)
        synchronized (mPathCh)
        {
            // The cached path is dropped so the next addChPathPoint reloads it from the database.
            if(this.mPathCh.get(num_ch) != null)
                this.mPathCh.remove(num_ch);         //ricostruisce il path con i nuovi punti
        }

        //se valorizzato true altrimenti false
        if(loc != null)
        {
            // With a null loc the ch is only hidden. Its marker and path return on the next point.
            this.setChLocation(num_ch, loc);
            this.addChPathPoint(num_ch, loc);
        }
        this.mMapView.invalidate();
    }

    //permette di nascondere i marcatori del ch
    private void setAllChMarkerInvisible()
    {
        synchronized (mMarkersCh)
        {
            for(IconOverlay i : this.mMarkersCh.values())
                i.setEnabled(false);
        }

        //nasconde i path se hashmap != null
        if(this.mPathCh != null)
        {
            synchronized (mPathCh)
            {
                // Paths are removed from the map but kept in mPathCh. They return only when their
                // next point is accepted.
                for (PolylinePath p : this.mPathCh.values())
                    this.mMapView.getOverlayManager().remove(p.getLastPolyline());
            }
        }
    }

    //restituisce il drawable del marker del ch
    private Drawable get_new_marker_ch(int num_ch)
    {
        // A 50x50 bitmap, scaled, has a white ring of radius 20, a black ring of 18, and a
        // ch-coloured fill of 16, all centred at (25,25).
        Bitmap bitmap = Bitmap.createBitmap((int)ViewUtils.getRedimDimen(50), (int)ViewUtils.getRedimDimen(50), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //create the marker
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        //ext circle
        p.setColor(Color.WHITE);
        canvas.drawCircle(ViewUtils.getRedimDimen(25),ViewUtils.getRedimDimen(25),ViewUtils.getRedimDimen(20), p);
        //sub circle
        p.setColor(Color.BLACK);
        canvas.drawCircle(ViewUtils.getRedimDimen(25),ViewUtils.getRedimDimen(25),ViewUtils.getRedimDimen(18),p);
        //center circle
        p.setColor(this.getColorByCh(num_ch));
        canvas.drawCircle(ViewUtils.getRedimDimen(25),ViewUtils.getRedimDimen(25),ViewUtils.getRedimDimen(16),p);
        //text of num_ch
        p.setColor(Color.BLACK);
        p.setTextSize(ViewUtils.getRedimDimen(18));
        p.setTextAlign(Paint.Align.CENTER);
        // The baseline is set to 32, which is 7 below the centre, so 18-size digits sit roughly in
        // the middle of the circle.
        canvas.drawText(String.valueOf(num_ch),ViewUtils.getRedimDimen(25),ViewUtils.getRedimDimen(32),p);

        return new BitmapDrawable(this.mResources, bitmap);
    }

    //questa funzione imposta il colore in base al ch
    @SuppressWarnings("deprecation")
    private int getColorByCh(int num_ch)
    {
        //select color
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)  //API 23 new method
        {
            // Colours repeat every 10 ch. For example, ch 13 becomes 3, blue. A negative ch such
            // as -3 gives a negative remainder and falls to the default violabsp.
            switch(num_ch%10)
            {
                case 0:
                    return this.mResources.getColor(R.color.acquamarina, this.mResources.newTheme());
                case 1:
                    return this.mResources.getColor(R.color.giallo,this.mResources.newTheme());
                case 2:
                    return this.mResources.getColor(R.color.verde,this.mResources.newTheme());
                case 3:
                    return this.mResources.getColor(R.color.blu,this.mResources.newTheme());
                case 4:
                    return this.mResources.getColor(R.color.ciano,this.mResources.newTheme());
                case 5:
                    return this.mResources.getColor(R.color.prugna,this.mResources.newTheme());
                case 6:
                    return this.mResources.getColor(R.color.arancione,this.mResources.newTheme());
                case 7:
                    return this.mResources.getColor(R.color.cigliegia,this.mResources.newTheme());
                case 8:
                    return this.mResources.getColor(R.color.rosso,this.mResources.newTheme());
                case 9:
                    return this.mResources.getColor(R.color.verdeacquascuro,this.mResources.newTheme());
                default:
                    return this.mResources.getColor(R.color.violabsp,this.mResources.newTheme());
            }
        }
        else
        {
            // Below API 24 the theme-less getColor overload is used, with the same mapping.
            switch(num_ch%10)
            {
                case 0:
                    return this.mResources.getColor(R.color.acquamarina);
                case 1:
                    return this.mResources.getColor(R.color.giallo);
                case 2:
                    return this.mResources.getColor(R.color.verde);
                case 3:
                    return this.mResources.getColor(R.color.blu);
                case 4:
                    return this.mResources.getColor(R.color.ciano);
                case 5:
                    return this.mResources.getColor(R.color.prugna);
                case 6:
                    return this.mResources.getColor(R.color.arancione);
                case 7:
                    return this.mResources.getColor(R.color.cigliegia);
                case 8:
                    return this.mResources.getColor(R.color.rosso);
                case 9:
                    return this.mResources.getColor(R.color.verdeacquascuro);
                default:
                    return this.mResources.getColor(R.color.violabsp);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private int getColorLoc()
    {
        // The local path always uses violabsp. The themed overload is used only above API 23.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)   //API 23 new method
        {
            return this.mResources.getColor(R.color.violabsp, this.mResources.newTheme());
        }

        else
        {
            return this.mResources.getColor(R.color.violabsp);
        }
    }
}
