/*
 * Manages the watch's WiFi side of the handheld link: it switches WiFi on, scans for networks,
 * joins a configured one and starts a ConnectionThread once that network is current. The single
 * instance keeps the chosen SSID, the current ConnectionThread and two static WiFi locks, swapped
 * between high-performance mode while scanning and full mode while connected. setNetwork starts a
 * ReconnectHandlerThread that every 10 seconds checks the link and, when it is down, reruns
 * tryReconnectNetwork and connect and notifies WiFiStateProcessor observers of the state.
 * enableWifi, and so scanning and choosing a network, refuse to work until setWiFiEnable(true) has
 * been called.
 */
package evrovex.com.smartwatchbs.service.wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import evrovex.com.smartwatchbs.R;
import evrovex.com.smartwatchbs.utils.wifistate.WiFiState;
import evrovex.com.smartwatchbs.utils.wifistate.WiFiStateProcessor;

import java.util.ArrayList;
import java.util.List;

public class WiFiConnectionManager {

//  =========================================================================================

    private WifiManager mWifiManager;
    /**
     * The context passed to the first getIstance call, kept for the life of the singleton; dialogs
     * and the settings activity are started from it.
     */
    private final Context context;
    private static WiFiConnectionManager istance=null;

    /**
     * Current link to the handheld, or null when none has been started; replaced by connect,
     * cleared by disconnect and stop.
     */
    private ConnectionThread ct;

    /**
     * Reused by every getNewtworkAviable call, which clears it first.
     */
    private List<String> SSIDs;
    /**
     * Last location prompt shown, kept so onPauseContext can cancel it.
     */
    private AlertDialog dialog;
    public static final String SSID_KEY = "SELECTED_SSID";

    /**
     * mWifiLockEnergySaving (full mode) is held while connected and mWifiLockFull
     * (high-performance mode) while scanning; each is released before the other is acquired.
     */
    public static WifiManager.WifiLock mWifiLockEnergySaving;
    public static WifiManager.WifiLock mWifiLockFull;

    /**
     * Polling counter of enableWifi; that method is synchronized, so only one caller uses it at a
     * time.
     */
    private  int retry;

    /**
     * Gate set by setWiFiEnable; while false, enableWifi returns false and every method relying on
     * it gives up.
     */
    private boolean WiFiEnable;

    private WiFiStateProcessor mWiFiStateProcessor;

    /**
     * SSID of the network chosen by setNetwork, upper-cased; null until a network is chosen.
     */
    private String CurrentSSID;

    /**
     * The monitor started by setNetwork; only the latest is kept, and the previous one is
     * interrupted on each new choice.
     */
    private ReconnectHandlerThread mReconnectHandlerThread;

//  =========================================================================================

    /**
     * Thread Safe Contractor
     */
    public static synchronized WiFiConnectionManager getIstance(final Context mContext){

        // synchronized makes the null check and creation atomic, so two threads cannot build two
        // instances; contexts given after the first call are ignored.
        if(istance==null){
            istance=new WiFiConnectionManager(mContext);
        }

        return istance;

    }

//  =========================================================================================

    private WiFiConnectionManager(final Context mContext) {
        // The WifiManager comes from the application context; the locks created below are not held
        // until startScan or connect acquires them.
        mWifiManager=(WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.context=mContext;
        this.ct=null;
        this.WiFiEnable=false;

        this.SSIDs = new ArrayList<>();

        this.CurrentSSID=null;

        mWifiLockEnergySaving =mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,"MyWiFiLockScanOnly");
        mWifiLockFull =mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,"MyWiFiLockFull");

        mWiFiStateProcessor=WiFiStateProcessor.getIstance();
    }

//  =========================================================================================

    public void setWiFiEnable(boolean mWiFiEnable){

        WiFiEnable=mWiFiEnable;

    }

//  =========================================================================================

    private synchronized boolean enableWifi(){

        if(!WiFiEnable)
            return false;

        if (!mWifiManager.isWifiEnabled()) {
            Log.i("WIFI MANAGER", "WiFi Disattivato! ATTIVO....");
            mWifiManager.setWifiEnabled(true);
        }
        // setWifiEnabled only requests the change; this loop polls every 500 ms for at most 10
        // tries, about 5 seconds, and the final check gives the result.
        retry=0;
        while (!mWifiManager.isWifiEnabled() && retry<10) {
            retry++;
            SystemClock.sleep(500);
            Log.i("WIFI MANAGER", "Tentativo "+retry+" ....");
        }
        return mWifiManager.isWifiEnabled();
    }

//  =========================================================================================

    public synchronized boolean startScan(){
        // Fails without scanning when WiFi cannot be enabled; otherwise it drops whichever lock is
        // held and holds the high-performance lock for the scan.
        if(enableWifi()) {

            if (mWifiLockEnergySaving != null && mWifiLockEnergySaving.isHeld())
                mWifiLockEnergySaving.release();

            if (mWifiLockFull != null && mWifiLockFull.isHeld())
                mWifiLockFull.release();

            mWifiLockFull.acquire();

            // the prompt is a dialog: only the UI thread shows it, not the reconnect thread
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Looper.myLooper() == Looper.getMainLooper())
                if (!isLocationSourceEnable(context))
                    displayPromptForEnablingGPS(context);

            // Only requests the scan; results are read later through getNewtworkAviable, and true
            // is returned once the request is made, whatever the scan outcome.
            mWifiManager.startScan();

            Log.i("WIFI MANAGER","Scan Avviato");

            return true;
        }else
            return false;
    }

//  =========================================================================================

    /**
     * Check if the location source is enable
     */
    private boolean isLocationSourceEnable(final Context mContext) {

        // LOCATION_PROVIDERS_ALLOWED lists the enabled location providers; null or empty means
        // none, which leads to the prompt below.
        final String locationProviders = Settings.Secure.getString(
                mContext.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        return locationProviders != null && !locationProviders.equals("");
    }

//  =========================================================================================

    /**
     * Request to enable the location source from settings
     */
    private void displayPromptForEnablingGPS(final Context mContext) {

        // The button opens the system location settings and closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage(mContext.getResources().getString(R.string.turn_on_gps_message))
                .setPositiveButton(mContext.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int i) {
                                Log.d("LOCATION REQUEST", "Attenzione! Se l'utente non attiva la localizzazione non vedo la lista reti");
                                context.startActivity(new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                dialog.cancel();
                            }
                        });
        dialog = builder.create();
        dialog.show();

    }

//  =========================================================================================

    public void onPauseContext(){
        // Cancels the location prompt if it is still showing.
        if(dialog!=null && dialog.isShowing())
            dialog.cancel();
    }

//  =========================================================================================

    public String getNetwork(){
        return CurrentSSID;
    }

//  =========================================================================================

    public boolean setNetwork(final String SSID){
        // Returns false for a null or empty name, disabled WiFi, no configured networks, or no
        // configured network whose name matches ignoring case.
        if(SSID!=null && !SSID.isEmpty()) {
            if (!enableWifi())
                return false;


            if (mWifiManager.getConfiguredNetworks() != null && !mWifiManager.getConfiguredNetworks().isEmpty()) {

                // getConfiguredNetworks is queried again here; the loop stops at the first match.
                for (WifiConfiguration wifi : mWifiManager.getConfiguredNetworks()) {
                    if (wifi != null && wifi.SSID.toUpperCase().equals(SSID.toUpperCase())) {

                        // Disconnecting, disabling and re-enabling with disableOthers set forces
                        // the device onto this network; the 500 ms pause separates the disable
                        // from the enable.
                        mWifiManager.disconnect();
                        mWifiManager.disableNetwork(wifi.networkId);
                        SystemClock.sleep(500);
                        mWifiManager.enableNetwork(wifi.networkId, true);
                        mWifiManager.reconnect();
                        Log.i("WIFI MANAGER", "Riavvio le connessioni WiFi");
                        // Stored upper-cased; connect and tryReconnectNetwork compare upper-cased
                        // configuration names against it.
                        this.CurrentSSID=wifi.SSID.toUpperCase();

                        SystemClock.sleep(100);

                        // the network chosen again: its new monitor takes the place of the last one
                        if(mReconnectHandlerThread!=null)
                            mReconnectHandlerThread.interrupt();
                        // A new monitor is started each time a network is chosen, even when the
                        // name is the same as before.
                        mReconnectHandlerThread=new ReconnectHandlerThread("Controllo Connessione",this);
                        mReconnectHandlerThread.start();

                        // True means the switch was requested, not that the device has joined the
                        // network.
                        return true;
                    }
                }
            } else
                return false;
        }else
            return false;

        return false;
    }

//  =========================================================================================

    public boolean connect(){

        // Needs setNetwork to have chosen a network; returns false when it has not.
        if(CurrentSSID==null)
            return false;

        final List<WifiConfiguration> configuredWifis= mWifiManager.getConfiguredNetworks();

        if(configuredWifis == null)
            return false;

        for (WifiConfiguration configuredWifi : configuredWifis) {

            // Status CURRENT marks the configuration the device is associated with, so the link
            // thread is only started once the chosen network is joined.
            if(configuredWifi.SSID.toUpperCase().equals(CurrentSSID) && configuredWifi.status == WifiConfiguration.Status.CURRENT) {

    //  =========================================================================================

                // Conessione gia stabilita gestisco la connessione
                Log.i("WIFI MANAGER", "Trovata rete connessa: " + configuredWifi.SSID);
                Log.i("WIFI MANAGER", "Trovata rete connessa: " + configuredWifi.SSID);

    //  =========================================================================================

                if (ct != null) {
                    // Closing the previous link makes its blocked read fail, so that old thread
                    // ends instead of reading alongside the new one.
                    ct.close();
                }

                ct = new ConnectionThread(context);
                ct.start();
                Log.d("WIFI MANAGER", "Creato gestore: " + ct.getName());

                // Gives the new thread 1.5 seconds to connect; true is returned afterwards even if
                // the socket is not up, and the monitor checks isConnected on its next pass.
                SystemClock.sleep(1500);

                // Scan over: the high-performance lock is swapped for the full-mode lock held
                // while connected.
                if (mWifiLockFull != null && mWifiLockFull.isHeld())
                    mWifiLockFull.release();

                if (mWifiLockEnergySaving != null && mWifiLockEnergySaving.isHeld())
                    mWifiLockEnergySaving.release();

                mWifiLockEnergySaving.acquire();

                return true;
            }
        }

        Log.i("WIFI MANAGER","Non connesso a Nessuna rete");
        return false;

    }

//  =========================================================================================

    public void disconnect() {

            // The thread is closed before it is interrupted because a blocked readObject only ends
            // when the socket closes.
            if (ct != null) {

                ct.close();
                ct.interrupt();
                ct = null;

                if (mWifiLockEnergySaving != null && mWifiLockEnergySaving.isHeld())
                    mWifiLockEnergySaving.release();

                if (mWifiLockFull != null && mWifiLockFull.isHeld())
                    mWifiLockFull.release();
            }

        // The device leaves the network even when no link thread exists.
        mWifiManager.disconnect();
    }

//  =========================================================================================

    protected boolean tryReconnectNetwork(){

        // Needs a chosen network and enabled WiFi; it also starts a scan, which takes the
        // high-performance lock again.
        if(CurrentSSID==null)
            return false;

        if(!enableWifi())
            return false;

        startScan();

        Log.i("WIFI SERVICE RECONNECT","Attivo blocco il risparmio energetico....");

        // Same re-association as setNetwork but without the pause between disable and enable; true
        // means the request was issued, not that the network is joined.
        for (WifiConfiguration wifi : mWifiManager.getConfiguredNetworks()) {
            if (wifi.SSID.toUpperCase().equals(CurrentSSID.toUpperCase())) {
                mWifiManager.disconnect();
                mWifiManager.disableNetwork(wifi.networkId);
                mWifiManager.enableNetwork(wifi.networkId, true);
                mWifiManager.reconnect();

                Log.i("WIFI SERVICE RECONNECT","Riavvio le connessioni WiFi");

                return true;

            }
        }

        return false;

    }

//  =========================================================================================

    public boolean isAccesible(final String SSID){

            // Returns true only when an upper-cased configured name equals the argument exactly,
            // so an argument with lower-case letters never matches.
            if(!enableWifi())
                return false;

            if (mWifiManager.getConfiguredNetworks() != null && !mWifiManager.getConfiguredNetworks().isEmpty()) {

                for (WifiConfiguration wifi : mWifiManager.getConfiguredNetworks()) {
                    if (wifi.SSID.toUpperCase().equals(SSID))
                        return true;
                }
            }else
                return false;

            return false;
    }

//  =========================================================================================

    public List<String> getNewtworkAviable(){

        // The same list object is cleared and refilled on every call, so a list returned earlier
        // changes too.
        SSIDs.clear();

        for (ScanResult item: mWifiManager.getScanResults()){

            // Only networks whose SSID starts with this prefix are kept; an SSID seen from several
            // access points is added once per scan result.
            if(item.SSID.startsWith("BS3000_"))
                SSIDs.add(item.SSID);
        }

        return SSIDs;

    }

//  =========================================================================================

    public void stop() {

        // disconnect already closes, interrupts and clears ct and releases both locks.
        this.disconnect();

        if(ct!=null && ct.isAlive()){
            ct.interrupt();
            ct=null;
        }

        if(mReconnectHandlerThread!=null){

            // The interrupt is what ends the monitor; it is checked at the top of each pass.
            mReconnectHandlerThread.interrupt();

            synchronized (mReconnectHandlerThread){
                mReconnectHandlerThread.notifyAll();
            }
            mReconnectHandlerThread=null;
        }

    }

//  =========================================================================================

    private class ReconnectHandlerThread extends HandlerThread{

        /**
         * The manager this monitor checks and reconnects; calls written without istance, such as
         * connect(), go to the enclosing manager, which is the same object when created by
         * setNetwork.
         */
        private WiFiConnectionManager istance;
        /**
         * Retry counter of the current pass, reset before each retry loop.
         */
        private int retryHandelr;


        public ReconnectHandlerThread(final String name,final WiFiConnectionManager mIstance) {
            super(name);
            this.istance=mIstance;
        }

//  =========================================================================================

        @Override
        public void run() {

            // run replaces HandlerThread.run, so no Looper is prepared and the thread works as a
            // plain loop until an interrupt or exception ends it.
            try{

                do {

                    Thread.currentThread();
                    // Thread.interrupted clears the flag while reading it; the exception thrown
                    // here is caught below and ends the monitor.
                    if(Thread.interrupted()){
                        throw new InterruptedException();
                    }

                    // SystemClock.sleep ignores interrupts and sets the flag again afterwards, so
                    // an interrupt during these 10 seconds is noticed only at the top of the next
                    // pass, after this pass's work.
                    SystemClock.sleep(10000);

//  =========================================================================================

                    if (mWifiLockFull != null && mWifiLockFull.isHeld())
                        mWifiLockFull.release();

                    // Each pass falls back to the full-mode lock, undoing the high-performance
                    // lock left by a scan.
                    if (mWifiLockEnergySaving != null && !mWifiLockEnergySaving.isHeld())
                        mWifiLockEnergySaving.acquire();

//  =========================================================================================

                    if(istance.ct!=null && istance.ct.isConnected()){

//  =========================================================================================

                        Log.i("WIFI MANAGER HANDLER", "STATO: CONNESSO");
                        // CONNECTED is reported on every healthy pass, every 10 seconds, not only
                        // on changes.
                        mWiFiStateProcessor.notifyObservers(WiFiState.CONNECTED);

//  =========================================================================================
                        continue;
                    }

//  =========================================================================================

                    Log.i("WIFI MANAGER HANDLER", "STATO: DISCONNESSO");

                    // Drops the dead link and leaves the network before re-associating.
                    istance.disconnect();

                    retryHandelr=0;
                    // tryReconnectNetwork is called before the count is compared, so it runs up to
                    // 11 times with 500 ms pauses; after the 11th call the count is 10 whether
                    // that call succeeded or not, and 10 is treated as failure.
                    while (!istance.tryReconnectNetwork() && retryHandelr<10) {
                        SystemClock.sleep(500);
                        retryHandelr++;
                    }

                    if(retryHandelr>=10){

                        // Failure to re-associate releases the lock and skips to the next pass
                        // without notifying observers.
                        if (mWifiLockEnergySaving != null && mWifiLockEnergySaving.isHeld())
                            WiFiConnectionManager.mWifiLockEnergySaving.release();

                        Log.i("WIFI MANAGER HANDLER","Non sono riuscito a riconnettermi alla rete");

                        continue;
                    }

                    retryHandelr=0;
                    // Same counting as above: connect runs up to 11 times, and a count below 10
                    // means success within the first ten calls.
                    while (!connect() && retryHandelr<10) {

    //  =========================================================================================

                        Log.i("WIFI MANAGER HANDLER","Provo a riconnettermi tentativo: "+retryHandelr);

                        SystemClock.sleep(500);
                        retryHandelr++;
                    }

                    if(retryHandelr<10) {

    //  =========================================================================================

                        // stop() may clear ct at any time: it is read once
                        final ConnectionThread created=ct;
                        Log.i("WIFI MANAGER HANDLER","Ricreato gestore: "+(created!=null ? created.getName() : null));

                        mWiFiStateProcessor.notifyObservers(WiFiState.CONNECTED);

                    }else{

    //  =========================================================================================

                        Log.i("WIFI MANAGER HANDLER","Non sono riuscito a riconnettermi");

    //  =========================================================================================

                        mWiFiStateProcessor.notifyObservers(WiFiState.DISCONNECTED);

                    }
                }while(true);

//  =========================================================================================

            } catch (Exception e) {
                // Any exception, including the interruption thrown above, ends the monitor; a new
                // one is only started by the next setNetwork.
                e.printStackTrace();
            }
        }
    }
}
