/*
 * Runs the compass screen from start to teardown. onCreate records the display size, forces the
 * Italian locale, shows a waiting layout, and enables Wi-Fi with a scan. onPostCreate reconnects
 * any saved network. onResume then starts the compass service and does one of three things:
 * refreshes the compass view, opens the Wi-Fi menu when no network is set, or shows a connecting
 * message. Alarms from the shared AlarmProcessor reach processAlarm and are replayed on the main
 * thread by AlarmRunnable, which builds the compass view when a version command arrives and
 * otherwise forwards channel state to it. An inner accelerometer listener averages readings to
 * switch screen brightness and the static wake lock kept in WiFiMenuActivity.
 */
package evrovex.com.smartwatchbs.mod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evrovex.com.smartwatchbs.R;
import evrovex.com.smartwatchbs.input.CompassInputListener;
import evrovex.com.smartwatchbs.mod.compass.EvoluteCompassView;
import evrovex.com.smartwatchbs.mod.compass.EvoluteCompassViewFactory;
import evrovex.com.smartwatchbs.service.data.DataContainer;
import evrovex.com.smartwatchbs.service.sensor.CompassService;
import evrovex.com.smartwatchbs.service.wifi.WiFiConnectionManager;
import evrovex.com.smartwatchbs.utils.Alarm.AlarmObserver;
import evrovex.com.smartwatchbs.utils.Alarm.AlarmProcessor;
import evrovex.com.smartwatchbs.utils.ViewUtils;

import com.model.Alarm;
import com.model.Comando;

import java.util.Locale;

/**
 * Registered as an alarm observer only between onResume and onPause, so alarms sent while paused
 * are not received here.
 */
public class CompassModality extends Activity implements AlarmObserver {
    private RelativeLayout layout;
    private TextView AttesaTxt;
    private WiFiConnectionManager mWiFiConnectionManager;
    private AccelerometerListener mAccelerometerListener;
    private SensorManager mSensorManager;
    private PowerManager mPowerManager;
    private Intent CompassListenerIntent;
    /**
     * Null until an alarm with a version command builds it; assigned only while null, so the first
     * successful build is kept. Every use is null-checked for this reason.
     */
    private EvoluteCompassView mEvoluteCompassView;
    private CompassInputListener mCompassInputListener;
    private Intent WiFiMenuIntent;
    private AlarmProcessor mAlarmProcessor;
    private Handler mAlarmHandler;
    /**
     * Lets the inner AlarmRunnable hand the outer activity to the view factory.
     */
    private CompassModality istance;
    /**
     * True between onResume and onPause; the accelerometer listener reads it to decide between
     * relaunching this activity and refreshing the view.
     */
    private boolean screenOn;
    // Temp variable
    private String savedNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("COMPASS ACTIVITY", "Inizio Create");
        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        mPowerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Building the listener already acquires the screen wake lock and dismisses the keyguard;
        // sensor events start only in onPostCreate.
        mAccelerometerListener = new AccelerometerListener(mPowerManager, mSensorManager, this.getWindow());
        Log.d("COMPASS ACTIVITY", "Ricavo impostazioni schermo");
        Display mDsp = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        mDsp.getSize(size);
        // The screen size in pixels is stored in the ViewUtils singleton, where other code can
        // read it.
        ViewUtils.getIstance().setDim(size.x, size.y);
        Configuration config = getResources().getConfiguration();
        // The locale is changed before setContentView, so the layout and its strings are resolved
        // in Italian.
        config.setLocale(Locale.ITALIAN);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setContentView(R.layout.compass_layout_attesa);
        layout = (RelativeLayout) findViewById(R.id.compass_layout_attesa);
        AttesaTxt = (TextView) findViewById(R.id.compass_attesa_text_view);
        mCompassInputListener = new CompassInputListener(this);
        // Shared alarm processor; this activity subscribes to it in onResume, not here.
        mAlarmProcessor = AlarmProcessor.getIstance(this);
        mAlarmHandler = new Handler();
        istance = this;
        screenOn = true;
        savedNetwork = null;
        // Singleton Wi-Fi manager bound to this activity; the scan started here supplies the
        // network list that the menu may show.
        mWiFiConnectionManager = WiFiConnectionManager.getIstance(CompassModality.this);
        mWiFiConnectionManager.setWiFiEnable(true);
        mWiFiConnectionManager.startScan();
        // Both intents are built once and reused on every resume and pause.
        WiFiMenuIntent = new Intent(this, WiFiMenuActivity.class);
        CompassListenerIntent = new Intent(this, CompassService.class);
        Log.d("COMPASS ACTIVITY", "Fine OnCreate");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.d("COMPASS ACTIVITY", "Inizio OnPostCreate");
        super.onPostCreate(savedInstanceState);
        // Starting after onCreate means the sensor begins feeding rotate only once the layout
        // exists.
        mAccelerometerListener.startListening();
        savedNetwork = mWiFiConnectionManager.getCFNetwork();
        // The saved network is reconnected. With none, onResume, which follows, opens the menu
        // for the user to pick one.
        if (savedNetwork != null) {
            mWiFiConnectionManager.setNetwork(savedNetwork);
            mWiFiConnectionManager.connect();
        }
        Log.d("COMPASS ACTIVITY", "Fine OnPostCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("MAIN ACTIVITY", "OnDestroy Inizio");
        // Cleanup runs before killProcess, because killProcess ends the whole app process.
        mWiFiConnectionManager.stop();
        mAccelerometerListener.stopListening();
        android.os.Process.killProcess(android.os.Process.myPid());
        Log.d("MAIN ACTIVITY", "OnDestroy Fine");
    }

    @Override
    protected void onResume() {
        Log.d("COMPASS ACTIVITY", "Inizio OnResume");
        // Set before the listener can react, so a screen-on transition while visible refreshes the
        // view instead of relaunching.
        screenOn = true;
        super.onResume();
        // The compass service is started on every resume and stopped in onPause, so it runs only
        // while this screen is in front.
        startService(CompassListenerIntent);
        // With a view built, it resumes updating. With no view and no network chosen, the menu
        // opens. Otherwise a connection is pending, so the waiting text is shown.
        if (mEvoluteCompassView != null) {
            mEvoluteCompassView.notifyUpdate();
        } else if (mWiFiConnectionManager.getNetwork() == null)
            startWiFiMenu();
        else
            AttesaTxt.setText(R.string.connection_in_progress);
        // Touch input is attached only while resumed and detached in onPause.
        layout.setOnTouchListener(mCompassInputListener);
        mAlarmProcessor.addObserver(this);
        Log.d("COMPASS ACTIVITY", "Fine OnResume");
    }

    @Override
    protected void onPause() {
        Log.d("COMPASS ACTIVITY", "Inizio OnPause");
        // Cleared first so the accelerometer listener treats the activity as hidden from this
        // point on.
        screenOn = false;
        super.onPause();
        mAlarmProcessor.removeObserver(this);
        // Stopping the service here pairs with the startService call in onResume.
        stopService(CompassListenerIntent);
        if (mEvoluteCompassView != null) {
            // Pausing view updates pairs with notifyUpdate in onResume.
            mEvoluteCompassView.stopUpdate();
        }
        layout.setOnTouchListener(null);
        Log.d("COMPASS ACTIVITY", "Fine OnPause");
    }

    public void startWiFiMenu() {
        startActivity(WiFiMenuIntent);
    }

    /**
     * Forwards the channel step to the view; ignored until a version alarm has built it.
     */
    public void ChDown() {
        if (mEvoluteCompassView != null)
            mEvoluteCompassView.ChDown();
    }

    public void ChUp() {
        if (mEvoluteCompassView != null)
            mEvoluteCompassView.ChUp();
    }

    /**
     * Each alarm is posted with its own run, so none is lost to a later one. The Handler was
     * created on the main thread, so the run happens there.
     */
    @Override
    public void processAlarm(Alarm alarm) {
        mAlarmHandler.post(new AlarmRunnable(alarm));
    }

    /**
     * Samples the accelerometer and, after each batch of 31 readings, dims or restores the screen
     * from the averaged orientation. It holds the window parameters it changes.
     */
    protected class AccelerometerListener implements SensorEventListener {
        /**
         * Running per-axis sums during a batch, then replaced by their averages just before rotate
         * reads them.
         */
        private float sumX;
        private float sumY;
        private float sumZ;
        private int sampleCount;
        private SensorManager mSensorManager;
        private Window window;
        private WindowManager.LayoutParams params;
        /**
         * Last applied screen state, so rotate acts only on a change between on and off.
         */
        private boolean displayOn;

        public AccelerometerListener(PowerManager manager, SensorManager sensorManager, Window window) {
            mSensorManager = sensorManager;
            // A lock left held by an earlier listener is released before a new one is created, so
            // the static field never drops a held lock.
            if (WiFiMenuActivity.mPowerLock != null && WiFiMenuActivity.mPowerLock.isHeld())
                WiFiMenuActivity.mPowerLock.release();
            // SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire;
            // acquire without a timeout holds it until release.
            WiFiMenuActivity.mPowerLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyPowerWakeLock");
            WiFiMenuActivity.mPowerLock.acquire();
            this.window = window;
            params = window.getAttributes();
            // BRIGHTNESS_OVERRIDE_NONE keeps the system brightness; FLAG_DISMISS_KEYGUARD
            // dismisses a non-secure lock screen when this window shows.
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            params.flags = params.flags
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            window.setAttributes(params);
            sumX = 0f;
            sumY = 0f;
            sumZ = 0f;
            displayOn = true;
            sampleCount = 0;
        }

        public void startListening() {
            // registerListener returns false when no accelerometer is available; the listener is
            // then unregistered so nothing stays half-registered.
            if (mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI)) {
                Log.d("ACC LISTENER THREAD", "Acceleromentro inizializzato");
            } else {
                Log.d("ACC LISTENER THREAD", "Acceleromentro NON inizializzato");
                mSensorManager.unregisterListener(this);
            }
        }

        public void stopListening() {
            mSensorManager.unregisterListener(this);
        }

        @Override
        public void onAccuracyChanged(Sensor s, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            sumX += event.values[0];
            sumY += event.values[1];
            sumZ += event.values[2];
            // Average the readings over a batch of samples before evaluating the orientation
            if (sampleCount >= 30) {
                // sampleCount starts at 0, so the batch holds sampleCount + 1 samples.
                sumX /= sampleCount + 1;
                sumY /= sampleCount + 1;
                sumZ /= sampleCount + 1;
                rotate();
                sumX = 0f;
                sumY = 0f;
                sumZ = 0f;
                // Set to -1 so the increment below brings it back to 0, giving the next batch 31
                // samples as well: the 31st event sees 30 and divides by 31.
                sampleCount = -1;
            }
            sampleCount++;
        }

        private void rotate() {
            // Averages are in m/s². The screen stays on when Y or Z is positive, Y or Z outweighs
            // X, and X is below 4. Example: x=1, y=2, z=9.5 keeps it on. x=5 turns it off whatever
            // Y and Z are, and so does y=-2, z=-9.5.
            if ((sumY > 0 || sumZ > 0) && (Math.abs(sumY) > Math.abs(sumX) || Math.abs(sumZ) > Math.abs(sumX)) && Math.abs(sumX) < 4)
                params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            else
                params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
            // Turning off releases the wake lock and stops view updates before the brightness is
            // applied.
            if (displayOn && params.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF) {
                displayOn = false;
                if (WiFiMenuActivity.mPowerLock.isHeld())
                    WiFiMenuActivity.mPowerLock.release();
                if (mEvoluteCompassView != null) {
                    mEvoluteCompassView.stopUpdate();
                }
                window.setAttributes(params);
                Log.d("ACC LISTENER THREAD", "Spengo");
            } else if (!displayOn && params.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                Log.d("ACC LISTENER THREAD", "Accendo");
                displayOn = true;
                if (WiFiMenuActivity.mPowerLock.isHeld())
                    WiFiMenuActivity.mPowerLock.release();
                WiFiMenuActivity.mPowerLock.acquire();
                Log.d("ACC LISTENER THREAD", "PowerLock: "
                        + WiFiMenuActivity.mPowerLock.isHeld());
                window.setAttributes(params);
                // While paused, this activity is started again to bring it forward; while visible,
                // only the view is refreshed.
                if (!screenOn) {
                    Intent intent = new Intent(getApplicationContext(), CompassModality.class);
                    startActivity(intent);
                } else {
                    if (mEvoluteCompassView != null) {
                        mEvoluteCompassView.notifyUpdate();
                    }
                }
            }
        }
    }

    /**
     * Carries one alarm to the main thread. Its command from getC2 selects the action, and only
     * the first entry of getCh is used as the channel.
     */
    protected class AlarmRunnable implements Runnable {
        private final Alarm lastAlarm;

        public AlarmRunnable(Alarm alarm) {
            lastAlarm = alarm;
        }

        @Override
        public void run() {
            // The two stop commands set the channel's state in DataContainer to true or false,
            // then pass the alarm to the view if one exists.
            if (lastAlarm.getC2().equals(Comando.AL_FERMA_NO)) {
                DataContainer.getIstance().setChState(lastAlarm.getCh()[0], true);
                if (mEvoluteCompassView != null)
                    mEvoluteCompassView.processAlarm(lastAlarm);
            } else if (lastAlarm.getC2().equals(Comando.AL_FERMA_SI)) {
                DataContainer.getIstance().setChState(lastAlarm.getCh()[0], false);
                if (mEvoluteCompassView != null)
                    mEvoluteCompassView.processAlarm(lastAlarm);
            } else if (lastAlarm.getC2().equals(Comando.CHANGE_CH)) {
                // A channel change is applied only when DataContainer already has that channel as
                // a key.
                if (DataContainer.getIstance().getKey().contains(lastAlarm.getCh()[0])) {
                    if (mEvoluteCompassView != null)
                        mEvoluteCompassView.setCh(lastAlarm.getCh()[0]);
                }
            } else if (lastAlarm.getC2().equals(Comando.VER_FALCO)) {
                // Each version command builds the view once; later version alarms are ignored. If
                // the factory returns null, the next version alarm tries again.
                if (mEvoluteCompassView == null) {
                    mEvoluteCompassView = EvoluteCompassViewFactory.getEvoluteCompassView(istance,
                            lastAlarm.getC2());
                    if (mEvoluteCompassView != null)
                        mEvoluteCompassView.notifyUpdate();
                }
            } else if (lastAlarm.getC2().equals(Comando.VER_PLUS)) {
                if (mEvoluteCompassView == null) {
                    mEvoluteCompassView = EvoluteCompassViewFactory.getEvoluteCompassView(istance,
                            lastAlarm.getC2());
                    if (mEvoluteCompassView != null)
                        mEvoluteCompassView.notifyUpdate();
                }
            } else if (lastAlarm.getC2().equals(Comando.VER_ELITE)) {
                if (mEvoluteCompassView == null) {
                    mEvoluteCompassView = EvoluteCompassViewFactory.getEvoluteCompassView(istance,
                            lastAlarm.getC2());
                    if (mEvoluteCompassView != null)
                        mEvoluteCompassView.notifyUpdate();
                }
            } else if (lastAlarm.getC2().equals(Comando.VER_NORMALE)) {
                if (mEvoluteCompassView == null) {
                    mEvoluteCompassView = EvoluteCompassViewFactory.getEvoluteCompassView(istance,
                            lastAlarm.getC2());
                    if (mEvoluteCompassView != null)
                        mEvoluteCompassView.notifyUpdate();
                }
            }
        }
    }
}
