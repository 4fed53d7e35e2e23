/*
 * Shows a full-screen map with the user's own position ("Loc") and one selected channel ("CH"),
 * along with distance, a direction arrow, battery and satellite icons, and a counter of minutes
 * since the channel's last fix. In onResume the activity registers itself as observer with five
 * processors, and onPause removes it again. Their callbacks write shared fields (the two
 * locations, bearing, distance, compass degree) and post Runnables with runOnUiThread to redraw.
 * The selected ch comes from the "CH" intent extra, else -1, and is changed by the EvoluteMapView
 * methods, by alarms, or by the first channel location heard. Each change runs
 * refreshViewForChangeCh, which reloads the channel's stored data, recomputes distance and
 * bearing, and recenters and zooms the map.
 */
package evrovex.com.smartwatchbs.mod.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;

import evrovex.com.smartwatchbs.LocaleHelper;
import evrovex.com.smartwatchbs.R;
import evrovex.com.smartwatchbs.TutorialActivity;
import evrovex.com.smartwatchbs.input.MapInputListener;
import evrovex.com.smartwatchbs.service.data.DataContainer;
import evrovex.com.smartwatchbs.utils.ViewUtils;
import evrovex.com.smartwatchbs.utils.alarm.AlarmObserver;
import evrovex.com.smartwatchbs.utils.alarm.AlarmProcessor;
import evrovex.com.smartwatchbs.utils.compass.CompassObserver;
import evrovex.com.smartwatchbs.utils.compass.CompassProcessor;
import evrovex.com.smartwatchbs.utils.customview.AlarmFermaToast;
import evrovex.com.smartwatchbs.utils.db.MySQliteChLocHelper;
import evrovex.com.smartwatchbs.utils.db.MySQliteLocLocHelper;
import evrovex.com.smartwatchbs.utils.location.LocationObserver;
import evrovex.com.smartwatchbs.utils.location.LocationProcessor;
import evrovex.com.smartwatchbs.utils.map.BSPMapsProvider;
import evrovex.com.smartwatchbs.utils.map.MapProvider;
import evrovex.com.smartwatchbs.utils.param.ParametroChangeObserver;
import evrovex.com.smartwatchbs.utils.param.ParametroChangeProcessor;
import evrovex.com.smartwatchbs.utils.wifistate.WiFiState;
import evrovex.com.smartwatchbs.utils.wifistate.WiFiStateProcessor;
import evrovex.com.smartwatchbs.utils.wifistate.WifiStateObserver;

import com.google.android.material.navigation.NavigationView;
import com.model.Alarm;
import com.model.Parametro;
import com.model.local.TabletCHDataLocal;

import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.util.GeoPoint;

import pl.droidsonroids.gif.GifImageView;

/**
 * Each observer interface below feeds one kind of event; every callback only updates fields and
 * posts view work through runOnUiThread, so all widget changes happen on the UI thread.
 */
public class NormalEvoluteMapView extends AppCompatActivity implements EvoluteMapView, CompassObserver,
                                                                    WifiStateObserver, AlarmObserver,
                                                                    ParametroChangeObserver, LocationObserver,
                                                                    NavigationView.OnNavigationItemSelectedListener{

    //CONSTANT
    private final static GeoPoint DEFAULT_CENTER = new GeoPoint(44.202208, 10.949765);

    //MODEL
    private DataContainer mDataContainer;

    //VIEW VARIABLE
    private LayoutInflater inflater;
    /**
     * Container that receives the shared map view in onCreate.
     */
    private PercentRelativeLayout view;
    /**
     * Kept so onNavigationItemSelected can tell drawer items apart by identity.
     */
    private MenuItem en_EN, it_IT, tutorial;
    private GifImageView mNoWifiGif;
    private TextView mDistanzaTxt,mNumChTxt, mNomeChTxt, mDeltaTimeTxt;
    private ImageView mSatellitiImg, mBatteriaLocImg, mFrecciaImg, mFermaImg;
    private MapInputListener mMapInputListener;

    //Runtime VAR
    private int ch;
    /**
     * Latest own and channel fixes; each stays null until first heard, and mLocationCh is set back
     * to null when the selected channel turns off.
     */
    private Location mLocationLoc, mLocationCh;
    /**
     * pDegree is the bearing from own position to the CH in degrees, cDegree the last compass
     * reading, and mDistance the metres between them, with -1 meaning no distance; tmpDistance and
     * maxDistance are scratch values for the zoom search.
     */
    private float pDegree, cDegree, mDistance, mVelInst, tmpDistance, maxDistance;

    //Processor variable
    private CompassProcessor mCompassProcessor;
    private WiFiStateProcessor mWiFiStateProcessor;
    private ParametroChangeProcessor mParameterChangeProcessor;
    private LocationProcessor mLocationProcessor;
    private AlarmProcessor mAlarmProcessor;

    //OSM MAP
    private MapProvider mMapProvider;

    //Timer for realtime TimeAge
    private TimeAgeTimer mTimeAgeTimer;

    //REUSE
    private static final Location mReuse = new Location("REUSE");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Hide the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window changes are made before super.onCreate and before any content is added,
        // because a window feature cannot be requested once content exists.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Log.i("FALCO MAP VIEW", "OnCreate Inizio");

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the content frame as root attaches the layout directly, in place of
        // setContentView.
        inflater.inflate(R.layout.normal_map_contenitor_layout, (ViewGroup) findViewById(android.R.id.content));

        //SET MENU IN ACTIVITY
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null; the resulting exception is caught so the screen
        // still opens, only with the title left as is.
        try{
            getSupportActionBar().setTitle(null);
        }catch (Exception e){
            e.printStackTrace();
        }

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.normal_map_contenitor_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.open_nav_menu, R.string.close_nav_menu);
        drawer.setDrawerListener(toggle);
        // Syncing draws the hamburger icon in the state matching the drawer.
        toggle.syncState();

        //set Navigation
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colours.
        navigationView.setItemIconTintList(null);

        this.view = (PercentRelativeLayout) findViewById(R.id.plus_map_layout);

        //RECOVERY CH DATA FROM INTENT
        Object chExtra = this.getIntent().getExtras().get("CH");
        // A missing "CH" key gives -1, meaning no channel is chosen yet, but the intent must carry
        // an extras Bundle for the lookup above to run.
        if (chExtra == null)
            ch = -1;
        else
            ch = (int) chExtra;

        // The provider comes from getIstance and is shared, so its view may still hang in an
        // earlier parent; it is detached first because a view that has a parent cannot be added to
        // another one.
        mMapProvider = BSPMapsProvider.getIstance(getApplicationContext());
        if(mMapProvider.getView().getParent() != null){
            ((ViewGroup)mMapProvider.getView().getParent()).removeView(mMapProvider.getView());
        }
        view.addView(mMapProvider.getView());
        // Default center and zoom hold until a Loc or CH position lets findSetCenterZoom choose
        // better ones.
        mMapProvider.setCenter(DEFAULT_CENTER);
        mMapProvider.setZoom(15);

        mNoWifiGif = (GifImageView)findViewById(R.id.no_wifi_gift);

        // ch keeps the value read from the intent; -1 means no CH is selected, so
        // onChLocationChange picks the first CH it hears. mVelInst starts at -1.
        pDegree = 0; cDegree = 0; mVelInst = -1.0f;
        // Only references are taken here; registration waits for onResume so callbacks arrive only
        // while the screen is visible.
        mLocationProcessor = LocationProcessor.getIstance();
        mAlarmProcessor = AlarmProcessor.getIstance(this);
        mCompassProcessor = CompassProcessor.getIstance();
        mParameterChangeProcessor = ParametroChangeProcessor.getIstance();
        mWiFiStateProcessor = WiFiStateProcessor.getIstance();

        mSatellitiImg = (ImageView) findViewById(R.id.normal_map_satelliti);
        mBatteriaLocImg = (ImageView) findViewById(R.id.normal_map_batteriaLoc);
        mFrecciaImg = (ImageView) findViewById(R.id.normal_map_freccia_direzione);
        mFermaImg = (ImageView) findViewById(R.id.normal_map_ferma);
        mDeltaTimeTxt =  (TextView) findViewById(R.id.normal_map_timeage);
        mNumChTxt = (TextView) findViewById(R.id.normal_map_numCh);
        mNomeChTxt = (TextView) findViewById(R.id.normal_map_nomeCh);
        mDistanzaTxt = (TextView) findViewById(R.id.normal_map_distanza);

        // These sizes are raw pixels from getRedimDimen.
        mNomeChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(18));
        mNumChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(48));
        mDeltaTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(18));
        mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(18));

        // The listener gets this activity so it can call ChUp, ChDown, setCh and openCompass on
        // it.
        mMapInputListener = new MapInputListener(this);

        //TimeAgeTimer
        mTimeAgeTimer = new TimeAgeTimer();

        // Source of the channel keys that ChUp and ChDown cycle through and of the per-channel
        // data read in refreshViewForChangeCh.
        mDataContainer = DataContainer.getIstance(MySQliteLocLocHelper.getIstance(getApplicationContext()),
                                                  MySQliteChLocHelper.getIstance(getApplicationContext()));

        Menu menu = navigationView.getMenu();
        en_EN = menu.findItem(R.id.en_EN);
        it_IT = menu.findItem(R.id.it_IT);
        tutorial = menu.findItem(R.id.nav_tutorial);

        Log.i("PLUS MAP VIEW", "OnCreate Fine");
    }

    /**
     * The base context is wrapped so that resources resolve in the locale LocaleHelper has stored.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources follow the language chosen from the drawer, as on the other screens.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Items are matched by reference against the fields filled in onCreate. A language choice is
     * only stored through LocaleHelper, and this screen does not reload its texts here. The method
     * returns true for every item, so the tapped item shows as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        try{
            if(item == en_EN){
                LocaleHelper.setLocale(getApplicationContext(), Locale.ENGLISH.getLanguage());
                final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.normal_map_contenitor_layout);
                drawer.closeDrawer(GravityCompat.START);

            }else if(item == it_IT){
                LocaleHelper.setLocale(getApplicationContext(), Locale.ITALIAN.getLanguage());
                final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.normal_map_contenitor_layout);
                drawer.closeDrawer(GravityCompat.START);

            }else if(item == tutorial){
                final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.normal_map_contenitor_layout);
                drawer.closeDrawer(GravityCompat.START);

                Intent intent = new Intent(this, TutorialActivity.class);
                startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    /**
     * The first back press closes an open drawer; only with the drawer shut does back leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.normal_map_contenitor_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Observers are added on every resume and removed on every pause, so each registration is
     * matched by one removal.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //registazione al LocationProvider
        mLocationProcessor.addObserver(this);

        //Registrazione al compass Processor
        mCompassProcessor.addObserver(this);

        //Registrazione all'allarm processor
        mAlarmProcessor.addObserver(this);

        //Registrazine al Parameter Ch Processor
        mParameterChangeProcessor.addObserver(this);

        //Registrazine al wifiStateProcessor processor
        mWiFiStateProcessor.addObserver(this);

        // the map fills the container and takes every touch: the swipes are read on it
        mMapProvider.getView().setOnTouchListener(mMapInputListener);
        // the own track stored before the map opened, and the channel the map was opened on
        mMapProvider.resume();
        // With ch still -1 there is nothing to show yet; onChLocationChange picks the first
        // channel it hears and refreshes then.
        if (ch != -1)
            runOnUiThread(new refreshViewForChangeCh());
    }

    /**
     * The timer task is cancelled and every observer removed, so no minute ticks or position
     * callbacks reach the paused screen; the Timer thread itself is kept for the next
     * restartTimer.
     */
    @Override
    protected void onPause() {
        super.onPause();

        //STOP TIMEAGETIIMER TASK
        mTimeAgeTimer.stopTimer();

        //Rimozione dal LocationProvider
        mLocationProcessor.removeObserver(this);

        //Rimozione dal Compass Processor
        mCompassProcessor.removeObserver(this);

        //rimozione dall'Allarm Processor
        mAlarmProcessor.removeObserver(this);

        //Rimozione dal parameter change processor
        mParameterChangeProcessor.removeObserver(this);

        //Rimozione dal wifiStateProcessor
        mWiFiStateProcessor.removeObserver(this);

        // The touch listener is taken off the shared map view so it no longer calls back into this
        // activity.
        mMapProvider.getView().setOnTouchListener(null);
        mMapProvider.pause();
    }

    /**
     * Cancelling the Timer ends its thread; it must not be scheduled again after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the timer's thread ends with the screen
        mTimeAgeTimer.mTimer.cancel();
    }


    ///////////////////////////////////////////////////////////////////////////////////
    //METODI DA IMPLEMENTARE DALL'INTERFACCIA DI GESTIONE DELLA MAPPA
    @Override
    public void ChUp() {
        //get Available CH
        Integer[] availableCh = mDataContainer.getKey().toArray(new Integer[mDataContainer.getKey().size()]);
        //if there are not CH
        if(availableCh.length <= 0)
            return;

        //Sort Available CH
        Arrays.sort(availableCh);

        //Finding CH
        for (int i = 0; i < availableCh.length; i++)
            if (ch < availableCh[i]) {
                //Setto la nuova info CH
                ch = availableCh[i];
                //set data on view
                runOnUiThread(new refreshViewForChangeCh());
                // Searching up from the current ch picks the first sorted key above it: with keys
                // {2, 5, 9} and ch 5 the result is 9, while ch -1 gives 2. When no key is larger
                // the code below wraps to the smallest, so ch 9 becomes 2.
                return;
            }
        //ho finito le ch superiori devo tornare alla prima disponibile
        ch = availableCh[0];
        //set data on view
        runOnUiThread(new refreshViewForChangeCh());

        // Reached only when no larger key was found, so only a wrapped choice is logged.
        Log.d("PLUS MAP VIEW", "CH: " + ch);
    }
    /**
     * Mirror of ChUp: searching down from the top picks the largest key below ch, so with keys {2,
     * 5, 9} ch 5 becomes 2, and ch 2 wraps to the largest key, 9. An empty key set leaves ch
     * unchanged.
     */
    @Override
    public void ChDown() {
        Integer[] availableCh = mDataContainer.getKey().toArray(new Integer[mDataContainer.getKey().size()]);
        //if there are not CH
        if(availableCh.length <= 0)
            return;

        //Sort Available CH
        Arrays.sort(availableCh);

        //Finding CH
        for (int i =  availableCh.length-1; i >= 0; i--)
            if (ch > availableCh[i]) {
                //Setto la nuova info CH
                ch = availableCh[i];
                //set data on view
                runOnUiThread(new refreshViewForChangeCh());
                return;
            }
        //ho finito le ch inferiori devo tornare all'ultima disponibile
        ch = availableCh[availableCh.length-1];
        //set data on view
        runOnUiThread(new refreshViewForChangeCh());

        // Reached only on the wrap to the largest key.
        Log.d("PLUS MAP VIEW", "CH: " + ch);
    }
    /**
     * No check is made that the channel exists in DataContainer; the refresh reads its data
     * directly.
     */
    @Override
    public void setCh(int ch) {
        this.ch = ch;
        runOnUiThread(new refreshViewForChangeCh());
    }
    /**
     * Switching to compass mode is done by finishing this screen, just as the MOD_COMPASS alarm
     * does.
     */
    @Override
    public void openCompass() {
        finish();
    }
    ///////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////
    //METODI DA IMPLEMENTARE PER L'AVVISO DI NUOVI ALARM

    @Override
    public void processAlarm(Alarm alarm) {
        // The alarm kind comes from getC2, and its channel is the first entry of getCh().
        switch (alarm.getC2()){
            case CHANGE_CH:
                // An alarm can move the selection to another channel, going through setCh and its
                // refresh.
                setCh(alarm.getCh()[0]);
                break;
            // The toast appears for whatever channel raised the alarm, but the icon changes only
            // when that channel is the selected one; a stop alarm shows the stop image (false).
            case AL_FERMA_SI:
                runOnUiThread(new PrintFermaToast(alarm));
                if(alarm.getCh()[0] == ch)
                    runOnUiThread(new ChangeFermaImg(false));
                break;
            // A run alarm shows the running image (true) for the selected channel.
            case AL_FERMA_NO:
                runOnUiThread(new PrintFermaToast(alarm));
                if(alarm.getCh()[0] == ch)
                    runOnUiThread(new ChangeFermaImg(true));
                break;
            // After finish the case falls into default, which only breaks.
            case MOD_COMPASS:
                finish();
            default:
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////
    //METODI DA IMPLEMENTARE PER DETERMINARE LA MODIFICA DEL STATO DI COLLEGAMENTO

    @Override
    public synchronized void onWiFiStateChange(WiFiState wiFiState) {
        // Any state other than CONNECTED or DISCONNECTED leaves the gif as it is.
        if(wiFiState.equals(WiFiState.CONNECTED)){
            //Wifi is connected
            runOnUiThread(new ChangeNoWiFiGifState(View.INVISIBLE));
        }else if(wiFiState.equals(WiFiState.DISCONNECTED)){
            //Wifi is disconnected
            runOnUiThread(new ChangeNoWiFiGifState(View.VISIBLE));
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////

    //METODI PER IMPLEMENTARE LA GESTIONE DELLE POSIZIONI
    @Override
    public synchronized void onLocLocationChange(Location locLocation) {
        // The callbacks are synchronized on the activity, so the two location handlers never
        // interleave their field updates.
        mLocationLoc = locLocation;
        // ChangeChOnOff clears the CH location on the UI thread, so it is read once.
        Location locationCh = mLocationCh;

        //CALCOLO INFO DI DISTANZA E BERING
        if(locationCh != null){
            // bearingTo gives degrees east of true north, and distanceTo gives metres along the
            // ellipsoid.
            pDegree = mLocationLoc.bearingTo(locationCh);
            mDistance = mLocationLoc.distanceTo(locationCh);
        } else {
            // -1 is the "no distance" value that distanceUpdate and getFormatDistance read.
            mDistance = -1;
        }

        // The three redraws are posted in this order, so the text and arrow update before the map
        // marker.
        runOnUiThread(new distanceUpdate());
        runOnUiThread(new beringUpdate());
        runOnUiThread(new mapUpdateLoc());
    }
    /**
     * Fixes from channels other than the selected one are dropped. The only exception is when ch
     * is still -1: then the first channel heard becomes the selection, and its refresh is posted
     * before this fix is stored.
     */
    @Override
    public synchronized void onChLocationChange(int ch, Location chLocation) {
        //this is the first location value
        if(this.ch == -1){
            this.ch = ch;
            //set data on view
            runOnUiThread(new refreshViewForChangeCh());
        } else if(ch != this.ch){
            //is not the selected ch
            return;
        }

        //this is the selected CH
        mLocationCh = chLocation;

        //CALCOLO INFO DI DISTANZA E BERING
        if(mLocationLoc != null){
            // Same computation as in onLocLocationChange, but measured to the fix just received.
            pDegree = mLocationLoc.bearingTo(chLocation);
            mDistance = mLocationLoc.distanceTo(chLocation);
        } else {
            mDistance = -1;
        }

        //Restart TimeageTimer
        mTimeAgeTimer.restartTimer(chLocation.getTime());

        // The minute counter was restarted just above from this fix's timestamp, so its text
        // resets together with these redraws.
        runOnUiThread(new distanceUpdate());
        runOnUiThread(new beringUpdate());
        runOnUiThread(new mapUpdateCh());
    }
    /**
     * val is cast to int, so the processor must deliver an Integer for BATTERIA and SATELLITI, or
     * the cast throws; other parameters are ignored.
     */
    @Override
    public synchronized void onParametroChangeLoc(Parametro p, Object val) {
        switch (p){
            case BATTERIA:
                runOnUiThread(new ChangeLocBatteryLevel((int)val));
                break;
            case SATELLITI:
                runOnUiThread(new ChangeLocSatelliti((int)val));
                break;
            default:
                break;
        }
    }
    /**
     * Changes to channels other than the selected one are ignored.
     */
    @Override
    public void onParametroChangeCh(Parametro p, int ch, Object val) {
        //IS NOT THE SELECT CH do nothing
        if(this.ch != ch)
            return;

        //THIS IS THE SELECT CH.
        switch (p){
            // ChangeChOnOff is posted first, so when the channel goes off it clears mDistance and
            // mLocationCh before the distance and arrow runnables read them; the main thread runs
            // them in posting order.
            case ONOFF:
                runOnUiThread(new ChangeChOnOff((Boolean) val));
                runOnUiThread(new distanceUpdate());
                runOnUiThread(new beringUpdate());
                break;
            default:
                break;
        }
    }

    //METODI PER IMPLEMENTARE LA GESTIONE DELLA DIREZIONE COMPASS
    @Override
    public void onCompassOrientationChange(float degree) {
        // The degree is stored in the field, which is what beringUpdate reads.
        cDegree = degree;
        runOnUiThread(new CompassOrientationChange(cDegree));
    }
    ///////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////
    //FUNZIONI CHE STAMPANO INFO SUL TESTO DELLA DISTANZA
    private String getFormatDistance(float distance) {
        // Negative values give an empty string. Under 100000 m the metre format is used, so 2500
        // prints with 2500; from 100000 up the kilometre format is used, so 150000 prints with
        // 150. The exact text comes from the string resources.
        if(distance < 0)
            return "";
        else
            if(distance < 100000)
                return String.format(getString(R.string.compass_distance_mt), distance);
            else
                return String.format(getString(R.string.compass_distance_km), distance/1000);
    }
    private String getFormatAltezza(float altezza) {
        // The switch happens at 10000 here, not 100000 as for distance, so 12000 prints as 12 in
        // the kilometre format, with the "h " prefix.
        if(altezza < 10000)
            return "h " + String.format(getString(R.string.compass_distance_mt), altezza);
        else
            return "h " + String.format(getString(R.string.compass_distance_km), altezza/1000);
    }

    ///////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////
    //RUNNABLE USATI PER L'AGGIORNAMENTO DELLA VIEW


    //UPDATE LA VIEW PER GESTIRE L'ICONA DEI SATELLITI
    private class ChangeLocSatelliti implements Runnable {
        /**
         * Count of satellites in view for the Loc device; it picks the icon below.
         */
        private int val;
        public ChangeLocSatelliti(int val) {
            this.val = val;
        }
        @Override
        public void run() {
            // Counts 0 to 12 each get their own icon, and any other value, including negative
            // ones, shows the 12 icon.
            switch (val){
                case 0:
                    mSatellitiImg.setImageResource(R.drawable.satelliti0);
                    break;
                case 1:
                    mSatellitiImg.setImageResource(R.drawable.satelliti1);
                    break;
                case 2:
                    mSatellitiImg.setImageResource(R.drawable.satelliti2);
                    break;
                case 3:
                    mSatellitiImg.setImageResource(R.drawable.satelliti3);
                    break;
                case 4:
                    mSatellitiImg.setImageResource(R.drawable.satelliti4);
                    break;
                case 5:
                    mSatellitiImg.setImageResource(R.drawable.satelliti5);
                    break;
                case 6:
                    mSatellitiImg.setImageResource(R.drawable.satelliti6);
                    break;
                case 7:
                    mSatellitiImg.setImageResource(R.drawable.satelliti7);
                    break;
                case 8:
                    mSatellitiImg.setImageResource(R.drawable.satelliti8);
                    break;
                case 9:
                    mSatellitiImg.setImageResource(R.drawable.satelliti9);
                    break;
                case 10:
                    mSatellitiImg.setImageResource(R.drawable.satelliti10);
                    break;
                case 11:
                    mSatellitiImg.setImageResource(R.drawable.satelliti11);
                    break;
                case 12:
                    mSatellitiImg.setImageResource(R.drawable.satelliti12);
                    break;
                default:
                    mSatellitiImg.setImageResource(R.drawable.satelliti12);
                    break;
            }
        }
    }

    //FUNZIONE PER AGGIORNARE L'ICONA DELLA BATTERIA
    private class ChangeLocBatteryLevel implements Runnable {
        private int val;
        public ChangeLocBatteryLevel(int val) {
            this.val = val;
        }

        @Override
        public void run() {
            // Levels 0 to 6 map to the 0, 10, 25, 45, 60, 80 and 100 icons; any other value leaves
            // the current icon unchanged.
            switch (val){
                case 0:
                    mBatteriaLocImg.setImageResource(R.drawable.batteria0);
                    break;
                case 1:
                    mBatteriaLocImg.setImageResource(R.drawable.batteria10);
                    break;
                case 2:
                    mBatteriaLocImg.setImageResource(R.drawable.batteria25);
                    break;
                case 3:
                    mBatteriaLocImg.setImageResource(R.drawable.batteria45);
                    break;
                case 4:
                    mBatteriaLocImg.setImageResource(R.drawable.batteria60);
                    break;
                case 5:
                    mBatteriaLocImg.setImageResource(R.drawable.batteria80);
                    break;
                case 6:
                    mBatteriaLocImg.setImageResource(R.drawable.batteria100);
                    break;
            }

        }
    }

    //FUNZIONE PER AGGIORNARE IL COLORE DELLA SCRITTA CH QUANDO IL CH è OFF
    private class ChangeChOnOff implements Runnable {
        private boolean on;
        public ChangeChOnOff(boolean on) {
            this.on = on;
        }
        @Override
        public void run() {
            // Turning on only restores the colour and the minute text; the CH location comes back
            // with the next channel fix or refresh.
            if(on) {
                mNumChTxt.setTextColor(Color.BLACK);
                mDeltaTimeTxt.setVisibility(View.VISIBLE);
            } else {
                // Turning off drops the CH location and distance, so the redraws that follow show
                // no distance and hide the arrow.
                mNumChTxt.setTextColor(Color.RED);
                mDistance = -1;
                mLocationCh = null;
                mDeltaTimeTxt.setVisibility(View.INVISIBLE);
            }
        }
    }

    //RUNNABLE PER AGGIORNARE I DATI DI DISTANZA
    private class distanceUpdate implements Runnable {
        /**
         * A negative mDistance means no CH target, and the text then depends on whether the own
         * fix looks usable.
         */
        @Override
        public void run() {
            //UPDATE DISTANCE INFO
            if(mDistance < 0){
                // An own fix counts as usable when its longitude is not 0 and its altitude is not
                // -45; otherwise the "waiting for satellites" text is shown.
                if(mLocationLoc != null && mLocationLoc.getLongitude() != 0 &&
                        mLocationLoc.getAltitude() != -45 && mLocationLoc.getLongitude() != 0){
                    //I have the Loc Info but there is not Ch Info
                    mDistanzaTxt.setText("");
                } else {
                    //I do not have anithing
                    mDistanzaTxt.setText(R.string.attendere_satelliti);
                }
            } else{
                // Under 5 m the target text replaces the number, matching the dot that
                // beringUpdate shows at the same range.
                if(mDistance < 5){
                    mDistanzaTxt.setText(R.string.targhet);
                } else{
                    mDistanzaTxt.setText(getFormatDistance(mDistance));
                }
            }

        }
    }

    //RUNNABLE PER AGGIORNARE LA MAPPA
    private class mapUpdateCh implements Runnable {
        @Override
        public void run() {
            // The marker is moved and the same fix is appended to the channel's drawn path, both
            // read from mLocationCh when this runs.
            mMapProvider.setChLocation(ch, mLocationCh);
            mMapProvider.addChPathPoint(ch, mLocationCh);
        }
    }
    private class mapUpdateLoc implements Runnable {
        @Override
        public void run() {
            // Same as the CH update, for the own position and its path.
            mMapProvider.setLocLocation(mLocationLoc);
            mMapProvider.addLocPathPoint(mLocationLoc);
        }
    }

    //RUNNABLE PER AGGIORNARE LA FRECCIA DI ORIENTAMENTO AL CH
    private class beringUpdate implements Runnable {
        @Override
        public void run() {
            if(mLocationCh != null && mLocationLoc != null){
                // The arrow turns by the compass reading plus the bearing to the CH, so 350 plus
                // 20 gives a rotation of 370, which the check below wraps to 10.
                mFrecciaImg.setRotation(cDegree + pDegree);
                // Under 5 m a dot replaces the arrow, and is shown as the arrow is.
                if(mDistance < 5){
                    mFrecciaImg.setImageResource(R.drawable.freccia_pallino);
                    mFrecciaImg.setVisibility(View.VISIBLE);
                } else {
                    // The filled arrow is shown only when the summed rotation, wrapped into
                    // -180..180, is within 15 degrees of zero. The 10 degrees above would be
                    // filled, while 40 would be empty.
                    if(Math.abs(ViewUtils.wrapDegrees(mFrecciaImg.getRotation())) < 15){
                        mFrecciaImg.setImageResource(R.drawable.freccia_piena);
                    } else {
                        mFrecciaImg.setImageResource(R.drawable.freccia_vuota);
                    }
                    // Visibility is set only when it changes, which avoids a needless relayout on
                    // every compass tick.
                    if(mFrecciaImg.getVisibility() != View.VISIBLE)
                        mFrecciaImg.setVisibility(View.VISIBLE);
                }
            } else {
                // Without both positions there is nothing to point at, so the arrow is hidden.
                mFrecciaImg.setVisibility(View.INVISIBLE);
            }
        }
    }

    //RUNNABLE PER AGGIORNARE IL MODO (RUN o STOP)
    private class ChangeFermaImg implements Runnable {
        /**
         * true shows the running image and false the stopped one.
         */
        private boolean colrun;
        public ChangeFermaImg(boolean colrun) {
            this.colrun = colrun;
        }
        @Override
        public void run() {
            if(colrun)
                mFermaImg.setImageResource(R.drawable.dog_run);
            else
                mFermaImg.setImageResource(R.drawable.dog_stop);
        }
    }

    //RUNNABLE PER STAMPARE EVENTUALI MESSAGGI DI FERMA
    private class PrintFermaToast implements Runnable {
        private Alarm alarm;
        public PrintFermaToast(Alarm alarm) {
            this.alarm = alarm;
        }
        @Override
        public void run() {
            // Only the two ferma alarm kinds produce a toast; any other kind shows nothing. The
            // message puts the alarm's channel number into the string resource.
            switch(alarm.getC2()) {
                case AL_FERMA_SI:
                    // The toast uses a custom view built by AlarmFermaToast, not the standard text
                    // toast.
                    Toast toastDog = new Toast(getApplicationContext());
                    AlarmFermaToast viewToast = new AlarmFermaToast(getApplicationContext());
                    viewToast.setImg(R.drawable.dog_stop);
                    viewToast.setMsg(String.format(getString(R.string.cane_ferma), alarm.getCh()[0]));
                    toastDog.setView(viewToast.getView());
                    toastDog.setDuration(Toast.LENGTH_LONG);
                    toastDog.show();
                    break;
                case AL_FERMA_NO:
                    Toast toast = new Toast(getApplicationContext());
                    AlarmFermaToast viewToast2 = new AlarmFermaToast(getApplicationContext());
                    viewToast2.setImg(R.drawable.dog_run);
                    viewToast2.setMsg(String.format(getString(R.string.cane_run), alarm.getCh()[0]));
                    toast.setView(viewToast2.getView());
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                    break;
            }

        }
    }

    //RUNNABLE PER AGGIORNARE LA ICONA DEL NO WIFI
    private class ChangeNoWiFiGifState implements Runnable {
        private int visible;
        public ChangeNoWiFiGifState(int visible) {
            this.visible = visible;
        }
        @Override
        public void run() {
            // Receives View.VISIBLE or View.INVISIBLE from onWiFiStateChange.
            mNoWifiGif.setVisibility(visible);
        }
    }

    //RUNNABLE PER AGGIORNARE I DATI DEL CH SULLA MAPPA
    private class refreshViewForChangeCh implements Runnable {
        /**
         * Because this already runs on the UI thread, each nested runOnUiThread runs at once and
         * in order. When the channel is off, ChangeChOnOff therefore clears mLocationCh before the
         * distance, arrow and map steps below.
         */
        @Override
        public void run() {
            //GET CH DATA
            TabletCHDataLocal mChData = mDataContainer.getChData(ch);

            // getChData must return data for the selected ch; its stored location replaces
            // whatever the callbacks last set.
            mLocationCh = mChData.getBSPLocation();

            //FIX CH
            mNumChTxt.setText("CH"+ch);

            //CH ON OFF
            runOnUiThread(new ChangeChOnOff(mChData.getOnOff()));

            //NOME TXT
            mNomeChTxt.setText(mChData.getNome());

            //FERMA ON/OFF
            if(mChData.getIsFermaOn())
                //FERMA IS ON
                mFermaImg.setVisibility(View.VISIBLE);
            else
                //FERMA IS OFF
                mFermaImg.setVisibility(View.INVISIBLE);
            // getState true means the running image.
            runOnUiThread(new ChangeFermaImg(mChData.getState()));

            //UPDATE DISTANCE INFO
            if(mLocationLoc != null && mLocationCh != null){
                pDegree = mLocationLoc.bearingTo(mLocationCh);
                mDistance = mLocationLoc.distanceTo(mLocationCh);
            } else {
                mDistance = -1;
            }
            runOnUiThread(new distanceUpdate());
            // Bearing and distance are recomputed before these run, so they show the new channel's
            // values.
            runOnUiThread(new beringUpdate());

            //UPDATE MAP
            mMapProvider.changeCh(ch, mLocationCh);
            // The center and zoom are recomputed after changeCh, from whichever positions are
            // known at this point.
            findSetCenterZoom();
        }
    }

    //RUNNABLE PER AGGIORNARE L'ORIENTAMENTO DELLA FRECCIA
    private class CompassOrientationChange implements Runnable {
        /**
         * The degree is kept, but the redraw reads cDegree; beringUpdate is queued when at least
         * one position is known, and it hides the arrow itself unless both are.
         */
        private float degree;
        public CompassOrientationChange(float degree) {
            this.degree = degree;
        }
        @Override
        public void run() {
            if(mLocationCh != null || mLocationLoc != null){
                runOnUiThread(new beringUpdate());
            }
        }
    }

    /**
     * Counts whole minutes since the selected channel's last fix. A single Timer thread lives for
     * the whole screen, while its task is replaced on every fix; min is written on the timer
     * thread and shown on the UI thread.
     */
    private class TimeAgeTimer {
        private int min = 0;
        private Timer mTimer;
        private myTimerTask mTimerTask;

        public TimeAgeTimer() {
            mTimer = new Timer();
        }

        public void restartTimer(long time){
            // A fix 150000 ms old gives 2, because integer division already drops the partial
            // minute.
            min = (int) Math.floor((System.currentTimeMillis() - time) / 60000);

            //Cancello task precedenti
            if(mTimerTask != null)
                mTimerTask.cancel();

            //Inizializzo un nuovo TimerTask
            mTimerTask = new myTimerTask();

            // The first tick lands on the next whole minute since the fix, and later ticks every
            // 60 s after that: for a fix 150000 ms old the delay is 60000 - 30000 = 30000 ms, and
            // min becomes 3 at 180000 ms.
            mTimer.scheduleAtFixedRate(mTimerTask,
                    (60000-((System.currentTimeMillis() - time) % 60000)),
                    60000);
            // The starting value is shown at once instead of waiting for the first tick.
            runOnUiThread(new changeTxt());

        }

        /**
         * Only the task is cancelled; the Timer stays alive so restartTimer can schedule on it
         * again.
         */
        public void stopTimer(){
            if(mTimerTask != null)
                mTimerTask.cancel();
        }

        /**
         * This runs on the Timer's own thread, so the text change is posted to the UI thread.
         */
        private class myTimerTask extends TimerTask {
            @Override
            public void run() {
                // the count goes up before the text that shows it is posted
                min++;
                runOnUiThread(new changeTxt());
            }
        }

        //UPDATE LA VIEW PER UPDATE IL TEMPO DALL'ULTIMO RILEVAMENTO
        private class changeTxt implements Runnable {
            @Override
            public void run() {
                mDeltaTimeTxt.setText(min +" MIN");
            }
        }
    }

    /**
     * maxDistance is the metres from the midpoint to the farther point, about half the separation.
     * Points 300 m apart give about 150, which is under 200, so zoom 15. Each step down roughly
     * doubles the range, and 80000 or more falls straight to 3.
     */
    private void findSetZoom(float maxDistance) {
        int zoom;
        if(maxDistance < 10)zoom = 20;
        else if(maxDistance < 15)zoom = 19;
        else if(maxDistance < 30)zoom = 18;
        else if(maxDistance < 60)zoom = 17;
        else if(maxDistance < 100)zoom = 16;
        else if(maxDistance < 200)zoom = 15;
        else if(maxDistance < 500)zoom = 14;
        else if(maxDistance < 1000)zoom = 13;
        else if(maxDistance < 2000)zoom = 12;
        else if(maxDistance < 4000)zoom = 11;
        else if(maxDistance < 9000)zoom = 10;
        else if(maxDistance < 18000)zoom = 9;
        else if(maxDistance < 40000)zoom = 8;
        else if(maxDistance < 80000)zoom = 7;
        else zoom = 3;

        mMapProvider.setZoom(zoom);
        // The map is redrawn at once so the new zoom shows without waiting for other input.
        mMapProvider.invalidate();
    }

    /**
     * The fallback order is default center, then own position, then CH position; the zoom is
     * recomputed only when both positions are known.
     */
    private void findSetCenterZoom(){

        //FIND CENTER
        //Controllo se sono null i valori di Loc e Ch
        if(mLocationLoc == null && mLocationCh == null){
            //Set default center
            mMapProvider.setCenter(DEFAULT_CENTER);
            return;
        }

        if(mLocationCh == null){
            //Set center on loc Location
            mMapProvider.setCenter(mLocationLoc);
            return;
        }

        if(mLocationLoc == null){
            //Set center on Ch Location
            mMapProvider.setCenter(mLocationCh);
            return;
        }

        // The center is the plain average of the coordinates, so latitudes 44.0 and 44.2 give
        // 44.1.
        double centerLat = mLocationLoc.getLatitude() + mLocationCh.getLatitude();
        double centerLong = mLocationLoc.getLongitude() + mLocationCh.getLongitude();

        centerLat /= 2;
        centerLong /= 2;

        // The midpoint goes into a single static Location, used only here on the UI thread, which
        // avoids creating a new one on each refresh.
        mReuse.setLatitude(centerLat);
        mReuse.setLongitude(centerLong);

        mMapProvider.setCenter(mReuse);

        //FIND ZOOM
        maxDistance = (mReuse.distanceTo(mLocationLoc));

        // The larger of the two midpoint distances sets the zoom, so both points stay within view.
        tmpDistance = (mReuse.distanceTo(mLocationCh));
        if (tmpDistance > maxDistance)
            maxDistance = tmpDistance;

        findSetZoom(maxDistance);

    }

    ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated means the toolbar gets no option items from this
        // activity.
        return true;
    }

}
