/*
 * Connects to the network chosen in WiFiActivity, then waits for an alarm that carries a version
 * command and opens the matching compass screen. onCreate reads the quoted SSID from the
 * SELECTED_SSID extra and starts ConnectThread. That thread selects the network with setNetwork,
 * retries connect, and posts its status text to the UI thread through setTextmsg. If setNetwork
 * fails, the activity finishes with EXIT_ERROR_CODE_TOAST and a message that WiFiActivity shows as
 * a toast. While resumed, the activity observes the shared AlarmProcessor, and processAlarm starts
 * CompassService plus a compass activity; onDestroy stops that service and the Wi-Fi manager.
 */
package evrovex.com.smartwatchbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import evrovex.com.smartwatchbs.mod.compass.FalcoEvoluteCompassView;
import evrovex.com.smartwatchbs.mod.compass.NormalEvoluteCompassView;
import evrovex.com.smartwatchbs.mod.compass.PlusEvoluteCompassView;
import evrovex.com.smartwatchbs.service.sensor.CompassService;
import evrovex.com.smartwatchbs.service.wifi.WiFiConnectionManager;
import evrovex.com.smartwatchbs.utils.ViewUtils;
import evrovex.com.smartwatchbs.utils.alarm.AlarmObserver;
import evrovex.com.smartwatchbs.utils.alarm.AlarmProcessor;

import com.google.android.material.navigation.NavigationView;
import com.model.Alarm;
import com.model.Comando;

import java.util.Locale;

public class onPostConnection extends AppCompatActivity implements AlarmObserver,NavigationView.OnNavigationItemSelectedListener {

    public static final String EXIT_ERROR_EXTRA="EXIT_ERROR_EXTRA";
    /**
     * Request code WiFiActivity uses to start this activity; together with EXIT_ERROR_CODE_TOAST
     * it makes WiFiActivity show the returned message.
     */
    public static final int EXIT_ERROR_PRINT_TOAST=17;
    /**
     * Result code set only when setNetwork fails.
     */
    public static final int EXIT_ERROR_CODE_TOAST=16;
    /**
     * Key under which the error text is put in the result extras and read back by WiFiActivity.
     */
    public static final String EXIT_ERROR_MESSAGE="ERROR_MESSAGE";

    private WiFiConnectionManager mWiFiConnectionManager;
    /**
     * Network name already wrapped in double quotes by WiFiActivity, for example "Home".
     */
    private String SSID;
    private TextView msg;
    private AlarmProcessor mAlarmProcessor;

    private LayoutInflater inflater;
    private ProgressBar progress;


    /**
     * Maximum number of connect attempts made by ConnectThread.
     */
    private static final int N_RETRY=7;

    private MenuItem en_EN;
    private MenuItem it_IT;
    private MenuItem tutorial;

    /**
     * Started once in onCreate; it reads SSID and mWiFiConnectionManager, so both are set before
     * start.
     */
    private ConnectThread mConnectThread;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE); //Rimozione finestra predefinita
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);


        super.onCreate(savedInstanceState); //invocazione metodo onCreate della superclasse
        Log.i("ON POST CON ACTIVITY", "OnCreate Inizio");

        inflater=(LayoutInflater) onPostConnection.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into the window's content frame, so the toolbar, drawer and text
        // view can be found by the findViewById calls that follow.
        inflater.inflate(R.layout.activity_onpostoconnection_contenitor,(ViewGroup) findViewById(android.R.id.content)); //imposto il layout



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); //toolbar
        setSupportActionBar(toolbar); //toolbar impostata come action bar
        try {
            getSupportActionBar().setTitle(null);
        }

        catch (Exception e) {
            e.printStackTrace();
        }


        DrawerLayout dLayoutContainer = (DrawerLayout) findViewById(R.id.activity_onpostconnection_contenitor);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,dLayoutContainer,toolbar,  R.string.open_nav_menu, R.string.close_nav_menu);
        dLayoutContainer.setDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        navigationView.setItemIconTintList(null); //icone a colori




        //riferimento alle componenti per il messagio e al progress bar
        msg= (TextView) findViewById(R.id.onpostconnection_text_view);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtils.getRedimDimen(30));
        progress = (ProgressBar) findViewById(R.id.onpostconnection_progress_bar);
        progress.setIndeterminate(true);
        progress.setVisibility(View.VISIBLE);

        // Set by WiFiActivity's ListOnClickListener before this activity is started.
        SSID= getIntent().getExtras().getString("SELECTED_SSID");

        //legame al singleton per la gestione della rete Wi-Fi e dei segnali BS-connect
        mWiFiConnectionManager=WiFiConnectionManager.getIstance(this);
        // AlarmProcessor is fetched with the application context; this activity joins its
        // observers only between onResume and onPause.
        mAlarmProcessor=AlarmProcessor.getIstance(getApplicationContext()); //riferimento al singleton AlarmProcessor
        //thread per tentare la connessione
        mConnectThread=new ConnectThread();
        // The connection attempt starts right away, off the UI thread, while the indeterminate
        // progress bar spins.
        mConnectThread.start();




        Menu menu_contenitor= navigationView.getMenu();

        en_EN = menu_contenitor.findItem(R.id.en_EN);
        it_IT=  menu_contenitor.findItem(R.id.it_IT);
        tutorial= menu_contenitor.findItem(R.id.nav_tutorial);



        Log.i("ON POST CON ACTIVITY", "OnCreate Fine");

    }


    /**
     * Metodo chiamato per quando viene cambiata la lingua
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Metodo chiamato alla pressione degli elementi del menu di navigazione
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem)
    {
        try {
            if(menuItem==en_EN) {

                LocaleHelper.setLocale(getApplicationContext(),Locale.ENGLISH.getLanguage());

                DrawerLayout dLayoutContainer = (DrawerLayout) findViewById(R.id.activity_onpostconnection_contenitor);
                dLayoutContainer.closeDrawer(GravityCompat.START);
            }
            else if(menuItem==it_IT) {

                LocaleHelper.setLocale(getApplicationContext(),Locale.ITALIAN.getLanguage());

                DrawerLayout dLayoutContainer = (DrawerLayout) findViewById(R.id.activity_onpostconnection_contenitor);
                dLayoutContainer.closeDrawer(GravityCompat.START);
            }
            else if(menuItem==tutorial) {


                DrawerLayout dLayoutContainer = (DrawerLayout) findViewById(R.id.activity_onpostconnection_contenitor);
                dLayoutContainer.closeDrawer(GravityCompat.START);

                Intent tuto=new Intent(this,TutorialActivity.class);

                this.startActivity(tuto);



            }


        }catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Metodo chiamato per quando viene cliccato il pulsante indietro
     */
    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_onpostconnection_contenitor);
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
        Log.i("ON POST CON ACTIVITY", "OnResume Inizio");

        // Registered here and removed in onPause, so processAlarm runs only while this screen is
        // in the foreground.
        mAlarmProcessor.addObserver(this);
        Log.i("ON POST CON ACTIVITY", "OnResume Fine");
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i("ON POST CON ACTIVITY", "OnPause Inizio");
        mAlarmProcessor.removeObserver(this);
        Log.i("ON POST CON ACTIVITY", "OnPause Fine");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("ON POST CON ACTIVITY", "OnDestroy Inizio");
        // Stops the CompassService that processAlarm may have started; if it is not running, the
        // call has no effect.
        stopService(new Intent(this,CompassService.class));
        mWiFiConnectionManager.stop();
        Log.i("ON POST CON ACTIVITY", "OnDestroy Fine");
    }

    @Override
    public void processAlarm(Alarm aAlarm) {
        // Each alarm is dispatched on its C2 command; commands without a case here are only
        // logged.
        Comando command= aAlarm.getC2();
        switch(command)
        {
            case VER_PLUS:

                // Each recognised command starts CompassService before opening its compass view;
                // VER_PLUS and VER_ELITE both open PlusEvoluteCompassView.
                this.startService(new Intent(onPostConnection.this,CompassService.class));
                Intent bsplusact= new Intent(onPostConnection.this, PlusEvoluteCompassView.class);
                this.startActivity(bsplusact);
                break;
            case VER_NORMALE:

                this.startService(new Intent(onPostConnection.this,CompassService.class));
                Intent bsact= new Intent(onPostConnection.this, NormalEvoluteCompassView.class);
                this.startActivity(bsact);
                break;

            case VER_ELITE:

                this.startService(new Intent(onPostConnection.this,CompassService.class));
                Intent bseliteact= new Intent(onPostConnection.this, PlusEvoluteCompassView.class);
                this.startActivity(bseliteact);
                break;

            case VER_FALCO:

                this.startService(new Intent(onPostConnection.this,CompassService.class));
                Intent bsEvoFalcoAct= new Intent(onPostConnection.this, FalcoEvoluteCompassView.class);
                this.startActivity(bsEvoFalcoAct);
                break;

            default:
                // Commands other than the four versions are logged and discarded, and the activity
                // stays open.
                Log.i("ON POST CON ACTIVITY", "Comando "+ aAlarm.getC2()  + " scartato");
        }
    }


    private void setTextmsg(String msg) {

        // ConnectThread runs off the UI thread, so text changes are posted to the UI thread instead of
        // touching the TextView directly.
        runOnUiThread(new txtRunnable(msg));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Keeps the text captured when the message was posted, so the UI thread shows exactly that
     * string.
     */
    private class txtRunnable implements Runnable {

        private String txt;
        public txtRunnable(String atxt) {
            txt=atxt;
        }
        @Override
        public void run() {
            msg.setText(txt);
        }
    }

    /**
     * Worker thread that keeps the blocking connect attempts and their 500 ms pauses off the UI
     * thread.
     */
    private class ConnectThread extends  Thread{

        @Override
        public void run() {
            super.run();

            // setNetwork decides the path: true enters the retry loop, false returns the error
            // result to WiFiActivity.
            if(mWiFiConnectionManager.setNetwork(SSID)) {
                boolean result=false;                              //esito del tentativo di connessione
                int counter=0;                                         //contatore tentativi fatti per connettersi
                // Each pass shows the status text, tries connect, counts the attempt and sleeps
                // 500 ms, even after a success; with N_RETRY 7, total failure takes 7 attempts and
                // about 3.5 s of sleeping, while a success on the 3rd pass ends the loop with
                // counter at 3.
                do {
                    setTextmsg(getResources().getString(R.string.msg_connection_incorso,SSID));
                    result=mWiFiConnectionManager.connect();
                    counter++;
                    SystemClock.sleep(500);
                }while(!result && counter < N_RETRY);

                if(result) {
                    Log.i("ON POST CON sRUNNABLE", "Connessione Riuscita");
                    // On success the activity stays open with the success text, waiting for an
                    // alarm that opens a compass screen.
                    setTextmsg(getString(R.string.connessione_riuscita));

                }
                else {
                    Log.i("ON POST CON sRUNNABLE", "Connessione Fallita");
                    // Finishing without setResult returns RESULT_CANCELED, so WiFiActivity shows
                    // no toast for a failed connection.
                    finish();

                }
            }
            else {
                // The failure message goes back in the result Intent's extras under
                // EXIT_ERROR_MESSAGE.
                Intent errorHandlerIntent=new Intent();
                Bundle data= new Bundle();
                data.putString(EXIT_ERROR_MESSAGE,getString(R.string.exit_error_2));
                errorHandlerIntent.putExtras(data);
                // WiFiActivity.onActivityResult turns this result code, paired with request code
                // EXIT_ERROR_PRINT_TOAST, into a toast of the message.
                onPostConnection.this.setResult(EXIT_ERROR_CODE_TOAST,errorHandlerIntent);
                onPostConnection.this.finish();

            }
        }
    }



}
