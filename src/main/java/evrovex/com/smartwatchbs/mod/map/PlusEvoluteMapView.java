/*
 * An Android screen that shows a map with the device's own position and one selected channel's
 * position, plus distance, a direction arrow, height difference, minutes since the channel's last
 * fix, and battery, satellite and Wi-Fi indicators. It subscribes to five shared processors in
 * onResume and unsubscribes in onPause. Their callbacks update the shared fields mLocationLoc,
 * mLocationCh, mDistance, pDegree, cDegree and ch, then hand every view change to runOnUiThread as
 * a small Runnable. Channel changes come from ChUp, ChDown, setCh, alarms or the first channel
 * fix, and each ends in refreshViewForChangeCh, which reloads that channel from DataContainer and
 * recentres the map.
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
 * Map activity that implements the channel-switching and compass-opening calls of EvoluteMapView,
 * together with the compass, Wi-Fi, alarm, parameter and location observer interfaces and the
 * drawer menu listener.
 */
public class PlusEvoluteMapView extends AppCompatActivity implements EvoluteMapView ,CompassObserver ,WifiStateObserver,AlarmObserver,ParametroChangeObserver,LocationObserver,NavigationView.OnNavigationItemSelectedListener {
    private LayoutInflater inflater;

    // view
    private PercentRelativeLayout view;
    /**
     * Overlay views drawn above the map; onCreate brings each of them to the front because the map
     * view is added to the same layout after inflation.
     */
    private ImageView mSatellitiImg;
    private ImageView mBatteriaLocImg;
    private ImageView mFrecciaImg;
    private ImageView mFermaImg;
    private TextView mNumChTxt;
    private TextView mNomeChTxt;
    private TextView mDeltaTimeTxt;
    private TextView mDistanzaTxt;
    private TextView mDeltaHTxt;
    private GifImageView mNoWifiGif;

    // processor
    private CompassProcessor mCompassProcessor;
    /**
     * Processor singletons shared with the rest of the app; this screen is one of their observers
     * only between onResume and onPause.
     */
    private LocationProcessor mLocationProcessor;
    private AlarmProcessor mAlarmProcessor;
    private ParametroChangeProcessor mParameterChangeProcessor;
    private WiFiStateProcessor mWiFiStateProcessor;

    // compass
    private float pDegree ;
    /**
     * pDegree is the bearing from the own fix to the channel fix, and cDegree is the last compass
     * reading; beringUpdate rotates the arrow by their sum.
     */
    private float cDegree ;
    private float mVelInst ;

    // changhe
    private int ch ;
    /**
     * Metres between the own fix and the channel fix, or -1 when either fix is missing or the
     * channel is off; -1 makes distanceUpdate show the waiting text or nothing.
     */
    private float mDistance;

    /**
     * Last fix of the shown channel (ch); replaced by refreshViewForChangeCh and
     * onChLocationChange, and set to null by ChangeChOnOff when the channel turns off.
     */
    private Location mLocationCh;
    /**
     * Last fix of the device itself, replaced on each onLocLocationChange.
     */
    private Location mLocationLoc;
    /**
     * Scratch values for findSetCenterZoom: the distances from the map centre to the two fixes,
     * with maxDistance ending as the larger one.
     */
    private float maxDistance ;
    private float tmpDistance ;
    /**
     * Per-channel stored data keyed by channel number; ChUp and ChDown walk its keys and
     * refreshViewForChangeCh reads one entry.
     */
    private DataContainer mDataContainer;

    //  map
    private static final GeoPoint DEFAULT_CENTER = new GeoPoint(44.202208, 10.949765);
    /**
     * A single static Location that holds the midpoint of the two fixes; findSetCenterZoom
     * overwrites it on each call instead of allocating a new one.
     */
    private static final Location mReuse = new Location("REUSE");
    private MapProvider mMapProvider;
    private MapInputListener mMapInputListener;

    //  timerTimeAge
    private TimeAgeTimer mTimeAgeTimer;

    // menu
    private MenuItem en_EN;
    /**
     * Kept so onNavigationItemSelected can identify the tapped item by reference.
     */
    private MenuItem it_IT;
    private MenuItem tutorial;

    /**
     * Builds the screen in this order: window flags, layout, toolbar and drawer, channel from the
     * intent, shared map view, overlays, processors, timer, data container and menu items.
     * Observers are attached in onResume, not here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // termina il titolo

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both the title removal and the fullscreen flags come before super.onCreate and the
        // inflation, because Android rejects requestWindowFeature once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        Log.i("FALCO MAP VIEW", "OnCreate Inizio");
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflating with the content frame as root attaches the layout to it directly, in place of
        // setContentView.
        inflater.inflate(R.layout.plus_map_contenitor_layout, (ViewGroup) this.findViewById(android.R.id.content));

        // action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar may return null; the try keeps a failure here from stopping onCreate
        // and only prints the trace.
        try {
            getSupportActionBar().setTitle(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // side menu
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.plus_map_contenitor_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.open_nav_menu, R.string.close_nav_menu);
        // The toggle follows drawer open and close events; syncState sets the toolbar icon to
        // match the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colours instead of the theme tint.
        navigationView.setItemIconTintList(null);



        view = (PercentRelativeLayout) this.findViewById(R.id.plus_map_layout);

        //argument
        Object obj = getIntent().getExtras().get("CH");
        if (obj == null) {
            ch = -1;
        } else {
            ch = (int) obj;
        }

        //map
        mMapProvider=BSPMapsProvider.getIstance(getApplicationContext());
        // The map provider is a singleton that keeps one map view, which may still sit in the
        // layout of an earlier screen. addView throws if a view already has a parent, so it is
        // detached first.
        if(mMapProvider.getView().getParent()!=null)
            ((ViewGroup)mMapProvider.getView().getParent()).removeView(mMapProvider.getView());
        view.addView(mMapProvider.getView());
        // Start view until fixes arrive; findSetCenterZoom replaces it once a channel is shown.
        mMapProvider.setCenter(DEFAULT_CENTER);
        mMapProvider.setZoom(15);

        // WiFi state
        mNoWifiGif = (GifImageView) this.findViewById(R.id.no_wifi_gift);

        // ch keeps the channel read from the intent; -1 lets onChLocationChange pick the first
        // channel that reports.
        pDegree = 0f;
        cDegree = 0f;
        mVelInst = -1f;

        // controller
        mLocationProcessor = LocationProcessor.getIstance();
        // Only the alarm processor receives the activity when its instance is fetched.
        mAlarmProcessor = AlarmProcessor.getIstance(this);
        mCompassProcessor = CompassProcessor.getIstance();
        mParameterChangeProcessor = ParametroChangeProcessor.getIstance();
        mWiFiStateProcessor = WiFiStateProcessor.getIstance();



        //model
        mSatellitiImg = (ImageView) this.findViewById(R.id.plus_map_satelliti);
        // bringToFront moves each overlay after the map view in the layout's child order, so it
        // draws on top of the map.
        mSatellitiImg.bringToFront();

        mBatteriaLocImg = (ImageView) this.findViewById(R.id.plus_map_batteriaLoc);
        mBatteriaLocImg.bringToFront();

        mFrecciaImg = (ImageView) this.findViewById(R.id.plus_map_freccia_direzione);
        mFrecciaImg.bringToFront();

        mFermaImg = (ImageView) this.findViewById(R.id.plus_map_ferma);
        mFermaImg.bringToFront();

        mDeltaTimeTxt = (TextView) this.findViewById(R.id.plus_map_timeage);
        mDeltaTimeTxt.bringToFront();

        mNumChTxt = (TextView) this.findViewById(R.id.plus_map_numCh);
        mNumChTxt.bringToFront();

        mNomeChTxt = (TextView) this.findViewById(R.id.plus_map_nomeCh);
        mNomeChTxt.bringToFront();

        mDistanzaTxt = (TextView) this.findViewById(R.id.plus_map_distanza);
        mDistanzaTxt.bringToFront();

        mDeltaHTxt = (TextView) this.findViewById(R.id.plus_map_deltaH);
        mDeltaHTxt.bringToFront();

        // imposto dimensioni
        mNomeChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(18));
        mNumChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(48));
        mDeltaTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(18));
        mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(18));
        mDeltaHTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(18));


        mMapInputListener = new MapInputListener(this);
        mTimeAgeTimer = new TimeAgeTimer();

        // DataContainer
        mDataContainer = DataContainer.getIstance(MySQliteLocLocHelper.getIstance(getApplicationContext()), MySQliteChLocHelper.getIstance(getApplicationContext()));

        // menu
        Menu menu = navigationView.getMenu();
        en_EN = menu.findItem(R.id.en_EN);
        it_IT = menu.findItem(R.id.it_IT);
        tutorial = menu.findItem(R.id.nav_tutorial);
        Log.i("PLUS MAP VIEW", "OnCreate Fine");
    }

     // menu
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context passes through LocaleHelper.onAttach, so resources and getString on
        // this screen follow the language LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Items are matched by reference to the fields saved in onCreate. A language choice is stored
     * through LocaleHelper on the application context and does not recreate this screen. Returning
     * true marks the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

        try{
            if(menuItem==en_EN){
                LocaleHelper.setLocale(getApplicationContext(), Locale.ENGLISH.getLanguage());
                ((DrawerLayout) findViewById(R.id.plus_map_contenitor_layout)).closeDrawer(GravityCompat.START);
            }else if(menuItem==it_IT){
                LocaleHelper.setLocale(getApplicationContext(), Locale.ITALIAN.getLanguage());
                ((DrawerLayout) findViewById(R.id.plus_map_contenitor_layout)).closeDrawer(GravityCompat.START);
            }else if(menuItem==tutorial){
                ((DrawerLayout) findViewById(R.id.plus_map_contenitor_layout)).closeDrawer(GravityCompat.START);
                Intent myIntent = new Intent(PlusEvoluteMapView.this, TutorialActivity.class);
                PlusEvoluteMapView.this.startActivity(myIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the screen only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.plus_map_contenitor_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // life
    @Override
    protected void onResume() {
        super.onResume();
        // Each addObserver here is matched by a removeObserver in onPause, so callbacks reach this
        // screen only while it is in the foreground.
        mLocationProcessor.addObserver(this);
        mCompassProcessor.addObserver(this);
        mAlarmProcessor.addObserver(this);
        mParameterChangeProcessor.addObserver(this);
        mWiFiStateProcessor.addObserver(this);
        // the map fills the container and takes every touch: the swipes are read on it
        mMapProvider.getView().setOnTouchListener(mMapInputListener);
        // the own track stored before the map opened, and the channel the map was opened on
        mMapProvider.resume();
        // A channel chosen before the pause is shown again. With -1 the screen waits for
        // onChLocationChange to adopt the first channel that reports.
        if (ch != -1)
            runOnUiThread(new refreshViewForChangeCh());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The minute count stops while paused; the next channel fix restarts it through
        // restartTimer with the correct age.
        mTimeAgeTimer.stopTimer();
        mLocationProcessor.removeObserver(this);
        mCompassProcessor.removeObserver(this);
        mAlarmProcessor.removeObserver(this);
        mParameterChangeProcessor.removeObserver(this);
        mWiFiStateProcessor.removeObserver(this);
        // Touch input on the shared map view is detached, so the listener of this screen does not
        // act while it is paused.
        mMapProvider.getView().setOnTouchListener(null);
        mMapProvider.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the timer's thread ends with the screen
        mTimeAgeTimer.mTimer.cancel();
    }

    // metodi classe parent
    @Override
    public void ChUp() {
        Integer[] lista = mDataContainer.getKey().toArray(new Integer[mDataContainer.getKey().size()]);
        if (lista.length <= 0)
            return;
        Arrays.sort(lista);
        for (int i = 0; i < lista.length; i++) {
            if (ch < lista[i]) {
                ch = lista[i];
                runOnUiThread(new refreshViewForChangeCh());
                return;
            }
        }
        ch = lista[0];
        runOnUiThread(new refreshViewForChangeCh());
        Log.d("PLUS MAP VIEW", "CH: " + ch);
    }


    @Override
    public void ChDown() {
        Integer[] lista = mDataContainer.getKey().toArray(new Integer[mDataContainer.getKey().size()]);
        if (lista.length <= 0)
            return;
        Arrays.sort(lista);
        for (int i = lista.length - 1; i >= 0; i--) {
            if (ch > lista[i]) {
                ch = lista[i];
                runOnUiThread(new refreshViewForChangeCh());
                return;
            }
        }
        ch = lista[lista.length - 1];
        runOnUiThread(new refreshViewForChangeCh());
        Log.d("PLUS MAP VIEW", "CH: " + ch);
    }

    @Override
    public void setCh(int ch) {
        this.ch = ch;
        runOnUiThread(new refreshViewForChangeCh());
    }

    @Override
    public void openCompass() {
        // Leaving this screen is how the compass is reached here: finish closes the map screen.
        finish();
    }

    @Override
    public void processAlarm(Alarm alarm) {
        switch (alarm.getC2()){
            case CHANGE_CH:
                setCh(alarm.getCh()[0]);
                break;
            case AL_FERMA_SI:
                runOnUiThread(new PrintFermaToast(alarm));
                if(alarm.getCh()[0]==ch)
                    runOnUiThread(new ChangeFermaImg(false));
                break;
            case AL_FERMA_NO:
                runOnUiThread(new PrintFermaToast(alarm));
                if(alarm.getCh()[0]==ch)
                    runOnUiThread(new ChangeFermaImg(true));
                break;
            case MOD_COMPASS:
                finish();
                break;
        }
    }

    // compass listener
    @Override
    public void onCompassOrientationChange(float degree) {
        // The reading is stored in the field before posting, because beringUpdate reads cDegree
        // when it runs and not the value passed here.
        cDegree = degree;
        runOnUiThread(new CompassOrientationChange(cDegree));
    }


    // wifi listener
    @Override
    public synchronized void onWiFiStateChange(WiFiState newstate) {
        if(newstate.equals(WiFiState.CONNECTED)){
            runOnUiThread(new ChangeNoWiFiGifState(View.INVISIBLE));
        }else if(newstate.equals(WiFiState.DISCONNECTED)){
            runOnUiThread(new ChangeNoWiFiGifState(View.VISIBLE));
        }
    }

    // location listener
    @Override
    public synchronized void onLocLocationChange(Location l) {
        mLocationLoc = l;
        // The UI thread clears the channel fix when the channel switches off: it is read once.
        Location locationCh = mLocationCh;
        if (locationCh != null) {
            // Bearing and distance are computed only when a channel fix exists; without one, -1
            // marks the distance as unknown.
            pDegree = mLocationLoc.bearingTo(locationCh);
            mDistance = mLocationLoc.distanceTo(locationCh);
        } else
            mDistance = -1;

        // The four Runnables read the shared fields when they run on the UI thread, so they show
        // the latest values, which may be newer than those computed here.
        runOnUiThread(new distanceUpdate());
        runOnUiThread(new beringUpdate());
        runOnUiThread(new deltaHUpdate());
        runOnUiThread(new mapUpdateLoc());
    }

    @Override
    public synchronized void onChLocationChange(int chNumber,Location l) {
        // With no channel chosen, the first channel that reports becomes the shown one. Once one
        // is chosen, fixes from other channels are dropped before any state changes.
        if (ch == -1) {
            ch = chNumber;
            runOnUiThread(new refreshViewForChangeCh());
        } else if (chNumber != ch)
            return;

        mLocationCh = l;
        if (mLocationLoc != null) {
            pDegree = mLocationLoc.bearingTo(l);
            mDistance = mLocationLoc.distanceTo(l);
        } else
            mDistance = -1;

        // The age display restarts from the fix's own timestamp, not from when it arrived, so an
        // old fix starts with a count above zero.
        mTimeAgeTimer.restartTimer(l.getTime());

        runOnUiThread(new distanceUpdate());
        runOnUiThread(new deltaHUpdate());
        runOnUiThread(new beringUpdate());
        runOnUiThread(new mapUpdateCh());
    }

    @Override
    public synchronized void onParametroChangeLoc(Parametro parametro, Object object) {
        switch (parametro) {
            case BATTERIA:
                runOnUiThread(new ChangeLocBatteryLevel((Integer)object));
                break;
            case SATELLITI:
                runOnUiThread(new ChangeLocSatelliti((Integer)object));
                break;
        }
    }

    @Override
    public void onParametroChangeCh(Parametro parametro,int chNumber, Object object) {
        if(ch!=chNumber)
            return;
        switch (parametro) {
            case ONOFF:
                runOnUiThread(new ChangeChOnOff((boolean)object));
                runOnUiThread(new distanceUpdate());
                runOnUiThread(new deltaHUpdate());
                runOnUiThread(new beringUpdate());
                break;
        }
    }

    // metodi propri
    private String getFormatDeltaH() {
        // Returns an empty string when a fix is missing, the channel altitude is exactly 0, or the
        // own altitude is exactly -45.0. A difference within ±10 m prints as ~0; below 10000 it is
        // formatted in metres, and otherwise in km. Example: 350 m minus 120 m gives 230, which is
        // formatted with compass_distance_mt. A negative difference of any size takes the metres
        // branch.
        if (mLocationCh == null || mLocationLoc == null || mLocationCh.getAltitude() == 0 || mLocationLoc.getAltitude() == -45.0)
            return "";
        float deltaH = (float) (mLocationCh.getAltitude() - mLocationLoc.getAltitude());

        if (Math.abs(deltaH) <= 10) {
            return "\u0394h ~0";
        } else if (deltaH < 10000) {
            return "\u0394h " + String.format(getString(R.string.compass_distance_mt), deltaH);
        } else {
            return "\u0394h " + String.format(getString(R.string.compass_distance_km), (deltaH / 1000));
        }
    }

    /**
     * A negative distance gives an empty string. Values below 100000 m use the metre format;
     * larger ones are divided by 1000 for the km format, so 250000 becomes 250.0.
     */
    private String getFormatDistance(float d) {
        if (d < 0) {
            return "";
        } else if (d < 100000) {
            return String.format(getString(R.string.compass_distance_mt), d);
        } else {
            return String.format(getString(R.string.compass_distance_km), (d / 1000));
        }
    }

    /**
     * Height text: below 10000 in metres, otherwise divided by 1000 and formatted in km.
     */
    private String getFormatAltezza(float a) {
        if (a < 10000) {
            return "h " + String.format(getString(R.string.compass_distance_mt), a);
        } else {
            return "h " + String.format(getString(R.string.compass_distance_km), (a / 1000));
        }
    }


    /**
     * With no fix, centres on DEFAULT_CENTER; with one fix, centres on it and keeps the current
     * zoom. With both fixes, centres on their averaged latitude and longitude and picks the zoom
     * from the farther of the two distances to that midpoint. Example: latitudes 44.00 and 44.01
     * give 44.005.
     */
    private void findSetCenterZoom() {
        if (mLocationLoc == null && mLocationCh == null) {
            mMapProvider.setCenter(DEFAULT_CENTER);
            return;
        }

        if (mLocationCh == null) {
            mMapProvider.setCenter(mLocationLoc);
            return;
        }
        if (mLocationLoc == null) {
            mMapProvider.setCenter(mLocationCh);
            return;
        }

        double lat = mLocationLoc.getLatitude() + mLocationCh.getLatitude();
        double lon = mLocationLoc.getLongitude() + mLocationCh.getLongitude();
        lat /= 2;
        lon /= 2;
        mReuse.setLatitude(lat);
        mReuse.setLongitude(lon);
        mMapProvider.setCenter(mReuse);

        // Both distances are close to half the separation between the fixes; taking the larger one
        // keeps both points inside the chosen view.
        maxDistance = mReuse.distanceTo(mLocationLoc);
        tmpDistance = mReuse.distanceTo(mLocationCh);
        if (tmpDistance > maxDistance)
            maxDistance = tmpDistance;
        findSetZoom(maxDistance);
    }

    /**
     * Maps a radius in metres to a map zoom level, with smaller radii giving higher zoom. Example:
     * 150 m falls under 200 and gives 15; 750 m gives 13; 80000 m or more gives 3. invalidate then
     * redraws the map with the new zoom.
     */
    private void findSetZoom(float d) {
        int z = 1;
        if (d < 10) {
            z = 20;
        } else if (d < 15) {
            z = 19;
        } else if (d < 30) {
            z = 18;
        } else if (d < 60) {
            z = 17;
        } else if (d < 100) {
            z = 16;
        } else if (d < 200) {
            z = 15;
        } else if (d < 500) {
            z = 14;
        } else if (d < 1000) {
            z = 13;
        } else if (d < 2000) {
            z = 12;
        } else if (d < 4000) {
            z = 11;
        } else if (d < 9000) {
            z = 10;
        } else if (d < 18000) {
            z = 9;
        } else if (d < 40000) {
            z = 8;
        } else if (d < 80000) {
            z = 7;
        } else {
            z = 3;
        }

        mMapProvider.setZoom(z);
        mMapProvider.invalidate();
    }

    //--------------update chLoc in mappa---------------------------

    private class mapUpdateCh implements Runnable {
        /**
         * Moves the shown channel's marker and adds the same fix to its track; posted after each
         * accepted channel fix.
         */
        @Override
        public void run() {
            mMapProvider.setChLocation(ch,mLocationCh);
            mMapProvider.addChPathPoint(ch,mLocationCh);
        }
    }


    /**
     * Moves the own marker and extends the own track with the latest device fix.
     */
    private class mapUpdateLoc implements Runnable {
        @Override
        public void run() {
            mMapProvider.setLocLocation(mLocationLoc);
            mMapProvider.addLocPathPoint(mLocationLoc);
        }
    }

    /**
     * Hides the arrow unless both fixes exist. Under 5 m it shows the dot image. Otherwise it
     * shows a filled or hollow arrow, for example cDegree 350 plus pDegree 20 gives a rotation of
     * 370, which wraps to 10 and is drawn filled.
     */
    private class beringUpdate implements Runnable {
        @Override
        public void run() {
            if (mLocationCh == null || mLocationLoc == null){
                mFrecciaImg.setVisibility(View.INVISIBLE);
                return;
            }

            mFrecciaImg.setRotation(cDegree + pDegree);

            if(mDistance<5){
                mFrecciaImg.setImageResource(R.drawable.freccia_pallino);
                mFrecciaImg.setVisibility(View.VISIBLE);
            }else {
                // A filled arrow means the channel lies within 15° of straight ahead, and a hollow
                // one means it does not. The rotation is the raw sum, so it is wrapped into
                // -180..180 for the test.
                if (Math.abs(ViewUtils.wrapDegrees(mFrecciaImg.getRotation())) < 15)
                    mFrecciaImg.setImageResource(R.drawable.freccia_piena);
                else
                    mFrecciaImg.setImageResource(R.drawable.freccia_vuota);

                if(mFrecciaImg.getVisibility()!=View.VISIBLE){
                    mFrecciaImg.setVisibility(View.VISIBLE);
                }
            }


        }
    }

    private class deltaHUpdate implements Runnable {
        @Override
        public void run() {
            // An empty string from getFormatDeltaH clears the field when the height difference
            // cannot be computed.
            mDeltaHTxt.setText(getFormatDeltaH());
        }
    }

    private class distanceUpdate implements Runnable {
        @Override
        public void run() {
            // An unknown distance shows the waiting-for-satellites text when the own fix is
            // missing or has a longitude of 0 or an altitude of -45.0; otherwise it shows nothing.
            // Under 5 m the target text replaces the number.
            if (mDistance<0) {
                if(mLocationLoc==null || mLocationLoc.getLongitude()==0 || mLocationLoc.getAltitude()== -45.0  || mLocationLoc.getLongitude()==0)
                    mDistanzaTxt.setText(R.string.attendere_satelliti);
                else
                    mDistanzaTxt.setText("");
            } else if(mDistance<5) {
                mDistanzaTxt.setText(R.string.targhet);
            }else{
                mDistanzaTxt.setText(getFormatDistance(mDistance));
            }
        }
    }

    /**
     * Runs on the UI thread, where runOnUiThread executes its Runnable at once, so the nested
     * calls run in order. For a channel that is off, ChangeChOnOff(false) clears mLocationCh right
     * after it is loaded, and the distance then falls to -1.
     */
    private class refreshViewForChangeCh implements Runnable {
        @Override
        public void run() {
            TabletCHDataLocal mTabletCHDataLocal=mDataContainer.getChData(ch);
            mLocationCh=mTabletCHDataLocal.getBSPLocation();

            mNumChTxt.setText("CH" + ch);

            runOnUiThread(new ChangeChOnOff(mTabletCHDataLocal.getOnOff()));

            mNomeChTxt.setText(mTabletCHDataLocal.getNome());

            // getIsFermaOn decides whether the dog icon is shown at all, and getState then chooses
            // the run or stop image for it.
            if(mTabletCHDataLocal.getIsFermaOn())
                mFermaImg.setVisibility(View.VISIBLE);
            else
                mFermaImg.setVisibility(View.INVISIBLE);
            runOnUiThread(new ChangeFermaImg(mTabletCHDataLocal.getState()));

            //distanza e angolo
            if (mLocationLoc == null || mLocationCh==null) {
                mDistance = -1;
            } else {
                pDegree = mLocationLoc.bearingTo(mLocationCh);
                mDistance = mLocationLoc.distanceTo(mLocationCh);
            }

            runOnUiThread(new distanceUpdate());
            runOnUiThread(new deltaHUpdate());
            runOnUiThread(new beringUpdate());

            // The map provider learns the new channel and its fix before the view is recentred and
            // zoomed around the two positions.
            mMapProvider.changeCh(ch, mLocationCh);
            findSetCenterZoom();
        }
    }

    /**
     * Counts whole minutes since the last channel fix. One Timer thread per screen is created here
     * and ends in onDestroy; each restart replaces only the scheduled task.
     */
    private class TimeAgeTimer {
        private Timer mTimer ;
        private myTimerTask mTimerTask;
        private int min ;
        public TimeAgeTimer() {
            min=0;
            mTimer = new Timer();
        }
        public void restartTimer(long milli) {
            // Integer division turns the age into whole minutes. Example: a fix 150000 ms old
            // gives 2, and the first tick comes after 60000 - 30000 = 30000 ms, when the age
            // reaches 3 minutes; after that a tick follows every 60000 ms.
            min = (int) Math.floor((System.currentTimeMillis()-milli)/60000);
            // The old task is cancelled so only one task increments min. A new task is created
            // each time because a cancelled TimerTask cannot be scheduled again.
            if (mTimerTask != null)
                mTimerTask.cancel();
            mTimerTask =  new myTimerTask();
            mTimer.scheduleAtFixedRate(mTimerTask, 60000 - (System.currentTimeMillis()-milli)%60000, 60000);
            runOnUiThread(new changeTxt());
        }

        /**
         * Cancels only the task and keeps the Timer, so restartTimer can schedule a new task after
         * the screen resumes.
         */
        public void stopTimer() {
            if (mTimerTask != null)
                mTimerTask.cancel();
        }


        private class myTimerTask extends TimerTask {
            @Override
            public void run() {
                // the count goes up before the text that shows it is posted
                min++;
                runOnUiThread(new changeTxt());
            }
        }

        private class changeTxt implements Runnable{
            @Override
            public void run() {
                // min is written by the timer thread and read here on the UI thread.
                mDeltaTimeTxt.setText(min + " MIN");
            }
        }

    }

    /**
     * Posted for each compass reading; the redraw itself uses the cDegree field. It posts
     * beringUpdate when at least one fix exists, and beringUpdate hides the arrow unless both do.
     */
    private class CompassOrientationChange implements Runnable {
        private float degree;

        public CompassOrientationChange(float degree) {
            this.degree = degree;
        }

        @Override
        public void run() {
            if (mLocationCh != null || mLocationLoc != null)
                runOnUiThread(new beringUpdate());
        }
    }

    private class ChangeNoWiFiGifState implements Runnable {
        private int visible;
        public ChangeNoWiFiGifState(int visible) {
            this.visible=visible;
        }
        @Override
        public void run() {
            // Receives View.VISIBLE or View.INVISIBLE from onWiFiStateChange.
            mNoWifiGif.setVisibility(visible);
        }
    }

    private class ChangeFermaImg implements Runnable{
        private boolean colrun;
        public ChangeFermaImg(boolean colrun) {
            this.colrun = colrun;
        }
        @Override
        public void run() {
            // true shows the running dog and false shows the stopped dog; processAlarm and
            // refreshViewForChangeCh pass the matching flag.
            if(colrun)
                mFermaImg.setImageResource(R.drawable.dog_run);
            else
                mFermaImg.setImageResource(R.drawable.dog_stop);

        }
    }

    private  class PrintFermaToast implements Runnable {
        private Alarm a;
        public PrintFermaToast(Alarm a) {
            this.a = a;
        }
        @Override
        public void run() {
            // Builds a long toast with a custom view for the two ferma alarm kinds; the message
            // includes the alarm's first channel number, and other alarm kinds show nothing.
            switch (a.getC2()){
                case AL_FERMA_SI:
                    Toast stopToast = new Toast(getApplicationContext());
                    AlarmFermaToast stopView = new AlarmFermaToast(getApplicationContext());
                    stopView.setImg(R.drawable.dog_stop);
                    stopView.setMsg(String.format(getString(R.string.cane_ferma), a.getCh()[0]));
                    stopToast.setView(stopView.getView());
                    stopToast.setDuration(Toast.LENGTH_LONG);
                    stopToast.show();
                    break;
                case AL_FERMA_NO:
                    Toast runToast = new Toast(getApplicationContext());
                    AlarmFermaToast runView = new AlarmFermaToast(getApplicationContext());
                    runView.setImg(R.drawable.dog_run);
                    runView.setMsg(String.format(getString(R.string.cane_run), a.getCh()[0]));
                    runToast.setView(runView.getView());
                    runToast.setDuration(Toast.LENGTH_LONG);
                    runToast.show();
                    break;
            }
        }
    }

    private class ChangeChOnOff implements Runnable{
        private boolean on;

        public ChangeChOnOff(boolean on) {
            this.on = on;
        }

        @Override
        public void run() {
             // On: the channel number turns black and the age appears. Off: the number turns red,
             // and the distance and channel fix are cleared so the updates that follow show no
             // distance, no height and no arrow.
             if(on){
                mNumChTxt.setTextColor(Color.BLACK);
                mDeltaTimeTxt.setVisibility(View.VISIBLE);
             }else{
                 mNumChTxt.setTextColor(Color.RED);
                 mDistance = -1;
                 mLocationCh=null;
                 mDeltaTimeTxt.setVisibility(View.INVISIBLE);
             }
        }
    }

    private class ChangeLocBatteryLevel implements Runnable{
        private int val;

        public ChangeLocBatteryLevel(int val) {
            this.val = val;
        }

        @Override
        public void run() {
            // Levels 0 to 6 each select a battery image from empty to full; any other value leaves
            // the current image.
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

    private class ChangeLocSatelliti implements Runnable{
        private int val;

        public ChangeLocSatelliti(int val) {
            this.val = val;
        }

        @Override
        public void run() {
            // Counts 0 to 12 each select their own satellite image. The default branch gives any
            // other value, including ones above 12, the image for 12.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so this activity puts no option items in the toolbar.
        return true;
    }
}
