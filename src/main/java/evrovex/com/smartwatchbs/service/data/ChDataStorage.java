/*
 * Keeps, per channel number, the latest and previous payload plus a running statistics object, and
 * answers queries on them. A payload enters through addLocationIsChange, which needs addCh and
 * addCalChData to have created that channel's entries first. It rejects implausible jumps, shifts
 * the new payload into the old slot, feeds the statistics with the pair of positions and reports
 * whether the position moved. ChStatRecalcDeltaHMax adds altitude differences against a reference
 * location. The getters read statistics and throw DataNotFoundException when a value is unset.
 * Each map is guarded by its own monitor, and methods that take both also hold the object's
 * monitor.
 */
package evrovex.com.smartwatchbs.service.data;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import evrovex.com.smartwatchbs.utils.SaveChStatService;

import com.model.BSPLocation;
import com.model.ChCalcData;
import com.model.local.TabletCHDataLocal;
import com.model.tablet.CHDataTablet;

import java.util.HashMap;
import java.util.Set;

public class ChDataStorage {

    /**
     * Indexes into each channel's two-slot array: NEW holds the latest accepted payload and OLD
     * holds the one before it.
     */
    private static final int NEW = 0;
    private static final int OLD = 1;

    /**
     * Channel number to its [NEW, OLD] payload pair. A slot is null until enough payloads have
     * arrived.
     */
    private HashMap<Integer,TabletCHDataLocal[]> storage = new HashMap<Integer,TabletCHDataLocal[]>();
    /**
     * Channel number to its statistics. clear does not touch this map, so totals outlive a reset
     * of the payloads.
     */
    private HashMap<Integer,ChCalcData> calDataStorage= new HashMap<Integer,ChCalcData>();


    public boolean isDataAvailable(int ch){
        synchronized (storage){
            return this.storage.containsKey(ch);
        }
    }

    /**
     * Calling this again for a known channel replaces its pair with two empty slots.
     */
    public synchronized void addCh(int ch){
        synchronized (storage) {
            this.storage.put(ch, new TabletCHDataLocal[2]);
        }
    }

    public boolean isDataCalAvailable(int ch){
        synchronized (calDataStorage){
            return this.calDataStorage.containsKey(ch);
        }
    }

    /**
     * Synchronized, as ChStatRecalcDeltaHMax is, so no channel is added while it iterates the map.
     */
    public synchronized void addCalChData(int ch, Location location){
        synchronized (calDataStorage){
            calDataStorage.put(ch,new ChCalcData(ch,location));
        }
    }



    /**
     * Requires addCh for this channel beforehand, since the pair is dereferenced without a null
     * check, and addCalChData too once a second fix with coordinates arrives. A latitude or
     * longitude of exactly 0 is treated as no fix and skips both the speed check and the
     * statistics. Returns false only for a rejected jump, true for a channel's first payload, and
     * otherwise what locationChange reports when comparing the previous payload with the new one.
     */
    public synchronized  boolean addLocationIsChange(CHDataTablet chData){
        TabletCHDataLocal payloadTmp = new TabletCHDataLocal(chData);

        synchronized (storage) {
            TabletCHDataLocal[] payloadArray = storage.get(chData.getCh());
            if(payloadArray[NEW]!= null && payloadArray[NEW].getBSPLocation()!= null && payloadArray[NEW].getBSPLocation().getLatitude() !=0 && payloadArray[NEW].getBSPLocation().getLongitude() !=0
                    && payloadTmp.getBSPLocation()!=null && payloadTmp.getBSPLocation().getLatitude() !=0 && payloadTmp.getBSPLocation().getLongitude() !=0) {
                // Fractional seconds, so 1999 ms is 1.999 s. Only fixes with the same time give a
                // dTime of 0: a non-zero distance then gives Infinity and is discarded, while zero
                // distance gives NaN and is kept.
                float dTime = (payloadTmp.getBSPLocation().getTime() - payloadArray[NEW].getBSPLocation().getTime())/1000f;
                float dDist = payloadArray[NEW].getBSPLocation().distanceTo(payloadTmp.getBSPLocation());
                // For example, 500 m in 4 s gives 125 m/s, which exceeds the limit, so the method
                // returns before the slots change and the stored pair is the same as before the
                // call.
                float vel = dDist / dTime;
                // speed in m/s above which the position is discarded
                if(vel> 111.0F){
                    Log.d("CH DATA STORAGE","Scarto Posizione per dati inconsistenti: "+payloadTmp.getBSPLocation().getExtras()+" "+payloadTmp.getBSPLocation().getLongitude());
                    return false;
                }
            }
            // The shift happens only after the check passes, so a rejected payload never displaces
            // the stored pair.
            payloadArray[OLD] = payloadArray[NEW];
            payloadArray[NEW] = new TabletCHDataLocal(chData);

            if( payloadArray[OLD] != null){
                // Statistics are fed only when both the previous and the new fix have coordinates.
                if(  payloadArray[OLD].getBSPLocation().getLatitude() !=0 &&  payloadArray[OLD].getBSPLocation().getLongitude() !=0
                        && payloadArray[NEW].getBSPLocation().getLatitude() !=0 && payloadArray[NEW].getBSPLocation().getLongitude() !=0){
                    synchronized (calDataStorage){
                        calDataStorage.get(payloadArray[NEW].getCh()).addComputeData(payloadArray[OLD].getBSPLocation(),payloadArray[NEW].getBSPLocation());
                    }
                }


                return payloadArray[OLD].locationChange(payloadArray[NEW]);
            }else{
                return true;
            }
        }
    }

    /**
     * Needs a payload stored for ch. A channel that was only added through addCh has a null NEW
     * slot.
     */
    public synchronized BSPLocation getLastLocation(int ch){
        synchronized (storage) {
            return storage.get(ch)[NEW].getBSPLocation();
        }
    }

    /**
     * After this, isDataAvailable is false for every channel while isDataCalAvailable stays true.
     * The next payload of a channel gets fresh slots through addCh and keeps feeding its existing
     * statistics.
     */
    public synchronized void clear(){
        synchronized (storage) {
            this.storage.clear();
            this.storage = new HashMap<Integer, TabletCHDataLocal[]>();
        }
    }

    public Set<Integer> getKey(){
        synchronized (storage) {
            return this.storage.keySet();
        }
    }


    /**
     * For every channel with a payload whose last altitude is non-zero, adds the channel altitude
     * minus the given altitude, truncated to int. For example 1250.7 against 1200.2 adds 50. A given
     * altitude of exactly -45 is ignored.
     */
    public synchronized void ChStatRecalcDeltaHMax(BSPLocation loc){
        synchronized (loc){
            if(loc.getAltitude() == -45){
                Log.e("DEBUG","Aletezza Scartata: "+loc.getAltitude());
                return;
            }
            for (ChCalcData  mCHCalcData : calDataStorage.values()) {
                if(getLastPayload(mCHCalcData.getCh()) != null && getLastLocation(mCHCalcData.getCh()).getAltitude()!=0){
                    mCHCalcData.addDeltaHMax((int)(getLastLocation(mCHCalcData.getCh()).getAltitude() - loc.getAltitude()));
                }
            }
        }
    }

/**
 * Lock order here is this, loc, calDataStorage, then storage inside getLastLocation. That is the
 * reverse of addLocationIsChange, which takes storage before calDataStorage. Every method that
 * nests the two inner locks also holds this first, so the two orders never interleave. For
 * example, a channel altitude of 300.9 against 1000 adds (int)-699.1, which is -699.
 */
public synchronized void ChStatRecalcDeltaHMax(int ch, BSPLocation loc){
    synchronized (loc){
        if(loc.getAltitude() == -45){
            Log.e("DEBUG","Aletezza Scartata: "+loc.getAltitude());
            return;
        }
        synchronized (calDataStorage){
            ChCalcData itemCoolar = calDataStorage.get(ch);
            if(itemCoolar!=null && getLastLocation(itemCoolar.getCh()).getAltitude()!=0){
                itemCoolar.addDeltaHMax((int)(getLastLocation(itemCoolar.getCh()).getAltitude() - loc.getAltitude()));
            }
        }
    }
}

    /**
     * Null for a channel that has sent nothing yet.
     */
    public TabletCHDataLocal getLastPayload(int ch){
        synchronized (storage) {
            TabletCHDataLocal[] payloadArray = storage.get(ch);
            return payloadArray == null ? null : payloadArray[NEW];
        }
    }

    /**
     * Returns true for the first payload and whenever the battery level differs from the previous one.
     */
    public boolean isChangeBattery(int ch){
        synchronized (storage) {
            TabletCHDataLocal[] payloadData = storage.get(ch);
            if (payloadData[OLD] == null) {
                return true;
            } else {
                return (payloadData[NEW].getBatteryLevel() != payloadData[OLD].getBatteryLevel());
            }
        }
    }

    /**
     * Returns true for the first payload and whenever the on/off value differs from the previous one.
     */
    public boolean isChangeOnOff(int ch){
        synchronized (storage) {
            TabletCHDataLocal[] payloadData = storage.get(ch);
            if (payloadData[OLD] == null) {
                return true;
            } else {
                return (payloadData[NEW].getOnOff() != payloadData[OLD].getOnOff());
            }
        }
    }

    /**
     * This getter and the five like it below throw when the channel has no statistics or the value
     * is not positive, so a real 0, such as the speed of a still channel, is reported as missing.
     */
    public float getVel(int ch)throws DataNotFoundException{
        synchronized (calDataStorage){
            ChCalcData itemCoolar = calDataStorage.get(ch);
            if (itemCoolar != null && itemCoolar.getInstantVel()>0) {
                return itemCoolar.getInstantVel();
            } else {
                throw new DataNotFoundException("Velocità canale "+ch+" non trovata");
            }
        }

    }

    public float getDistance(int ch)throws DataNotFoundException{
        synchronized (calDataStorage){
            ChCalcData itemCoolar = calDataStorage.get(ch);
            if (itemCoolar != null && itemCoolar.getTotDistance()>0) {
                return itemCoolar.getTotDistance();
            } else {
                throw new DataNotFoundException("DistanzaTot canale "+ch+" non trovata");
            }
        }
    }

    public float getDiscesaTot(int ch)throws DataNotFoundException{
        synchronized (calDataStorage){
            ChCalcData itemCoolar = calDataStorage.get(ch);
            if (itemCoolar != null && itemCoolar.getDiscesaTot()>0) {
                return itemCoolar.getDiscesaTot();
            } else {
                throw new DataNotFoundException("Discesa tot canale "+ch+" non trovata");
            }
        }
    }


    public float getAscesaTot(int ch)throws DataNotFoundException{
        synchronized (calDataStorage){
            ChCalcData itemCoolar = calDataStorage.get(ch);
            if (itemCoolar != null && itemCoolar.getAscesaTot()>0) {
                return itemCoolar.getAscesaTot();
            } else {
                throw new DataNotFoundException("Ascesa tot canale "+ch+" non trovata");
            }
        }
    }

    public float getVelMax(int ch)throws DataNotFoundException{
        synchronized (calDataStorage){
            ChCalcData itemCoolar = calDataStorage.get(ch);
            if (itemCoolar != null && itemCoolar.getVelMax()>0) {
                return itemCoolar.getVelMax();
            } else {
                throw new DataNotFoundException("Vel Max canale "+ch+" non trovata");
            }
        }
    }

    public float getVelABS(int ch)throws DataNotFoundException{
        synchronized (calDataStorage){
            ChCalcData itemCoolar = calDataStorage.get(ch);
            if (itemCoolar != null && itemCoolar.getVelABS()>0) {
                return itemCoolar.getVelABS();
            } else {
                throw new DataNotFoundException("Vel ABS canale "+ch+" non trovata");
            }
        }
    }

    public float getHMax(int ch)throws DataNotFoundException {
        synchronized (calDataStorage){
            ChCalcData itemCoolar = calDataStorage.get(ch);
            if (itemCoolar != null && itemCoolar.getHMax()>0) {
                return itemCoolar.getHMax();
            } else {
                throw new DataNotFoundException("Alt Max canale " + ch + " non trovata");
            }
        }
    }

    /**
     * Restarts the channel's statistics from its last stored position, so a payload must exist for
     * ch. Returns false when the channel has no statistics entry.
     */
    public synchronized boolean resetStat(int ch) {
        synchronized (calDataStorage){
            ChCalcData itemCoolar = calDataStorage.get(ch);
            if (itemCoolar != null) {
                itemCoolar.resetStat(getLastLocation(ch));
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Wraps the channel's ChCalcData in a Bundle under "DATA", puts that bundle in the intent
     * under "DATA" again, and starts SaveChStatService through the application context. A channel
     * without statistics puts null. This method takes no lock.
     */
    public void asyncSaveChStat(Context context, int ch){
        Intent serviceIntent = new Intent(context, SaveChStatService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", calDataStorage.get(ch));
        serviceIntent.putExtra("DATA",bundle);
        context.getApplicationContext().startService(serviceIntent);
    }

    /**
     * -1000000 is the unset marker here, because negative deltas are valid values, unlike the
     * getters above.
     */
    public float getDeltaHMax(int ch) throws DataNotFoundException {
        synchronized (calDataStorage){
            ChCalcData itemCoolar = calDataStorage.get(ch);
            if (itemCoolar != null && itemCoolar.getDeltaHMax() != -1000000) {
                return itemCoolar.getDeltaHMax();
            } else {
                throw new DataNotFoundException("Delta H canale " + ch + " non trovata");
            }
        }
    }

    /**
     * -1 marks an unset start time. Unlike the velocity getters, a value of 0 is returned.
     */
    public long getStatStartTime(int ch) throws DataNotFoundException {
        synchronized (calDataStorage) {
            ChCalcData itemCoolar = calDataStorage.get(ch);
            if (itemCoolar != null && itemCoolar.getStartTime() != -1) {
                return itemCoolar.getStartTime();
            } else {
                throw new DataNotFoundException("Tempo di start canale " + ch + " non trovata");
            }
        }
    }

    /**
     * -1 marks unset here and in getVMaxDw, so 0 and other negative values are returned as they
     * are.
     */
    public float getVMaxUp(int ch) throws DataNotFoundException {
        synchronized (calDataStorage){
            ChCalcData itemCoolar = calDataStorage.get(ch);
            if (itemCoolar != null && itemCoolar.getVMaxUp() != -1) {
                return itemCoolar.getVMaxUp();
            } else {
                throw new DataNotFoundException("VMax Up canale " + ch + " non trovata");
            }
        }
    }

    public float getVMaxDw(int ch) throws DataNotFoundException {
        synchronized (calDataStorage) {
            ChCalcData itemCoolar = calDataStorage.get(ch);
            if (itemCoolar != null && itemCoolar.getVMaxDw() != -1) {
                return itemCoolar.getVMaxDw();
            } else {
                throw new DataNotFoundException("VMax Dw canale " + ch + " non trovata");
            }
        }
    }
}
