/*
 * Shows the local position and one channel's position on a map supplied by BSPMapsProvider, moving
 * both markers, extending their paths and framing the view around them. The channel comes from
 * setCh or, while none is set, from the first channel whose location reports. Location, Wi-Fi and
 * compass processors call in only while the fragment is resumed; each callback stores its data in
 * fields and posts a Runnable that applies it to the map on the UI thread. A channel switch
 * recentres the map and, when both positions are known, zooms so both fit.
 */
package evrovex.com.smartwatchbs.mod.map;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import evrovex.com.smartwatchbs.R;
import evrovex.com.smartwatchbs.service.data.DataContainer;
import evrovex.com.smartwatchbs.utils.compass.CompassObserver;
import evrovex.com.smartwatchbs.utils.compass.CompassProcessor;
import evrovex.com.smartwatchbs.utils.db.MySQliteChLocHelper;
import evrovex.com.smartwatchbs.utils.db.MySQliteLocLocHelper;
import evrovex.com.smartwatchbs.utils.location.LocationObserver;
import evrovex.com.smartwatchbs.utils.location.LocationProcessor;
import evrovex.com.smartwatchbs.utils.map.BSPMapsProvider;
import evrovex.com.smartwatchbs.utils.map.MapProvider;
import evrovex.com.smartwatchbs.utils.param.ParametroChangeObserver;
import evrovex.com.smartwatchbs.utils.wifistate.WiFiState;
import evrovex.com.smartwatchbs.utils.wifistate.WiFiStateProcessor;
import evrovex.com.smartwatchbs.utils.wifistate.WifiStateObserver;

import com.model.Parametro;
import com.model.local.TabletCHDataLocal;

import org.osmdroid.util.GeoPoint;

import pl.droidsonroids.gif.GifImageView;

public class FalcoMapFragment extends Fragment implements
        EvoluteMapView, CompassObserver, WifiStateObserver,
        LocationObserver, ParametroChangeObserver {

    private ConstraintLayout layout;
    /**
     * Shared scratch Location for the midpoint, reused to avoid an allocation per recentre; it is
     * only touched from the refresh Runnable on the UI thread.
     */
    private static final Location mReuse = new Location("REUSE");

    private MapProvider mMapProvider;
    private GifImageView mNoWifiGif;

    /**
     * Last known positions; each stays null until reported, which picks the case in
     * findSetCenterZoom.
     */
    private Location mLocationLoc, mLocationCh;
    private float tmpDistance, maxDistance;

    private CompassProcessor mCompassProcessor;
    private WiFiStateProcessor mWiFiStateProcessor;
    private LocationProcessor mLocationProcessor;

    private DataContainer mDataContainer;
    private int ch;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The map view comes from the provider rather than this layout and may still sit in a
        // previous parent; a view can have only one parent, so it is detached first, otherwise
        // addView would throw. layout was set in onCreateView, which runs earlier.
        mMapProvider = BSPMapsProvider.getIstance(getActivity().getApplicationContext());
        if (mMapProvider.getView().getParent() != null) {
            ViewGroup vg = (ViewGroup) mMapProvider.getView().getParent();
            vg.removeView(mMapProvider.getView());
        }
        layout.addView(mMapProvider.getView());

        // Starts on the fallback point at zoom 15 with no channel until data arrives.
        mMapProvider.setCenter(DEFAULT_CENTER);
        mMapProvider.setZoom(15);
        ch = -1;

        // The no-Wi-Fi animation is in the activity's layout, and the activity toggles it too.
        mNoWifiGif = getActivity().findViewById(R.id.no_wifi_gift);

        mCompassProcessor = CompassProcessor.getIstance();
        mLocationProcessor = LocationProcessor.getIstance();
        mWiFiStateProcessor = WiFiStateProcessor.getIstance();

        mDataContainer = DataContainer.getIstance(MySQliteLocLocHelper.getIstance(getActivity().getApplicationContext()),
                MySQliteChLocHelper.getIstance(getActivity().getApplicationContext()));
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.falco_map_fragment, container, false);
        layout = view.findViewById(R.id.falco_map_fragment);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The map resumes before observers attach; onPause detaches them before pausing the map.
        mMapProvider.resume();
        mCompassProcessor.addObserver(this);
        mLocationProcessor.addObserver(this);
        mWiFiStateProcessor.addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mCompassProcessor.removeObserver(this);
        mLocationProcessor.removeObserver(this);
        mWiFiStateProcessor.removeObserver(this);
        mMapProvider.pause();
    }

    @Override
    public void openCompass() {

    }

    @Override
    public synchronized void setCh(int cod) {
        // Reselecting the current channel does nothing. The stored location is read now, and the
        // view refresh is posted to the UI thread.
        if (ch == cod)
            return;
        ch = cod;
        mLocationCh = mDataContainer.getChData(ch).getBSPLocation();
        getActivity().runOnUiThread(new refreshViewForChangeCh());
    }

    @Override
    public void ChUp() {

    }

    @Override
    public void ChDown() {

    }

    /**
     * Re-reads the data for the ch current when it runs, hands the switch to the provider and
     * recentres.
     */
    private class refreshViewForChangeCh implements Runnable {
        @Override
        public void run() {
            TabletCHDataLocal cbd = mDataContainer.getChData(ch);
            mLocationCh = cbd.getBSPLocation();

            mMapProvider.changeCh(ch, mLocationCh);
            findSetCenterZoom();
        }
    }

    /**
     * Moves the channel marker to mLocationCh and adds that point to its path.
     */
    private class ChPositionChange implements Runnable {
        @Override
        public void run() {
            mMapProvider.setChLocation(ch, mLocationCh);
            mMapProvider.addChPathPoint(ch, mLocationCh);
        }
    }

    private class LocPositionChange implements Runnable {
        @Override
        public void run() {
            mMapProvider.setLocLocation(mLocationLoc);
            mMapProvider.addLocPathPoint(mLocationLoc);
        }
    }

    @Override
    public void onCompassOrientationChange(float angle) {

    }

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
    public void onWiFiStateChange(WiFiState state) {
        if (state.equals(WiFiState.CONNECTED))
            getActivity().runOnUiThread(new ChangeNoWiFiGifState(View.INVISIBLE));
        else if (state.equals(WiFiState.DISCONNECTED))
            getActivity().runOnUiThread(new ChangeNoWiFiGifState(View.VISIBLE));
    }

    @Override
    public void onLocLocationChange(Location location) {
        // Local moves update marker and path without recentring the map.
        mLocationLoc = location;
        getActivity().runOnUiThread(new LocPositionChange());
    }

    @Override
    public void onChLocationChange(int cod, Location location) {
        // With no channel set, the first reporter is adopted and the view rebuilt from its stored
        // data, not from this location. Reports for the selected channel move its marker; others
        // are ignored.
        if (ch == -1) {
            ch = cod;
            getActivity().runOnUiThread(new refreshViewForChangeCh());
        } else if (ch == cod) {
            mLocationCh = location;
            getActivity().runOnUiThread(new ChPositionChange());
        }
    }

    /**
     * Fallback center used at start and when neither position is known.
     */
    private static final GeoPoint DEFAULT_CENTER = new GeoPoint(44.202208, 10.949765);

    private void findSetCenterZoom() {
        // Centers on whichever positions are known; the zoom changes only when both are, otherwise
        // the current zoom stays.
        if (mLocationLoc == null && mLocationCh == null) {
            mMapProvider.setCenter(DEFAULT_CENTER);
        } else if (mLocationCh == null) {
            mMapProvider.setCenter(mLocationLoc);
        } else if (mLocationLoc == null) {
            mMapProvider.setCenter(mLocationCh);
        } else {
            // center on the midpoint and zoom to fit both positions
            double latCenter = (mLocationLoc.getLatitude() + mLocationCh.getLatitude()) / 2d;
            double lonCenter = (mLocationLoc.getLongitude() + mLocationCh.getLongitude()) / 2d;
            mReuse.setLatitude(latCenter);
            mReuse.setLongitude(lonCenter);

            mMapProvider.setCenter(mReuse);
            // Both points are measured from the center and the larger distance kept, so the zoom
            // fits the farther one. Example: local at 44.000,10.000 and channel at 44.010,10.000
            // give center 44.005,10.000, each about 555 m away, so findSetZoom picks 13.
            maxDistance = mReuse.distanceTo(mLocationLoc);
            tmpDistance = mReuse.distanceTo(mLocationCh);
            if (tmpDistance > maxDistance)
                maxDistance = tmpDistance;

            findSetZoom(maxDistance);
        }
    }

    // distance in metres from the center to the farthest point
    private void findSetZoom(float distance) {
        int zoom;
        // Bands are checked from the smallest up and the first match wins; 150 m fails below 100
        // and meets below 200, giving 15, while 80 km or more drops to 3.
        if (distance < 100)
            zoom = 16;
        else if (distance < 200)
            zoom = 15;
        else if (distance < 500)
            zoom = 14;
        else if (distance < 1000)
            zoom = 13;
        else if (distance < 2000)
            zoom = 12;
        else if (distance < 4000)
            zoom = 11;
        else if (distance < 9000)
            zoom = 10;
        else if (distance < 18000)
            zoom = 9;
        else if (distance < 40000)
            zoom = 8;
        else if (distance < 80000)
            zoom = 7;
        else
            zoom = 3;

        mMapProvider.setZoom(zoom);
        mMapProvider.invalidate();
    }

    /**
     * Relayed here by the activity but unused, like the channel variant below.
     */
    @Override
    public void onParametroChangeLoc(Parametro code, Object value) {

    }

    @Override
    public void onParametroChangeCh(Parametro code, int caudaNumber, Object value) {

    }
}
