/*
 * Builds a location request from the current cell tower or from visible Wi-Fi access points, posts
 * it as JSON through the caller's GeocodeLocationHelperInterface, and reads latitude and longitude
 * from the JSON reply. getLocation tries a cell-based request first and falls back to a Wi-Fi
 * request. Each request uses a fresh GoogleLocationRequestBuilder, whose createWith methods pick a
 * CellInfo subclass and whose create method writes the common header before that subclass adds its
 * own fields. The calls block, so the caller's thread waits on the network.
 */
package com.weather.Whole.tools;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGetLocation {
    
    private final String GOOGLE_URL = "https://www.google.com/loc/json";
    /**
     * Provider name given to every Location returned by parseLocation.
     */
    public final String NAME = "www.google.com/loc/json";
    private Context mContext = null;
    public GoogleGetLocation(Context context){
        mContext = context;
        // mTeleMgr is read by the request builder for the phone type, the operator code and the
        // cell location.
        mTeleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    /**
     * Takes the first three digits of the operator code, so "31026" gives 310; a null, shorter or
     * non-numeric operator keeps the default 460.
     */
    protected int getMccFromOperator(String operator) {
        int mcc = 460;
        if (operator == null || operator.length() < 3)
            return mcc;
        try {
            mcc = Integer.valueOf(operator.substring(0, 3));
        } catch (NumberFormatException e) {
        }
        return mcc;
    }
    
    /**
     * Characters from the 4th on, e.g. "31026" gives 26 and "310260" gives 260.
     * Returns 0 when the string is shorter than 5 or not numeric.
     */
    protected int getMncFromOperator(String operator) {
        int mnc = 0;
        if (operator == null || operator.length() < 5)
            return mnc;
        try {
            mnc = Integer.valueOf(operator.substring(3));
        } catch (NumberFormatException e) {
        }
        return mnc;
    }
    
    /**
     * Expects a reply whose "location" object holds numeric latitude and longitude; any failure,
     * such as malformed JSON or a missing key, is logged and gives null. Only latitude and
     * longitude are set on the result.
     */
    protected Location parseLocation(String result) {
        Location location = null;
        try {
            Log.d("GoogleLocationRequestBuilder", "Location, google result: " + result);
            JSONObject jsonObject = new JSONObject(result);
            JSONObject locationObject = (JSONObject) jsonObject.get("location");
            double latitude = locationObject.getDouble("latitude");
            double longitude = locationObject.getDouble("longitude");
            location = new Location(NAME);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        } catch (Exception e) {
            Log.e("GoogleLocationRequestBuilder", e.toString());
        }
        return location;
    }
    
    private TelephonyManager mTeleMgr = null;
    /**
     * Returns the first location parsed from a cell request and then from a Wi-Fi request. A
     * request is skipped when its builder returns null, and null is returned when neither yields a
     * location.
     */
    public Location getLocation(GeocodeLocationHelperInterface h) {
        JSONObject locationRequest = new GoogleLocationRequestBuilder()
        .createWithNetwork();
        if (locationRequest != null) {
            String result = h.downloadHttpPostAsString(GOOGLE_URL,
                    locationRequest.toString());
            Location location = parseLocation(result);
            if (location != null)
                return location;
        }

        JSONObject wifiLocationRequest = new GoogleLocationRequestBuilder()
                .createWithWifi();
        if (wifiLocationRequest != null) {
            String result = h.downloadHttpPostAsString(GOOGLE_URL,
                    wifiLocationRequest.toString());
            Location location = parseLocation(result);
            if (location != null)
                return location;
        }
        return null;
    }
    
    /**
     * Holds the state for one request (the chosen cell and the country code), which is why
     * getLocation creates a new builder for each request.
     */
    class GoogleLocationRequestBuilder {

        public JSONObject createWithNetwork() {
            type = mTeleMgr.getPhoneType();
            String operator = mTeleMgr.getNetworkOperator();

            // Only GSM and CDMA phones give a cell; any other phone type leaves cell null, so
            // create() returns null.
            if (type == TelephonyManager.PHONE_TYPE_GSM) {
                GsmCellLocation loc = (GsmCellLocation) mTeleMgr
                        .getCellLocation();
                if (loc != null) {
                    GSMInfo gsmInfo = new GSMInfo();
                    gsmInfo.cid = loc.getCid();
                    gsmInfo.lac = loc.getLac();
                    gsmInfo.mnc = getMncFromOperator(operator);
                    cell = gsmInfo;
                    Log.d("GoogleLocationRequestBuilder", "Location, gsm, cid = " + gsmInfo.cid
                            + ", lac = " + gsmInfo.lac + ", mnc = " + gsmInfo.mnc);
                }
            } else if (type == TelephonyManager.PHONE_TYPE_CDMA) {
                CdmaCellLocation loc = (CdmaCellLocation) mTeleMgr.getCellLocation();
                if (loc != null) { /*
                                    * BSID is Base station ID NID is Network ID SID
                                    * is System ID
                                    */
                    CDMAInfo cdmaInfo = new CDMAInfo();
                    cdmaInfo.bid = loc.getBaseStationId();
                    cdmaInfo.nid = loc.getNetworkId();
                    cdmaInfo.sid = loc.getSystemId();
                    // A CDMA cell with a zero base station, network or system ID is not used, and
                    // no request is built from it.
                    if (cdmaInfo.isValidCellInfo())
                        cell = cdmaInfo;
                    Log.d("GoogleLocationRequestBuilder", "Location, cdma, bid = " + cdmaInfo.bid +
                            ", nid = " + cdmaInfo.nid + ", sid = " + cdmaInfo.sid);
                    Log.d("GoogleLocationRequestBuilder", "Location, cdma, latitude = " +
                            loc.getBaseStationLatitude() + ", longitude = " +
                            loc.getBaseStationLongitude());
                }
            }
            
            // The country code is parsed only when a cell was found, because create() produces
            // nothing otherwise.
            if (cell != null)
                mcc = getMccFromOperator(operator);

            return create();
        }

        /**
         * Returns null when Wi-Fi is disabled; otherwise it collects every scanned access point
         * plus the connected one.
         */
        public JSONObject createWithWifi() {
            type = mTeleMgr.getPhoneType();
            String operator = mTeleMgr.getNetworkOperator();
            // Unlike createWithNetwork, this method always parses the country code.
            mcc = getMccFromOperator(operator);
            
            wifiList.clear();
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                return null;
            }
            List<ScanResult> scanResults = wifiManager.getScanResults();
            WifiTowerInfo info = new WifiTowerInfo();
            if (scanResults != null && scanResults.size() > 0) {
                info.setWifiScanList(scanResults);
                cell = info;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The connected access point is appended after the scan results, so it can appear
            // twice in the request.
            if (wifiInfo != null) {
                info.setConnectWifiInfo(wifiInfo);
                cell = info;
            }
            return create();
        }

        private CellInfo cell = null;
        private int mcc;
        private int type;
        private List<WifiTowerInfo> wifiList = new ArrayList<WifiTowerInfo>();

        /**
         * Writes the fixed header fields and the country code, then lets the chosen CellInfo add
         * its own fields; with no cell, or on a JSONException, it returns null.
         */
        private JSONObject create() {
            if (cell != null) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("version", "1.1.0");
                    object.put("host", "maps.google.com");
                    object.put("home_mobile_country_code", mcc);
                    object.put("request_address", "true");
                    object.put("address_language", "zh_CN");
                    cell.fillRequest(object);
                    return object;
                } catch (JSONException e) {
                    Log.e("GoogleLocationRequestBuilder", e.toString());
                }
            } else {
                Log.d("GoogleLocationRequestBuilder", "Location, unknown phone type, no request be made");
            }
            return null;
        }

        private class WifiTowerInfo extends CellInfo {

            /**
             * Pairs of BSSID and signal level in dBm, in the order they were added.
             */
            List<Pair<String, Integer>> mTowerInfo = new ArrayList<Pair<String, Integer>>();

            public void setWifiScanList(List<ScanResult> scanResult) {
                for (ScanResult result : scanResult) {
                    mTowerInfo.add(new Pair<String, Integer>(result.BSSID, result.level));
                }
            }

            public void setConnectWifiInfo(WifiInfo connectInfo) {
                mTowerInfo.add(new Pair<String, Integer>(connectInfo.getBSSID(), connectInfo
                        .getRssi()));
            }

            /**
             * Each pair becomes one wifi_towers entry with its age set to 0.
             */
            public void fillRequest(JSONObject request) throws JSONException {
                JSONObject wifiTowerInfo = null;
                JSONArray wifiTowers = new JSONArray();
                for (Pair<String, Integer> tower : mTowerInfo) {
                    wifiTowerInfo = new JSONObject();
                    wifiTowerInfo.put("mac_address", tower.first);
                    wifiTowerInfo.put("signal_strength", tower.second);
                    wifiTowerInfo.put("age", 0);
                    wifiTowers.put(wifiTowerInfo);
                }

                request.put("wifi_towers", wifiTowers);
                Log.d("GoogleLocationRequestBuilder", "Location, wifiTowerInfo is: " + request.toString());
            }
        }

        private class GSMInfo extends CellInfo {
            int cid;

            int lac;

            int mnc;

            /**
             * mcc is read from the enclosing builder, so it must be set before create() runs;
             * createWithNetwork sets it whenever a cell is found.
             */
            public void fillRequest(JSONObject request) throws JSONException {
                request.put("radio_type", "gsm");
                JSONObject cellInfo = new JSONObject();
                JSONArray cellTowers = new JSONArray();
                cellInfo.put("cell_id", cid);
                cellInfo.put("location_area_code", lac);
                cellInfo.put("mobile_country_code", mcc);
                cellInfo.put("mobile_network_code", mnc);
                cellInfo.put("age", 0);
                cellTowers.put(cellInfo);
                request.put("cell_towers", cellTowers);
            }
        }

        /**
         * The CDMA IDs go into the GSM field names: the base station ID as cell_id, the network ID
         * as location_area_code and the system ID as mobile_network_code.
         */
        private class CDMAInfo extends CellInfo {
            int bid;

            int nid;

            int sid;

            public boolean isValidCellInfo() {
                return (bid != 0 && nid != 0 && sid != 0);
            }

            public void fillRequest(JSONObject request) throws JSONException {
                request.put("radio_type", "cdma");
                JSONObject cellInfo = new JSONObject();
                JSONArray cellTowers = new JSONArray();
                cellInfo.put("cell_id", bid);
                cellInfo.put("location_area_code", nid);
                cellInfo.put("mobile_country_code", mcc);
                cellInfo.put("mobile_network_code", sid);
                cellInfo.put("age", 0);
                cellTowers.put(cellInfo);
                request.put("cell_towers", cellTowers);
            }
        }

        /**
         * Each subclass writes its own radio or Wi-Fi part into the request that create() has
         * started.
         */
        private abstract class CellInfo {
            public abstract void fillRequest(JSONObject request) throws JSONException;
        }
    }
}
