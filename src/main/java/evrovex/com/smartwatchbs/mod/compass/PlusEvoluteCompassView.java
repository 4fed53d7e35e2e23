/*
 * An Android screen that points an arrow from this device's own fix toward the location reported
 * for one selected channel, and shows distance, heights, height difference, speed, battery,
 * satellite count, Wi-Fi state and minutes since the channel's last fix. In onResume it registers
 * with five singleton processors, and it leaves them in onPause. Their synchronized callbacks
 * update the shared fields ch, mLocationLoc, mLocationCh, pDegree, cDegree and mDistance, then
 * post the Runnable inner classes through runOnUiThread to redraw. The channel is chosen by ChUp,
 * ChDown, setCh, a CHANGE_CH alarm or the first channel location that arrives. A navigation drawer
 * offers language and tutorial entries.
 */
package evrovex.com.smartwatchbs.mod.compass;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;

import evrovex.com.smartwatchbs.LocaleHelper;
import evrovex.com.smartwatchbs.R;
import evrovex.com.smartwatchbs.TutorialActivity;
import evrovex.com.smartwatchbs.input.CompassInputListener;
import evrovex.com.smartwatchbs.mod.elite.EliteEvoluteView;
import evrovex.com.smartwatchbs.mod.map.PlusEvoluteMapView;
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

/**
 * Acts as the observer for location, compass, alarm, parameter and Wi-Fi events, and as the target
 * of CompassInputListener through the EvoluteCompassView methods ChUp, ChDown, setCh and openMap.
 */
public class PlusEvoluteCompassView extends AppCompatActivity implements EvoluteCompassView, AlarmObserver, CompassObserver, WifiStateObserver, LocationObserver, ParametroChangeObserver, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Layout that gets the touch listener while the screen is resumed.
     */
    private PercentRelativeLayout view;
    private LayoutInflater inflater;
    private View layout;


    // UI Objects
    private ImageView mSatellitiImg;
    private ImageView mSuonoLocImg;
    private ImageView mFermaImg;
    private ImageView mBatteriaLocImg;
    private ImageView mBatteriaChImg;
    private ImageView mBussolaImg;
    private ImageView mFrecciaImg;
    private TextView mAltezzaLocTxt;
    private TextView mAltezzaChTxt;
    private TextView mDistanzaTxt;
    private TextView mDeltaHTxt;
    private TextView mNomeChTxt;
    private TextView mNumChTxt;
    private TextView mVelChTxt;
    private TextView mDeltaTimeTxt;
    private GifImageView mNoWifiGif;
    /**
     * Drawer menu items, kept so onNavigationItemSelected can match a selection by identity.
     */
    private MenuItem en_EN, it_IT, tutorial;

    //Data Objects
    private Location mLocationLoc, mLocationCh;
    /**
     * pDegree is the bearing from the local fix to the channel fix, and cDegree is the last
     * compass heading. mDistance is the distance in meters between the two fixes, and -1 means it
     * is unknown.
     */
    private float pDegree, cDegree, mDistance;
    /**
     * Selected channel key, where -1 means none yet; the first channel location that arrives is
     * adopted in that case.
     */
    private int ch;
    /**
     * Channel speed in km/h as computed by UpdateCalcData; -1 until the first computation.
     */
    private float mVelInst;

    // Processor Objects
    private LocationProcessor mLocationProcessor;
    private AlarmProcessor mAlarmProcessor;
    private CompassProcessor mCompassProcessor;
    private ParametroChangeProcessor mParameterChangeProcessor;
    private WiFiStateProcessor mWiFiStateProcessor;

    //Input Object
    private CompassInputListener mCompassInputListener;

    //Local Objects
    private DataContainer mDataContainer;
    /**
     * Counts whole minutes since the selected channel's last fix and writes them to mDeltaTimeTxt.
     */
    private TimeAgeTimer mTimeAgeTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and the inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        Log.i("PLUS COMPASS VIEW", "OnCreate Inizio");

        // The container layout is inflated straight into android.R.id.content with attachToRoot
        // true instead of through setContentView.
        this.inflater = (LayoutInflater) this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.plus_compass_contenitor_layout, (ViewGroup) this.findViewById(android.R.id.content), true);
        layout = this.findViewById(R.id.plus_compass_contenitor_layout);

        //init navigation drawer
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() may return null, so the title reset is guarded.
        try {
            getSupportActionBar().setTitle(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.plus_compass_contenitor_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open_nav_menu, R.string.close_nav_menu);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the drawer icons in their own colors.
        navigationView.setItemIconTintList(null);

        // bind view items
        view = (PercentRelativeLayout) findViewById(R.id.plus_compass_layout);
        mSatellitiImg = (ImageView) findViewById(R.id.plus_compass_satelliti);
        mSuonoLocImg = (ImageView) findViewById(R.id.plus_compass_suonoLoc);
        mSuonoLocImg.setVisibility(View.INVISIBLE);
        mBatteriaLocImg = (ImageView) findViewById(R.id.plus_compass_batteriaLoc);
        mBatteriaChImg = (ImageView) findViewById(R.id.plus_compass_batteriaCh);
        mBussolaImg = (ImageView) findViewById(R.id.plus_compass_bussola);
        mFrecciaImg = (ImageView) findViewById(R.id.plus_compass_freccia_direzione);
        mFermaImg = (ImageView) findViewById(R.id.plus_compass_fermaCh);
        mAltezzaLocTxt = (TextView) findViewById(R.id.plus_compass_altezzaLoc);
        mAltezzaChTxt = (TextView) findViewById(R.id.plus_compass_altezzaCh);
        mDistanzaTxt = (TextView) findViewById(R.id.plus_compass_distanza);
        mDeltaHTxt = (TextView) findViewById(R.id.plus_compass_deltaH);
        mNomeChTxt = (TextView) findViewById(R.id.plus_compass_nomeCh);
        mNumChTxt = (TextView) findViewById(R.id.plus_compass_numCh);
        mDeltaTimeTxt = (TextView) findViewById(R.id.plus_compass_timeage);
        mVelChTxt = (TextView) findViewById(R.id.plus_compass_velCh);

        // Sizes from ViewUtils.getRedimDimen are applied as raw pixels; distanceUpdate later
        // switches mDistanzaTxt between 24 and 30 the same way.
        mAltezzaLocTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(20));
        mAltezzaChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(20));
        mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(22));
        mDeltaHTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(30));
        mNomeChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(24));
        mNumChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(50));
        mDeltaTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(30));
        mVelChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(16));

        mNoWifiGif = (GifImageView) findViewById(R.id.no_wifi_gift);

        //init dati
        pDegree = 0;
        cDegree = 0;
        ch = -1;
        mVelInst = -1;
        // The processors are shared instances, so this activity only adds and removes itself as an
        // observer and never owns them.
        mLocationProcessor = LocationProcessor.getIstance();
        mAlarmProcessor = AlarmProcessor.getIstance(this);
        mCompassProcessor = CompassProcessor.getIstance();
        mParameterChangeProcessor = ParametroChangeProcessor.getIstance();
        mWiFiStateProcessor = WiFiStateProcessor.getIstance();
        mCompassInputListener = new CompassInputListener(this);
        // Per-channel data store built over the two SQLite helpers; the channel methods read keys,
        // channel data and speed from it.
        mDataContainer = DataContainer.getIstance(MySQliteLocLocHelper.getIstance(getApplicationContext()), MySQliteChLocHelper.getIstance(getApplicationContext()));
        mTimeAgeTimer = new TimeAgeTimer();

        Menu m = navigationView.getMenu();
        en_EN = m.findItem(R.id.en_EN);
        it_IT = m.findItem(R.id.it_IT);
        tutorial = m.findItem(R.id.nav_tutorial);
        Log.i("FALCO COMPASS VIEW", "OnCreate Fine");
    }

    @Override
    protected  void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Items are matched by reference against the fields set in onCreate. A language item only
        // stores the new language with LocaleHelper and closes the drawer; this screen is not
        // recreated here. Returning true marks every selection as handled.
        try {
            if (item == en_EN) {
                LocaleHelper.setLocale(getApplicationContext(), Locale.ENGLISH.getLanguage());
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.plus_compass_contenitor_layout);
                drawer.closeDrawer(Gravity.START);

            } else if (item == it_IT) {
                LocaleHelper.setLocale(getApplicationContext(), Locale.ITALIAN.getLanguage());
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.plus_compass_contenitor_layout);
                drawer.closeDrawer(Gravity.START);

            } else if (item == tutorial) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.plus_compass_contenitor_layout);
                drawer.closeDrawer(Gravity.START);
                startActivity(new Intent(this, TutorialActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows no option items.
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back only closes an open drawer; super is not called, so back never leaves this screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.plus_compass_contenitor_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
    }

    @Override
    protected void onResume() {
        // Observers and touch input are active only between onResume and onPause, so no callback
        // updates views while the screen is in the background.
        super.onResume();
        mLocationProcessor.addObserver(this);
        mCompassProcessor.addObserver(this);
        mAlarmProcessor.addObserver(this);
        mParameterChangeProcessor.addObserver(this);
        mWiFiStateProcessor.addObserver(this);
        view.setOnTouchListener(mCompassInputListener);

    }

    @Override
    protected void onPause() {
        // The minute task is cancelled first, so no tick posts text while paused. The next channel
        // fix reschedules it through restartTimer.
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

    @Override
    public synchronized void ChUp() {
        // The channel keys are copied to an array; with no keys the selection stays as it is.
        Integer[] keys = mDataContainer.getKey().toArray(new Integer[mDataContainer.getKey().size()]);
        if (keys.length <= 0)
            return;

        // Picks the smallest key above ch, and wraps to the smallest key when none is above.
        // Example: keys {7, 1, 3} sort to [1, 3, 7]; ch 3 gives 7, ch 7 gives 1, and ch -1 gives
        // 1.
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
            if (ch < keys[i]) {
                ch = keys[i];
                runOnUiThread(new refreshViewForChangeCh());
                return;
            }
        }
        ch = keys[0];
        runOnUiThread(new refreshViewForChangeCh());
        Log.d("FALCO COMPASS VIEW", "CH: " + ch);
    }

    @Override
    public synchronized void ChDown() {
        // Mirror of ChUp, with the same snapshot and the same empty check.
        Integer[] keys = mDataContainer.getKey().toArray(new Integer[mDataContainer.getKey().size()]);
        if (keys.length <= 0)
            return;

        // Picks the largest key below ch, and wraps to the largest key when none is below.
        // Example: with [1, 3, 7], ch 3 gives 1, ch 1 gives 7, and ch -1 also gives 7 because no
        // key is below -1.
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

    @Override
    public synchronized void setCh(int c) {
        // Takes any value without checking it against the stored keys; refreshViewForChangeCh then
        // reads getChData(c) on the UI thread.
        ch = c;
        runOnUiThread(new refreshViewForChangeCh());
    }

    @Override
    public void openMap() {
        // The map screen gets the current channel under the extra "CH".
        Intent i = new Intent(this, PlusEvoluteMapView.class);
        i.putExtra("CH", ch);
        startActivity(i);
    }

    @Override
    public synchronized void onCompassOrientationChange(float degree) {
        // The heading is stored before posting so beringUpdate, which reads cDegree, uses the
        // newest value.
        cDegree = degree;
        runOnUiThread(new CompassOrientationChange(cDegree));
    }

    @Override
    public synchronized void processAlarm(Alarm alarm) {
        // Dispatches on the alarm's kind; getCh()[0] is the channel the alarm concerns.
        switch (alarm.getC2()) {
            case CHANGE_CH:
                setCh(alarm.getCh()[0]);
                break;
            case AL_FERMA_SI:
                // The stop and run toasts appear for any channel, but the dog image changes only
                // when the alarm is for the displayed channel. AL_FERMA_SI passes false, which
                // shows dog_stop.
                runOnUiThread(new PrintFermaToast(alarm));
                if (alarm.getCh()[0] == ch) {
                    runOnUiThread(new ChangeFermaImg(false));
                }
                break;
            case AL_FERMA_NO:
                runOnUiThread(new PrintFermaToast(alarm));
                if (alarm.getCh()[0] == ch) {
                    runOnUiThread(new ChangeFermaImg(true));
                }
                break;
            case MOD_MAPPA:
                Intent i = new Intent(this, PlusEvoluteMapView.class);
                i.putExtra("CH", ch);
                startActivity(i);
                break;
            case MOD_ELITE:
                // The elite screen gets both the current channel and the full channel array from
                // the alarm, under "CANALI".
                Intent i2 = new Intent(this, EliteEvoluteView.class);
                i2.putExtra("CH", ch);
                i2.putExtra("CANALI", alarm.getCh());
                startActivity(i2);
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void onWiFiStateChange(WiFiState state) {
        // Only CONNECTED and DISCONNECTED change the no-Wi-Fi animation; any other state leaves it
        // as it is.
        if (state.equals(WiFiState.CONNECTED)) {
            runOnUiThread(new ChangeNoWiFiGifState(View.INVISIBLE));
        } else if (state.equals(WiFiState.DISCONNECTED))
            runOnUiThread(new ChangeNoWiFiGifState(View.VISIBLE));
    }

    @Override
    public synchronized void onLocLocationChange(Location loc) {
        // With no channel fix, pDegree keeps its old value, and mDistance -1 makes distanceUpdate
        // show the waiting or blank text; beringUpdate hides the arrow through its own null check.
        mLocationLoc = loc;
        // Read once: ChangeChOnOff clears mLocationCh on the UI thread.
        Location locationCh = mLocationCh;
        if (locationCh != null) {
            pDegree = mLocationLoc.bearingTo(locationCh);
            mDistance = mLocationLoc.distanceTo(locationCh);
        } else {
            mDistance = -1;
        }
        runOnUiThread(new distanceUpdate());
        runOnUiThread(new beringUpdate());
    }

    @Override
    public synchronized void onChLocationChange(int CH, Location loc) {
        // When no channel is selected yet, the first channel reporting becomes the selection.
        // After that, fixes from other channels are ignored.
        if (ch == -1) {
            ch = CH;
            runOnUiThread(new refreshViewForChangeCh());
        } else if (CH != ch)
            return;
        mLocationCh = loc;
        // loc, not mLocationCh, which ChangeChOnOff may clear on the UI thread meanwhile.
        if (mLocationLoc != null) {
            pDegree = mLocationLoc.bearingTo(loc);
            mDistance = mLocationLoc.distanceTo(loc);
        } else {
            mDistance = -1;
        }

        // loc.getTime() is the fix time in epoch milliseconds, so the minute counter restarts from
        // this fix's age rather than from zero.
        mTimeAgeTimer.restartTimer(loc.getTime());

        // All five refreshes are posted in order, so distance, heights, arrow and speed reflect
        // the same fix.
        runOnUiThread(new distanceUpdate());
        runOnUiThread(new altezzaChUpdate());
        runOnUiThread(new altezzaLocUpdate());
        runOnUiThread(new beringUpdate());
        runOnUiThread(new UpdateCalcData());
    }

    @Override
    public synchronized void onParametroChangeLoc(Parametro par, Object value) {
        // Values are unboxed as Integer for both handled parameters; any other parameter is
        // ignored.
        switch (par) {
            case BATTERIA:
                runOnUiThread(new ChangeLocBatteryLevel((Integer) value));
                break;
            case SATELLITI:
                runOnUiThread(new ChangeLocSatelliti((Integer) value));
                break;
            default:
        }
    }

    @Override
    public synchronized void onParametroChangeCh(Parametro par, int CH, Object value) {
        // Only the displayed channel's parameters are shown.
        if (ch != CH)
            return;
        switch (par) {
            case BATTERIA:
                runOnUiThread(new ChangeChBatteryLevel((Integer) value));
                break;
            case ONOFF:
                // runOnUiThread either runs at once on the UI thread or queues in order, so
                // ChangeChOnOff always takes effect before the three refreshes. When the channel
                // goes off, it clears mLocationCh and mDistance first, so the refreshes hide the
                // arrow and blank the distance.
                runOnUiThread(new ChangeChOnOff((Boolean) value));
                runOnUiThread(new distanceUpdate());
                runOnUiThread(new altezzaLocUpdate());
                runOnUiThread(new beringUpdate());
                break;
            default:
        }
    }

    /**
     * Below 0 gives an empty string, below 100000 m gives meters, and otherwise kilometers.
     * Example: 250.0 uses the meter string, and 150000 is passed as 150.0 to the km string.
     */
    private String getFormatDistance(float dis) {
        if (dis < 0)
            return "";
        else if (dis < 100000)
            return String.format(getString(R.string.compass_distance_mt), dis);
        else
            return String.format(getString(R.string.compass_distance_km), dis / 1000);
    }

    /**
     * The meter/kilometer switch here is at 10000. Example: 12500 becomes 12.5 through the km
     * string, and 850 stays in meters; negative altitudes also stay in meters.
     */
    private String getFormatAltezza(float altezza) {
        if (altezza < 10000)
            return "h " + String.format(getString(R.string.compass_distance_mt), altezza);
        else
            return "h " + String.format(getString(R.string.compass_distance_km), altezza / 1000);
    }

    private String getFormatDeltaH() {
        // A channel altitude of exactly 0 counts as no altitude, so the height difference is left
        // blank.
        if (mLocationCh == null || mLocationLoc == null || mLocationCh.getAltitude() == 0)
            return "";
        else {
            // Channel minus local, so positive means the channel is higher. Example: 520 - 500 =
            // 20, beyond the ±10 band, so the meter string is used; 505 - 500 = 5 shows "~0".
            float deltaH = (float) (mLocationCh.getAltitude() - mLocationLoc.getAltitude());
            if (Math.abs(deltaH) <= 10)
                return "\u0394h ~0";
            else if (deltaH < 10000)
                return "\u0394h " + String.format(getString(R.string.compass_distance_mt), deltaH);
            else
                return "\u0394h " + String.format(getString(R.string.compass_distance_km), deltaH / 1000);
        }
    }


    /**
     * Holds a single Timer for the screen's life and swaps its TimerTask on each fix. min is
     * written on the timer thread and read on the UI thread by changeTxt.
     */
    private class TimeAgeTimer {
        private int min;
        private Timer mTimer;
        private myTimerTask mTimerTask;

        public TimeAgeTimer() {
            min = 0;
            mTimer = new Timer();
        }

        public void restartTimer(long last) {
            // The millisecond difference is divided as a long, so whole minutes are kept. Example:
            // a fix 150000 ms old gives min = 2.
            min = (int) Math.floor((System.currentTimeMillis() - last) / (60 * 1000));

            // A TimerTask cannot be scheduled twice, so the old one is cancelled and a new one is
            // built for each fix.
            if (mTimerTask != null)
                mTimerTask.cancel();
            mTimerTask = new myTimerTask();

            // first tick aligned to the next full minute since the last fix
            mTimer.scheduleAtFixedRate(mTimerTask, 60 * 1000 - ((System.currentTimeMillis() - last) % (60 * 1000)), 60 * 1000);
            // Shows the new count at once, without waiting for the first tick. Continuing the
            // example, 2 is shown now, and the first tick comes after 60000 - 30000 = 30000 ms,
            // turning it into 3 at the 180-second mark.
            runOnUiThread(new changeTxt());
        }

        /**
         * Only the task is cancelled; min keeps its value until the next restartTimer sets it
         * again.
         */
        public void stopTimer() {
            if (mTimerTask != null)
                mTimerTask.cancel();
        }

        /**
         * Reads min when it runs, not when it is posted.
         */
        private class changeTxt implements Runnable {
            @Override
            public void run() {
                mDeltaTimeTxt.setText(min + " MIN");
            }
        }

        private class myTimerTask extends TimerTask {
            @Override
            public void run() {
                // min is advanced before the text is posted, so the tick shows the new count.
                min++;
                runOnUiThread(new changeTxt());
            }
        }
    }

    private class UpdateCalcData implements Runnable {
        @Override
        public void run() {
            // The stored channel speed is multiplied by 3.6, the factor from meters per second to
            // km/h; this Runnable reads ch when it runs.
            mVelInst = (float) (3.6 * mDataContainer.getChVel(ch));

            // Values between 0 and 3 are shown as stopped. Example: 0.5 × 3.6 = 1.8, which becomes
            // 0 and shows the 0–5 km/h string, while 2.0 × 3.6 = 7.2 is formatted.
            if (mVelInst < 3 && mVelInst > 0)
                mVelInst = 0;

            // A negative result shows the default speed text.
            if (mVelInst < 0)
                mVelChTxt.setText(getString(R.string.velocita_def));
            else if (mVelInst == 0)
                mVelChTxt.setText(getString(R.string.velocita_0_5km_h));
            else
                mVelChTxt.setText(String.format(getString(R.string.velocita_km_h), mVelInst));
        }
    }

    /**
     * true shows the running dog and false the stopped dog.
     */
    private class ChangeFermaImg implements Runnable {
        private boolean colrun;

        public ChangeFermaImg(boolean on) {
            colrun = on;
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
     * visible holds one of the View visibility constants.
     */
    private class ChangeNoWiFiGifState implements Runnable {
        private int visible;

        public ChangeNoWiFiGifState(int val) {
            visible = val;
        }

        @Override
        public void run() {
            mNoWifiGif.setVisibility(visible);
        }
    }

    private class PrintFermaToast implements Runnable {
        private Alarm alarm;

        public PrintFermaToast(Alarm a) {
            alarm = a;
        }

        @Override
        public void run() {
            // Builds a custom-view toast on the application context. The message includes the
            // alarm's channel number, and other alarm kinds show nothing.
            Toast toast = null;
            AlarmFermaToast myToast = null;
            switch (alarm.getC2()) {
                case AL_FERMA_SI:
                    toast = new Toast(getApplicationContext());
                    myToast = new AlarmFermaToast(getApplicationContext());
                    myToast.setImg(R.drawable.dog_stop);
                    myToast.setMsg(String.format(getString(R.string.cane_ferma), alarm.getCh()[0]));
                    toast.setView(myToast.getView());
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case AL_FERMA_NO:
                    toast = new Toast(getApplicationContext());
                    myToast = new AlarmFermaToast(getApplicationContext());
                    myToast.setImg(R.drawable.dog_run);
                    myToast.setMsg(String.format(getString(R.string.cane_run), alarm.getCh()[0]));
                    toast.setView(myToast.getView());
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                    break;
                default:
            }
        }
    }

    /**
     * The dial uses the heading captured when this was posted. The arrow refresh reads cDegree
     * when it runs.
     */
    private class CompassOrientationChange implements Runnable {
        private float degree;

        public CompassOrientationChange(float d) {
            degree = d;
        }

        @Override
        public void run() {
            mBussolaImg.setRotation(degree);
            // Posted when either fix exists; beringUpdate itself hides the arrow unless both
            // exist.
            if (mLocationCh != null || mLocationLoc != null) {
                runOnUiThread(new beringUpdate());
            }

        }
    }

    private class beringUpdate implements Runnable {
        @Override
        public void run() {
            if (mLocationCh == null || mLocationLoc == null) {
                mFrecciaImg.setVisibility(View.INVISIBLE);
                return;
            } else {
                // The arrow angle is the compass heading plus the bearing to the channel. Example:
                // -10 + 20 = 10, which is within 15, so the filled arrow is used. The test wraps
                // the sum to ±180, so 350 counts as -10 and is within the 15-degree window too.
                mFrecciaImg.setRotation(cDegree + pDegree);
                // Under 5 m the dot image replaces the arrow, shown even if the arrow was hidden.
                if (mDistance < 5) {
                    mFrecciaImg.setImageResource(R.drawable.freccia_pallino);
                    mFrecciaImg.setVisibility(View.VISIBLE);
                } else {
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

    // AZIONI DI DEFAULT

    private class altezzaChUpdate implements Runnable {
        /**
         * With no channel fix the old text is left as it is; an altitude of exactly 0 clears it.
         */
        @Override
        public void run() {
            if (mLocationCh != null) {
                if (mLocationCh.getAltitude() != 0)
                    mAltezzaChTxt.setText(getFormatAltezza((float) mLocationCh.getAltitude()));
                else
                    mAltezzaChTxt.setText("");
            }
        }
    }

    private class altezzaLocUpdate implements Runnable {
        @Override
        public void run() {
            // The height difference is refreshed here as well, since it depends on both altitudes.
            if (mLocationLoc == null)
                mAltezzaLocTxt.setText("");
            else
                mAltezzaLocTxt.setText(getFormatAltezza((float) mLocationLoc.getAltitude()));
            mDeltaHTxt.setText(getFormatDeltaH());
        }
    }

    private class distanceUpdate implements Runnable {
        @Override
        public void run() {
            if (mDistance < 0) {
                // With no distance, the waiting message appears only if there is no usable local
                // fix. Sizes are in PX, as those set in onCreate.
                if (mLocationLoc == null || mLocationLoc.getLongitude() == 0 || mLocationLoc.getAltitude() == -45 || mLocationLoc.getLongitude() == 0) {
                    mDistanzaTxt.setText(R.string.attendere_satelliti);
                    mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(24));
                } else
                    mDistanzaTxt.setText("");
            } else {
                // Under 5 m the target string replaces the number, matching the dot image in
                // beringUpdate. Example: 3.2 shows the target text, and 42 goes to
                // getFormatDistance.
                if (mDistance < 5)
                    mDistanzaTxt.setText(R.string.targhet);
                else
                    mDistanzaTxt.setText(getFormatDistance(mDistance));
                mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(30));
            }
        }
    }

    private class refreshViewForChangeCh implements Runnable {
        @Override
        public void run() {
            // The getChData(ch) result is used directly. The channel location comes from the
            // stored data, not from the last callback.
            TabletCHDataLocal chData = mDataContainer.getChData(ch);
            mLocationCh = chData.getBSPLocation();

            mNumChTxt.setText("CH" + ch);
            // Already on the UI thread, so runOnUiThread runs each nested Runnable at once, in the
            // order written.
            runOnUiThread(new ChangeChOnOff(chData.getOnOff()));
            mNomeChTxt.setText(chData.getNome());
            runOnUiThread(new ChangeChBatteryLevel(chData.getBatteryLevel()));

            if (chData.getIsFermaOn())
                mFermaImg.setVisibility(View.VISIBLE);
            else
                mFermaImg.setVisibility(View.INVISIBLE);

            runOnUiThread(new ChangeFermaImg(chData.getState()));

            runOnUiThread(new altezzaChUpdate());

            // Bearing and distance are recomputed for the new channel so the refreshes below do
            // not show the previous channel's values.
            if (mLocationLoc != null && mLocationCh != null) {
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

    private class ChangeChBatteryLevel implements Runnable {
        private int val;

        public ChangeChBatteryLevel(int v) {
            val = v;
        }

        @Override
        public void run() {
            // Levels 0 to 3 choose an image, and any other value shows the full battery.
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
                    break;
            }
        }
    }

    private class ChangeChOnOff implements Runnable {
        private boolean on;

        public ChangeChOnOff(boolean val) {
            on = val;
        }

        @Override
        public void run() {
            // Switching off also clears mLocationCh and mDistance. Switching on does not restore
            // them; the next channel fix or channel refresh does.
            if (on) {
                mVelChTxt.setVisibility(View.VISIBLE);
                mNumChTxt.setTextColor(Color.BLACK);
                mBatteriaChImg.setVisibility(View.VISIBLE);
                mDeltaTimeTxt.setVisibility(View.VISIBLE);
            } else {
                mVelChTxt.setVisibility(View.INVISIBLE);
                mNumChTxt.setTextColor(Color.RED);
                mDistance = -1;
                mLocationCh = null;
                mBatteriaChImg.setVisibility(View.INVISIBLE);
                mDeltaTimeTxt.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class ChangeLocSatelliti implements Runnable {
        private int val;

        public ChangeLocSatelliti(int v) {
            val = v;
        }

        @Override
        public void run() {
            // Counts 0 to 12 each have an image, and any other value, including negatives, shows
            // the 12-satellite image.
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
                    break;
            }
        }
    }

    private class ChangeLocBatteryLevel implements Runnable {
        private int val;

        public ChangeLocBatteryLevel(int v) {
            val = v;
        }

        @Override
        public void run() {
            // Levels 0 to 6 map from empty to full; any other value leaves the current image
            // unchanged.
            switch (val) {
                case 6: mBatteriaLocImg.setImageResource(R.drawable.batteria100); break;
                case 5: mBatteriaLocImg.setImageResource(R.drawable.batteria80); break;
                case 4: mBatteriaLocImg.setImageResource(R.drawable.batteria60); break;
                case 3: mBatteriaLocImg.setImageResource(R.drawable.batteria45); break;
                case 2: mBatteriaLocImg.setImageResource(R.drawable.batteria25); break;
                case 1: mBatteriaLocImg.setImageResource(R.drawable.batteria10); break;
                case 0: mBatteriaLocImg.setImageResource(R.drawable.batteria0); break;
                default: break;
            }
        }
    }

}
