/*
 * A single shared instance receives channel payloads and locator payloads. It persists each
 * accepted position to one of two SQLite databases and notifies processors of location, compass
 * heading and parameter changes. addCHData routes channel data through ChDataStorage. addLocData
 * keeps the current and previous locator payload, chooses a GPS bearing or the device compass
 * degree, and refreshes every channel's altitude delta against the locator. The statistic getters
 * turn DataNotFoundException into return markers. The constructor opens both writable databases
 * and empties them with cleanEntries, and closeDb closes them.
 */
package evrovex.com.smartwatchbs.service.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import evrovex.com.smartwatchbs.Costant;
import evrovex.com.smartwatchbs.service.sensor.CompassMode;
import evrovex.com.smartwatchbs.utils.compass.CompassProcessor;
import evrovex.com.smartwatchbs.utils.db.MySQliteChLocHelper;
import evrovex.com.smartwatchbs.utils.db.MySQliteLocLocHelper;
import evrovex.com.smartwatchbs.utils.location.LocationProcessor;
import evrovex.com.smartwatchbs.utils.param.ParametroChangeProcessor;

import com.model.BSPLocation;
import com.model.Parametro;
import com.model.local.TabletCHDataLocal;
import com.model.local.TabletLocDataLocal;
import com.model.tablet.CHDataTablet;
import com.model.tablet.LocDataTablet;

import java.util.Set;

/**
 * Contiene i dati ricevuti da tablet ed interfaccia e collegamenti in
 * singleton così che sia accessibile dalle varie activity e tutti abbiamo
 * lo stesso dato
 */
public class DataContainer {


    //***** HANDLE DATA ***************************************************************************
    protected static DataContainer istance;

    private ChDataStorage mChDataStorage = new ChDataStorage();
    /**
     * Latest locator payload. It is null until the first addLocData and again after clear.
     */
    private TabletLocDataLocal LocData = null;
    /**
     * Payload that LocData replaced, used for locator speed, bearing and change checks.
     */
    private TabletLocDataLocal LocDataOld = null;
    private LocationProcessor mLocationProcessor;
    private CompassProcessor mCompassProcessor;
    private ParametroChangeProcessor mParametroChangeProcessor;
    /**
     * One ContentValues shared by both save methods. It is cleared and refilled under its own lock
     * on every insert.
     */
    private ContentValues mReuseValues;

    private  MySQliteChLocHelper mDbChHelper;
    private SQLiteDatabase dbCh ;

    private MySQliteLocLocHelper mDbLocHelper;
    private SQLiteDatabase dbLoc ;


    /**
     * Setting COMPASS_MODE to UNDEFINITED here means the compass is not notified from the external
     * degree until other code sets the mode to EXTERNAL.
     */
    private DataContainer(MySQliteLocLocHelper mDbLocHelper,MySQliteChLocHelper mDbChHelper){
        Costant.COMPASS_MODE = CompassMode.UNDEFINITED;
        mLocationProcessor = LocationProcessor.getIstance();
        mCompassProcessor =  CompassProcessor.getIstance();
        mParametroChangeProcessor = ParametroChangeProcessor.getIstance();
        mReuseValues = new ContentValues();

        this. mDbChHelper= mDbChHelper;
        dbCh = mDbChHelper.getWritableDatabase();
        mDbChHelper.cleanEntries(dbCh);

        this.mDbLocHelper = mDbLocHelper;
        dbLoc = mDbLocHelper.getWritableDatabase();
        mDbLocHelper.cleanEntries(dbLoc);
    }

    /**
     * The helpers are used only on the first call, and later calls return the existing instance
     * without looking at them.
     */
    public static  synchronized DataContainer getIstance(MySQliteLocLocHelper mDbLocHelper,MySQliteChLocHelper mDbChHelper){
        if(istance == null){
            istance = new DataContainer(mDbLocHelper,mDbChHelper);
        }
        return istance;
    }

    /**
     * Store CH data into local mem delete old data and stor array into hash map
     * @param chData
     */
    public synchronized void addCHData(CHDataTablet chData){
        // The two create steps must come before addLocationIsChange, which dereferences both
        // entries. Statistics start from the location of the channel's first payload.
        synchronized (mChDataStorage){
            if(!mChDataStorage.isDataAvailable(chData.getCh())){
                mChDataStorage.addCh(chData.getCh());
            }
            if(!mChDataStorage.isDataCalAvailable(chData.getCh())){
                mChDataStorage.addCalChData(chData.getCh(),chData.getLocation());
            }

            if(mChDataStorage.addLocationIsChange(chData)){
                // A payload at 0,0 can still be reported as changed, but it is neither saved nor
                // notified.
                if(mChDataStorage.getLastLocation(chData.getCh()).getLongitude() == 0 && mChDataStorage.getLastLocation(chData.getCh()).getLatitude() == 0 ){
                    Log.d("DATA CONTAINER","Scarto Posizione Collare");
                }else{
                    saveChLocation(chData.getCh(), mChDataStorage.getLastLocation(chData.getCh()));
                    if(LocData != null){
                        // Without a locator payload yet, no altitude delta is computed for this
                        // channel.
                        mChDataStorage.ChStatRecalcDeltaHMax(chData.getCh(),LocData.getBSPLocation());
                    }
                    mLocationProcessor.notifyObserversCh(chData.getCh(),mChDataStorage.getLastLocation(chData.getCh()));
                }

            }
            // When the speed check rejected the payload, the slots still hold the previous pair,
            // so these two checks compare that pair while the notification sends the incoming
            // value.
            if(mChDataStorage.isChangeBattery(chData.getCh())){
                mParametroChangeProcessor.notifyObserversCh(Parametro.BATTERIA,chData.getCh(),chData.getCarica());
            }
            if(mChDataStorage.isChangeOnOff(chData.getCh())){
                mParametroChangeProcessor.notifyObserversCh(Parametro.ONOFF,chData.getCh(),chData.getOn());

            }
        }

    }


    /**
     * Writes one row to PosizioniCh inside a transaction and returns the new row id. The id stays
     * -1 when insert throws, and SQLiteDatabase.insert also returns -1 on failure. The finally
     * block always ends the transaction.
     */
    private synchronized long saveChLocation(int ch, BSPLocation location){
        synchronized (mReuseValues){
            mReuseValues.clear();
            mReuseValues.put("CH", ch);
            mReuseValues.put("LAT",location.getLatitude());
            mReuseValues.put("LNG",location.getLongitude());
            mReuseValues.put("ALT",location.getAltitude());
            mReuseValues.put("TIME",location.getTime());
            dbCh.beginTransaction();
            long newRowId = -1;

            try {
                newRowId = dbCh.insert("PosizioniCh", null, mReuseValues);
                dbCh.setTransactionSuccessful();
            }catch (Exception ex){
                Log.e("DATA CONTAINER","Errore memorizzazione posizione: "+newRowId);
            }finally {
                dbCh.endTransaction();
            }
            Log.d("DATA CONTAINER","Posizione salvata: "+newRowId);

            return newRowId;
        }
    }

    /**
     * Same steps as saveChLocation, writing to PosizioniLoc in the locator database with the
     * serial number in column MAT.
     */
    private synchronized long saveLocLocation(int sn,BSPLocation location){
        synchronized (mReuseValues){
            mReuseValues.clear();
            mReuseValues.put("MAT", sn);
            mReuseValues.put("LAT",location.getLatitude());
            mReuseValues.put("LNG",location.getLongitude());
            mReuseValues.put("ALT",location.getAltitude());
            mReuseValues.put("TIME",location.getTime());
            dbLoc.beginTransaction();
            long newRowId = -1;

            try {
                newRowId = dbLoc.insert("PosizioniLoc", null, mReuseValues);
                dbLoc.setTransactionSuccessful();
            }catch (Exception ex){
                Log.e("DATA CONTAINER","Errore memorizzazione Loc posizione: "+newRowId);
            }finally {
                dbLoc.endTransaction();
            }
            Log.d("DATA CONTAINER","Posizione Loc salvata: "+newRowId);

            return newRowId;
        }
    }

    /**
     * Store Locator data into local mem update old data
     * @param locData
     */
    public synchronized void addLocData(LocDataTablet locData){

        // On the first payload LocData is built twice from the same data, so LocDataOld is set
        // before the speed calculation.
        boolean firstPayload = this.LocData == null;
        if(firstPayload){
            this.LocData = new TabletLocDataLocal(locData);
        }
        LocDataOld = this.LocData;
        synchronized (this.LocData){
            this.LocData = new TabletLocDataLocal(locData);
        }

        if(LocDataOld != null){
            // Time is in fractional seconds. For example 20 m over 10 s is 2 m/s, above 1.5, so the
            // heading comes from GPS, while 0.4 m over 0.5 s is 0.8 m/s and it does not.
            double vel = ((double)LocDataOld.getBSPLocation().distanceTo((this.LocData.getBSPLocation()))/((this.LocData.getBSPLocation().getTime() - LocDataOld.getBSPLocation().getTime())/1000.0));
            if(vel > 1.5){// 5.4 KM/H
                // allora passiamo a gps
                Costant.COMPASS_GPS = true;
            }else{
                //torna a internal;
                Costant.COMPASS_GPS = false;
            }
        }else{
            Costant.COMPASS_GPS = false;
        }

        // When neither the external mode nor GPS speed applies, no heading is sent for this
        // payload.
        if(Costant.COMPASS_MODE == CompassMode.EXTERNAL || Costant.COMPASS_GPS){
            if(Costant.COMPASS_GPS){
                // The bearing from the previous to the new position is negated before it is sent.
                mCompassProcessor.notifyObservers(-LocDataOld.getLocation().bearingTo(this.LocData.getLocation()));
            }else{
                mCompassProcessor.notifyObservers((float) this.LocData.getCompassDegree());
            }

        }

        if(!LocDataOld.getBSPLocation().equals(this.LocData.getBSPLocation())){

            if(this.LocData.getBSPLocation().getLongitude() == 0 && this.LocData.getBSPLocation().getLatitude() == 0){
                Log.d("DATA CONTAINER","Scarto Posizione Palmare");
            }else{
                saveLocLocation(this.LocData.getSnLoc(),this.LocData.getBSPLocation());
                // Each channel's delta height is recomputed against this locator altitude. A
                // locator altitude of exactly -45 is skipped.
                mChDataStorage.ChStatRecalcDeltaHMax(this.LocData.getBSPLocation());
                mLocationProcessor.notifyObserversLoc(this.LocData.getBSPLocation());
            }

        }
        // Satellites and battery are notified for the first payload, then only when they differ
        // from the previous payload.
        if(firstPayload || LocDataOld.getGPSNum()!=LocData.getGPSNum()){
            mParametroChangeProcessor.notifyObserversLoc(Parametro.SATELLITI,this.LocData.getGPSNum());
        }
        if(firstPayload || LocDataOld.getBatteryLevel()!=LocData.getBatteryLevel()){
            mParametroChangeProcessor.notifyObserversLoc(Parametro.BATTERIA,this.LocData.getBatteryLevel());

        }
    }

    /**
     * Each database is closed before its helper.
     */
    public void closeDb(){
        dbCh.close();
        mDbChHelper.close();
        dbLoc.close();
        mDbLocHelper.close();
    }




    //***** UI SECTION ****************************************************************************

    //****** HASH SECTION ******************************************************

    public Set<Integer> getKey(){
        return this.mChDataStorage.getKey();
    }

    public TabletCHDataLocal getChData(int ch){
       return mChDataStorage.getLastPayload(ch);
    }



    /**
     * Statistics are kept. With LocData null, the next addLocData is handled as the first. Takes the
     * same lock as addLocData and addCHData, so it never runs in the middle of them.
     */
    public synchronized void clear(){
        if(LocData != null){
            synchronized (LocData){
                LocData = null;
            }
        }
        if  (mChDataStorage != null){
            synchronized (mChDataStorage){
                mChDataStorage.clear();
            }
        }

    }



    /**
     * This getter and the similar ones below return -1 when the channel has no statistics or the
     * value is unset. For example, a statistic still at 0 reads as -1.
     */
    public float getChVel(int ch){
        try {
            return this.mChDataStorage.getVel(ch);
        } catch (Exception e) {
            return -1;
        }
    }

    public float getChStatDistance(int ch){
        try {
            return this.mChDataStorage.getDistance(ch);
        } catch (Exception e) {
            return -1;
        }
    }

    public float getChStatDisTot(int ch){
        try {
            return this.mChDataStorage.getDiscesaTot(ch);
        } catch (Exception e) {
            return -1;
        }
    }

    public float getChStatAscTot(int ch){
        try {
            return this.mChDataStorage.getAscesaTot(ch);
        } catch (Exception e) {
            return -1;
        }
    }
    public float getChStatVMax(int ch){
        try {
            return this.mChDataStorage.getVelMax(ch);
        } catch (Exception e) {
            return -1;
        }
    }

    public float getChStatVABS(int ch){
        try {
            return this.mChDataStorage.getVelABS(ch);
        } catch (Exception e) {
            return -1;
        }
    }

    public float getChStatHMax(int ch){
        try {
            return this.mChDataStorage.getHMax(ch);
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean resetChStat(int ch){
        return this.mChDataStorage.resetStat(ch);
    }

    /**
     * Returns -1000000, matching the storage's unset marker, because -1 is a valid delta height.
     */
    public float getChStatDeltaHMax(int ch){
        try {
            return this.mChDataStorage.getDeltaHMax(ch);
        } catch (Exception e) {
            return -1000000;
        }

    }

    public long getChstatStartTime(int ch){
        try {
            return this.mChDataStorage.getStatStartTime(ch);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * This and getChStatVMaxDw fall through to -1 after the catch, so the result is the same as in
     * the getters above.
     */
    public float getChStatVMaxUp(int ch){
        try {
            return this.mChDataStorage.getVMaxUp(ch);
        } catch (Exception e) {
        }
        return -1;
    }

    public float getChStatVMaxDw(int ch){
        try {
            return this.mChDataStorage.getVMaxDw(ch);
        } catch (Exception e) {
        }
        return -1;
    }
    public void asyncSaveChStat(Context context, int ch){
        this.mChDataStorage.asyncSaveChStat(context,ch);
    }
    


}
