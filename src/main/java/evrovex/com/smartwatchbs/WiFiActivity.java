/*
 * Shows the Wi-Fi networks found by a scan and, when one is tapped, opens onPostConnection to
 * connect to it. onCreate builds the fullscreen drawer screen and a list with a header row, backed
 * by an adapter that starts empty. It also switches Wi-Fi on through WiFiConnectionManager and
 * prepares a receiver plus a filter for the scan-result and signal-change broadcasts. onResume
 * registers that receiver and starts a scan, and onPause unregisters it, so the list is refilled
 * through scanResultAvailable only while the screen is in the foreground. A failed connection
 * comes back through onActivityResult as a toast.
 */
package evrovex.com.smartwatchbs;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import evrovex.com.smartwatchbs.service.wifi.ScanResultBroadcastreceiver;
import evrovex.com.smartwatchbs.service.wifi.WiFiConnectionManager;
import evrovex.com.smartwatchbs.service.wifi.WiFiScanReasultReceiver;
import evrovex.com.smartwatchbs.utils.OptimizedArrayAdapter;
import evrovex.com.smartwatchbs.utils.ViewUtils;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WiFiActivity extends AppCompatActivity implements WiFiScanReasultReceiver,NavigationView.OnNavigationItemSelectedListener {


    /**
     * Passed to requestPermissions in onCreate and checked again in onRequestPermissionsResult, so
     * the answer can be matched to this request.
     */
    public final static int PERMISSION_LOCATION_CODE=1; //costante usata per richiedere il permesso di accedere alla locazione

    /**
     * Drawer menu items looked up once in onCreate; onNavigationItemSelected tells items apart by
     * comparing references against these fields.
     */
    private MenuItem en_EN;
    private MenuItem it_IT;
    private MenuItem tutorial;

    /**
     * Built once in onCreate and attached to the list in each onResume.
     */
    private ListOnClickListener mListOnClickListener;
    private ListView mWiFiListView;  //oggetto con il riferimento alla lista delle reti e la connessione selezionata
    /**
     * Raw-typed adapter holding SSID strings; scanResultAvailable replaces its whole content on
     * every scan result.
     */
    protected OptimizedArrayAdapter adapters;                               //oggetto che gestisce la lista delle connessioni Wi-Fi disponibili

    /**
     * Carries both SCAN_RESULTS_AVAILABLE_ACTION and RSSI_CHANGED_ACTION, so the receiver gets
     * scan results and signal-strength changes.
     */
    private IntentFilter WiFiScanFilter; //filtro su cosa cui ricevere Broadcast
    private ScanResultBroadcastreceiver mResultBreadcastReceiver; //riceve i broadcast connessi al risultato dello scanning
    private WiFiConnectionManager mWiFiConnectionManager; //oggetto che gestisce l'accesso al sistema Wi-Fi



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Rimozione finestra predefinita
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); //schermo intero

        super.onCreate(savedInstanceState);
        Log.i("WIFI ACTIVITY", "onCreate Inizio");
        Point size = new Point();  //contenitore dimensione dello schermo
        getWindowManager().getDefaultDisplay().getSize(size); //contenuto dello schermo
        // The screen size in pixels is passed here before the header and the rows ask
        // ViewUtils.getRedimDimen for their text sizes.
        ViewUtils.calcFactor(size.x,size.y); //calcolo fattore di ridimensionamento
        setContentView(R.layout.activity_wifi_contenitor_layout);  //impostazione vista
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); //toolbar
        setSupportActionBar(toolbar); //toolbar impostata come action bar
        // Any exception while clearing the title is printed and ignored, so the rest of setup
        // still runs.
        try {
            getSupportActionBar().setTitle(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        DrawerLayout dLayoutContainer = (DrawerLayout) findViewById(R.id.activity_wifi_contenitor_layout);
        // The toggle links the toolbar's navigation button to the drawer; syncState makes the
        // button's icon match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,dLayoutContainer,toolbar,  R.string.open_nav_menu, R.string.close_nav_menu);
        dLayoutContainer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        navigationView.setItemIconTintList(null); //icone a colori

        //procedura richiesta permessi
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, location permission is asked for at runtime, because Android
            // returns Wi-Fi scan results only to apps that hold it; the answer arrives in
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION_CODE);
        }

        mWiFiListView= (ListView) findViewById(R.id.wifi_list_view); //associo la lista di wifi
        // The header takes position 0 of the ListView, so a tap on it reaches onItemClick with no
        // data item behind it.
        TextView header= new TextView(getApplicationContext());
        header.setText(R.string.net_list_header);
        header.setTypeface(header.getTypeface(), Typeface.BOLD_ITALIC);
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtils.getRedimDimen(30));
        header.setTextColor(Color.WHITE);
        // Context.getColor exists only from API 23; older versions go through Resources.getColor.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            header.setBackgroundColor(getColor(R.color.colorPrimary));
        else
            header.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        header.setVisibility(View.VISIBLE);
        mWiFiListView.addHeaderView(header);
        mWiFiListView.setVisibility(View.VISIBLE);

        //instanza dell'adapter con costruzione di un DataSource vuoto
        adapters= new OptimizedArrayAdapter<String>(this , R.layout.wifi_list_item,new ArrayList() ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A row is inflated only when no recycled view is offered; its text size is set
                // just once here, because a recycled row keeps the size it already has.
                if(convertView==null) {
                    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = li.inflate(resource,null);
                    ((TextView) convertView.findViewById(R.id.wifi_list_item_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtils.getRedimDimen(28));
                }

                String item= getItem(position);
                ((TextView) convertView.findViewById(R.id.wifi_list_item_text)).setText(item);

                // Only names beginning with BS3000 or BS4000 get a model icon; other names get the
                // row's plain Wi-Fi icon, also when the row is recycled.
                if(item.startsWith("BS3000"))
                    ((ImageView) convertView.findViewById(R.id.wifi_list_item_icon)).setImageResource(R.drawable.bs3000_ico);
                else if(item.startsWith("BS4000"))
                    ((ImageView) convertView.findViewById(R.id.wifi_list_item_icon)).setImageResource(R.drawable.bs4000_ico);
                else
                    ((ImageView) convertView.findViewById(R.id.wifi_list_item_icon)).setImageResource(R.drawable.wifi_ico);


                return convertView;
            }


        };

        mWiFiListView.setAdapter(adapters); //imposto il datasource


        // onPostConnection gets its manager through the same getIstance call and uses it to
        // connect.
        mWiFiConnectionManager=WiFiConnectionManager.getIstance(this); //costruzione sistema Wi-Fi unico
        mWiFiConnectionManager.setWiFiEnable(true); //abilito schéda Wi-Fi
        /* costruzione ciclo di vita list view */
        mListOnClickListener=new ListOnClickListener();

        //costruzione receiver dei broadcast
        mResultBreadcastReceiver=new ScanResultBroadcastreceiver();
        // The receiver is given this activity as the WiFiScanReasultReceiver to notify, which
        // leads to scanResultAvailable.
        mResultBreadcastReceiver.setReceiverToNotify(this);
        WiFiScanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        WiFiScanFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);


        Menu menu_contenitor= navigationView.getMenu();

        en_EN = menu_contenitor.findItem(R.id.en_EN);
        it_IT=  menu_contenitor.findItem(R.id.it_IT);
        tutorial= menu_contenitor.findItem(R.id.nav_tutorial);


        Log.i("WIFI ACTIVITY", "onCreate Fine");
    }






    /**
     * Metodo chiamato alla pressione degli elementi del menu di navigazione
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

        // Any exception from changing the language or starting the tutorial is printed and
        // swallowed; the method still returns true.
        try {
            if(menuItem==en_EN) {

                // The chosen language code goes to LocaleHelper, whose onAttach wraps the base
                // context that each of these activities gets in attachBaseContext.
                LocaleHelper.setLocale(getApplicationContext(),Locale.ENGLISH.getLanguage());

                DrawerLayout dLayoutContainer = (DrawerLayout) findViewById(R.id.activity_wifi_contenitor_layout);
                dLayoutContainer.closeDrawer(GravityCompat.START);
            }
            else if(menuItem==it_IT) {

                LocaleHelper.setLocale(getApplicationContext(),Locale.ITALIAN.getLanguage());

                DrawerLayout dLayoutContainer = (DrawerLayout) findViewById(R.id.activity_wifi_contenitor_layout);
                dLayoutContainer.closeDrawer(GravityCompat.START);
            }
            else if(menuItem==tutorial) {



                DrawerLayout dLayoutContainer = (DrawerLayout) findViewById(R.id.activity_wifi_contenitor_layout);
                dLayoutContainer.closeDrawer(GravityCompat.START);

                // The drawer is closed before the tutorial opens, so it is already shut when the
                // user comes back.
                Intent tuto=new Intent(this,TutorialActivity.class);

                this.startActivity(tuto);



            }


        }catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true marks the tapped item as the selected one in the NavigationView.
        return true;
    }


    /**
     * Metodo chiamato per quando viene cambiata la lingua
     */
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before the activity uses it, so resources resolve in the
        // language LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }


    /**
     * Metodo chiamato per quando viene cliccato il pulsante indietro
     */
    @Override
    public void onBackPressed() {


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_wifi_contenitor_layout);
        // Back first closes an open drawer; only when the drawer is closed does the default
        // behavior finish the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }


    }


    @Override
    protected void onPostCreate( Bundle savedInstanceState ) {
        Log.i("WIFI ACTIVITY", "OnPostCreate Inizio");
        super.onPostCreate(savedInstanceState);

        Log.i("WIFI ACTIVITY", "OnPostCreate Fine");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("WIFI ACTIVITY", "OnResume Inizio");

        mWiFiListView.setOnItemClickListener(mListOnClickListener); //aggiungo l'OnItemClickListener
        // Registering only while resumed keeps this call balanced with unregisterReceiver in
        // onPause; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        registerReceiver(mResultBreadcastReceiver,WiFiScanFilter); //registro il ricevitore di broadcast
        // stop is called on the shared manager before a new scan starts; onPostConnection makes
        // the same call in onDestroy.
        mWiFiConnectionManager.stop();
        mWiFiConnectionManager.startScan(); //avvio lo scan
        Log.i("MAIN WIFI ACTIVITY", "OnResume Fine");
    }


    @Override
    protected void onPause()
    {
        super.onPause();

        Log.i("MAIN ACTIVITY", "OnPause Inizio");
        mWiFiListView.setOnTouchListener(null);        //Rimuove l'OnTouchListener
        unregisterReceiver(mResultBreadcastReceiver); //rimuove dalla lista degli observer
        // Tells the shared manager that this context is pausing, after the receiver has been
        // removed.
        mWiFiConnectionManager.onPauseContext();
        Log.i("MAIN ACTIVITY", "OnPause Finish");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("MAIN ACTIVITY", "OnDestroy Inizio");

        // Kills the whole app process, so every component running in it ends with this activity;
        // not on a configuration change, where the system creates the activity again.
        if (!isChangingConfigurations())
            Process.killProcess(Process.myPid());  //Distruzione processo

        Log.d("MAIN ACTIVITY", "OnDestroy Fine");
    }


    /**
     * Metodo invocato dal resultBraodcastReceiver per notificare il risultato della scansione.
     * @param SSIDs Dati da asseganre al DataSource.
     */
    @Override
    public void scanResultAvailable(List<String> SSIDs) {

        // The whole list is replaced, not merged: for example, a result of ["BS3000 A", "Home"]
        // shows two rows under the header, the first with the BS3000 icon, and an empty result
        // leaves only the header.
        adapters.clear();
        adapters.addAll(SSIDs);
    }


    /**
     * metodo chiamato quando l'utente risponde alla richiesta dei permessi
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both permissions were requested together, so both results must be GRANTED; for example
        // {GRANTED, DENIED}, or an empty array when the request is interrupted, shows the
        // explanatory toast.
        if(requestCode==PERMISSION_LOCATION_CODE && grantResults.length > 1 && grantResults[0]== PackageManager.PERMISSION_GRANTED && grantResults[1]== PackageManager.PERMISSION_GRANTED) {

            Log.i("WIFI ACTIVITY", "Permission GRANTED");
        }
        else {
            Toast.makeText(getApplicationContext(),R.string.permission_info,Toast.LENGTH_LONG).show();

        }



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code EXIT_ERROR_CODE_TOAST together with request code EXIT_ERROR_PRINT_TOAST
        // shows the message; a plain finish from onPostConnection comes back as RESULT_CANCELED
        // and shows nothing.
        if(resultCode== onPostConnection.EXIT_ERROR_CODE_TOAST && requestCode== onPostConnection.EXIT_ERROR_PRINT_TOAST)
            Toast.makeText(getApplicationContext(),data.getExtras().getString(onPostConnection.EXIT_ERROR_MESSAGE),Toast.LENGTH_LONG).show();

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Listener che si occupa della gestione del pulsante per la connessione alla rete selezionata
     */
    protected class ListOnClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Stays null if the lookup throws or the tapped row is the header, whose data is null;
            // either case is logged and the click is ignored.
            Object selectedNetwork=null;
            try {
                 selectedNetwork=parent.getItemAtPosition(position);
            } catch (Exception e) {
            }
            finally {
                if( selectedNetwork== null ) {
                    Log.i("LIST ON CLICK LISTENER",  "Network selected is null" );
                }

            }
            if( selectedNetwork== null ) {
                return;
            }

            Log.i("LIST ON CLICK LISTENER", "Network selected: "+selectedNetwork.toString());

            // The SSID is wrapped in double quotes, the form Android uses for configured network
            // names; for example Home becomes "Home", and the same quoted string is sent to
            // onPostConnection.
            if(mWiFiConnectionManager.isAccesible("\""+selectedNetwork.toString()+"\"")) {

                Intent connectionIntent=new Intent(WiFiActivity.this,onPostConnection.class);
                Bundle intentEX=new Bundle();
                intentEX.putString("SELECTED_SSID","\""+selectedNetwork.toString()+"\"");
                connectionIntent.putExtras(intentEX);
                // The request code lets onActivityResult recognise the error reply from
                // onPostConnection.
                WiFiActivity.this.startActivityForResult(connectionIntent,onPostConnection.EXIT_ERROR_PRINT_TOAST);
            }
            else {
                // If the manager does not report the network as accessible, the user is told so
                // and sent to the system Wi-Fi settings to set it up.
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.wifi_net_not_configurated),Toast.LENGTH_LONG).show();

                WiFiActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items added, so the options menu adds no entries.
        return true;
    }
}
