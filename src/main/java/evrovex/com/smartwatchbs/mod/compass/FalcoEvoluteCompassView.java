/*
 * Shows, on a full-screen compass, the direction and distance from the Loc location to the
 * location of one selected CH, with heights, speed, battery, satellites and a minute count since
 * the CH's last fix. In onResume it joins the location, compass, alarm, parameter and Wi-Fi
 * processors as an observer, and in onPause it leaves them. Their callbacks write shared fields
 * (ch, mLocationLoc, mLocationCh, cDegree, pDegree, mDistance). They then post the inner Runnable
 * classes through runOnUiThread, and those Runnables read the fields and redraw the widgets. ChUp,
 * ChDown and setCh change which CH is shown, and openMap or a MOD_MAPPA alarm opens
 * FalcoEvoluteMapView with the current ch. TimeAgeTimer drives the age text from a java.util.Timer
 * thread.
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
import evrovex.com.smartwatchbs.mod.map.FalcoEvoluteMapView;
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
 * The observer methods are synchronized on the activity, so two callbacks do not write ch, pDegree
 * or mDistance at the same time. The Runnables they post read those fields later on the UI thread
 * without that lock, which is why some fields are copied or passed as arguments first.
 */
public class FalcoEvoluteCompassView extends AppCompatActivity
        implements EvoluteCompassView, AlarmObserver, CompassObserver, WifiStateObserver, LocationObserver, ParametroChangeObserver,
        NavigationView.OnNavigationItemSelectedListener {

    //MOD
    private ImageView mFermaImg;
    private ImageView mBussolaImg;
    private ImageView mFrecciaImg;
    private ImageView mSuonoLocImg;
    private ImageView mBatteriaLocImg;
    private ImageView mSatellitiImg;
    private ImageView mBatteriaChImg;

    private TextView mAltezzaLocTxt;
    private TextView mVelChTxt;
    private TextView mDistanzaTxt;
    private TextView mDeltaHTxt;
    private TextView mAltezzaChTxt;
    private TextView mNomeChTxt;
    private TextView mNumChTxt;
    private TextView mDeltaTimeTxt;

    /**
     * Created once in onCreate. Its task is cancelled in onPause and its Timer in onDestroy.
     */
    private TimeAgeTimer mTimeAgeTimer;

    //Menu
    private MenuItem en_EN;
    private MenuItem it_IT;
    private MenuItem tutorial;

    // Input variabili vista
    private LayoutInflater inflater;
    private GifImageView mNoWifiGif;
    /**
     * Root layout that takes touch events through mCompassInputListener, but only between onResume
     * and onPause.
     */
    private PercentRelativeLayout view;

    // Gestori
    private AlarmProcessor mAlarmProcessor;
    private CompassProcessor mCompassProcessor;
    private LocationProcessor mLocationProcessor;
    private ParametroChangeProcessor mParameterChangeProcessor;
    private WiFiStateProcessor mWiFiStateProcessor;

    // Compass input listener
    private CompassInputListener mCompassInputListener;

    // DATA EVALUATION
    private float cDegree; // Degree compass
    private float pDegree; // Degree position
    /**
     * Metres from the Loc location to the CH location as given by Location.distanceTo, or -1 when
     * either location is missing or the CH is off. distanceUpdate and getFormatDistance read any
     * negative value as no distance.
     */
    private float mDistance;
    /**
     * CH speed in km/h, computed only by UpdateCalcData. It starts at -1, which selects the
     * default speed text.
     */
    private float mVelInst;

    // Dati del CH
    private int ch;         // Numero Canale CH
    private DataContainer mDataContainer;
    /**
     * Last fix from onLocLocationChange. It stays null until the first fix arrives, and several
     * Runnables check for that.
     */
    private Location mLocationLoc;
    /**
     * Location of the selected CH, set by onChLocationChange and refreshViewForChangeCh.
     * ChangeChOnOff sets it to null when the CH reports off.
     */
    private Location mLocationCh;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is added, so the no-title and
        // fullscreen settings come before super.onCreate and the inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        Log.i("FALCO COMPASS VIEW","OnCreate Inizio");

        //INPUT VISTA
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated straight into the android.R.id.content container instead of
        // through setContentView, and the findViewById calls below find its views there.
        inflater.inflate(R.layout.falco_compass_contenitor_layout, (ViewGroup) findViewById(android.R.id.content));

        //SETTA TOOLBAR
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null. The try block keeps a failure here from stopping
        // the rest of onCreate.
        try {
            getSupportActionBar().setTitle(null);
        }catch (Exception e){
            e.printStackTrace();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.falco_compass_contenitor_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.open_nav_menu, R.string.close_nav_menu);
        // The toggle follows the drawer opening and closing, and syncState makes the toolbar icon
        // match the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list leaves the menu icons in their own colours.
        navigationView.setItemIconTintList(null);

        view = findViewById(R.id.falco_compass_layout);

        //MOD
        mSatellitiImg = findViewById(R.id.falco_compass_satelliti);
        mSuonoLocImg = findViewById(R.id.falco_compass_suonoLoc);
        mSuonoLocImg.setVisibility(View.INVISIBLE);
        mBatteriaLocImg = findViewById(R.id.falco_compass_batteriaLoc);
        mBatteriaChImg = findViewById(R.id.falco_compass_batteriaCh);
        mBussolaImg = findViewById(R.id.falco_compass_bussola);
        mFrecciaImg = findViewById(R.id.falco_compass_freccia_direzione);
        mFermaImg = findViewById(R.id.falco_compass_fermaCh);
        mAltezzaLocTxt = findViewById(R.id.falco_compass_altezzaLoc);
        mAltezzaChTxt = findViewById(R.id.falco_compass_altezzaCh);
        mDistanzaTxt = findViewById(R.id.falco_compass_distanza);
        mDeltaHTxt = findViewById(R.id.falco_compass_deltaH);
        mNomeChTxt = findViewById(R.id.falco_compass_nomeCh);
        mNumChTxt = findViewById(R.id.falco_compass_numCh);
        mDeltaTimeTxt = findViewById(R.id.falco_compass_timeage);
        mVelChTxt = findViewById(R.id.falco_compass_velCh);

        //REDIM DIMEN
        mAltezzaLocTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(20));
        // Sizes are set in pixels from ViewUtils.getRedimDimen. distanceUpdate later switches
        // mDistanzaTxt between sizes 24 and 50, so the 24 set here only holds until the first
        // distance update.
        mAltezzaChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(20));
        mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(24));
        mDeltaHTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(30));
        mNomeChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(24));
        mNumChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(50));
        mDeltaTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(30));
        mVelChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(20));

        //NO WIFI GIF
        mNoWifiGif = findViewById(R.id.no_wifi_gift);

        // DATA EVALUATION
        pDegree = 0;
        cDegree = 0;

        // Info CH
        ch = -1;
        // ch -1 means no CH is chosen. onChLocationChange adopts the first CH it hears from while
        // ch is -1, and onResume redraws only when ch is not -1.
        mVelInst = -1;

        //INIZIALIZZA PROCESSORI
        mLocationProcessor = LocationProcessor.getIstance();
        // Only references are taken here. The activity joins each processor's observers in
        // onResume.
        mAlarmProcessor = AlarmProcessor.getIstance(this);
        mCompassProcessor = CompassProcessor.getIstance();
        mParameterChangeProcessor = ParametroChangeProcessor.getIstance();
        mWiFiStateProcessor = WiFiStateProcessor.getIstance();

        //INPUT LISTENER LAYOUT
        mCompassInputListener = new CompassInputListener(this);

        // DataContainer, built on the two SQLite helpers, supplies the CH keys for ChUp and
        // ChDown, the CH data for refreshViewForChangeCh and the CH speed for UpdateCalcData.
        mDataContainer = DataContainer.getIstance(
                MySQliteLocLocHelper.getIstance(getApplicationContext()),
                MySQliteChLocHelper.getIstance(getApplicationContext()));

        // The Timer thread is created with this object and lasts until onDestroy cancels it.
        mTimeAgeTimer = new TimeAgeTimer();

        // Istanzio i tasti del menu
        Menu menu = navigationView.getMenu();
        // The items are kept so onNavigationItemSelected can match the selected item by reference.
        en_EN = menu.findItem(R.id.en_EN);
        it_IT = menu.findItem(R.id.it_IT);
        tutorial = menu.findItem(R.id.nav_tutorial);

        Log.i("FALCO COMPASS VIEW","OnCreate Fine");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context passes through LocaleHelper.onAttach before the activity uses it, so
        // getString in this class reads resources through the wrapped context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Any item other than the three below is ignored, but true is returned in every case. The
        // try block only prints failures from setLocale or startActivity.
        try {
            if (item == en_EN) {
                // The language is stored through LocaleHelper, and this method does not recreate
                // the activity.
                LocaleHelper.setLocale(getApplicationContext(), Locale.ENGLISH.getLanguage());
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.falco_compass_contenitor_layout);
                drawer.closeDrawer(GravityCompat.START);
            } else if (item == it_IT) {
                LocaleHelper.setLocale(getApplicationContext(), Locale.ITALIAN.getLanguage());
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.falco_compass_contenitor_layout);
                drawer.closeDrawer(GravityCompat.START);
            } else if (item == tutorial) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.falco_compass_contenitor_layout);
                drawer.closeDrawer(GravityCompat.START);
                startActivity(new Intent(this, TutorialActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added here. The navigation drawer carries the selectable items.
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.falco_compass_contenitor_layout);
        // Back first closes an open drawer, and it leaves the activity only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        //ISCRIZIONE AD OBSERVER
        mLocationProcessor.addObserver(this);
        // Each addObserver here has a matching removeObserver in onPause, so a paused activity is
        // no longer on any processor it joined.
        mCompassProcessor.addObserver(this);
        mAlarmProcessor.addObserver(this);
        mParameterChangeProcessor.addObserver(this);
        mWiFiStateProcessor.addObserver(this);
        // Touch input reaches the compass listener only while resumed; onPause sets the listener
        // back to null.
        view.setOnTouchListener(mCompassInputListener);

        // Aggiorno i campi della view nel caso in cui ci sia un CH settato
        if ( ch != -1 ) {
            // onPause cancelled the age task and the views may be stale, so a chosen CH is
            // redrawn. That also restarts the age timer when the CH location is known.
            runOnUiThread(new refreshViewForChangeCh());
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The task is cancelled before the observers are removed. After that no changeTxt is
        // posted, but the Timer itself stays for reuse by restartTimer.
        mTimeAgeTimer.stopTimer();
        //DE-ISCRIZIONE AD OBSERVER
        mLocationProcessor.removeObserver(this);
        mCompassProcessor.removeObserver(this);
        mAlarmProcessor.removeObserver(this);
        mParameterChangeProcessor.removeObserver(this);
        mWiFiStateProcessor.removeObserver(this);
        view.setOnTouchListener(null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // onPause cancels only the task; the Timer's thread ends with the screen.
        mTimeAgeTimer.mTimer.cancel();
    }

    //COMPASS INPUT LISTENER SETTINGS
    @Override
    public synchronized void ChUp() {
        // Ottengo la chiavi degli elementi presenti
        Integer[] keys = mDataContainer.getKey().toArray(new Integer[mDataContainer.getKey().size()]);

        // Controllo se c'è nemmeno un canale in elenco, nel caso esco
        if (keys.length <= 0) {
            // With no CH known, ch keeps its value and nothing is redrawn.
            return;
        }

        // Ordino l'array
        Arrays.sort(keys);

        // Cerco nell'array il primo valore superiore a quello attuale di CH e lo setto
        for (int i = 0; i < keys.length; i++) {
            // The keys are sorted ascending, so the first key above ch is the next larger one.
            // Example: with keys 3, 7 and 12, ch 7 gives 12, ch -1 gives 3, and ch 12 finds none
            // and wraps to 3 below.
            if (this.ch < keys[i]) {
                this.ch = keys[i];
                runOnUiThread(new refreshViewForChangeCh());
                return;
            }
        }

        // Nel caso in cui non ho trovato un ch superiore setto il primo della lista come attuale
        this.ch = keys[0];
        runOnUiThread(new refreshViewForChangeCh());
        // Only the wrap-around path reaches this log line.
        Log.d("FALCO COMPASS VIEW","CH: "+this.ch);
    }

    @Override
    public synchronized void ChDown() {
        // Ottengo la chiavi degli elementi presenti
        Integer[] keys = mDataContainer.getKey().toArray(new Integer[mDataContainer.getKey().size()]);

        // Controllo se c'è nemmeno un canale in elenco, nel caso esco
        if (keys.length <= 0) {
            return;
        }

        // Ordino l'array
        Arrays.sort(keys);

        // Cerco nell'array il primo valore inferiore a quello attuale di CH e lo setto
        for (int i = keys.length - 1; i >= 0; i--) {
            // Scanning the sorted keys from the end finds the largest key below ch. Example: with
            // keys 3, 7 and 12, ch 7 gives 3, and ch 3 finds none and wraps to 12. ch -1 also
            // wraps to 12 when no key is below -1.
            if (this.ch > keys[i]) {
                this.ch = keys[i];
                runOnUiThread(new refreshViewForChangeCh());
                return;
            }
        }

        // Nel caso in cui non ho trovato un ch inferiore setto l'ultimo della lista come attuale
        this.ch = keys[keys.length - 1];
        runOnUiThread(new refreshViewForChangeCh());
        Log.d("FALCO COMPASS VIEW","CH: "+this.ch);
    }

    @Override
    public synchronized void setCh(int ch){
        // The value is taken as given. refreshViewForChangeCh then asks DataContainer.getChData
        // for whatever ch now holds.
        this.ch = ch;
        runOnUiThread(new refreshViewForChangeCh());
    }

    @Override
    public void openMap(){
        Intent mIntent = new Intent(this,FalcoEvoluteMapView.class);
        // The current ch, -1 when none is chosen, goes to the map screen as the CH extra.
        mIntent.putExtra("CH", ch);
        this.startActivity(mIntent);
    }

    // COMPASS OBSERV
    @Override
    synchronized public void onCompassOrientationChange(float degree) {
        // cDegree is kept so that later bearing updates can add it to pDegree. The Runnable gets
        // its own copy of the value.
        cDegree = degree;
        runOnUiThread(new CompassOrientationChange(cDegree));
    }

    // ALARM OBSERV
    @Override
    synchronized public void processAlarm(Alarm alarm) {
        // Only the first element of getCh is used, and alarm kinds outside the four cases below do
        // nothing.
        switch (alarm.getC2()) {
            case CHANGE_CH :
                // setCh is synchronized on the same object, and Java locks are reentrant, so this
                // nested call goes straight through while the lock is held.
                setCh(alarm.getCh()[0]);
                break;
            case AL_FERMA_SI:
                runOnUiThread(new PrintFermaToast(alarm));
                // The toast appears for any CH, but the stop or run image changes only for the CH
                // on screen. AL_FERMA_SI draws falco_stop and AL_FERMA_NO draws falco_run.
                if (alarm.getCh()[0] == ch) { // Verifico se per caso devo aggiornare la comparsa o meno dell'immagine ch ferma
                    runOnUiThread(new ChangeFermaImg(false));
                }
                break;
            case AL_FERMA_NO:
                runOnUiThread(new PrintFermaToast(alarm));
                if (alarm.getCh()[0] == ch) { // Verifico se per caso devo aggiornare la comparsa o meno dell'immagine ch ferma
                    runOnUiThread(new ChangeFermaImg(true));
                }
                break;
            case MOD_MAPPA:
                // Nel caso in cui ho richiesto l'apertura della mappa la apro
                Intent intent = new Intent(this,FalcoEvoluteMapView.class);
                intent.putExtra("CH", ch);
                startActivity(intent);
                break;
        }
    }

    // WIFI STATE OBSERV
    @Override
    synchronized public void onWiFiStateChange(WiFiState state) {
        // States other than CONNECTED and DISCONNECTED leave the GIF as it is.
        if (state.equals(WiFiState.CONNECTED)) {
            runOnUiThread(new ChangeNoWiFiGifState(View.INVISIBLE));
        } else if (state.equals(WiFiState.DISCONNECTED)) {
            runOnUiThread(new ChangeNoWiFiGifState(View.VISIBLE));
        }
    }

    // LOCATION OBSERV
    @Override
    synchronized public void  onLocLocationChange(Location loc) {

        mLocationLoc = loc;

        // Read once: ChangeChOnOff clears mLocationCh on the UI thread.
        Location locationCh = mLocationCh;
        if (locationCh != null) {
            // android.location.Location gives the bearing in degrees east of true north from the
            // Loc fix to the CH fix, and the distance in metres.
            pDegree = mLocationLoc.bearingTo(locationCh);
            mDistance = mLocationLoc.distanceTo(locationCh);
        } else {
            // -1 tells distanceUpdate there is no target. pDegree keeps its old value, but
            // beringUpdate hides the arrow while mLocationCh is null.
            mDistance = -1;
        }

        // All three Runnables read the fields written above, so they are posted after those
        // writes.
        runOnUiThread(new distanceUpdate());
        runOnUiThread(new beringUpdate());
        runOnUiThread(new altezzaLocUpdate());
    }

    @Override
    synchronized public void onChLocationChange(int ch, Location chLocation) {
        // Se non ho ancora un ch settato adotto questo, altrimenti ignoro gli altri ch
        if (this.ch == -1) {
            // While ch is -1 the first reporting CH is adopted. After that, reports for other CH
            // numbers return before they touch any field.
            this.ch = ch;

            // siccome sto inizializzando aggiorno per una volta tutto e basta
            runOnUiThread(new refreshViewForChangeCh());

        } else if (ch != this.ch) {
            return;
        }

        // mLocationCh is set before the posts below so that each Runnable reads this fix.
        mLocationCh = chLocation;

        // chLocation, not mLocationCh, which ChangeChOnOff may clear on the UI thread meanwhile.
        if (mLocationLoc != null) {
            pDegree = mLocationLoc.bearingTo(chLocation);
            mDistance = mLocationLoc.distanceTo(chLocation);
        } else {
            mDistance = -1;
        }

        runOnUiThread(new distanceUpdate());
        runOnUiThread(new altezzaLocUpdate());
        runOnUiThread(new beringUpdate());
        // UpdateCalcData is posted only from here, so the CH speed is recomputed once for each
        // location of the chosen CH.
        runOnUiThread(new UpdateCalcData());
        runOnUiThread(new altezzaChUpdate());
        if (chLocation != null) {
            // The age timer restarts from this fix's time, so the minute count starts over with
            // each new CH fix.
            mTimeAgeTimer.restartTimer(chLocation.getTime());
        }
    }

    // Parametro change Loc (PONTE)
    @Override
    synchronized public void onParametroChangeLoc(Parametro key, Object value) {
        // The value is cast to int, so both keys expect an Integer. Other keys are ignored.
        switch (key){
            case BATTERIA:
                runOnUiThread(new ChangeLocBatteryLevel((int)value));
                break;
            case SATELLITI:
                runOnUiThread(new ChangeLocSatelliti((int)value));
                break;
        }
    }

    // Parametro change CH
    @Override
    synchronized public void onParametroChangeCh(Parametro key, int ch, Object value) {
        // Verifico se ho ricevuto un parametro del ch relativo al ch attuale altrimenti evito il resto
        if (this.ch != ch) {
            return;
        }
        switch (key){
            case BATTERIA:
                runOnUiThread(new ChangeChBatteryLevel((int)value));
                break;
            case ONOFF:
                // Runnables posted from one thread run in order, so when the CH goes off, the
                // three updates after ChangeChOnOff see mDistance -1 and mLocationCh null. The
                // result is no distance text and a hidden arrow.
                runOnUiThread(new ChangeChOnOff((boolean)value));
                runOnUiThread(new distanceUpdate());
                runOnUiThread(new altezzaLocUpdate());
                runOnUiThread(new beringUpdate());
                break;
        }
    }

    // -------------------------------------------METODI RUNNABLE AGGIORNAMENTO VIEW---------------------------------------
    private class TimeAgeTimer
    {
        /**
         * Age in whole minutes. restartTimer and the timer task write it, and changeTxt reads it
         * on the UI thread.
         */
        private int min = 0;
        private Timer mTimer;
        private myTimerTask mTimerTask;

        public TimeAgeTimer(){
            // One Timer serves the activity's lifetime; stopTimer cancels only the task, and
            // onDestroy the Timer.
            mTimer = new Timer();
        }

        public void restartTimer(long startTime) {
            // Whole minutes since the fix time startTime (ms). The long division already truncates, so
            // floor changes nothing. A fix time in the future gives a negative count.
            min = (int) Math.floor((System.currentTimeMillis()-startTime)/60000);
            // Any earlier task is cancelled first, so only one task at a time increments min on
            // the shared Timer.
            if ( mTimerTask != null ) {
                mTimerTask.cancel();
            }
            mTimerTask = new myTimerTask();
            // The first tick comes when the age next reaches a whole minute, then one every 60000
            // ms. Example: a fix 150000 ms old gives min 2 and a first delay of 60000 - 30000 =
            // 30000 ms, at an age of 3 minutes, when the task raises min to 3. For a fix not in
            // the future the delay is from 1 to 60000 ms.
            mTimer.scheduleAtFixedRate(mTimerTask,60000-(System.currentTimeMillis()-startTime)%60000,60000);
            // Posted now so the count shows at once instead of after the first tick.
            runOnUiThread(new changeTxt());
        }

        public void stopTimer(){
            // Only the task stops. min keeps its value, and the Timer can take a new task from
            // restartTimer.
            if ( mTimerTask != null ) {
                mTimerTask.cancel();
            }
        }

        private class myTimerTask extends TimerTask
        {
            @Override
            public void run() {
                // This runs on the Timer thread, so the text change is posted to the UI thread.
                // min grows by one per tick, before the post, so the tick shows the new count.
                min++;
                runOnUiThread(new changeTxt());
            }
        }

        private class changeTxt implements Runnable
        {
            @Override
            public void run() {
                // Counts above 1 are shown one lower. Example: min 0 shows 0 MIN, min 1 and min 2
                // both show 1 MIN, and min 3 shows 2 MIN.
                if ( min > 1 ) {
                    mDeltaTimeTxt.setText(min-1 + " MIN");
                } else {
                    mDeltaTimeTxt.setText(min + " MIN");
                }
            }
        }
    }

    private class ChangeChOnOff implements Runnable
    {
        private boolean on;

        public ChangeChOnOff(boolean on){
            this.on = on;
        }

        @Override
        public void run() {
            // Turning on restores the speed, battery and age views but not mLocationCh. Distance
            // and arrow return with the next CH location or a refresh.
            if ( on ) {
                mNumChTxt.setTextColor(Color.BLACK);
                mVelChTxt.setVisibility(View.VISIBLE);
                mBatteriaChImg.setVisibility(View.VISIBLE);
                mDeltaTimeTxt.setVisibility(View.VISIBLE);
            } else {
                mNumChTxt.setTextColor(Color.RED);
                // The distance and CH location are cleared so that the distance, bearing and
                // height Runnables that run afterwards treat the CH as absent.
                mDistance = -1;
                mLocationCh = null;
                mBatteriaChImg.setVisibility(View.INVISIBLE);
                mDeltaTimeTxt.setVisibility(View.INVISIBLE);
                mVelChTxt.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class ChangeChBatteryLevel implements Runnable
    {
        private int val;

        public ChangeChBatteryLevel(int value)
        {
            val = value;
        }
        @Override
        public void run() {
            // Levels 0 to 3 pick rising images. Any other value, negatives included, shows the
            // full bat_carica image.
            switch (val)
            {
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

    private class ChangeLocSatelliti implements Runnable
    {
        private int val;

        public ChangeLocSatelliti(int value)
        {
            val = value;
        }
        @Override
        public void run() {
            // Counts 0 to 12 each have their own image. Larger or negative counts show the
            // satelliti12 image.
            switch (val)
            {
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

    private class ChangeLocBatteryLevel implements Runnable
    {
        private int val;

        public ChangeLocBatteryLevel(int value)
        {
            val = value;
        }
        @Override
        public void run() {
            // Levels 0 to 6 map to seven images. Any other value leaves the current image
            // unchanged.
            switch (val)
            {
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

    private class altezzaChUpdate implements Runnable
    {
        @Override
        public void run() {
            // An altitude of exactly 0 counts as no altitude and leaves the field blank, the same
            // rule getFormatDeltaH applies.
            if ( mLocationCh != null && mLocationCh.getAltitude() != 0) {
                mAltezzaChTxt.setText(getFormatAltezza((float) mLocationCh.getAltitude()));
            } else {
                mAltezzaChTxt.setText("");
            }
            // The height difference depends on both fixes, so it is redrawn here and again in
            // altezzaLocUpdate.
            mDeltaHTxt.setText(getFormatDeltaH());
        }
    }

    private class altezzaLocUpdate implements  Runnable
    {
        @Override
        public void run() {
            if ( mLocationLoc == null ) {
                mAltezzaLocTxt.setText("");
            } else {
                mAltezzaLocTxt.setText(getFormatAltezza((float) mLocationLoc.getAltitude()));
            }
            mDeltaHTxt.setText(getFormatDeltaH());
        }
    }

    private class distanceUpdate implements  Runnable
    {
        @Override
        public void run() {
            if ( mDistance < 0 ) {
                // With no distance, the text is blanked when a Loc fix exists and passes these
                // longitude and altitude checks. Otherwise the satellite-wait message is shown at
                // the smaller size 24.
                if (mLocationLoc != null && (mLocationLoc.getLongitude() != 0 && mLocationLoc.getAltitude() != -45 && mLocationLoc.getLongitude() != 0)) {
                    mDistanzaTxt.setText("");
                } else  {
                    mDistanzaTxt.setText(R.string.attendere_satelliti);
                    mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(24));
                }
            } else {
                // Controllo se la distanza a cui si trova il dispositivo è abbastanza vicino da essere considerato sopra l'obbiettivo, se si mostro il testo del bersaglio
                if (mDistance < 5) {
                    // Under 5 m the target string replaces the number. beringUpdate uses the same
                    // 5 m limit for its dot image.
                    mDistanzaTxt.setText(R.string.targhet);
                } else  {
                    mDistanzaTxt.setText(getFormatDistance(mDistance));
                }
                // Any real distance uses size 50, the target text included.
                mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(50));
            }
        }
    }

    private class UpdateCalcData implements Runnable
    {
        @Override
        public void run() {

            // calcolo la velocità attuale del ch e se devo vuol dire che non si muove
            //ATTENZIONE LA FUNZIONE MI DA COME RITORNO SEMPRE UN VALORE IN METRI AL SECONDO
            mVelInst = (float) (mDataContainer.getChVel(ch) * 3.6);

            // Controllo che sia minore di 3km/h
            if ( mVelInst < 3 && mVelInst > 0) {
                // Speeds above 0 and below 3 km/h count as standing still. Example: 0.5 m/s is 1.8
                // km/h and becomes 0, while 2 m/s is 7.2 km/h and is shown.
                mVelInst = 0;
            }

            // Carico velocità formattanta
            if ( mVelInst < 0 ) {
                // A negative speed shows the default text and 0 shows the standing text. Any other
                // value is put into the km/h format string.
                mVelChTxt.setText(getString(R.string.velocita_def));
            } else if ( mVelInst == 0 ){
                mVelChTxt.setText(getString(R.string.velocita_0_5km_h));
            } else {
                mVelChTxt.setText(String.format(getString(R.string.velocita_km_h),mVelInst));
            }
        }
    }

    private class beringUpdate implements Runnable
    {
        @Override
        public void run() {
            // Controllo se stò ricevendo i dati che mi servono per poter settare la frecciaBering
            if ( mLocationCh == null || mLocationLoc  == null ) {
                // The arrow stays hidden until both fixes exist.
                mFrecciaImg.setVisibility(View.INVISIBLE);
                return;
            }

            // The angle is the compass reading plus the bearing, so the arrow moves when either
            // one changes. Example: cDegree 30 and pDegree 40 turn it to 70 degrees.
            mFrecciaImg.setRotation(cDegree+pDegree);

            // Controllo se la distanza a cui si trova il dispositivo è abbastanza vicino da essere considerato sopra l'obbiettivo se si setto un immagine con un pallino
            if ( mDistance < 5 ) {
                // Within 5 m the arrow becomes a dot, shown even if the arrow was hidden.
                mFrecciaImg.setImageResource(R.drawable.freccia_pallino);
                mFrecciaImg.setVisibility(View.VISIBLE);
            } else {
                // Controllo se la freccia si trova in una posizione tale da rientrare nel range per cui passa da piena a vuota
                if (Math.abs(ViewUtils.wrapDegrees(mFrecciaImg.getRotation())) < 15) {
                    // The full arrow is drawn when the stored rotation, wrapped to -180..180, is
                    // within 15 degrees of 0. Example: 10 and 350 give the full arrow, -20 the
                    // empty one.
                    mFrecciaImg.setImageResource(R.drawable.freccia_piena);
                } else {
                    mFrecciaImg.setImageResource(R.drawable.freccia_vuota);
                }

                // Controllo se la visibilità della freccia non è attiva nel caso la attivo
                if ( mFrecciaImg.getVisibility() != View.VISIBLE ) {
                    mFrecciaImg.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private class ChangeFermaImg implements Runnable
    {
        private boolean colrun;

        public ChangeFermaImg(boolean colrun)
        {
            this.colrun = colrun;
        }
        @Override
        public void run() {
            // true draws the running image and false the stopped one, matching AL_FERMA_NO and
            // AL_FERMA_SI in processAlarm.
            if ( colrun )
                mFermaImg.setImageResource(R.drawable.falco_run);
            else
                mFermaImg.setImageResource(R.drawable.falco_stop);
        }
    }

    private class refreshViewForChangeCh implements  Runnable
    {
        @Override
        public void run() {
                // This runs on the UI thread, so each runOnUiThread call below runs its Runnable
                // at once, in order, before the checks that follow it.
                TabletCHDataLocal mTabCHDataLocal = mDataContainer.getChData(ch);

                // mLocationCh is replaced with the stored location of the new ch, which may be
                // null; the checks further down handle that.
                mLocationCh = mTabCHDataLocal.getBSPLocation();

                mNumChTxt.setText("CH"+ch);

                // Runs before the distance and bearing updates, so a CH stored as off ends with
                // mDistance -1, a null mLocationCh and no arrow.
                runOnUiThread(new ChangeChOnOff(mTabCHDataLocal.getOnOff()));

                mNomeChTxt.setText(mTabCHDataLocal.getNome());

                runOnUiThread(new ChangeChBatteryLevel(mTabCHDataLocal.getBatteryLevel()));

                // Controllo se devo mostrare l'immagine del falco fermo o meno e la setto in tal caso
                if ( mTabCHDataLocal.getIsFermaOn()) {
                    // The image shows only when getIsFermaOn is true. getState then picks running
                    // (true) or stopped (false).
                    mFermaImg.setVisibility(View.VISIBLE);
                    runOnUiThread(new ChangeFermaImg(mTabCHDataLocal.getState()));
                } else {
                    mFermaImg.setVisibility(View.INVISIBLE);
                }

                // Controllo che localizzazione del ch presente e avvio il timer dell'age
                if ( mLocationCh != null ) {
                    // The age timer restarts from the new CH's fix time, and the CH height is
                    // redrawn from the same location.
                    mTimeAgeTimer.restartTimer(mLocationCh.getTime());
                    runOnUiThread(new altezzaChUpdate());
                }

                // Controllo che localizzazione Loc e Ch presente in modo tale da poterle passare direttamente al Bering e alla distanza
                if ( mLocationLoc != null && mLocationCh != null ) {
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

    private class CompassOrientationChange implements Runnable
    {
        private float degree;

        public CompassOrientationChange(float degree)
        {
            this.degree = degree;
        }

        @Override
        public void run() {
            // The dial turns by the raw compass angle, and beringUpdate then recomputes the arrow
            // from the same cDegree.
            mBussolaImg.setRotation(degree);
            // One fix is enough to post the update, because beringUpdate itself hides the arrow
            // unless both exist.
            if ( mLocationCh != null || mLocationLoc != null ) {
                runOnUiThread(new beringUpdate());
            }
        }
    }

    private class ChangeNoWiFiGifState implements Runnable
    {
        private int visible;

        public ChangeNoWiFiGifState(int visible)
        {
            this.visible = visible;
        }
        @Override
        public void run() {
            mNoWifiGif.setVisibility(visible);
        }
    }

    private class PrintFermaToast implements Runnable
    {
        private Alarm alarm;

        public PrintFermaToast(Alarm alarm)
        {
            this.alarm = alarm;
        }
        @Override
        public void run() {
            // Only the two ferma alarms build a toast. The first CH number from the alarm is
            // formatted into falco_ferma or falco_volo.
            switch (alarm.getC2())
            {
                case AL_FERMA_SI:
                    // A custom view from AlarmFermaToast replaces the default toast layout, with
                    // the stop image for AL_FERMA_SI and the run image for AL_FERMA_NO.
                    Toast toast = new Toast(getApplicationContext());
                    AlarmFermaToast myToast = new AlarmFermaToast(getApplicationContext());
                    myToast.setImg(R.drawable.falco_stop);
                    myToast.setMsg(String.format(getString(R.string.falco_ferma),alarm.getCh()[0]));
                    toast.setView(myToast.getView());
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                    break;

                case AL_FERMA_NO:
                    Toast toast1 = new Toast(getApplicationContext());
                    AlarmFermaToast myToast1 = new AlarmFermaToast(getApplicationContext());
                    myToast1.setImg(R.drawable.falco_run);
                    myToast1.setMsg(String.format(getString(R.string.falco_volo),alarm.getCh()[0]));
                    toast1.setView(myToast1.getView());
                    toast1.setDuration(Toast.LENGTH_LONG);
                    toast1.show();
                    break;
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------

    private String getFormatDistance(float distance) {

        // A negative distance, the no-target marker, gives an empty string.
        if ( distance < 0 ) {
            return "";
        }

        // Below 10000 m the value stays in metres. From 10000 m it is divided by 1000 for
        // kilometres, and from 100000 m another format string is used. Example: 12345 m passes
        // 12.345 to compass_distance_km.
        if ( distance < 10000 ) {
            return String.format(getString(R.string.compass_distance_mt),distance);
        } else if ( distance < 100000 ){
            return String.format(getString(R.string.compass_distance_km),distance/1000);
        } else {
            return String.format(getString(R.string.compass_distance_km_100),distance/1000);
        }
    }

    private String getFormatAltezza(float altezza) {

        // Heights below 10000 m, negatives included, use the metre format; larger ones are divided
        // by 1000 and shown in kilometres.
        if ( altezza < 10000 ) {
            return "h " +String.format(getString(R.string.compass_distance_mt),altezza);
        } else {
            return "h " +String.format(getString(R.string.compass_distance_km),altezza/1000);
        }
    }


    private String getFormatDeltaH() {

        // Controllo che le specifiche siano presenti altrimenti ritorno stringa vuota
        if (mLocationCh == null || mLocationLoc == null || mLocationCh.getAltitude() == 0) {
            // No difference is shown without both fixes, and a CH altitude of 0 counts as missing.
            return "";
        }

        //Disegno altezza relativa al falco
        float delth = (float) (mLocationCh.getAltitude() - mLocationLoc.getAltitude());

        // Controllo se la differenza di altezza è trascurabile
        if (Math.abs(delth) <= 10) {
            // Differences within 10 m either way show as ~0. Example: CH 250 m and Loc 100 m give
            // 150 in metres, while 105 and 100 give ~0.
            return "\u0394h ~0";
        }

        // Standard di comparasione
        if (delth < 10000) {
            // Negative differences, where the CH is below Loc, are always under 10000, so they use
            // the metre format and keep their sign.
            return "\u0394h "+String.format(getString(R.string.compass_distance_mt),delth);
        } else {
            return "\u0394h "+String.format(getString(R.string.compass_distance_km),delth/1000);
        }
    }
}
