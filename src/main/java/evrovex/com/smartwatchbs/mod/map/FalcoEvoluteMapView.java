/*
 * Runs a full-screen map screen built from two fragments, a map and a data panel, under a toolbar
 * with a navigation drawer for language and tutorial. The selected channel is kept in ch, starts
 * from the launching intent's "CH" extra, and reaches both fragments through setCh, ChUp, ChDown,
 * a CHANGE_CH alarm and every resume. While resumed, the activity observes alarms, parameter
 * changes and Wi-Fi state through processors obtained with getIstance. Parameter changes go to
 * both fragments, while alarms can switch channel, show a stop or flight toast, or close the
 * screen.
 */
package evrovex.com.smartwatchbs.mod.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import evrovex.com.smartwatchbs.LocaleHelper;
import evrovex.com.smartwatchbs.R;
import evrovex.com.smartwatchbs.TutorialActivity;
import evrovex.com.smartwatchbs.service.data.DataContainer;
import evrovex.com.smartwatchbs.utils.alarm.AlarmObserver;
import evrovex.com.smartwatchbs.utils.alarm.AlarmProcessor;
import evrovex.com.smartwatchbs.utils.customview.AlarmFermaToast;
import evrovex.com.smartwatchbs.utils.db.MySQliteChLocHelper;
import evrovex.com.smartwatchbs.utils.db.MySQliteLocLocHelper;
import evrovex.com.smartwatchbs.utils.param.ParametroChangeObserver;
import evrovex.com.smartwatchbs.utils.param.ParametroChangeProcessor;
import evrovex.com.smartwatchbs.utils.wifistate.WiFiState;
import evrovex.com.smartwatchbs.utils.wifistate.WiFiStateProcessor;
import evrovex.com.smartwatchbs.utils.wifistate.WifiStateObserver;

import com.google.android.material.navigation.NavigationView;
import com.model.Alarm;
import com.model.Parametro;

import java.util.Arrays;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public class FalcoEvoluteMapView extends AppCompatActivity implements
        EvoluteMapView, WifiStateObserver, AlarmObserver,
        ParametroChangeObserver, NavigationView.OnNavigationItemSelectedListener {

    private LayoutInflater inflater;

    private FalcoMapFragment mMapFragment;
    private FalcoMapDataFragment mDataFragment;
    private WiFiStateProcessor mWiFiStateProcessor;
    private DataContainer mDataContainer;
    private AlarmProcessor mAlarmProcessor;
    private ParametroChangeProcessor mParameterChangeProcessor;

    private LinearLayout layout;
    private GifImageView mNoWifiGif;
    /**
     * Selected channel code, or -1 when none has been chosen; ChUp and ChDown step from it through
     * the sorted channel keys.
     */
    private int ch;

    /**
     * Drawer items cached in onCreate so onNavigationItemSelected can match the tapped item by
     * reference.
     */
    private MenuItem en_EN;
    private MenuItem it_IT;
    private MenuItem tutorial;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is added to the window, so
        // it comes ahead of super.onCreate and the inflation below; the fullscreen flag hides the
        // status bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        Log.i("FALCO MAP VIEW", "OnCreate Inizio");
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated straight into the content frame instead of through
        // setContentView; because a root is passed, the views are attached to it, which the two
        // findFragmentById lookups below rely on.
        inflater.inflate(R.layout.falco_map_contenitor_layout, (ViewGroup)findViewById(android.R.id.content));
        mMapFragment = (FalcoMapFragment)getSupportFragmentManager().findFragmentById(R.id.falco_map_view_fragment_1);
        mDataFragment = (FalcoMapDataFragment)getSupportFragmentManager().findFragmentById(R.id.falco_map_view_fragment_2);
        mWiFiStateProcessor = WiFiStateProcessor.getIstance();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try{
            getSupportActionBar().setTitle(null);
        }catch (Exception e){
            e.printStackTrace();
        }

        DrawerLayout drawer = findViewById(R.id.falco_map_contenitor_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open_nav_menu,
                R.string.close_nav_menu);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        layout = findViewById(R.id.falco_map_layout);
        mNoWifiGif = findViewById(R.id.no_wifi_gift);

        // A missing CH value leaves ch at -1, which onResume treats as no channel; otherwise the
        // boxed value is unboxed to int.
        Object obj = this.getIntent().getExtras().get("CH");
        if (obj == null) ch = -1;
        else ch = (int)obj;

        mAlarmProcessor = AlarmProcessor.getIstance(this);
        mParameterChangeProcessor = ParametroChangeProcessor.getIstance();
        mDataContainer = DataContainer.getIstance(MySQliteLocLocHelper.getIstance(getApplicationContext()),
                MySQliteChLocHelper.getIstance(getApplicationContext()));

        Menu myMenu = navigationView.getMenu();
        en_EN = myMenu.findItem(R.id.en_EN);
        it_IT = myMenu.findItem(R.id.it_IT);
        tutorial = myMenu.findItem(R.id.nav_tutorial);

        Log.i("FALCO MAP VIEW", "OnCreate Fine");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is the one returned by LocaleHelper.onAttach instead of the one handed
        // in, so this activity's resources come from it.
        Context context = LocaleHelper.onAttach(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        try {
            // Items are matched by reference against those cached in onCreate. A language choice
            // goes to LocaleHelper.setLocale on the application context and closes the drawer; the
            // activity is not recreated here.
            if(item == en_EN) {
                LocaleHelper.setLocale(getApplicationContext(), Locale.ENGLISH.getLanguage());
                DrawerLayout drawer = findViewById(R.id.falco_map_contenitor_layout);
                drawer.closeDrawer(GravityCompat.START);
            } else if(item == it_IT) {
                LocaleHelper.setLocale(getApplicationContext(), Locale.ITALIAN.getLanguage());
                DrawerLayout drawer = findViewById(R.id.falco_map_contenitor_layout);
                drawer.closeDrawer(GravityCompat.START);
            }else if(item == tutorial){
                DrawerLayout drawer = findViewById(R.id.falco_map_contenitor_layout);
                drawer.closeDrawer(GravityCompat.START);
                startActivity(new Intent(this, TutorialActivity.class));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.falco_map_contenitor_layout);
        // Back first closes an open drawer; only when it is closed does it leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These registrations are paired with the removals in onPause, so the activity listens
        // only while it is resumed.
        mAlarmProcessor.addObserver(this);
        mParameterChangeProcessor.addObserver(this);
        mWiFiStateProcessor.addObserver(this);
        // The current ch is pushed to both fragments on every resume. The map fragment ignores a
        // value it already holds. With no ch chosen (-1) the fragments take the first channel
        // that reports.
        if (ch != -1) {
            mMapFragment.setCh(ch);
            mDataFragment.setCh(ch);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAlarmProcessor.removeObserver(this);
        mParameterChangeProcessor.removeObserver(this);
        mWiFiStateProcessor.removeObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setCh(int cod) {
        ch = cod;
        mDataFragment.setCh(cod);
        mMapFragment.setCh(cod);
    }

    /////////////////////////////////////////////////EVOLUTE CH UTILS/////////////////////////////////////////////////
    @Override
    public void ChUp() {
        // Moves to the next higher channel key, wrapping to the lowest; sorting makes the result
        // independent of the key collection's order. Example: keys {12, 3, 7} sort to {3, 7, 12};
        // ch 7 gives 12, ch 12 finds nothing above and wraps to 3, ch -1 gives 3. With no keys, ch
        // stays as it is.
        Integer[] keys = mDataContainer.getKey().toArray(new Integer[mDataContainer.getKey().size()]);
        if (keys.length <= 0) return;

        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
            if (ch < keys[i]) {
                ch = keys[i];
                mDataFragment.setCh(ch);
                mMapFragment.setCh(ch);
                return;
            }
        }
        ch = keys[0];
        mDataFragment.setCh(ch);
        mMapFragment.setCh(ch);
        Log.d("FALCO MAP VIEW", "CH: " + ch);
    }

    @Override
    public void ChDown() {
        // Mirror of ChUp: moves to the next lower key, wrapping to the highest. With sorted keys
        // {3, 7, 12}, ch 7 gives 3, ch 3 finds nothing below and wraps to 12, and ch -1 also wraps
        // to 12.
        Integer[] keys = mDataContainer.getKey().toArray(new Integer[mDataContainer.getKey().size()]);

        if (keys.length <= 0) return;

        Arrays.sort(keys);

        // Scanning from the top down, the first key below ch is the nearest lower one.
        for (int i = keys.length - 1; i >= 0; i--) {
            if (ch > keys[i]) {
                ch = keys[i];
                mDataFragment.setCh(ch);
                mMapFragment.setCh(ch);
                return;
            }
        }
        ch = keys[keys.length - 1];
        mDataFragment.setCh(ch);
        mMapFragment.setCh(ch);
        Log.d("FALCO COMPASS VIEW", "CH: " + ch);
    }

    /////////////////////////////////////////////////////OPEN COMPASS/////////////////////////////////////////////////
    @Override
    public void openCompass() {
        // Leaving the map means finishing this activity; a MOD_COMPASS alarm takes the same path.
        finish();
    }

    ///////////////////////////////////////////WIFI STATE OBSERVER/////////////////////////////////////////////////
    private class ChangeNoWiFiGifState implements Runnable {
        private int visible;
        public ChangeNoWiFiGifState(int visible) {
            this.visible = visible;
        }

        @Override
        public void run() {
            mNoWifiGif.setVisibility(visible);
        }
    }

    @Override
    public synchronized void onWiFiStateChange(WiFiState state) {
        // Only CONNECTED and DISCONNECTED act; any other state leaves the animation as it is. The
        // change goes through runOnUiThread because views may only be touched on the UI thread.
        // The map fragment toggles the same view.
        if (state.equals(WiFiState.CONNECTED))
            runOnUiThread(new ChangeNoWiFiGifState(View.INVISIBLE));
        else if (state.equals(WiFiState.DISCONNECTED))
            runOnUiThread(new ChangeNoWiFiGifState(View.VISIBLE));
    }

    ///////////////////////////////////////ALARM OBSERVER/////////////////////////////////////////////////
    private class PrintFermaToast implements Runnable {
        private Alarm a;

        public PrintFermaToast(Alarm a) {
            this.a = a;
        }

        @Override
        public void run() {
            // Both stop codes build a long custom toast: AL_FERMA_SI uses the stop image and
            // falco_ferma text, AL_FERMA_NO the run image and falco_volo text, each formatted with
            // the alarm's first channel. Any other code shows nothing.
            switch (a.getC2()) {
                case AL_FERMA_SI: {
                    Toast t = new Toast(getApplicationContext());
                    AlarmFermaToast aft = new AlarmFermaToast(getApplicationContext());
                    aft.setImg(R.drawable.falco_stop);
                    aft.setMsg(String.format(getString(R.string.falco_ferma), a.getCh()[0]));
                    t.setView(aft.getView());
                    t.setDuration(Toast.LENGTH_LONG);
                    t.show();
                }
                break;

                case AL_FERMA_NO: {
                    Toast t = new Toast(getApplicationContext());
                    AlarmFermaToast aft = new AlarmFermaToast(getApplicationContext());
                    aft.setImg(R.drawable.falco_run);
                    aft.setMsg(String.format(getString(R.string.falco_volo), a.getCh()[0]));
                    t.setView(aft.getView());
                    t.setDuration(Toast.LENGTH_LONG);
                    t.show();
                }
                break;
            }
        }
    }

    /**
     * CHANGE_CH switches to the alarm's first channel on the calling thread, the two stop codes
     * post a toast to the UI thread, MOD_COMPASS closes the screen, and any other code is ignored.
     */
    @Override
    public void processAlarm(Alarm a) {
        switch (a.getC2()) {
            case CHANGE_CH:
                setCh(a.getCh()[0]);
                break;

            case AL_FERMA_SI: {
                runOnUiThread(new PrintFermaToast(a));
            }
            break;

            case AL_FERMA_NO: {
                runOnUiThread(new PrintFermaToast(a));
            }
            break;

            case MOD_COMPASS: {
                finish();
            }
            break;
        }
    }

    ///////////////////////////////////////////////ON PARAMETER CHANGE////////////////////////////////////
    @Override
    public void onParametroChangeLoc(Parametro code, Object value) {
        // Changes are only relayed, to the data fragment first and then to the map fragment, whose
        // handlers are empty.
        mDataFragment.onParametroChangeLoc(code, value);
        mMapFragment.onParametroChangeLoc(code, value);
    }

    @Override
    public void onParametroChangeCh(Parametro code, int caudaNumber, Object value) {
        mDataFragment.onParametroChangeCh(code, caudaNumber, value);
        mMapFragment.onParametroChangeCh(code, caudaNumber, value);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
