/*
 * Lists nearby Wi-Fi networks and connects to the one the user taps. onCreate inflates the list,
 * requests location permissions, enables Wi-Fi, registers a receiver for scan-result and
 * signal-strength broadcasts, and starts a scan. Each broadcast refills the adapter from
 * WiFiConnectionManager and starts another scan, so scanning repeats while results keep arriving.
 * A tap on an accessible network sets it, in quotes, as the manager's network, connects, clears
 * DataContainer and finishes. The class also holds the static wake lock that CompassModality's
 * accelerometer listener creates, acquires and releases.
 */
package evrovex.com.smartwatchbs.mod;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import evrovex.com.smartwatchbs.R;
import evrovex.com.smartwatchbs.service.data.DataContainer;
import evrovex.com.smartwatchbs.service.wifi.WiFiConnectionManager;
import evrovex.com.smartwatchbs.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class WiFiMenuActivity extends Activity {
    private RelativeLayout layout;
    private LayoutInflater inflater;
    private ListView mListViewWiFi;
    private ArrayAdapter adapters;
    private WiFiConnectionManager mWiFiConnectionManager;
    private ListOnClickListener mListOnClickListener;
    private ScanResultBroadcastreceiver mResultBreadcastReceiver;
    private IntentFilter filter;
    /**
     * Shared with CompassModality; null until the first AccelerometerListener creates it.
     */
    public static PowerManager.WakeLock mPowerLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WIFI MENU ACTIVITY", "Inizio Create");
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into android.R.id.content attaches the list layout to the window, so the
        // findViewById calls below can find its views.
        inflater.inflate(R.layout.network_list_layout, (ViewGroup) this.findViewById(android.R.id.content));
        layout = (RelativeLayout) findViewById(R.id.network_list_layout);
        // Android requires location permission before an app can read Wi-Fi scan results.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest
                .permission.ACCESS_COARSE_LOCATION}, 0x01);
        mListViewWiFi = (ListView) findViewById(R.id.network_list_view);
        mListOnClickListener = new ListOnClickListener();
        mListViewWiFi.setOnItemClickListener(mListOnClickListener);
        // The header takes position 0 with null data, so tapping it yields a null item and is
        // ignored by the click listener.
        mListViewWiFi.addHeaderView(ViewUtils.getIstance().getHeaderTextView(this,
                true, true, true, 0xFF000000,
                this.getResources().getString(R.string.net_list), 30));
        // Starts empty; only the scan receiver fills it.
        adapters = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1,
                new ArrayList<String>());
        mListViewWiFi.setAdapter(adapters);
        mWiFiConnectionManager = WiFiConnectionManager.getIstance(WiFiMenuActivity.this);
        mWiFiConnectionManager.setWiFiEnable(true);
        mResultBreadcastReceiver = new ScanResultBroadcastreceiver();
        filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // A signal-strength change also triggers a refresh, not only new scan results.
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        registerReceiver(mResultBreadcastReceiver, filter);
        layout.setVisibility(View.VISIBLE);
        mWiFiConnectionManager.startScan();
    }

    @Override
    protected void onPause() {
        Log.d("WIFI MENU ACTIVITY", "OnPause Inizio");
        super.onPause();
        // The receiver and the click listener are detached while paused; onResume reattaches them
        // and starts a new scan.
        unregisterReceiver(mResultBreadcastReceiver);
        mListViewWiFi.setOnItemClickListener(null);
        Log.d("WIFI MENU ACTIVITY", "OnPause Finish");
    }

    @Override
    protected void onResume() {
        Log.d("WIFI MENU ACTIVITY", "Onresume Inizio");
        super.onResume();
        registerReceiver(mResultBreadcastReceiver, filter);
        mListViewWiFi.setOnItemClickListener(mListOnClickListener);
        mWiFiConnectionManager.startScan();
        Log.d("WIFI MENU ACTIVITY", "Onresume Fine");
    }

    @Override
    protected void onDestroy() {
        Log.d("WIFI MENU ACTIVITY", "OnDestroy Inizio");
        super.onDestroy();
        Log.d("WIFI MENU ACTIVITY", "OnDestroy Fine");
    }

    protected class ListOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object obj = null;
            try {
                obj = parent.getItemAtPosition(position);
            } catch (Exception e) {
                // treated below as no selection
            } catch (Error e) {
                Log.d("LIST ON CLICK LISTENER", "Network selected is null");
                throw e;
            }
            if (obj == null) {
                Log.d("LIST ON CLICK LISTENER", "Network selected is null");
                return;
            }
            Log.d("LIST ON CLICK LISTENER", "Network selected: " + obj.toString());
            // The SSID is wrapped in double quotes, the form Android Wi-Fi configurations use for
            // SSIDs. If the manager reports the network as not accessible, a toast appears and the
            // menu stays open.
            if (mWiFiConnectionManager.isAccesible(("\"" + obj.toString() + "\"")) == true) {
                mWiFiConnectionManager.setNetwork(("\"" + obj.toString() + "\""));
                mWiFiConnectionManager.connect();
                // Shared data is cleared on every successful selection, before the menu closes.
                DataContainer.getIstance().clear();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_pass),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    protected class ScanResultBroadcastreceiver extends BroadcastReceiver {
        private List<String> mWList;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null or empty result goes to the first catch below: the previous list stays on
                // screen, and no new scan is started from here.
                mWList = mWiFiConnectionManager.getNewtworkAviable();
                if (mWList == null || mWList.isEmpty())
                    throw new Resources.NotFoundException("Nessuna Rete Trovata");
                adapters.clear();
                adapters.addAll(mWList);
                adapters.notifyDataSetChanged();
                mWiFiConnectionManager.startScan();
                Log.d("MENU MODALITY UPDATE", "Reti Aggiornate");
            } catch (Resources.NotFoundException e) {
                Log.d("MENU MODALITY UPDATE", "Nessuna rete trovata");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
