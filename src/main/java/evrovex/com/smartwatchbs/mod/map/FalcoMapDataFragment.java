/*
 * Shows live data for one selected channel next to the local device: distance and bearing arrow,
 * altitudes and height difference, speed, battery, a run/stop icon and a statistics tab. onResume
 * registers the fragment with the compass, location and alarm processors, and onPause removes it.
 * Callbacks may arrive off the UI thread, so they are synchronized, store values in shared fields
 * and post Runnables that redraw from those fields on the UI thread. ch stays -1 until setCh or
 * the first channel fix picks a channel. Two Timer-driven counters show minutes since the last
 * channel fix and seconds since statistics began.
 */
package evrovex.com.smartwatchbs.mod.map;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import evrovex.com.smartwatchbs.R;
import evrovex.com.smartwatchbs.input.MapInputListener;
import evrovex.com.smartwatchbs.service.data.DataContainer;
import evrovex.com.smartwatchbs.utils.ViewUtils;
import evrovex.com.smartwatchbs.utils.alarm.AlarmObserver;
import evrovex.com.smartwatchbs.utils.alarm.AlarmProcessor;
import evrovex.com.smartwatchbs.utils.compass.CompassObserver;
import evrovex.com.smartwatchbs.utils.compass.CompassProcessor;
import evrovex.com.smartwatchbs.utils.db.MySQliteChLocHelper;
import evrovex.com.smartwatchbs.utils.db.MySQliteLocLocHelper;
import evrovex.com.smartwatchbs.utils.location.LocationObserver;
import evrovex.com.smartwatchbs.utils.location.LocationProcessor;
import evrovex.com.smartwatchbs.utils.param.ParametroChangeObserver;

import com.model.Alarm;
import com.model.Parametro;
import com.model.local.TabletCHDataLocal;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The navigation methods of EvoluteMapView do nothing here; the channel reaches this fragment
 * through setCh or the first onChLocationChange.
 */
public class FalcoMapDataFragment extends Fragment implements EvoluteMapView, AlarmObserver, CompassObserver, LocationObserver, ParametroChangeObserver {
    /**
     * The three processors and the data container are process-wide instances fetched with
     * getIstance in onCreate, so this fragment shares them with the rest of the app.
     */
    private CompassProcessor mCompassProcessor;
    private LocationProcessor mLocationProcessor;
    private DataContainer mDataContainer;
    private AlarmProcessor mAlarmProcessor;
    private MapInputListener mMapInputListener;
    //STATE
    private Location mLocationCh;
    /**
     * Last local fix, written by onLocLocationChange. Together with mLocationCh it decides whether
     * distance, bearing and height difference can be drawn; every redraw checks both for null
     * first.
     */
    private Location mLocationLoc;
    /**
     * -1 means no channel is chosen yet; callbacks for any channel are ignored once a real number
     * is set, except for the first channel fix, which adopts its channel.
     */
    private int ch;
    /**
     * cDegree is the latest compass heading; pDegree is the bearing from the local fix to the
     * channel fix as Location.bearingTo returns it, in degrees east of true north.
     */
    private float cDegree;
    private float pDegree;
    /**
     * Metres between the two fixes, or -1 when either fix is missing; distanceUpdate and
     * beringUpdate test for a negative value rather than a null location.
     */
    private float mDistance;
    /**
     * Instantaneous channel speed in km/h, recomputed by calcDataUpdate each time it runs.
     */
    private float mVelInst;

    /**
     * Minute counter since the channel's last fix and second counter since the statistics start;
     * each owns its own java.util.Timer thread.
     */
    private TimeAgeTimer mTimeAgeTimer;
    private TimeAgeStat mTimerAgeStat;

    //UI
    private ImageView mBatteriaChImg;
    private ImageView mBussolaImg;
    private ImageView mFrecciaImg;
    private ImageView mFermaImg;
    private TextView mAltezzaLocTxt;
    private TextView mAltezzaChTxt;
    private TextView mDistanzaTxt;
    private TextView mDeltaHTxt;
    private TextView mNomeChTxt;
    private TextView mNumChTxt;
    private TextView mDeltaTimeTxt;
    private TextView mVelInstTxt;
    private TabHost mTabHost;

    private TextView mStatDistanceTxt;
    private TextView mTimeAgeStat;
    private TextView mDeltaHMax;
    private TextView mStatVMaxTxt;
    private TextView mStatVMediaTxt;
    private TextView mStatVelInstTxt;
    private TextView mStatVMaxUp;
    private TextView mStatVMaxDW;
    private Button mSave;
    private Button mReset;

    /**
     * Created in onActivityCreated and attached to the save and reset buttons only while the
     * fragment is resumed.
     */
    private FalcomapDataFragmentInputListener mInputListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.falco_map_data_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCompassProcessor = CompassProcessor.getIstance();
        mLocationProcessor = LocationProcessor.getIstance();
        mAlarmProcessor = AlarmProcessor.getIstance(getActivity().getApplicationContext());
        mMapInputListener = new MapInputListener((EvoluteMapView) getActivity());
        mDataContainer = DataContainer.getIstance(MySQliteLocLocHelper.getIstance(getActivity().getApplicationContext()), MySQliteChLocHelper.getIstance(getActivity().getApplicationContext()));
        ch = -1;
        cDegree = 0.0f;
        pDegree = 0.0f;
        mDistance = -1.0f;
        mVelInst = -1.0f;
        mTimeAgeTimer = new TimeAgeTimer();
        mTimerAgeStat = new TimeAgeStat();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCompassProcessor.addObserver(this);
        mLocationProcessor.addObserver(this);
        mAlarmProcessor.addObserver(this);
        getView().setOnTouchListener(mMapInputListener);
        mReset.setOnTouchListener(mInputListener);
        mSave.setOnTouchListener(mInputListener);
        if (ch!=-1) {
            if (mDataContainer.getChData(ch)!=null && mDataContainer.getChData(ch).getBSPLocation()!=null) {
                mTimerAgeStat.restartTimer(mDataContainer.getChstatStartTime(ch));
                mTimeAgeTimer.restartTimer(mDataContainer.getChData(ch).getBSPLocation().getTime());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mTimeAgeTimer.stopTimer();
        mTimerAgeStat.stopTimer();
        mCompassProcessor.removeObserver(this);
        mLocationProcessor.removeObserver(this);
        mAlarmProcessor.removeObserver(this);
        getView().setOnTouchListener(null);
        mReset.setOnTouchListener(null);
        mSave.setOnTouchListener(null);
        mTimerAgeStat.stopTimer();
        mTimeAgeTimer.stopTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the timers' threads end with the fragment
        mTimeAgeTimer.mTimer.cancel();
        mTimerAgeStat.mTimer.cancel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTabHost = (TabHost)getView().findViewById(R.id.falco_map_data_tab_host);
        // A TabHost found by id, not hosted by a TabActivity, must have setup() called before
        // addTab.
        mTabHost.setup();
        // Creo le Tab
        TabHost.TabSpec spec = mTabHost.newTabSpec(getString(R.string.falco_map_data_realtime));
        spec.setContent(R.id.falco_map_data_tab_realtime);
        spec.setIndicator(getString(R.string.falco_map_data_realtime));
        mTabHost.addTab(spec);
        spec = mTabHost.newTabSpec(getString(R.string.falco_map_data_tab_statics));
        spec.setContent(R.id.falco_map_data_tab_statics);
        spec.setIndicator(getString(R.string.falco_map_data_tab_statics));
        mTabHost.addTab(spec);

        //inizializzo oggetti Real Time
        mBatteriaChImg = (ImageView)getView().findViewById(R.id.falco_map_data_batteriaCh);
        mBussolaImg = (ImageView)getView().findViewById(R.id.falco_map_data_bussola);
        mFrecciaImg = (ImageView)getView().findViewById(R.id.falco_map_data_direzione);
        mFermaImg = (ImageView)getView().findViewById(R.id.falco_map_data_ferma);
        mAltezzaLocTxt = (TextView)getView().findViewById(R.id.falco_map_data_altezzaLoc);
        mAltezzaLocTxt.setVisibility(View.INVISIBLE);
        mAltezzaChTxt = (TextView)getView().findViewById(R.id.falco_map_data_altezzaCh);
        mAltezzaChTxt.setVisibility(View.INVISIBLE);
        mDistanzaTxt = (TextView)getView().findViewById(R.id.falco_map_data_distanza);
        mDeltaHTxt = (TextView)getView().findViewById(R.id.falco_map_data_deltaH);
        mNomeChTxt = (TextView)getView().findViewById(R.id.falco_map_data_nomeCh);
        mNumChTxt = (TextView)getView().findViewById(R.id.falco_map_data_numCh);
        mDeltaTimeTxt = (TextView)getView().findViewById(R.id.falco_map_data_deltaTime);
        mVelInstTxt = (TextView)getView().findViewById(R.id.falco_map_data_velocita);

        //setto Grandezza Font
        mVelInstTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(20));
        mNomeChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(18));
        mNumChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(26));
        mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(12));
        mAltezzaLocTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(12));
        mAltezzaChTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(12));
        mDeltaHTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(20));
        mDeltaTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(16));

        //inizializzo oggeti Staticts
        mStatDistanceTxt = (TextView)getView().findViewById(R.id.falco_map_data_distanzaPercorsa);
        mTimeAgeStat = (TextView)getView().findViewById(R.id.falco_map_data_timeAge);
        mDeltaHMax = (TextView)getView().findViewById(R.id.falco_map_data_deltaHMax);
        mStatVMaxTxt = (TextView)getView().findViewById(R.id.falco_map_data_velocitaMax);
        mStatVMediaTxt = (TextView)getView().findViewById(R.id.falco_map_data_velocitaABS);
        mStatVelInstTxt = (TextView)getView().findViewById(R.id.falco_map_data_statVelInst);
        mStatVMaxUp = (TextView)getView().findViewById(R.id.falco_map_data_statics_VMaxUp);
        mStatVMaxDW = (TextView)getView().findViewById(R.id.falco_map_data_stattics_VMaxDW);

        //setro grandezza font statics
        mStatDistanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(10));
        mTimeAgeStat.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(10));
        mDeltaHMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(10));
        mStatVMaxTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(10));
        mStatVMediaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(10));
        mStatVelInstTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(10));
        mStatVMaxUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(10));
        mStatVMaxDW.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(10));

        mSave = (Button)getView().findViewById(R.id.falco_map_data_saveButton);
        mReset = (Button)getView().findViewById(R.id.falco_map_data_resetButton);
        mSave.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(8));
        mReset.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(8));

        mInputListener = new FalcomapDataFragmentInputListener();

        //rimodello le TABs
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.BLACK);
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(12));
        }
    }

    @Override
    public void ChDown() {

    }

    @Override
    public void ChUp() {

    }

    @Override
    public void openCompass() {

    }

    @Override
    public synchronized void setCh(int ch) {
        this.ch=ch;
        getActivity().runOnUiThread(new refreshViewForChangeCh());
    }

    @Override
    public synchronized void onCompassOrientationChange(float deg) {
        cDegree = deg;
        getActivity().runOnUiThread(new CompassOrientationChange(cDegree));
    }

    @Override
    public synchronized void onLocLocationChange(Location loc) {
        mLocationLoc = loc;
        // ChangeChOnOff clears the channel location on the UI thread, so it is read once.
        Location locationCh = mLocationCh;
        if (locationCh!=null){
            // Without a channel fix pDegree keeps its old value; that is harmless because
            // beringUpdate hides the arrow when either fix is null.
            pDegree = mLocationLoc.bearingTo(locationCh);
            mDistance = mLocationLoc.distanceTo(locationCh);
        }else{
            mDistance = -1.0f;
        }
        getActivity().runOnUiThread(new distanceUpdate());
        getActivity().runOnUiThread(new altezzaLocUpdate());
        getActivity().runOnUiThread(new beringUpdate());
    }

    @Override
    public synchronized void onChLocationChange(int ch, Location loc) {
        if (this.ch==-1){
            this.ch=ch;
            getActivity().runOnUiThread(new refreshViewForChangeCh());
        }else if (ch!=this.ch){
            return;
        }
        mLocationCh = loc;
        if (mLocationLoc!=null) {
            pDegree = mLocationLoc.bearingTo(loc);
            mDistance = mLocationLoc.distanceTo(loc);
        }else{
            mDistance = -1.0f;
        }
        mTimeAgeTimer.restartTimer(loc.getTime());
        getActivity().runOnUiThread(new distanceUpdate());
        getActivity().runOnUiThread(new altezzaChUpdate());
        getActivity().runOnUiThread(new beringUpdate());
        getActivity().runOnUiThread(new calcDataUpdate());
    }

    @Override
    public synchronized void onParametroChangeLoc(Parametro parametro, Object valore) {

    }

    @Override
    public synchronized void onParametroChangeCh(Parametro parametro, int ch, Object valore) {
        if (this.ch!=ch)return;
        switch (parametro){
            case BATTERIA:
                getActivity().runOnUiThread(new ChangeChBatteryLevel((Integer)valore));
                break;
            case ONOFF:
                getActivity().runOnUiThread(new ChangeChOnOff((Boolean)valore));
                getActivity().runOnUiThread(new distanceUpdate());
                getActivity().runOnUiThread(new altezzaLocUpdate());
                getActivity().runOnUiThread(new altezzaChUpdate());
                getActivity().runOnUiThread(new beringUpdate());
                break;
        }
    }

    @Override
    public void processAlarm(Alarm newAlarm) {
        switch (newAlarm.getC2()) {
            case AL_FERMA_SI:
                if (newAlarm.getCh()[0] == ch) {
                    getActivity().runOnUiThread(new ChangeFermaImg(false));
                }
                break;
            case AL_FERMA_NO:
                if (newAlarm.getCh()[0] == ch) {
                    getActivity().runOnUiThread(new ChangeFermaImg(true));
                }
                break;
        }
    }

    /**
     * Redraws everything for the current ch from DataContainer, and expects getChData(ch) to
     * return data for that channel.
     */
    private class refreshViewForChangeCh implements Runnable {
        @Override
        public void run() {
            TabletCHDataLocal data = mDataContainer.getChData(ch);
            mLocationCh = data.getBSPLocation();
            mNumChTxt.setText("CH" + ch);
            // Already on the UI thread, Activity.runOnUiThread runs the Runnable at once rather
            // than queueing it. So when the channel is off, mLocationCh is set to null right here,
            // just after being loaded, and the distance, arrow and counters below act as if there
            // were no fix.
            getActivity().runOnUiThread(new ChangeChOnOff(data.getOnOff()));
            mNomeChTxt.setText(data.getNome());
            getActivity().runOnUiThread(new ChangeChBatteryLevel(data.getBatteryLevel()));
            if (data.getIsFermaOn()) {
                mFermaImg.setVisibility(View.VISIBLE);
                getActivity().runOnUiThread(new ChangeFermaImg(data.getState()));
            }else{
                mFermaImg.setVisibility(View.INVISIBLE);
            }
            if (mLocationCh!=null) {
                // An altitude of exactly 0.0 is taken as no altitude, and the label is blanked.
                if (mLocationCh.getAltitude()!=0.0)
                mAltezzaChTxt.setText(getFormatAltezza((float) mLocationCh.getAltitude()));
                else mAltezzaChTxt.setText("");
            }
            if (mLocationLoc!=null && mLocationCh!=null) {
                pDegree = mLocationLoc.bearingTo(mLocationCh);
                mDistance = mLocationLoc.distanceTo(mLocationCh);
            }else{
                mDistance = -1.0f;
            }
            getActivity().runOnUiThread(new distanceUpdate());
            getActivity().runOnUiThread(new altezzaLocUpdate());
            getActivity().runOnUiThread(new altezzaChUpdate());
            getActivity().runOnUiThread(new beringUpdate());
            getActivity().runOnUiThread(new calcDataUpdate());
            // The counters restart only when the channel has a fix; otherwise they keep whatever
            // they were last counting.
            if (mLocationCh!=null){
                mTimeAgeTimer.restartTimer(mLocationCh.getTime());
                mTimerAgeStat.restartTimer(mDataContainer.getChstatStartTime(ch));
            }
        }
    }

    //real time ui
    private class ChangeChOnOff implements Runnable{
        /**
         * On turns the channel number black and shows the battery and age views. Off turns it red,
         * hides them and drops the channel fix and distance, so every later redraw treats the
         * channel as having no position.
         */
        boolean mOn;
        public ChangeChOnOff(boolean on){mOn = on;}
        @Override
        public void run() {
            if (mOn) {
                mNumChTxt.setTextColor(Color.BLACK);
                mBatteriaChImg.setVisibility(View.VISIBLE);
               mDeltaTimeTxt.setVisibility(View.VISIBLE);
            }else{
                mNumChTxt.setTextColor(Color.RED);
                mDistance = -1.0f;
                mLocationCh = null;
                mBatteriaChImg.setVisibility(View.INVISIBLE);
                mDeltaTimeTxt.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Levels 0 to 3 choose increasingly full icons; any other value, negatives included, shows the
     * full icon.
     */
    private class ChangeChBatteryLevel implements Runnable{
        int mval;
        public ChangeChBatteryLevel(int val){mval = val;}
        @Override
        public void run() {
            switch (mval){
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
    /**
     * Rotates the compass image by the heading. The arrow redraw is posted when either fix exists,
     * and beringUpdate then decides whether the arrow shows or hides.
     */
    private class CompassOrientationChange implements Runnable{
        float degree;
        public CompassOrientationChange(float deg){ degree = deg; }
        @Override
        public void run() {
            mBussolaImg.setRotation(degree);
            if (mLocationCh!=null || mLocationLoc!=null) {
                getActivity().runOnUiThread(new beringUpdate());
            }
        }
    }
    private class beringUpdate implements Runnable{
        @Override
        public void run() {
            if (mLocationCh!=null && mLocationLoc!=null) {
                // The arrow angle is the compass heading plus the bearing to the channel. Under 5
                // m the target dot replaces the arrow; otherwise the arrow is filled only within
                // 15 degrees either side of zero rotation, the rotation wrapped into -180..180.
                mFrecciaImg.setRotation(cDegree + pDegree);
                if (mDistance < 5.0f) {
                    mFrecciaImg.setImageResource(R.drawable.freccia_pallino);
                    mFrecciaImg.setVisibility(View.VISIBLE);
                } else {
                    // Example: heading 350 and bearing 20 give rotation 370, wrapped to 10, under
                    // 15, so the filled arrow; bearing 40 gives 390, wrapped to 30, so the hollow
                    // one.
                    if (Math.abs(ViewUtils.wrapDegrees(mFrecciaImg.getRotation())) < 15.0f) mFrecciaImg.setImageResource(R.drawable.freccia_piena);
                    else mFrecciaImg.setImageResource(R.drawable.freccia_vuota);
                    // Visibility is set only when it changes, so a plain rotation update does not
                    // call setVisibility again.
                    if (mFrecciaImg.getVisibility()!=View.VISIBLE) mFrecciaImg.setVisibility(View.VISIBLE);
                }
            }else{
                mFrecciaImg.setVisibility(View.INVISIBLE);
            }

        }
    }
    /**
     * A negative distance shows the waiting-for-satellites text when there is no local fix and a
     * blank when only the channel fix is missing. Example: 4.2 m shows the target text at size 12;
     * 1234 m shows the metre format at size 28.
     */
    private class distanceUpdate implements Runnable{
        @Override
        public void run() {
            if (mDistance<0.0f) {
                if (mLocationLoc==null){
                    mDistanzaTxt.setText(R.string.attendere_satelliti);
                    mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtils.getRedimDimen(12));
                }
                else mDistanzaTxt.setText("");
            } else if (mDistance<5.0f) {
                mDistanzaTxt.setText(R.string.targhet);
                mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtils.getRedimDimen(12));
            } else{
                mDistanzaTxt.setText(getFormatDistance(mDistance));
                mDistanzaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtils.getRedimDimen(28));
            }
        }
    }
    /**
     * Both altitude redraws write mDeltaHTxt, so whichever runs last decides the height-difference
     * text.
     */
    private class altezzaLocUpdate implements Runnable{
        @Override
        public void run() {
            if (mLocationLoc==null) mAltezzaLocTxt.setText("");
            else mAltezzaLocTxt.setText(getString(R.string.altezzaLoc) + " " + getFormatAltezza((float)mLocationLoc.getAltitude()));
            if (mLocationCh!=null && mLocationCh.getAltitude()!=0.0) mDeltaHTxt.setText(getFormatDeltaH());
            else mDeltaHTxt.setText("");
        }
    }
    private class altezzaChUpdate implements Runnable{
        @Override
        public void run() {
            if (mLocationCh==null) mAltezzaChTxt.setText("");
            else mAltezzaChTxt.setText(getString(R.string.altezzaCh) + " " + getFormatAltezza((float)mLocationCh.getAltitude()));
            if (mLocationLoc!=null && mLocationLoc.getAltitude()!=-45) mDeltaHTxt.setText(getFormatDeltaH());
            else mDeltaHTxt.setText("");
        }
    }
    /**
     * true shows the running image and false the stopped one.
     */
    private class ChangeFermaImg implements Runnable{
        boolean colrun;
        public ChangeFermaImg(boolean valore){colrun = valore;}
        @Override
        public void run() {
            if (colrun) {
                mFermaImg.setImageResource(R.drawable.falco_run);
            }else{
                mFermaImg.setImageResource(R.drawable.falco_stop);
            }
        }
    }

    /**
     * The factor 3.6 turns metres per second into km/h. Example: 1.2 m/s gives 4.32 km/h, which is
     * forced to 0 and shows the 0-5 km/h text; 2 m/s gives 7.2 km/h and is formatted. Both tabs
     * get the same speed text.
     */
    private class calcDataUpdate implements Runnable{
        @Override
        public void run() {
            mVelInst = (float)(mDataContainer.getChVel(ch) * 3.6);
            if (mVelInst < 5.0f && mVelInst > 0.0f) mVelInst = 0;
            if (mVelInst <= 0.0f){
                mVelInstTxt.setText(getString(R.string.velocita_0_5km_h));
                mStatVelInstTxt.setText(getString(R.string.velocita_0_5km_h));
            }else{
                // The float needs a floating-point conversion in the string resource; %d
                // would throw IllegalFormatConversionException.
                mVelInstTxt.setText(String.format(getString(R.string.velocita_km_h), mVelInst));
                mStatVelInstTxt.setText(String.format(getString(R.string.velocita_km_h), mVelInst));
            }
            // Each statistic goes through its own formatter, and each formatter maps its "no data"
            // value to a default string.
            mStatDistanceTxt.setText(getFormatStatDistance(mDataContainer.getChStatDistance(ch)));
            mDeltaHMax.setText(getFormatDeltaHMaxTot(mDataContainer.getChStatDeltaHMax(ch)));
            mStatVMaxTxt.setText(getFormatStatVMax(mDataContainer.getChStatVMax(ch)));
            mStatVMediaTxt.setText(getFormatVABS(mDataContainer.getChStatVABS(ch)));
            mStatVMaxUp.setText(getFormatVMaxUp(mDataContainer.getChStatVMaxUp(ch)));
            mStatVMaxDW.setText(getFormatVMaxDw(mDataContainer.getChStatVMaxDw(ch)));
        }
    }

    /**
     * Counts whole minutes since a timestamp. Each tick adds one and posts a text update, and the
     * first tick is aligned to the next full minute after the timestamp.
     */
    private class TimeAgeTimer{
        private Timer mTimer;
        private myTimerTask mTimerTask;
        private int min = 0;
        public TimeAgeTimer(){
            mTimer = new Timer();
        }
        public void restartTimer(long startval){
            min = (int)Math.floor((System.currentTimeMillis() - startval) / 60000);
            // A cancelled TimerTask cannot be scheduled again, so a new task replaces the old one,
            // and cancelling the old one first leaves only one task ticking on the shared Timer.
            if (mTimerTask!=null)mTimerTask.cancel();
            mTimerTask = new myTimerTask();
            // Example: a fix 150 s old gives min = 2 and a first delay of 60000 - 30000 = 30000
            // ms, so the count reaches 3 exactly when three minutes have passed.
            mTimer.scheduleAtFixedRate(mTimerTask, 60000 - ((System.currentTimeMillis() - startval) % 60000),60000);
            getActivity().runOnUiThread(new changeTxt());
        }
        public void stopTimer(){
            if (mTimerTask!=null)mTimerTask.cancel();
        }
        private class myTimerTask extends TimerTask{
            @Override
            public void run() {
                // the count goes up before the text that shows it is posted
                min++;
                getActivity().runOnUiThread(new changeTxt());
            }
        }
        private class changeTxt implements Runnable{
            @Override
            public void run() {
                // Once min is positive, the text shows one less than min, so min values 0 and 1
                // both show 0 MIN.
                if (min > 0) {
                    mDeltaTimeTxt.setText((min - 1 ) + " MIN");
                }else {
                    mDeltaTimeTxt.setText(min + " MIN");
                }
            }
        }
    }
    /**
     * Counts whole seconds since the statistics start, on the same alignment scheme as
     * TimeAgeTimer with a 1 s period. Example: a start 2.3 s ago gives secondi = 2 and a first
     * tick after 700 ms.
     */
    private class TimeAgeStat{
        private Timer mTimer;
        private myTimerTask mTimerTask;
        private int secondi = 0;
        public TimeAgeStat(){
            mTimer = new Timer();
        }
        public void restartTimer(long startval){
            secondi = (int)Math.floor((System.currentTimeMillis() - startval) / 1000);
            if (mTimerTask!=null)mTimerTask.cancel();
            mTimerTask = new myTimerTask();
            mTimer.scheduleAtFixedRate(mTimerTask, 1000 - ((System.currentTimeMillis() - startval) % 1000),1000);
            getActivity().runOnUiThread(new changeTxt());
        }
        public void stopTimer(){
            if (mTimerTask!=null)mTimerTask.cancel();
        }
        private class myTimerTask extends TimerTask{
            @Override
            public void run() {
                secondi++;
                getActivity().runOnUiThread(new changeTxt());
            }
        }
        private class changeTxt implements Runnable{
            @Override
            public void run() {
                    mTimeAgeStat.setText(getFormatStatTimeAgeTot(secondi));
            }
        }
    }

    /**
     * Negative input gives the default string. Example: 45 gives the seconds format, 125 gives 2
     * min 5 s, and 3725 gives 1 h 2 min; seconds are dropped above an hour.
     */
    private String getFormatStatTimeAgeTot(int tempo){
        if (tempo<0){
            return getString(R.string.stat_timeAge_def);
        } else if (tempo < 60){
            return String.format(getString(R.string.stat_timeAge_sec), tempo);
        }
        else if (tempo < 3600){
            return String.format(getString(R.string.stat_timeAge_min_sec), (int)Math.floor(tempo / 60), (int)Math.floor(tempo % 60));
        } else {
            return String.format(getString(R.string.stat_timeAge_h_min), (int)Math.floor(tempo / 3600), (int)Math.floor((tempo / 60) % 60));
        }
    }
    /**
     * Example: 850 m uses the metre format, 12345 m the km format with 12.345, and 150000 m the
     * format for 100 km and over.
     */
    private String getFormatDistance(float distanza){
        if (distanza<0.0f) return "";
        else if (distanza<10000.0f) return String.format(getString(R.string.compass_distance_mt), distanza);
        else if (distanza<100000.0f) return String.format(getString(R.string.compass_distance_km), distanza/1000);
        else return String.format(getString(R.string.compass_distance_km_100), distanza/1000);
    }
    /**
     * Has no negative branch, so altitudes below zero use the metre format.
     */
    private String getFormatAltezza(float altezza){
        if (altezza<10000.0f) return String.format(getString(R.string.compass_distance_mt), altezza);
        else return String.format(getString(R.string.compass_distance_km), altezza/1000);
    }
    private String getFormatStatDistance(float distanza){
        if (distanza<0.0f) return getString(R.string.distance_def);
        else if (distanza<10000.0f) return String.format(getString(R.string.distanza_m), distanza);
        return String.format(getString(R.string.distanza_km), distanza/1000);
    }
    /**
     * A negative total selects the default string instead of a number.
     */
    private String getFormatStatDisTot(float discesa){
        if (discesa<0.0f) return getString(R.string.tot_discesa_def);
        return String.format(getString(R.string.tot_discesa_m), discesa);
    }
    private String getFormatStatAscTot(float ascesa){
        if (ascesa<0.0f) return getString(R.string.tot_ascesa_def);
        return String.format(getString(R.string.tot_ascesa_m), ascesa);
    }
    /**
     * Converts m/s to km/h before testing, so 1.5 m/s becomes 5.4 km/h and is shown, while
     * anything under 5 km/h shows the default.
     */
    private String getFormatStatVMax(float vel) {
        vel = (float)(vel*3.6);
        if (vel<5) return getString(R.string.vMax_def);
        return String.format(getString(R.string.vMax_km_h), vel);
    }
    /**
     * Uses <= where getFormatStatVMax uses <, so exactly 5 km/h shows the default here.
     */
    private String getFormatVABS(float vel){
        vel =(float) (vel*3.6);
        if (vel<=5) return getString(R.string.vABS_def);
        return String.format(getString(R.string.vABS_km_h), vel);
    }
    /**
     * The difference is channel altitude minus local altitude. Example: 520 and 500 give 20, in
     * the metre format; 490 and 500 give -10, within the dead band, so ~0; -300 also takes the
     * metre branch because it is under 10000.
     */
    private String getFormatDeltaH(){
        String txt;
        if (mLocationCh!=null && mLocationLoc!=null && mLocationCh.getAltitude()!=0){
            float dH;
            dH = (float)(mLocationCh.getAltitude() - mLocationLoc.getAltitude());
            if (Math.abs(dH)<=10){
                txt = "Δh ~0";
            }else if (dH < 10000){
                txt = "Δh " + String.format(getString(R.string.compass_distance_mt), dH);
            } else {
                txt = "Δh " + String.format(getString(R.string.compass_distance_km), dH/1000);
            }
            return txt;
        }else{

            return "";
        }
    }
    private String getFormatAltMax(float max){
        if (max<0.0f) return getString(R.string.alt_max_def);
        return String.format(getString(R.string.alt_max_m), max);
    }
    /**
     * -1000000 is the value that selects the default string; any other value, negatives included,
     * is formatted.
     */
    private String getFormatDeltaHMaxTot(float deltaH){
        if (deltaH==-1000000.0f) return getString(R.string.alt_deltaH_max_def);
        return String.format(getString(R.string.alt_deltaH_max_m), deltaH);
    }
    /**
     * -1 exactly selects the default string; otherwise the value times 3.6 is formatted as a
     * double in km/h.
     */
    private String getFormatVMaxDw(float vel){
        if (vel==-1.0f) return getString(R.string.alt_VMaxDw_def);
        return String.format(getString(R.string.alt_VMaxDw_km_h), vel*3.6);
    }
    private String getFormatVMaxUp(float vel){
        if (vel==-1.0f) return getString(R.string.alt_VMaxUp_def);
        return String.format(getString(R.string.alt_VMaxUp_km_h), vel*3.6);
    }

    /**
     * Acts only on ACTION_UP and returns false, so the touch is not consumed and the button's own
     * press handling still runs. Reset clears the stored statistics, restarts the seconds counter
     * from the new start time and redraws; save hands the statistics to DataContainer with the
     * activity.
     */
    private class FalcomapDataFragmentInputListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_UP:
                    if (v == mReset){
                        mDataContainer.resetChStat(ch);
                        mTimerAgeStat.restartTimer(mDataContainer.getChstatStartTime(ch));
                        getActivity().runOnUiThread(new calcDataUpdate());
                        Log.d("FALCO MAP DATA", "Statistiche Resettate");
                    }else if (v == mSave){
                        mDataContainer.asyncSaveChStat(getActivity(), ch);
                        Log.d("FALCO MAP DATA", "Comando Salvataggio statistiche inviato");
                    }
                    break;
            }
            return false;
        }
    }

}
