/*
 * Turns the watch's accelerometer and magnetometer readings into a smoothed heading and pushes it,
 * in degrees, to the observers of the shared CompassProcessor. onHandleIntent resets all state,
 * registers this object for both sensors on a Handler of its own worker thread, and then runs that
 * thread's message loop so sensor callbacks keep arriving there; if a registration fails it
 * records EXTERNAL mode and stops instead. Each onSensorChanged call stores the latest vector of
 * one sensor, derives the azimuth and writes it into a six-slot ring buffer that getValAvg
 * averages. A heading goes out at most once per 50 ms, and only for a change of at least 2 degrees
 * while Costant.COMPASS_GPS is false. onDestroy unregisters the listener from every sensor.
 */
package evrovex.com.smartwatchbs.service.sensor;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import evrovex.com.smartwatchbs.Costant;
import evrovex.com.smartwatchbs.service.data.DataContainer;
import evrovex.com.smartwatchbs.utils.compass.CompassProcessor;
import evrovex.com.smartwatchbs.utils.db.MySQliteChLocHelper;
import evrovex.com.smartwatchbs.utils.db.MySQliteLocLocHelper;

/**
 * As an IntentService its onHandleIntent runs on a worker thread, not the main thread; the class
 * is also its own sensor listener.
 */
public class CompassService extends IntentService implements SensorEventListener{

//  =========================================================================================

    /**
     * The Sensor Management varibales
     */
    private SensorManager mSensorManager;

//  =========================================================================================

    /**
     * The Heading Detection Algorithm Options
     */
    private static final int N_AVG_VALUE=6;
    /**
     * 2 degrees; MIN_RAD_VAR holds the same threshold in radians, about 0.0349, because headings
     * are compared in radians.
     */
    private static final float MIN_DEGREE_VAR = 2f;
    private static final double MIN_RAD_VAR = Math.PI*MIN_DEGREE_VAR/180;
    /**
     * Multiplier from radians to degrees, about 57.2958; for example π/2 rad becomes 90.
     */
    private static final double RAD_TO_DEG = 180/Math.PI;
    /**
     * Minimum gap in milliseconds between two notifications, so at most about 20 headings per
     * second reach the observers.
     */
    private static final long MS_PERIOD=50;

//  =========================================================================================

    /**
     * The Heading Variables
     */
    private double mNewValue;
    /**
     * Last heading sent to observers, in radians within 0..2π; the 2-degree threshold is measured
     * against it.
     */
    private double mLastValues;
    /**
     * Scratch value for the newest azimuth after it is negated and moved into 0..2π.
     */
    private double mReuse;
    /**
     * 3x3 rotation matrix filled by SensorManager.getRotationMatrix, stored row by row in nine
     * floats.
     */
    private float []R;
    /**
     * Inclination matrix, also 3x3, filled by getRotationMatrix alongside R; only R is read
     * afterwards.
     */
    private float []I;
    /**
     * Ring buffer of the last N_AVG_VALUE headings in radians; getValAvg averages all of its
     * slots.
     */
    private float []mValues;
    /**
     * Index of the next slot to write; it reaches N_AVG_VALUE after the last slot and is wrapped
     * to 0 just before the next write.
     */
    private int pointer;


//  =========================================================================================

    /**
     * Output Variables
     */
    private float []orientation;
    /**
     * Latest accelerometer and magnetometer vectors; they start as zero vectors and are replaced
     * by each event of their sensor.
     */
    private float []mGravity;
    private float []mGeomagnetic;
    /**
     * Time of the last notification in milliseconds; mNextUpdate is that time plus MS_PERIOD, and
     * before it new samples are stored but no heading is sent.
     */
    private long mLastUpdate;
    private long mNextUpdate;

//  =========================================================================================

    private CompassProcessor mCompassProcessor;

//  =========================================================================================

    private DataContainer dc;

//  =========================================================================================

    public CompassService() {
        // The name is given to the worker thread that IntentService creates.
        super("COMPASS SERVICE");
    }

//  =========================================================================================
    /**
     * Override Service Method
     */
//  =========================================================================================

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // Everything below runs on the IntentService worker thread, which is why the Handler and
        // the message loop are bound to it.
        Log.i("COMPASS SERVICE", "onCreate Inizio");

        mCompassProcessor = CompassProcessor.getIstance();

//  =========================================================================================

        // Get an instance of the SensorManager
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

    //  =========================================================================================

        //Initialization of sensor output variables

        mNewValue=0;
        // All heading state is reset on each intent, so a new start begins with a zeroed ring
        // buffer and no previous heading.
        mLastValues=0;
        mReuse=0;
        R= new float[9];
        I= new float[9];
        // Until six samples have arrived, the unwritten zero slots count as headings of 0 rad in
        // the average.
        mValues= new float[N_AVG_VALUE];

        pointer=0;

        // Zero vectors make getRotationMatrix return false, so nothing is computed until both
        // sensors have sent real readings.
        mGravity=new float[]{0f,0f,0f};
        mGeomagnetic=new float[]{0f,0f,0f};

        orientation=new float[]{0f,0f,0f};

        mLastUpdate=0;
        mNextUpdate=0;

//  =========================================================================================

        dc= DataContainer.getIstance(MySQliteLocLocHelper.getIstance(getApplicationContext()),
                MySQliteChLocHelper.getIstance(getApplicationContext()));

        // Created on the worker thread, this Handler delivers both sensors' callbacks to that one
        // thread, so onSensorChanged never runs concurrently with itself.
        Handler mCompassHandler =new Handler();

        // The accelerometer is only registered if the magnetometer registration succeeded, since
        // && stops at the first false.
        if (mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(
                Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_UI,mCompassHandler)
                && mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI,mCompassHandler)) {
            // Costant.COMPASS_MODE is a shared static, readable app-wide, telling which heading
            // source is active.
            Costant.COMPASS_MODE=CompassMode.INTERNAL;
            // Runs this thread's message loop inside onHandleIntent, so the method blocks until
            // the looper is quit, IntentService does not stop the service, and sensor messages
            // keep being handled here.
            Looper.loop();
        } else {
            // A sensor that is missing or cannot be registered leads to EXTERNAL mode and the
            // service stopping itself.
            Costant.COMPASS_MODE=CompassMode.EXTERNAL;
            stopSelf();
        }
        Log.i("COMPASS SERVICE", "onCreate Fine");
//  =========================================================================================
    }

//  =========================================================================================

    /**
     *Methos for displaing warning.
     */
    private void printAlert( ) {
        // Builds and shows a one-button dialog from the application context; the button only logs
        // and cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
        builder.setMessage(getString(evrovex.com.smartwatchbs.R.string.turn_on_gps_message))
                .setPositiveButton(getString(evrovex.com.smartwatchbs.R.string.error_no_compass_sensor),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                Log.d("COMPASS SERVICE", "Attenzione! ");
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

//  =========================================================================================

    /**
     * Override Service Method
     */
    @Override
    public void onDestroy() {

//  =========================================================================================

        Log.i("COMPASS SERVICE", "onDestroy Inizio");
        super.onDestroy();
        // Unregistering this listener removes it from every sensor, including a magnetometer
        // registration left over when only the accelerometer failed.
        mSensorManager.unregisterListener(this);
        Log.i("COMPASS SERVICE", "onDestroy Fine");
    }

//  =========================================================================================

    /**
     * Override Service Method
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null lets no client bind to the service.
        return null;
    }

//  =========================================================================================

    /**
     * Override Service Method
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
//  =========================================================================================

        Log.i("COMPASS SERVICE", "onUnbind");

//  =========================================================================================
        return super.onUnbind(intent);
    }

//  =========================================================================================

    /**
     * Code to execute on sensor change event
     */
    public void onSensorChanged(SensorEvent event) {

//  =========================================================================================

        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){

            // The event's own values array is kept, not a copy; the pair of latest vectors is
            // turned into a heading on every event of either sensor.
            mGravity=event.values;
        }

        if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){

            mGeomagnetic= event.values;
        }

//  =========================================================================================

        if(SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic)) {
            // Runs only when getRotationMatrix could build a matrix; orientation[0] is then the
            // azimuth in radians within -π..π.
            SensorManager.getOrientation(R, orientation);
            // Wrapping before the write keeps pointer in 0..N_AVG_VALUE-1 while writing; after the
            // sixth write it equals 6 until the next event.
            if (pointer >= N_AVG_VALUE) {
                pointer = 0;
            }
            // Negating the azimuth and adding 2π to negatives gives 0..2π; for example an azimuth
            // of 0.5 becomes -0.5 and then about 5.783.
            mReuse=-orientation[0];

            if(mReuse<0){
                mReuse+=2*Math.PI;
            }
//  =========================================================================================

            mValues[pointer] = (float) mReuse;
            pointer++;
//  =========================================================================================

            if(mNextUpdate>System.currentTimeMillis())
                return;

            // Reached only when the 50 ms period has passed; the sample above is stored even when
            // that throttle returns early. Differences below are taken in plain radians, so 0.01
            // and 6.27 count as a change of about 6.26 and pass the 2-degree check. The early
            // returns leave mNextUpdate unchanged, so the next event tries again.
            mNewValue = getValAvg();

//  =========================================================================================

            if(Math.abs(mLastValues-mNewValue)<MIN_RAD_VAR)
                return;

//  =========================================================================================

            if(Costant.COMPASS_GPS)
                return;

//  =========================================================================================

            mLastValues = mNewValue;

//  =========================================================================================
            //Notify Heading

            if(mLastValues>Math.PI){
                // Values above π are shifted down by 2π, so observers get -180..180 degrees: 5.783
                // rad becomes -0.5 rad, about -28.6°, which equals the negated azimuth.
                mCompassProcessor.notifyObservers((float) ((mLastValues-2*Math.PI)* RAD_TO_DEG));
            }else{
                mCompassProcessor.notifyObservers((float) (mLastValues* RAD_TO_DEG));
            }

//  =========================================================================================

            mLastUpdate=System.currentTimeMillis();
            // The next notification is allowed 50 ms after this one.
            mNextUpdate=mLastUpdate+ MS_PERIOD;
        }
    }

//  =========================================================================================

    /**
     * Mean of the angles as unit vectors, so 0.1 and 2π-0.1 average to 0 rather than π. The result
     * is in 0..2π like the samples.
     */
    public float getValAvg(){
        // Summing unit vectors weights every slot equally, including slots not yet written.
        double mSin=0, mCos=0;

        for (int i=0;i<N_AVG_VALUE;i++){
            mSin+=Math.sin(mValues[i]);
            mCos+=Math.cos(mValues[i]);
        }
        // atan2 returns -π..π; for example six samples of 3π/2 give sums of -6 and about 0, and
        // atan2 of about -π/2, which the next line moves to 3π/2.
        double mResult=Math.atan2(mSin, mCos);
        return (float) (mResult<0 ? mResult+2*Math.PI : mResult);
    }

//  =========================================================================================

    /**
     * Code to execute on accuracy change event
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

//  =========================================================================================
}
