/*
 * Drives one full run of the app and prints what the user would see. A background thread plays the
 * handheld script while this thread opens screens through AppTest's helpers, taps the second
 * network row and prints each new connection status. It then opens whichever compass screen was
 * started and runs the compass service with sensors forced to fail. Finally it waits for the
 * script to end and prints the last screen.
 */
package evrovex.com.smartwatchbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.FileReader;

import evrovex.com.smartwatchbs.service.sensor.CompassService;

/**
 * Starts the app as Android does (WiFiActivity, the launcher) with the handheld stand-in on this
 * machine playing stubs/handheld/session.txt (or -Dhandheld.script), does what a user does and
 * prints what each screen shows:
 * mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTest {

    @Test
    public void run() throws Exception {
        // The script plays on its own thread because this one must keep running the main looper;
        // an exception there is rethrown on that thread only.
        Thread device = new Thread(() -> {
            try (BufferedReader script = new BufferedReader(new FileReader(
                    System.getProperty("handheld.script", "stubs/handheld/session.txt")))) {
                handheld.play(script);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        device.start();

        WiFiActivity list = open(WiFiActivity.class, new Intent());
        ListView networks = list.findViewById(R.id.wifi_list_view);
        // More than one row means the scan is listed; position 1 is the row tapped below.
        idleUntil(() -> networks.getCount() > 1);
        print(list);
        System.out.println("tap on " + networks.getItemAtPosition(1));
        networks.performItemClick(null, 1, 0);

        onPostConnection connection = follow(onPostConnection.class);
        TextView status = connection.findViewById(R.id.onpostconnection_text_view);
        // One-element arrays, since the lambda may only capture effectively final locals; they
        // carry out the last status printed and the intent found.
        String[] shown = {""};
        Intent[] compass = {null};
        // Prints the status only when it changed, so each message appears once, and stops when the
        // connection screen has started a non-permission activity.
        idleUntil(() -> {
            if (!status.getText().toString().equals(shown[0]))
                System.out.println("onPostConnection: " + (shown[0] = status.getText().toString()));
            return (compass[0] = nextStarted(connection)) != null;
        });
        // The started class is known only from the intent, so it is loaded by name.
        Activity screen = open(Class.forName(compass[0].getComponent().getClassName()).asSubclass(Activity.class), compass[0]);
        // the service onPostConnection started; this machine has no compass sensors
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).setForceListenersToFail(true);
        runStartedService(CompassService.class);
        // Letting the script finish first means the single looper pass below and the print see
        // every packet it sent.
        device.join();
        idleUntil(() -> true);
        print(screen);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.findViewById(android.R.id.content));
    }

    /**
     * Hidden views and their children are skipped; a rotation of 89.6 prints as "turned 90°".
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof TextView && ((TextView) view).length() > 0)
            System.out.println((name == null ? "" : name + ": ") + ((TextView) view).getText());
        else if (view instanceof ImageView && name != null && ((ImageView) view).getDrawable() != null) {
            System.out.println(name + ": " + imageName((ImageView) view)
                    + (view.getRotation() != 0 ? ", turned " + Math.round(view.getRotation()) + "°" : ""));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
