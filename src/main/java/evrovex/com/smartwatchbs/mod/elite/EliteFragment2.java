/*
 * Shows two tracked channels against the device's own position: for each slot a distance text, a
 * direction arrow turned by compass heading plus bearing, a battery icon, on/off colouring, a
 * run/stop image and the minutes since that channel's last fix. Four processor singletons call the
 * synchronized observer methods. These update shared fields (slot channels, locations, bearings,
 * distances, heading) and hand Runnables to getActivity().runOnUiThread, where the views are
 * written from those fields as they are when each Runnable runs. onCreate gets the processors and
 * the age timers, onActivityCreated finds the views and gives them to the timers, onResume
 * registers the observers and onPause removes them. A slot holds -1 while empty and is filled by
 * setCh or by the first channels that send a location.
 */
package evrovex.com.smartwatchbs.mod.elite;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import evrovex.com.smartwatchbs.R;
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
import evrovex.com.smartwatchbs.utils.param.ParametroChangeProcessor;

import com.model.Alarm;
import com.model.Parametro;
import com.model.local.TabletCHDataLocal;

import java.util.Timer;
import java.util.TimerTask;

public class EliteFragment2 extends Fragment
        implements AlarmObserver, CompassObserver, LocationObserver , ParametroChangeObserver {


    /**
     * Channel number shown in the first slot, or -1 when the slot is empty; every callback
     * compares an incoming channel number with it and with ch2 to decide which views to touch.
     */
    private int ch1;
    private int ch2;

    /**
     * Processor singletons taken in onCreate; this fragment observes each of them only between
     * onResume and onPause.
     */
    private CompassProcessor mCompassProcessor;
    private LocationProcessor mLocationProcessor;
    private AlarmProcessor mAlarmProcessor;
    private ParametroChangeProcessor mParametroChangeProcessor;

    /**
     * Per-channel store built from the two SQLite helpers; getChData(ch) supplies the name,
     * battery level, on/off state, stop state and last location whenever a slot is filled again.
     */
    private DataContainer mDataContainer;
    /**
     * Latest compass heading in degrees; beringUpdate adds it to each target bearing to turn the
     * arrows.
     */
    private float cDegree;
    /**
     * Bearing in degrees from the local fix to the first slot's fix, from Location.bearingTo; it
     * is only recomputed when both fixes exist, so otherwise it keeps its last value.
     */
    private float pDegree1;
    private float pDegree2;

    private TextView mDistance1Txt;
    /**
     * Metres from the local fix to the first slot's fix, from Location.distanceTo, or -1 when
     * either fix is missing; below 5 distanceUpdate shows the target text and beringUpdate swaps
     * in the dot icon.
     */
    private float mDistance1;

    private TextView mDistance2Txt;
    private float mDistance2;

    private float mVelInst;

    /**
     * Shows "N MIN" for the first slot, written by mTimeAgeTimer1 through its own reference to
     * this view.
     */
    private TextView mTimeAge1;
    private TextView mTimeAge2;

    private TextView mNumCh1;
    private TextView mNumCh2;

    private TextView mNomeCh1;
    private TextView mNomeCh2;

    /**
     * One minute counter per slot, each with its own java.util.Timer thread that lives until
     * onDestroy.
     */
    private TimeAgeTimer mTimeAgeTimer1;
    private TimeAgeTimer mTimeAgeTimer2;

    /**
     * Latest fix of this device, null until the first onLocLocationChange; while it is null
     * distanceUpdate shows the waiting-for-satellites text.
     */
    private Location mLocationLoc;
    /**
     * Last known fix of the first slot's channel; set from a report or from mDataContainer, and
     * cleared when the slot empties or the channel switches off.
     */
    private Location mLocationCh1;
    private Location mLocationCh2;

    /**
     * Battery image of this device, driven by onParametroChangeLoc with levels 0 to 6.
     */
    private ImageView mBatteriaLocImg;
    private ImageView mDirezione1Img;
    private ImageView mDirezione2Img;
    private ImageView mFerma1Img;
    private ImageView mFerma2Img;
    private ImageView mBatteriaCh1;
    private ImageView mBatteriaCh2;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.elite_2_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCompassProcessor = CompassProcessor.getIstance();
        mLocationProcessor = LocationProcessor.getIstance();
        // The alarm processor and both database helpers get the application context, so the
        // singletons are given no reference to this activity.
        mAlarmProcessor = AlarmProcessor.getIstance(getActivity().getApplicationContext());
        mParametroChangeProcessor = ParametroChangeProcessor.getIstance();

        mDataContainer = DataContainer.getIstance(
                MySQliteLocLocHelper.getIstance(getActivity().getApplicationContext()),
                MySQliteChLocHelper.getIstance(getActivity().getApplicationContext()));


        // -1 marks both slots empty and both distances unknown until setCh or onChLocationChange
        // fills them.
        ch1 = -1;
        ch2 = -1;
        cDegree = 0;
        pDegree1 = 0;
        mDistance1 = -1;
        mVelInst = -1;
        pDegree2 = -1;
        mDistance2 = -1;

        // mTimeAge1 and mTimeAge2 are still null here because no view exists before onCreateView;
        // onActivityCreated gives the timers the real views, and restartTimer writes its text
        // through that reference.
        mTimeAgeTimer1 = new TimeAgeTimer(mTimeAge1);
        mTimeAgeTimer2 = new TimeAgeTimer(mTimeAge2);


    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and removing in onPause limits callbacks, and the UI posts they make,
        // to the time the fragment is resumed.
        mCompassProcessor.addObserver(this);
        mLocationProcessor.addObserver(this);
        mAlarmProcessor.addObserver(this);
        mParametroChangeProcessor.addObserver(this);

        // onPause stopped the age tasks, so they restart from each slot's stored fix time; every
        // link of the chain is checked because an empty slot, a channel without data or data
        // without a fix would otherwise reach getTime on null.
        if(ch1 != -1 && mDataContainer.getChData(ch1)!=null && mDataContainer.getChData(ch1).getBSPLocation()!=null)
            mTimeAgeTimer1.restartTimer(mDataContainer.getChData(ch1).getBSPLocation().getTime());
        if(ch2 != -1 && mDataContainer.getChData(ch2)!=null && mDataContainer.getChData(ch2).getBSPLocation()!=null)
            mTimeAgeTimer2.restartTimer(mDataContainer.getChData(ch2).getBSPLocation().getTime());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the scheduled tasks stop; each Timer thread stays for the next restartTimer and is
        // cancelled in onDestroy.
        mTimeAgeTimer1.stopTimer();
        mTimeAgeTimer2.stopTimer();

        mCompassProcessor.removeObserver(this);
        mLocationProcessor.removeObserver(this);
        mAlarmProcessor.removeObserver(this);
        mParametroChangeProcessor.removeObserver(this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the timers' threads end with the fragment
        mTimeAgeTimer1.mTimer.cancel();
        mTimeAgeTimer2.mTimer.cancel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here, after onCreateView has returned the layout; every Runnable
        // below writes to these fields, so none of them may run before this method.
        mBatteriaLocImg = (ImageView) getView().findViewById(R.id.elite_2_batteriaLoc);
        mDirezione1Img = (ImageView) getView().findViewById(R.id.elite_2_freccia_direzione_1);
        mDirezione2Img = (ImageView) getView().findViewById(R.id.elite_2_freccia_direzione_2);
        mFerma1Img = (ImageView) getView().findViewById(R.id.elite_2_ferma_1);
        mFerma2Img = (ImageView) getView().findViewById(R.id.elite_2_ferma_2);
        mBatteriaCh1 = (ImageView) getView().findViewById(R.id.elite_2_batteriaCh_1);
        mBatteriaCh2 = (ImageView) getView().findViewById(R.id.elite_2_batteriaCh_2);
        mTimeAge1 = (TextView) getView().findViewById(R.id.elite_2_timeage_1);
        mTimeAge2 = (TextView) getView().findViewById(R.id.elite_2_timeage_2);
        mNumCh1 = (TextView) getView().findViewById(R.id.elite_2_chNum_1);
        mNumCh2 = (TextView) getView().findViewById(R.id.elite_2_chNum_2);
        mNomeCh1 = (TextView) getView().findViewById(R.id.elite_2_NomeCh_1);
        mNomeCh2 = (TextView) getView().findViewById(R.id.elite_2_NomeCh_2);
        mDistance1Txt = (TextView) getView().findViewById(R.id.elite_2_distanza_1);
        mDistance2Txt = (TextView) getView().findViewById(R.id.elite_2_distanza_2);

        // the timers are created in onCreate, before the views exist
        mTimeAgeTimer1.tx = mTimeAge1;
        mTimeAgeTimer2.tx = mTimeAge2;

        // Text sizes go through ViewUtils.getRedimDimen and are applied in raw pixels: 16 for ages
        // and channel numbers, 12 for names and 20 for distances.
        mTimeAge1.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtils.getRedimDimen(16));
        mTimeAge2.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtils.getRedimDimen(16));

        mNumCh1.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtils.getRedimDimen(16));
        mNumCh2.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtils.getRedimDimen(16));

        mNomeCh1.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtils.getRedimDimen(12));
        mNomeCh2.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtils.getRedimDimen(12));

        mDistance1Txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtils.getRedimDimen(20));
        mDistance2Txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtils.getRedimDimen(20));
    }

    /**
     * Sets both slots at once, -1 clearing one; refreshViewForChangeCh then reloads all views of
     * both slots from mDataContainer on the UI thread, reading ch1 and ch2 as they are when it
     * runs.
     */
    public synchronized void setCh(int ch1, int ch2)
    {
        this.ch1 = ch1;
        this.ch2 = ch2;
        getActivity().runOnUiThread(new refreshViewForChangeCh());
    }

    @Override
    public synchronized void onCompassOrientationChange(float degree)
    {
        // The heading is kept in cDegree and the Runnable only decides whether to redraw;
        // beringUpdate reads cDegree when it runs, so it uses the newest heading.
        this.cDegree = degree;
        getActivity().runOnUiThread(new CompassOrientationChange(cDegree));

    }


    @Override
    public synchronized void onLocLocationChange(Location location) {
        // Bearing and distance to both targets are recomputed from every new local fix. A target
        // without a fix gets distance -1, and its bearing keeps its last value. The UI thread
        // clears a channel's location when it switches off, so each one is read once here.
        mLocationLoc =  location;
        Location locationCh1 = mLocationCh1;
        Location locationCh2 = mLocationCh2;

        if(locationCh1!=null) {
            pDegree1 = mLocationLoc.bearingTo(locationCh1);
            mDistance1 = mLocationLoc.distanceTo(locationCh1);
        }else{
            mDistance1 = -1;
        }

        if(locationCh2!=null) {
            pDegree2 = mLocationLoc.bearingTo(locationCh2);
            mDistance2 = mLocationLoc.distanceTo(locationCh2);
        }else{
            mDistance2 = -1;
        }
        // Both Runnables read the fields when they run, and beringUpdate also uses the distance to
        // choose the dot icon.
        getActivity().runOnUiThread(new distanceUpdate());
        getActivity().runOnUiThread(new beringUpdate());
    }

    @Override
    public synchronized void onChLocationChange(int ch, Location location) {


        // Empty slots are filled by the first two channels that report, ch1 first and then ch2.
        // Once both are set, reports from any other channel return below.
        if(this.ch1==-1) {
            this.ch1 = ch;
            getActivity().runOnUiThread(new refreshViewForChangeCh());
        }else if(this.ch2==-1 && this.ch1!=ch) {
            this.ch2 = ch;
            getActivity().runOnUiThread(new refreshViewForChangeCh());
        }

        // A report from a channel in neither slot changes nothing.
        if(this.ch1 !=ch && this.ch2 != ch)
            return;

        // Not else-if: if setCh put the same channel in both slots, one report updates both.
        if (this.ch1 == ch ) {

            mLocationCh1 = location;


            // Without a local fix only the distance is cleared; the bearing keeps its last value
            // until both fixes exist.
            if (mLocationLoc != null) {
                pDegree1 = mLocationLoc.bearingTo(location);
                mDistance1 = mLocationLoc.distanceTo(location);
            } else {
                mDistance1 = -1;
            }
            // The age counts from the fix's own time, not from when the report arrived; a fix
            // taken 150000 ms ago shows 2 MIN and the next tick comes 30000 ms later.
            mTimeAgeTimer1.restartTimer(location.getTime());
        }

        if (this.ch2 == ch ) {
            mLocationCh2 = location;

            if (mLocationLoc != null) {
                pDegree2 = mLocationLoc.bearingTo(location);
                mDistance2 = mLocationLoc.distanceTo(location);
            } else {
                mDistance2 = -1;
            }
            mTimeAgeTimer2.restartTimer(location.getTime());

        }

        // Posted once after both slots are handled, so a report that matches both slots redraws
        // only once.
        getActivity().runOnUiThread(new distanceUpdate());
        getActivity().runOnUiThread(new beringUpdate());

    }

    @Override
    public synchronized void onParametroChangeLoc(Parametro parametro, Object obj) {

        // Only BATTERIA is handled and any other parameter of the local device is ignored; obj
        // must be an Integer for the cast, and it is unboxed into the Runnable's int.
        switch (parametro) {
            case BATTERIA:
                getActivity().runOnUiThread(new ChangeLocBatteryLevel((Integer) obj));
                break;
        }
    }

    @Override
    public synchronized void onParametroChangeCh(Parametro parametro, int ch, Object obj) {
        // Parameters of channels shown in neither slot are dropped.
        if(ch1!=ch && ch2!=ch)
            return;

        switch (parametro) {
            case BATTERIA:
                // ch1 is tested first, so a channel in both slots updates only the first battery
                // icon.
                if(ch==ch1)
                    getActivity().runOnUiThread(new ChangeChBatteryLevel1((Integer) obj));
                else if(ch==ch2)
                    getActivity().runOnUiThread(new ChangeChBatteryLevel2((Integer) obj));
                break;
            // After the on/off Runnable, distance and arrow are redrawn; runOnUiThread keeps this
            // order, so a switch-off has already cleared the slot's location and distance, leaving
            // the arrow hidden and the distance blank or waiting.
            case ONOFF:
                if (ch == ch1) {
                    getActivity().runOnUiThread(new ChangeChOnOff1((Boolean) obj));
                } else if (ch == ch2) {
                    getActivity().runOnUiThread(new ChangeChOnOff2((Boolean) obj));
                }
                getActivity().runOnUiThread(new distanceUpdate());
                getActivity().runOnUiThread(new beringUpdate());
                break;
        }
    }

    // -++++++++++++++++++++++++++++
    // IMPLEMENT INTERFACE ALARM ++++
    // ++++++++++++++++++++++++++++++++++

    @Override
    public  void processAlarm(Alarm alarm) {

        // Runs unsynchronized, unlike the other callbacks; only the two stop alarms are handled,
        // and only the first channel in getCh() is matched against the slots, ch1 first.
        switch (alarm.getC2()) {
            // AL_FERMA_SI passes false, which shows dog_stop; AL_FERMA_NO passes true, which shows
            // dog_run.
            case AL_FERMA_SI:
                if(alarm.getCh()[0]==ch1)
                    getActivity().runOnUiThread(new ChangeFermaImg1(false));
                else if(alarm.getCh()[0]==ch2)
                    getActivity().runOnUiThread(new ChangeFermaImg2(false));
                break;
            case AL_FERMA_NO:
                if(alarm.getCh()[0]==ch1)
                    getActivity().runOnUiThread(new ChangeFermaImg1(true));
                else if(alarm.getCh()[0]==ch2)
                    getActivity().runOnUiThread(new ChangeFermaImg2(true));
                break;
        }

    }

    // ++++++++++++
    // RUNNABLE ++++
    // ++++++++++++++

    private class refreshViewForChangeCh implements Runnable{

        /**
         * Runs on the UI thread and rebuilds both slots in full from ch1, ch2 and mDataContainer,
         * so changing one channel also redraws the other slot.
         */
        @Override
        public void run() {


            // An empty slot blanks every text and hides every image of that slot.
            if(ch1==-1)
            {
                // the slot's fix and its age go with the channel
                mLocationCh1 = null;
                mDistance1 = -1;
                mTimeAgeTimer1.stopTimer();
                mTimeAge1.setText("");
                mDistance1Txt.setText("");
                mNomeCh1.setText("");
                mNumCh1.setText("");
                mFerma1Img.setVisibility(View.INVISIBLE);
                mDirezione1Img.setVisibility(View.INVISIBLE);
                mBatteriaCh1.setVisibility(View.INVISIBLE);
            } else {

                // The slot's fix is taken from the stored channel data, so a newly chosen channel
                // shows its last known position at once.
                TabletCHDataLocal data = mDataContainer.getChData(ch1);
                mLocationCh1 = data.getBSPLocation();
                mNumCh1.setText("CH" + ch1);
                // Called on the UI thread, runOnUiThread runs the Runnable at once, so
                // ChangeChOnOff1 finishes here; for a channel that is off it nulls the
                // mLocationCh1 just read, and the distance below becomes -1.
                getActivity().runOnUiThread(new ChangeChOnOff1(data.getOnOff()));
                mNomeCh1.setText(data.getNome());
                getActivity().runOnUiThread(new ChangeChBatteryLevel1(data.getBatteryLevel()));
                // The run/stop image appears only for channels whose stop function is on, with
                // data.getState() choosing run or stop.
                if (data.getIsFermaOn())
                {
                    mFerma1Img.setVisibility(View.VISIBLE);
                    getActivity().runOnUiThread(new ChangeFermaImg1(data.getState()));
                }else
                    mFerma1Img.setVisibility(View.INVISIBLE);

                // Distance and bearing are recomputed for the new channel right away instead of
                // waiting for the next fix.
                if (mLocationLoc != null && mLocationCh1!=null) {
                    pDegree1 = mLocationLoc.bearingTo(mLocationCh1);
                    mDistance1 = mLocationLoc.distanceTo(mLocationCh1);
                } else {
                    mDistance1 = -1;
                }

                getActivity().runOnUiThread(new distanceUpdate());
                getActivity().runOnUiThread(new beringUpdate());
                // Without a fix the age timer is not restarted here.
                if(mLocationCh1!=null)
                    mTimeAgeTimer1.restartTimer(mLocationCh1.getTime());
            }

            // The second slot follows the same steps as the first.
            if(ch2==-1)
            {
                mLocationCh2 = null;
                mDistance2 = -1;
                mTimeAgeTimer2.stopTimer();
                mTimeAge2.setText("");
                mDistance2Txt.setText("");
                mNomeCh2.setText("");
                mNumCh2.setText("");
                mFerma2Img.setVisibility(View.INVISIBLE);
                mDirezione2Img.setVisibility(View.INVISIBLE);
                mBatteriaCh2.setVisibility(View.INVISIBLE);
            } else {

                TabletCHDataLocal data = mDataContainer.getChData(ch2);
                mLocationCh2 = data.getBSPLocation();
                mNumCh2.setText("CH" + ch2);
                getActivity().runOnUiThread(new ChangeChOnOff2(data.getOnOff()));
                mNomeCh2.setText(data.getNome());
                getActivity().runOnUiThread(new ChangeChBatteryLevel2(data.getBatteryLevel()));
                if (data.getIsFermaOn())
                {
                    mFerma2Img.setVisibility(View.VISIBLE);
                    getActivity().runOnUiThread(new ChangeFermaImg2(data.getState()));
                }else
                    mFerma2Img.setVisibility(View.INVISIBLE);

                if (mLocationLoc != null && mLocationCh2!=null) {
                    pDegree2 = mLocationLoc.bearingTo(mLocationCh2);
                    mDistance2 = mLocationLoc.distanceTo(mLocationCh2);
                } else {
                    mDistance2 = -1;
                }

                getActivity().runOnUiThread(new distanceUpdate());
                getActivity().runOnUiThread(new beringUpdate());
                if(mLocationCh2!=null)
                    mTimeAgeTimer2.restartTimer(mLocationCh2.getTime());
            }


        }
    }



    private class CompassOrientationChange implements Runnable{

        private float degree;
        public CompassOrientationChange(float degree)
        {
            this.degree = degree;
        }

        @Override
        public void run() {
            // With no fix at all there is nothing to point at, so the redraw is skipped;
            // beringUpdate still checks each slot on its own.
            if (mLocationCh1 != null || mLocationLoc != null || mLocationCh2 != null) {
                getActivity().runOnUiThread(new beringUpdate());
            }
        }
    }

    private class beringUpdate implements Runnable{

        @Override
        public void run() {


            // An arrow is drawn only when both the local fix and that slot's fix exist; otherwise
            // it is hidden.
            if (mLocationCh1 != null && mLocationLoc!=null) {
                // Arrow angle = compass heading + bearing to the target. getRotation returns this
                // raw sum, so it is wrapped into -180..180 before the 15-degree test for the full
                // arrow.
                mDirezione1Img.setRotation(cDegree + pDegree1);
                // Below 5 m the arrow is replaced by the dot icon, shown as the arrow is.
                if (mDistance1 < 5) {
                    mDirezione1Img.setImageResource(R.drawable.freccia_pallino);
                    mDirezione1Img.setVisibility(View.VISIBLE);
                } else{
                    if (Math.abs(ViewUtils.wrapDegrees(mDirezione1Img.getRotation())) < 15) {
                        mDirezione1Img.setImageResource(R.drawable.freccia_piena);
                    } else {
                        mDirezione1Img.setImageResource(R.drawable.freccia_vuota);
                    }

                    // Visibility is only set when it differs.
                    if(mDirezione1Img.getVisibility()!=View.VISIBLE)
                        mDirezione1Img.setVisibility(View.VISIBLE);
                }

            } else
                mDirezione1Img.setVisibility(View.INVISIBLE);

            // Same rules for the second slot, with pDegree2 and mDistance2.
            if (mLocationCh2 != null && mLocationLoc!=null) {
                mDirezione2Img.setRotation(cDegree + pDegree2);
                if (mDistance2 < 5) {
                    mDirezione2Img.setImageResource(R.drawable.freccia_pallino);
                    mDirezione2Img.setVisibility(View.VISIBLE);
                } else{

                    if (Math.abs(ViewUtils.wrapDegrees(mDirezione2Img.getRotation())) < 15) {
                        mDirezione2Img.setImageResource(R.drawable.freccia_piena);
                    } else {
                        mDirezione2Img.setImageResource(R.drawable.freccia_vuota);
                    }

                    if(mDirezione2Img.getVisibility()!=View.VISIBLE)
                        mDirezione2Img.setVisibility(View.VISIBLE);
                }

            }else
                mDirezione2Img.setVisibility(View.INVISIBLE);




        }
    }

    private class distanceUpdate implements Runnable{

        @Override
        public void run() {
            // A negative distance means none is known: with no local fix the
            // waiting-for-satellites text appears, otherwise only the target lacks a fix and the
            // text is blank; from 0 to below 5 m the target text shows, so 4.2 shows it and 250
            // goes to getFormatDistance.
            if(mDistance1<0) {
                if (mLocationLoc == null)
                    mDistance1Txt.setText(R.string.attendere_satelliti);
                else
                    mDistance1Txt.setText("");
            }else if(mDistance1<5)
                mDistance1Txt.setText(R.string.targhet);
            else
                mDistance1Txt.setText(getFormatDistance(mDistance1));

            // Same three cases for the second slot.
            if(mDistance2<0) {
                if (mLocationLoc == null)
                    mDistance2Txt.setText(R.string.attendere_satelliti);
                else
                    mDistance2Txt.setText("");
            }else if(mDistance2<5)
                mDistance2Txt.setText(R.string.targhet);
            else
                mDistance2Txt.setText(getFormatDistance(mDistance2));
        }
    }

    private class ChangeLocBatteryLevel implements Runnable {

        private int val;

        public ChangeLocBatteryLevel(int val) {
            this.val = val;
        }

        @Override
        public void run() {

            // Levels 0 to 6 map to seven battery images; any other value leaves the current image.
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
     * Runs on the UI thread with the level captured when it was posted.
     */
    private class ChangeChBatteryLevel1 implements Runnable {

        private int val;

        public ChangeChBatteryLevel1(int val) {
            this.val = val;
        }

        @Override
        public void run() {

            // Channel levels 0 to 3 have their own images; any other value, negative or above 3,
            // shows the full image used for 3.
            switch (val) {
                case 0:
                    mBatteriaCh1.setImageResource(R.drawable.bat_scarica);
                    break;
                case 1:
                    mBatteriaCh1.setImageResource(R.drawable.bat_media);
                    break;
                case 2:
                    mBatteriaCh1.setImageResource(R.drawable.bat_carica_2);
                    break;
                case 3:
                    mBatteriaCh1.setImageResource(R.drawable.bat_carica);
                    break;
                default:
                    mBatteriaCh1.setImageResource(R.drawable.bat_carica);
                    break;
            }
        }


    }

    private class ChangeChBatteryLevel2 implements Runnable {

        private int val;

        public ChangeChBatteryLevel2(int val) {
            this.val = val;
        }

        @Override
        public void run() {

            switch (val) {
                case 0:
                    mBatteriaCh2.setImageResource(R.drawable.bat_scarica);
                    break;
                case 1:
                    mBatteriaCh2.setImageResource(R.drawable.bat_media);
                    break;
                case 2:
                    mBatteriaCh2.setImageResource(R.drawable.bat_carica_2);
                    break;
                case 3:
                    mBatteriaCh2.setImageResource(R.drawable.bat_carica);
                    break;
                default:
                    mBatteriaCh2.setImageResource(R.drawable.bat_carica);
                    break;
            }
        }


    }

    /**
     * on comes from the ONOFF parameter or from the stored channel data in refreshViewForChangeCh.
     */
    private class ChangeChOnOff1 implements Runnable {

        private boolean on;

        public ChangeChOnOff1(boolean on) {
            this.on = on;

        }

        @Override
        public void run() {
            // Switching on only makes the views visible again, the stop/run image only for a
            // channel with that function. Switching off also drops the channel's location and
            // distance, so the arrow and distance stay hidden until a new fix arrives.
            if (on) {
                mNumCh1.setTextColor(Color.BLACK);
                mBatteriaCh1.setVisibility(View.VISIBLE);
                mDirezione1Img.setVisibility(View.VISIBLE);
                // ch1 is checked before getChData so an empty slot is never looked up.
                if (ch1 != -1 && mDataContainer.getChData(ch1).getIsFermaOn())
                    mFerma1Img.setVisibility(View.VISIBLE);
            } else {
                mNumCh1.setTextColor(Color.RED);
                mDistance1 = -1;
                mLocationCh1 = null;
                mFerma1Img.setVisibility(View.INVISIBLE);
                mDirezione1Img.setVisibility(View.INVISIBLE);
                mBatteriaCh1.setVisibility(View.INVISIBLE);
            }

        }


    }

    private class ChangeChOnOff2 implements Runnable {

        private boolean on;

        public ChangeChOnOff2(boolean on) {
            this.on = on;

        }

        @Override
        public void run() {
            if (on) {
                mNumCh2.setTextColor(Color.BLACK);
                mBatteriaCh2.setVisibility(View.VISIBLE);
                mDirezione2Img.setVisibility(View.VISIBLE);
                // Same guard for the second slot.
                if (ch2 != -1 && mDataContainer.getChData(ch2).getIsFermaOn())
                    mFerma2Img.setVisibility(View.VISIBLE);
            } else {
                mNumCh2.setTextColor(Color.RED);
                mDistance2 = -1;
                mLocationCh2 = null;
                mFerma2Img.setVisibility(View.INVISIBLE);
                mDirezione2Img.setVisibility(View.INVISIBLE);
                mBatteriaCh2.setVisibility(View.INVISIBLE);
            }

        }


    }

    private class ChangeFermaImg1 implements Runnable {

        private boolean colrun;

        public ChangeFermaImg1(boolean colrun){
            this.colrun = colrun;
        }

        @Override
        public void run() {

            // true shows dog_run and false dog_stop; processAlarm and refreshViewForChangeCh
            // choose the value.
            if(colrun)
                mFerma1Img.setImageResource(R.drawable.dog_run);
            else
                mFerma1Img.setImageResource(R.drawable.dog_stop);

            // A new state also makes the image visible if it was INVISIBLE; a GONE image is left
            // as it is.
            if(mFerma1Img.getVisibility()==View.INVISIBLE)
                mFerma1Img.setVisibility(View.VISIBLE);
        }


    }

    private class ChangeFermaImg2 implements Runnable {

        private boolean colrun;

        public ChangeFermaImg2(boolean colrun){
            this.colrun = colrun;
        }

        @Override
        public void run() {

            // Same as ChangeFermaImg1, for the second slot's image.
            if(colrun)
                mFerma2Img.setImageResource(R.drawable.dog_run);
            else
                mFerma2Img.setImageResource(R.drawable.dog_stop);

            if(mFerma2Img.getVisibility()==View.INVISIBLE)
                mFerma2Img.setVisibility(View.VISIBLE);
        }


    }

    // +++++++++++++++
    // ALTRI METODI ++++
    // ++++++++++++++++++

    private String getFormatDistance(float distance){

        String output;
        // Negative distances give an empty string; below 100000 m the metre format string receives
        // the float as it is, and from there the kilometre one receives distance/1000, so 250000
        // gives 250.0.
        if(distance<0)
            output = "";
        else if(distance<100000)
            output = String.format(getString(R.string.compass_distance_mt),distance);
        else
            output = String.format(getString(R.string.compass_distance_km),distance/1000);

        return output;
    }

    /**
     * Counts whole minutes since a slot's last fix and writes them into tx, one tick per minute.
     */
    private class TimeAgeTimer {

        /**
         * Set after construction by the enclosing fragment, which reaches this private field
         * directly.
         */
        private TextView tx;
        /**
         * Whole minutes since the slot's last fix; the Timer thread increments it and the UI
         * thread reads it.
         */
        private int min;
        private myTimerTask mTimerTask;
        /**
         * One Timer thread per instance, created in the constructor and reused by every restart;
         * onDestroy cancels it.
         */
        private Timer mTimer;

        public TimeAgeTimer(TextView tx)
        {
            min = 0;
            mTimer = new Timer();
            this.tx = tx;
        }


        public void restartTimer(long millisecondi){


            // Long division truncates, so Math.floor sees a whole number already; a fix time ahead
            // of the clock makes diff negative, for example -30000 gives min 0 and a first delay
            // of 90000 ms.
            long diff = (System.currentTimeMillis()-millisecondi);
            min = (int) Math.floor(diff/(1000 * 60));

            if(mTimerTask!=null)
                mTimerTask.cancel();
            // A cancelled TimerTask cannot be scheduled again, so each restart makes a new one.
            mTimerTask = new myTimerTask();
            // The first tick falls on the next whole minute since the fix, then one comes every
            // 60000 ms; diff 150000 gives a delay of 30000 ms.
            mTimer.scheduleAtFixedRate(mTimerTask, (1000 * 60)-(diff%(1000 * 60)), (1000 * 60));
            // The count is shown at once instead of waiting for the first tick.
            getActivity().runOnUiThread(new TimeAgeTimer.changeTxt());
        }

        /**
         * Cancels only the task, so min and the text keep their last values and the Timer can take
         * a new task.
         */
        public void stopTimer()
        {
            if(mTimerTask!=null)
                mTimerTask.cancel();
        }



        private class myTimerTask extends TimerTask
        {

            /**
             * Runs on the Timer's thread, never on the UI thread, so the text change has to be
             * posted.
             */
            @Override
            public void run() {
                // The count is advanced before the UI text is posted, so the text shows the new
                // count.
                min ++;
                getActivity().runOnUiThread(new changeTxt());
            }
        }

        private class changeTxt implements Runnable{

            @Override
            public void run() {
                // The text is the whole count followed by " MIN", for example "2 MIN".
                tx.setText(min + " MIN");
            }
        }
    }


}
