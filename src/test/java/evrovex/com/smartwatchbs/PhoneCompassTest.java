/*
 * Runs CompassService on a normal compass screen and reads the dial's rotation. With an
 * accelerometer and a magnetometer, the service works in INTERNAL mode from their events. When
 * registering sensor listeners fails, it works in EXTERNAL mode, using the heading carried in the
 * handheld's LOC messages, or the GPS bearing between fixes once the handheld moves fast enough.
 */
package evrovex.com.smartwatchbs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import evrovex.com.smartwatchbs.mod.compass.NormalEvoluteCompassView;
import evrovex.com.smartwatchbs.service.sensor.CompassMode;
import evrovex.com.smartwatchbs.service.sensor.CompassService;

/** CompassService turns the phone's sensors, or else the handheld's heading, into the dial's turn. */
public class PhoneCompassTest extends AppTest {

    private ImageView openCompassDial() throws Exception {
        NormalEvoluteCompassView screen = openCompass("VER_NORMALE", NormalEvoluteCompassView.class);
        runStartedService(CompassService.class);
        return screen.findViewById(R.id.normal_compass_bussola);
    }

    private static void idleUntilTurned(ImageView dial, float degrees) {
        // Half a degree of tolerance absorbs the float maths of the orientation.
        idleUntil(() -> Math.abs(dial.getRotation() - degrees) < 0.5f);
    }

    @Test
    public void theMagnetometerAndAccelerometerTurnTheDial() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        ImageView dial = openCompassDial();
        // Waits for INTERNAL before sending events, so that they reach the registered listeners.
        idleUntil(() -> Costant.COMPASS_MODE == CompassMode.INTERNAL);

        // the phone lies flat, turned to the east: north is on its left
        for (int i = 0; i < 8; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
            // With the field's horizontal part along minus x, the heading is 90 degrees, which the
            // dial shows as -90.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-20, 0, -40}).build());
            Thread.sleep(60);
        }
        idleUntilTurned(dial, -90);
        // then to the north, swaying about 3 degrees either side of it
        for (int i = 0; i < 8; i++) {
            // x alternates between 1 and -1 with y at 20, and atan(1/20) is about 2.9 degrees
            // either side of north; the dial must still settle at 0 within half a degree.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{i % 2 == 0 ? 1 : -1, 20, -40}).build());
            Thread.sleep(60);
        }
        idleUntilTurned(dial, 0);
    }

    /** A phone without those sensors, registering a listener fails: the dial shows the handheld's heading, 30. */
    private ImageView openDialOnTheHandheldsHeading() throws Exception {
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).setForceListenersToFail(true);
        ImageView dial = openCompassDial();
        idleUntil(() -> Costant.COMPASS_MODE == CompassMode.EXTERNAL);
        handheld.send("LOC 44.0 11.0 300 1000000 8 6 30");
        idleUntilTurned(dial, 30);
        return dial;
    }

    @Test
    public void withoutThoseSensorsTheHandheldsHeadingAndWhileMovingTheGpsBearing() throws Exception {
        ImageView dial = openDialOnTheHandheldsHeading();
        // 160 m east in 10 s
        handheld.send("LOC 44.0 11.002 300 1010000 8 6 30");
        idleUntilTurned(dial, -90);
        // The same position 10 s later means no movement, so the dial follows the heading field,
        // 45.
        handheld.send("LOC 44.0 11.002 300 1020000 8 6 45");
        idleUntilTurned(dial, 45);
    }

    @Test
    public void aSmallStepLessThanASecondAfterTheLastKeepsTheHandheldsHeading() throws Exception {
        ImageView dial = openDialOnTheHandheldsHeading();
        // 0.4 m east in 0.5 s, 0.8 m/s: too slow for the GPS bearing
        handheld.send("LOC 44.0 11.000005 300 1000500 8 6 45");
        idleUntilTurned(dial, 45);
    }
}
