/*
 * Runs a looper thread that listens to the orientation sensor and writes each azimuth into the
 * shared DataContainer. After registering, run blocks in the message loop. If registration fails,
 * it records that no sensor is available and ends.
 */
package evrovex.com.smartwatchbs.service.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import evrovex.com.smartwatchbs.service.data.DataContainer;

public class CompassListenerThread extends Thread implements SensorEventListener{

	private SensorManager mSensorManager;
	private Handler handler;
	private DataContainer dc;
	
	public CompassListenerThread(SensorManager mSensorManager){
		super();
		this.mSensorManager = mSensorManager;
		dc = DataContainer.getIstance();
	}
	
	@Override
	public void run() {
		super.run();
		// The Handler must be created after prepare, so sensor callbacks run on this thread's
		// looper.
		Looper.prepare();
		handler = new Handler();
		
		boolean registered = mSensorManager.registerListener	(this,
								mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
								SensorManager.SENSOR_DELAY_UI,
								handler);
	
		// A successful registration marks the sensor as present and switches compass use on.
		if(registered){
			dc.setSensorCompassState(true);
			dc.setSensorCompassOn(true);
		}
		else{
			dc.setSensorCompassState(false);
			// No sensor to listen to: the thread ends here rather than looping.
			return;
		}
		
		// Blocks here, handling sensor events until the looper quits.
		Looper.loop();
		
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the azimuth in degrees. It is negated before CompassDataProvider adds it to
		// the bearing.
		dc.setCompassDegree(-event.values[0]);
	}

}
