/*
 * Runs a full-screen compass activity. It shows an arrow and a distance from the local device's
 * location to the location of one selected channel, along with that channel's name, its state
 * images, its speed and the minutes since its last fix. Singleton processors push location,
 * compass, alarm, parameter and WiFi events to this activity, which registers with them only
 * between onResume and onPause. Each callback is synchronized, updates shared fields such as ch,
 * mLocationCh, mDistance and pDegree, and then posts small Runnables through runOnUiThread to
 * redraw the views. ChUp, ChDown, setCh or the first reporting channel change the selection, and
 * refreshViewForChangeCh then reloads that channel from DataContainer.
 */
package evrovex.com.smartwatchbs.mod.compass;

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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;

import evrovex.com.smartwatchbs.LocaleHelper;
import evrovex.com.smartwatchbs.R;
import evrovex.com.smartwatchbs.TutorialActivity;
import evrovex.com.smartwatchbs.input.CompassInputListener;
import evrovex.com.smartwatchbs.mod.map.NormalEvoluteMapView;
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

import pl.droidsonroids.gif.GifImageView;

public class NormalEvoluteCompassView extends AppCompatActivity implements EvoluteCompassView, AlarmObserver,
        CompassObserver, WifiStateObserver, LocationObserver, ParametroChangeObserver, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Root layout of the compass content; mCompassInputListener is attached to it in onResume and
     * removed in onPause, so touches are handled only while the screen is in front.
     */
    private PercentRelativeLayout view;

    private ImageView mSatellitiImg;
    private ImageView mBussolaImg;
    private ImageView mFrecciaImg;
    private ImageView mSuonoLocImg;
    private ImageView mBatteriaLocImg;
    private ImageView mBatteriaChImg;
    private ImageView mFermaImg;

    private TextView mAltezzaLocTxt;
    private TextView mDistanzaTxt;
    private TextView mNomeChTxt;
    private TextView mNumChTxt;
    private TextView mDeltaTimeTxt;
    private TextView mVelChTxt;

    private GifImageView mNoWifiGif;

    /**
     * Distance in metres from mLocationLoc to mLocationCh; -1 means unknown, which distanceUpdate
     * shows as a wait message or blank text.
     */
    private float mDistance;
    /**
     * Bearing in degrees from the local location to the channel location, as returned by
     * Location.bearingTo; beringUpdate adds it to cDegree to rotate the arrow.
     */
    private float pDegree;
    /**
     * Latest compass heading from onCompassOrientationChange; it is also the rotation applied to
     * mBussolaImg.
     */
    private float cDegree;

    /**
     * Channel speed in km/h computed by UpdateCalcData; it is -1 until the first channel fix
     * arrives.
     */
    private float mVelInst;

    private DataContainer mDataContainer;
    /**
     * Latest local fix, or null before the first one; every distance, bearing and altitude update
     * checks it for null.
     */
    private Location mLocationLoc;
    /**
     * Location of the selected channel; refreshViewForChangeCh and onChLocationChange set it, and
     * ChangeChOnOff clears it when the channel is reported off.
     */
    private Location mLocationCh;

    /**
     * Selected channel key; -1 means none is selected yet, and onChLocationChange then adopts the
     * first channel that reports.
     */
    private int ch;

    private LocationProcessor mLocationProcessor;
    private AlarmProcessor mAlarmProcessor;
    private CompassProcessor mCompassProcessor;
    private ParametroChangeProcessor mParameterChangeProcessor;
    private WiFiStateProcessor mWiFiStateProcessor;

    private CompassInputListener mCompassInputListener;

    private LayoutInflater inflater;

    /**
     * Counts whole minutes since the selected channel's last fix and writes them to mDeltaTimeTxt.
     */
    private TimeAgeTimer mTimeAgeTimer;

    /**
     * Drawer items kept from onCreate so onNavigationItemSelected can tell them apart by identity.
     */
    private MenuItem en_EN;
    private MenuItem it_IT;
    private MenuItem tutorial;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is added, so it comes before
        // super.onCreate and before the layout is inflated.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Log.i("NORMAL COMPASS VIEW", "OnCreate Inizio");
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The layout is inflated straight into the window's content frame instead of being passed
        // to setContentView; every findViewById below depends on this step.
        inflater.inflate(R.layout.normal_compass_contenitor_layout, (ViewGroup) findViewById(android.R.id.content));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // If the action bar is absent, the title clear is skipped and the exception is only
        // printed.
        try {
            getSupportActionBar().setTitle(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.normal_compass_contenitor_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.open_nav_menu, R.string.close_nav_menu);
        // The toggle is registered as the drawer listener so the toolbar icon follows the drawer's
        // open and closed state; syncState sets the icon's initial state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);// Per non cambiare i colori dell'icon alla voce selezionata



        view = (PercentRelativeLayout) findViewById(R.id.normal_compass_layout);

        mSatellitiImg = (ImageView) findViewById(R.id.normal_compass_satelliti);
        mSuonoLocImg = (ImageView) findViewById(R.id.normal_compass_suonoLoc);
        // mSuonoLocImg starts hidden and nothing in this activity makes it visible again.
        mSuonoLocImg.setVisibility(View.INVISIBLE);
        mBatteriaLocImg = (ImageView) findViewById(R.id.normal_compass_batteriaLoc);

        mBatteriaChImg = (ImageView) findViewById(R.id.normal_compass_batteriaCh);

        mBussolaImg = (ImageView) findViewById(R.id.normal_compass_bussola);
        mFrecciaImg = (ImageView) findViewById(R.id.normal_compass_freccia_direzione);
        mFermaImg = (ImageView) findViewById(R.id.normal_compass_fermaCh);

        mAltezzaLocTxt = (TextView) findViewById(R.id.normal_compass_altezzaLoc);

        mDistanzaTxt = (TextView) findViewById(R.id.normal_compass_distanza);

        mNomeChTxt = (TextView) findViewById(R.id.normal_compass_nomeCh);

        mNumChTxt = (TextView) findViewById(R.id.normal_compass_numCh);
        mDeltaTimeTxt = (TextView) findViewById(R.id.normal_compass_timeage);

        mVelChTxt = (TextView) findViewById(R.id.normal_compass_velCh);

        // Text sizes are given in raw pixels from ViewUtils.getRedimDimen; distanceUpdate later
        // switches mDistanzaTxt between the 24 and 30 sizes.
        mAltezzaLocTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(20));
        mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(24));
        mNomeChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(24));
        mNumChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(50));
        mDeltaTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(30));
        mVelChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(16));

        mNoWifiGif = (GifImageView) findViewById(R.id.no_wifi_gift);

        // Starting state: no bearing or heading, no channel selected (-1) and no speed (-1), so
        // the first channel fix decides what is shown.
        pDegree = 0;
        cDegree = 0;
        ch = -1;
        mVelInst = -1;

        // Shared singleton processors; this activity only becomes their observer in onResume.
        mLocationProcessor = LocationProcessor.getIstance();
        mAlarmProcessor = AlarmProcessor.getIstance(this);
        mCompassProcessor = CompassProcessor.getIstance();
        mParameterChangeProcessor = ParametroChangeProcessor.getIstance();
        mWiFiStateProcessor = WiFiStateProcessor.getIstance();

        // The touch listener gets this activity so touch gestures can call ChUp, ChDown or openMap
        // through the EvoluteCompassView interface.
        mCompassInputListener = new CompassInputListener(this);

        // DataContainer is built from the two SQLite helpers and holds the per-channel data that
        // refreshViewForChangeCh and UpdateCalcData read by ch.
        mDataContainer = DataContainer.getIstance(MySQliteLocLocHelper.getIstance(getApplicationContext()), MySQliteChLocHelper.getIstance(getApplicationContext()));

        // The timer schedules no task until the first restartTimer call from onChLocationChange.
        mTimeAgeTimer = new TimeAgeTimer();

        // The drawer menu items are looked up once here, and clicks are matched against them by
        // reference.
        Menu menu = navigationView.getMenu();
        en_EN = menu.findItem(R.id.en_EN);
        it_IT = menu.findItem(R.id.it_IT);
        tutorial = menu.findItem(R.id.nav_tutorial);

        Log.i("NORMAL COMPASS VIEW", "OnCreate Fine");

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources follow the language chosen from the drawer, as on the other screens.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Switches the stored language or opens TutorialActivity, closing the drawer in each case. The
     * new locale reaches resources through attachBaseContext, which runs when an activity is
     * created; this screen is not recreated here. Unknown items do nothing, errors are only
     * printed, and the method returns true for every item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            if (item == en_EN) {
                LocaleHelper.setLocale(getApplicationContext(), Locale.ENGLISH.getLanguage());
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.normal_compass_contenitor_layout);
                drawer.closeDrawer(GravityCompat.START);
            } else if (item == it_IT) {
                LocaleHelper.setLocale(getApplicationContext(), Locale.ITALIAN.getLanguage());
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.normal_compass_contenitor_layout);
                drawer.closeDrawer(GravityCompat.START);
            } else if (item == tutorial) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.normal_compass_contenitor_layout);
                drawer.closeDrawer(GravityCompat.START);
                Intent tutorial = new Intent(this, TutorialActivity.class);
                startActivity(tutorial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * If the drawer is open, Back closes it and stays on this screen; otherwise the default Back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.normal_compass_contenitor_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Registers for all five event sources and for touches; onPause undoes each step, so no
     * callbacks reach a paused screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mLocationProcessor.addObserver(this);
        mCompassProcessor.addObserver(this);
        mAlarmProcessor.addObserver(this);
        mParameterChangeProcessor.addObserver(this);
        mWiFiStateProcessor.addObserver(this);
        view.setOnTouchListener(mCompassInputListener);
    }

    /**
     * Stops the minute count as well; it starts again only when the next fix for the selected
     * channel calls restartTimer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mTimeAgeTimer.stopTimer();
        mLocationProcessor.removeObserver(this);
        mCompassProcessor.removeObserver(this);
        mAlarmProcessor.removeObserver(this);
        mParameterChangeProcessor.removeObserver(this);
        mWiFiStateProcessor.removeObserver(this);
        view.setOnTouchListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause cancels only the task; the Timer's thread ends with the screen.
        mTimeAgeTimer.mTimer.cancel();
    }

    /**
     * Selects the next higher channel key, wrapping to the lowest. For example, with keys {1, 3,
     * 5}: ch -1 becomes 1, ch 3 becomes 5, and ch 5 finds no higher key and wraps to 1. An empty
     * key set leaves ch unchanged.
     */
    @Override
    public synchronized void ChUp() {
        // getKey is called twice here, once for the array size and once for the copy.
        Integer[] keys = mDataContainer.getKey().toArray(new Integer[mDataContainer.getKey().size()]);
        if (keys.length <= 0)
            return;

        // Sorting is required because the loop takes the first key larger than ch.
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
            if (ch < keys[i]) {
                ch = keys[i];
                runOnUiThread(new refreshViewForChangeCh());
                return;
            }
        }
        // Reached only when ch is already at or above the largest key.
        ch = keys[0];
        runOnUiThread(new refreshViewForChangeCh());
        Log.d("FALCO COMPASS VIEW", "CH: " + ch);
    }

    /**
     * Mirror of ChUp: selects the next lower key, wrapping to the highest. With keys {1, 3, 5}, ch
     * 3 becomes 1 and ch 1 wraps to 5; ch -1 also wraps to 5, because no key is below it.
     */
    @Override
    public synchronized void ChDown() {
        Integer[] keys = mDataContainer.getKey().toArray(new Integer[mDataContainer.getKey().size()]);
        if (keys.length <= 0)
            return;

        Arrays.sort(keys);
        for (int i = keys.length - 1; i >= 0; i--) {
            if (ch > keys[i]) {
                ch = keys[i];
                runOnUiThread(new refreshViewForChangeCh());
                return;
            }
        }
        ch = keys[keys.length - 1];
        runOnUiThread(new refreshViewForChangeCh());
        Log.d("FALCO COMPASS VIEW", "CH: " + ch);
    }

    /**
     * Sets the channel without checking that DataContainer holds it; refreshViewForChangeCh then
     * reads that channel's data on the UI thread.
     */
    @Override
    public synchronized void setCh(int ch) {
        this.ch = ch;
        runOnUiThread(new refreshViewForChangeCh());
    }

    /**
     * Opens the map screen and passes the current channel under the extra key "CH".
     */
    @Override
    public void openMap() {
        Intent map = new Intent(this, NormalEvoluteMapView.class);
        map.putExtra("CH", ch);
        startActivity(map);
    }


    /**
     * Returns true but adds no items to the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Keeps the heading in cDegree for beringUpdate and hands the same value to the Runnable that
     * rotates the compass image.
     */
    @Override
    public synchronized void onCompassOrientationChange(float degree) {
        this.cDegree = degree;
        runOnUiThread(new CompassOrientationChange(cDegree));
    }

    /**
     * Dispatches on the alarm's getC2 type. The AL_FERMA cases show a toast for whichever channel
     * raised the alarm, but change mFermaImg only when that channel is the selected one. Any other
     * type is ignored.
     */
    @Override
    public synchronized void processAlarm(Alarm alarm) {
        switch (alarm.getC2()) {
            case CHANGE_CH:
                // Only the first entry of the alarm's channel array is used.
                setCh(alarm.getCh()[0]);
                break;

            // Same action as openMap: opens the map for the current channel.
            case MOD_MAPPA:
                Intent map = new Intent(this, NormalEvoluteMapView.class);
                map.putExtra("CH", ch);
                startActivity(map);
                break;
            // AL_FERMA_SI passes false to ChangeFermaImg, which shows dog_stop; AL_FERMA_NO passes
            // true, which shows dog_run.
            case AL_FERMA_SI:
                runOnUiThread(new PrintFermaToast(alarm));
                if (alarm.getCh()[0] == ch)
                    runOnUiThread(new ChangeFermaImg(false));
                break;

            case AL_FERMA_NO:
                runOnUiThread(new PrintFermaToast(alarm));
                if (alarm.getCh()[0] == ch)
                    runOnUiThread(new ChangeFermaImg(true));
                break;
        }
    }

    /**
     * Only CONNECTED and DISCONNECTED change the animation; any other state leaves it as it is.
     */
    @Override
    public synchronized void onWiFiStateChange(WiFiState wiFiState) {
        if (wiFiState.equals(WiFiState.CONNECTED)) {
            runOnUiThread(new ChangeNoWiFiGifState(View.INVISIBLE));
        } else if (wiFiState.equals(WiFiState.DISCONNECTED)) {
            runOnUiThread(new ChangeNoWiFiGifState(View.VISIBLE));
        }
    }

    /**
     * Recomputes bearing and distance for a new local fix when a channel location is known;
     * otherwise mDistance becomes -1. The distance text and the arrow are then refreshed.
     */
    @Override
    public synchronized void onLocLocationChange(Location location) {
        this.mLocationLoc = location;
        // Read once: ChangeChOnOff clears mLocationCh on the UI thread.
        Location locationCh = mLocationCh;
        if (locationCh != null) {
            pDegree = mLocationLoc.bearingTo(locationCh);
            mDistance = mLocationLoc.distanceTo(locationCh);
        } else {
            mDistance = -1;
        }
        // The Runnables are posted in this order, so the distance text is updated before the arrow
        // that also reads mDistance.
        runOnUiThread(new distanceUpdate());
        runOnUiThread(new beringUpdate());
    }

    /**
     * Handles fixes for the selected channel only. While ch is -1, the first reporting channel is
     * selected and its view refreshed before the location is stored. Fixes for any other channel
     * are dropped.
     */
    @Override
    public synchronized void onChLocationChange(int ch, Location location) {
        if (this.ch == -1) {
            this.ch = ch;
            runOnUiThread(new refreshViewForChangeCh());
        } else if (ch != this.ch)
            return;

        this.mLocationCh = location;
        // location, not mLocationCh, which ChangeChOnOff may clear on the UI thread meanwhile.
        if (mLocationLoc != null) {
            pDegree = mLocationLoc.bearingTo(location);
            mDistance = mLocationLoc.distanceTo(location);
        } else {
            mDistance = -1;
        }
        // Starts the minute count from this fix's own timestamp, not from when the fix was
        // received.
        mTimeAgeTimer.restartTimer(location.getTime());
        runOnUiThread(new distanceUpdate());
        runOnUiThread(new altezzaLocUpdate());
        runOnUiThread(new beringUpdate());
        // UpdateCalcData reads the channel speed from DataContainer, so it is refreshed here, on
        // each new fix for the selected channel.
        runOnUiThread(new UpdateCalcData());
    }

    /**
     * The value o is cast to Integer for both parameters handled here; any other Parametro is
     * ignored.
     */
    @Override
    public synchronized void onParametroChangeLoc(Parametro parametro, Object o) {
        switch (parametro) {
            case BATTERIA:
                runOnUiThread(new ChangeLocBatteryLevel((Integer) o));
                break;
            case SATELLITI:
                runOnUiThread(new ChangeLocSatelliti((Integer) o));
                break;
        }
    }

    /**
     * Ignores parameter changes for channels other than the selected one.
     */
    @Override
    public synchronized void onParametroChangeCh(Parametro parametro, int ch, Object o) {
        if (this.ch != ch)
            return;
        switch (parametro) {
            case BATTERIA:
                runOnUiThread(new ChangeChBatteryLevel((Integer) o));
                break;
            case ONOFF:
                // ChangeChOnOff is posted first, so an off report has already cleared mLocationCh
                // and mDistance when the three updates after it run, and they show no distance or
                // arrow.
                runOnUiThread(new ChangeChOnOff((Boolean) o));
                runOnUiThread(new distanceUpdate());
                runOnUiThread(new altezzaLocUpdate());
                runOnUiThread(new beringUpdate());
                break;
        }
    }

    /**
     * Negative (unknown) distances give empty text. Below 100000 m the value is formatted in
     * metres; above that it is divided by 1000, so 150000 m is formatted as 150 with the km
     * string.
     */
    private String getFormatDistance(float distance) {
        if (distance < 0)
            return "";
        if (distance < 100000)
            return String.format(getString(R.string.compass_distance_mt), distance);
        return String.format(getString(R.string.compass_distance_km), distance / 1000);
    }

    /**
     * Altitude is prefixed with "h "; values under 10000 m, negative ones included, use the metre
     * format, and larger ones are divided by 1000 for the km format.
     */
    private String getFormatAltezza(float altezza) {
        if (altezza < 10000)
            return "h " + String.format(getString(R.string.compass_distance_mt), altezza);
        return "h " + String.format(getString(R.string.compass_distance_km), altezza / 1000);
    }

    /**
     * Sets the visibility of the no-WiFi GIF on the UI thread; the value is View.VISIBLE or
     * View.INVISIBLE.
     */
    private class ChangeNoWiFiGifState implements Runnable {
        private int visible;

        public ChangeNoWiFiGifState(int visibile) {
            this.visible = visibile;
        }

        @Override
        public void run() {
            mNoWifiGif.setVisibility(visible);
        }
    }

    /**
     * Builds a long toast with a custom AlarmFermaToast view, with the dog_run or dog_stop image
     * and a message formatted with the alarm's first channel number. Other alarm types show
     * nothing.
     */
    private class PrintFermaToast implements Runnable {
        private Alarm alarm;

        public PrintFermaToast(Alarm alarm) {
            this.alarm = alarm;
        }

        @Override
        public void run() {
            switch (alarm.getC2()) {
                case AL_FERMA_NO:
                    Toast runToast = new Toast(getApplicationContext());
                    AlarmFermaToast runAFT = new AlarmFermaToast(getApplicationContext());
                    runAFT.setImg(R.drawable.dog_run);
                    runAFT.setMsg(String.format(getString(R.string.cane_run), alarm.getCh()[0]));
                    runToast.setView(runAFT.getView());
                    runToast.setDuration(Toast.LENGTH_LONG);
                    runToast.show();
                    break;
                case AL_FERMA_SI:
                    Toast stopToast = new Toast(getApplicationContext());
                    AlarmFermaToast stopAFT = new AlarmFermaToast(getApplicationContext());
                    stopAFT.setImg(R.drawable.dog_stop);
                    stopAFT.setMsg(String.format(getString(R.string.cane_ferma), alarm.getCh()[0]));
                    stopToast.setView(stopAFT.getView());
                    stopToast.setDuration(Toast.LENGTH_LONG);
                    stopToast.show();
                    break;
            }
        }
    }

    /**
     * Shows a channel as on (black number, battery and minute views visible) or off (red number,
     * those views hidden).
     */
    private class ChangeChOnOff implements Runnable {
        private boolean on;

        public ChangeChOnOff(boolean on) {
            this.on = on;
        }

        @Override
        public void run() {
            if (on) {
                mNumChTxt.setTextColor(Color.BLACK);
                mBatteriaChImg.setVisibility(View.VISIBLE);
                mDeltaTimeTxt.setVisibility(View.VISIBLE);
            } else {
                mNumChTxt.setTextColor(Color.RED);
                // Going off also clears the channel location and distance, so later distance and
                // arrow updates treat the channel as having no position.
                mDistance = -1;
                mLocationCh = null;
                mBatteriaChImg.setVisibility(View.INVISIBLE);
                mDeltaTimeTxt.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps level 0 to 3 onto four drawables; any other value, negative ones included, shows the
     * same image as 3.
     */
    private class ChangeChBatteryLevel implements Runnable {
        private int val;

        public ChangeChBatteryLevel(int val) {
            this.val = val;
        }

        @Override
        public void run() {
            switch (val) {
                case 0:
                    mBatteriaChImg.setImageResource(R.drawable.bat_scarica);
                    break;
                case 1:
                    mBatteriaChImg.setImageResource(R.drawable.bat_media);
                    break;
                case 2:
                    mBatteriaChImg.setImageResource(R.drawable.bat_carica_2);
                    break;
                case 3:
                    mBatteriaChImg.setImageResource(R.drawable.bat_carica);
                    break;
                default:
                    mBatteriaChImg.setImageResource(R.drawable.bat_carica);
            }
        }
    }

    /**
     * Picks the mSatellitiImg drawable for counts 0 to 12; any other value, negative ones
     * included, falls to the satelliti12 image.
     */
    private class ChangeLocSatelliti implements Runnable {
        private int val;

        public ChangeLocSatelliti(int val) {
            this.val = val;
        }

        @Override
        public void run() {
            switch (val) {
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
            }
        }
    }

    /**
     * Maps values 0 to 6 onto the batteria drawables. There is no default branch, so any other
     * value leaves the current image in place.
     */
    private class ChangeLocBatteryLevel implements Runnable {
        private int val;

        public ChangeLocBatteryLevel(int val) {
            this.val = val;
        }

        @Override
        public void run() {
            switch (val) {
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

    /**
     * Shows the local fix's altitude, cast from double to float, or clears the text when there is
     * no local fix.
     */
    private class altezzaLocUpdate implements Runnable {
        @Override
        public void run() {
            if (mLocationLoc == null)
                mAltezzaLocTxt.setText("");
            else
                mAltezzaLocTxt.setText(getFormatAltezza((float) mLocationLoc.getAltitude()));
        }
    }

    /**
     * Chooses between a wait message, blank text and a formatted distance, based on mDistance and
     * the local fix.
     */
    private class distanceUpdate implements Runnable {

        @Override
        public void run() {
            if (mDistance < 0) {
                // With no usable distance, the attendere_satelliti message is shown when there is
                // no local fix, its longitude is 0, or its altitude equals the value tested here;
                // otherwise the text is blank.
                if ((mLocationLoc == null) || (mLocationLoc.getLongitude() == 0) || (mLocationLoc.getAltitude() == -45) || (mLocationLoc.getLongitude() == 0)) {
                    mDistanzaTxt.setText(R.string.attendere_satelliti);
                    mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(24));
                } else {
                    mDistanzaTxt.setText("");
                }
            } else {
                // Under 5 m the targhet string replaces the number, the same threshold at which
                // beringUpdate swaps the arrow for a dot.
                if (mDistance < 5)
                    mDistanzaTxt.setText(R.string.targhet);
                else
                    mDistanzaTxt.setText(getFormatDistance(mDistance));

                mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(30));
            }
        }
    }

    /**
     * Converts the selected channel's speed to km/h and chooses one of three texts: default for
     * negative, the 0 text for zero, or a formatted value.
     */
    private class UpdateCalcData implements Runnable {
        @Override
        public void run() {
            // Multiplying by 3.6 converts metres per second to km/h; for example, 2 m/s becomes
            // 7.2 km/h.
            mVelInst = (float) (mDataContainer.getChVel(ch) * 3.6);
            // Speeds above 0 and below 3 km/h are shown as 0: 0.5 m/s gives 1.8 km/h, which is set
            // to 0 and shown with the velocita_0_5km_h text.
            if (mVelInst < 3 && mVelInst > 0)
                mVelInst = 0;

            if (mVelInst < 0) {
                mVelChTxt.setText(getString(R.string.velocita_def));
            } else if (mVelInst == 0) {
                mVelChTxt.setText(getString(R.string.velocita_0_5km_h));
            } else {
                mVelChTxt.setText(String.format(getString(R.string.velocita_km_h), mVelInst));
            }
        }
    }

    /**
     * Rotates and picks the direction image, or hides it when either location is missing.
     */
    private class beringUpdate implements Runnable {
        @Override
        public void run() {
            if ((mLocationCh == null) || (mLocationLoc == null)) {
                mFrecciaImg.setVisibility(View.INVISIBLE);
            } else {
                // The arrow angle is the compass heading plus the bearing to the channel. The
                // 15-degree test below wraps this sum to -180..180, so 350 counts as -10.
                mFrecciaImg.setRotation(cDegree + pDegree);

                // Within 5 m a dot replaces the arrow, shown even if the arrow was hidden.
                if (mDistance < 5) {
                    mFrecciaImg.setImageResource(R.drawable.freccia_pallino);
                    mFrecciaImg.setVisibility(View.VISIBLE);
                } else {
                    // The image is the filled arrow when the wrapped rotation is within 15 degrees
                    // of zero, and the outline arrow otherwise.
                    if (Math.abs(ViewUtils.wrapDegrees(mFrecciaImg.getRotation())) < 15)
                        mFrecciaImg.setImageResource(R.drawable.freccia_piena);
                    else
                        mFrecciaImg.setImageResource(R.drawable.freccia_vuota);

                    if (mFrecciaImg.getVisibility() != View.VISIBLE)
                        mFrecciaImg.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reloads every channel-specific view for the current ch. Because this already runs on the UI
     * thread, each nested runOnUiThread call executes at once, in order.
     */
    private class refreshViewForChangeCh implements Runnable {

        @Override
        public void run() {
            // The data is read through the current value of ch when this Runnable runs, not when
            // it was posted.
            TabletCHDataLocal currentCh = mDataContainer.getChData(ch);

            // The stored BSP location replaces mLocationCh; ChangeChOnOff may clear it again just
            // below if the channel is off.
            mLocationCh = currentCh.getBSPLocation();

            // Refresh CH Num e accensione
            mNumChTxt.setText("CH" + ch);

            // This runs before the bearing step, so an off channel ends with mLocationCh null and
            // mDistance -1.
            runOnUiThread(new ChangeChOnOff(currentCh.getOnOff()));

            mNomeChTxt.setText(currentCh.getNome());
            runOnUiThread(new ChangeChBatteryLevel(currentCh.getBatteryLevel()));

            if (currentCh.getIsFermaOn())
                mFermaImg.setVisibility(View.VISIBLE);
            else
                mFermaImg.setVisibility(View.INVISIBLE);

            // Bearing and distance are recomputed here because the selected channel changed; with
            // either location missing, the distance is marked unknown.
            if ((mLocationLoc != null) && (mLocationCh != null)) {
                pDegree = mLocationLoc.bearingTo(mLocationCh);
                mDistance = mLocationLoc.distanceTo(mLocationCh);
            } else {
                mDistance = -1;
            }

            runOnUiThread(new distanceUpdate());
            runOnUiThread(new altezzaLocUpdate());
            runOnUiThread(new beringUpdate());
        }
    }

    /**
     * Sets mFermaImg to dog_run when given true and to dog_stop when given false.
     */
    private class ChangeFermaImg implements Runnable {

        private boolean colrun;

        public ChangeFermaImg(boolean colrun) {
            this.colrun = colrun;
        }

        @Override
        public void run() {
            if (colrun) {
                mFermaImg.setImageResource(R.drawable.dog_run);
            } else {
                mFermaImg.setImageResource(R.drawable.dog_stop);
            }
        }
    }

    /**
     * Rotates the compass image to the new heading and refreshes the arrow so it follows the
     * heading.
     */
    private class CompassOrientationChange implements Runnable {
        private float degree;

        public CompassOrientationChange(float degree) {
            this.degree = degree;
        }

        @Override
        public void run() {
            mBussolaImg.setRotation(degree);
            // This test passes when either location is known; beringUpdate itself hides the arrow
            // unless both are known.
            if (mLocationCh != null || mLocationLoc != null)
                runOnUiThread(new beringUpdate());
        }
    }

    /**
     * Keeps a count of whole minutes since a fix, advanced by a TimerTask on the Timer's own
     * thread and shown through changeTxt on the UI thread.
     */
    private class TimeAgeTimer {

        private Timer mTimer;
        private TimeAgeTimer.myTimerTask mTimerTask;

        /**
         * Minutes shown in mDeltaTimeTxt; restartTimer sets it and each tick adds one.
         */
        private int min;

        public TimeAgeTimer() {
            min = 0;
            mTimer = new Timer();
        }

        /**
         * Restarts counting from a fix time in epoch milliseconds. The old task is cancelled
         * before the new one is scheduled, so only one task advances min at a time.
         */
        public void restartTimer(long startTime) {
            // Whole minutes already elapsed: with 150000 ms since the fix, the division gives 2.
            min = (int) Math.floor((System.currentTimeMillis() - startTime) / 60000);

            if (mTimerTask != null)
                mTimerTask.cancel();

            mTimerTask = new TimeAgeTimer.myTimerTask();
            // The first tick comes when the next full minute since the fix is reached, then every
            // 60000 ms. With 150000 ms elapsed, the delay is 60000 - 30000 = 30000 ms, and min
            // becomes 3 at 180000 ms.
            mTimer.scheduleAtFixedRate(mTimerTask, 60000 - ((System.currentTimeMillis() - startTime) % 60000), 60000);
            // Shows the starting count at once rather than waiting for the first tick.
            runOnUiThread(new TimeAgeTimer.changeTxt());
        }

        /**
         * Only the current task is cancelled; the Timer stays usable for the next restartTimer
         * call.
         */
        public void stopTimer() {
            if (mTimerTask != null)
                mTimerTask.cancel();
        }

        /**
         * Runs on the Timer's background thread, so the text change is posted to the UI thread.
         */
        private class myTimerTask extends TimerTask {

            @Override
            public void run() {
                // min is advanced before changeTxt is posted, so the tick shows the new count.
                min++;
                runOnUiThread(new TimeAgeTimer.changeTxt());
            }
        }

        //Questa classe cambia le scritte
        //E' richiamata nel thread dell'UI
        private class changeTxt implements Runnable {

            @Override
            public void run() {
                mDeltaTimeTxt.setText(min + " MIN");

            }
        }

    }
}
