/*
 * Turns the phone's radio data into a location through the Google geolocation URL: a request
 * builder packs either the serving GSM or CDMA cell, or the Wi-Fi access points, into a JSON body,
 * and the helper posts it and returns the reply as a string. getLocation tries the cell request
 * first and the Wi-Fi request second, each with a new builder, and parseLocation reads latitude
 * and longitude from the reply into a Location. Operator digits from TelephonyManager give the
 * country and network codes.
 */
package com.miui.weather.tools;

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
	public final String NAME = "www.google.com/loc/json";
	private Context mContext = null;
	private TelephonyManager mTeleMgr = null;

	/**
	 * Holds at most one CellInfo; create() returns null when none was set. getLocation makes a new
	 * builder per attempt, so the cell and Wi-Fi requests share no state.
	 */
	class GoogleLocationRequestBuilder {
		private int mcc;
		private int type;
		private CellInfo cell = null;
		private List<WifiTowerInfo> wifiList = new ArrayList();

		private class CDMAInfo extends CellInfo {
			int bid;
			int nid;
			int sid;

			private CDMAInfo() {
				super();
			}

			/**
			 * Any zero id rejects the cell; createWithNetwork then leaves cell null and no cell
			 * request is sent.
			 */
			public boolean isValidCellInfo() {
				return (this.bid == 0 || this.nid == 0 || this.sid == 0) ? false
						: true;
			}

			/**
			 * Maps CDMA ids onto the GSM-style keys: base station id as cell_id, network id as
			 * location_area_code and system id as mobile_network_code.
			 */
			public void fillRequest(JSONObject request) throws JSONException {
				request.put("radio_type", "cdma");
				JSONArray cellTowerInfo = new JSONArray();
				JSONObject towerInfo = new JSONObject();
				towerInfo.put("cell_id", this.bid);
				towerInfo.put("location_area_code", this.nid);
				towerInfo.put("mobile_country_code", GoogleLocationRequestBuilder.this.mcc);
				towerInfo.put("mobile_network_code", this.sid);
				towerInfo.put("age", 0);
				cellTowerInfo.put(towerInfo);
				request.put("cell_towers", cellTowerInfo);
			}
		}

		private class GSMInfo extends CellInfo {
			int cid;
			int lac;
			int mnc;

			private GSMInfo() {
				super();
			}

			public void fillRequest(JSONObject request) throws JSONException {
				request.put("radio_type", "gsm");
				JSONArray cellTowerInfo = new JSONArray();
				JSONObject towerInfo = new JSONObject();
				towerInfo.put("cell_id", this.cid);
				towerInfo.put("location_area_code", this.lac);
				towerInfo.put("mobile_country_code", GoogleLocationRequestBuilder.this.mcc);
				towerInfo.put("mobile_network_code", this.mnc);
				towerInfo.put("age", 0);
				cellTowerInfo.put(towerInfo);
				request.put("cell_towers", cellTowerInfo);
			}
		}

		/**
		 * Holds access points rather than a cell: each pair is a BSSID with its signal level, scan
		 * results first and the connected one appended last.
		 */
		private class WifiTowerInfo extends CellInfo {
			List<Pair<String, Integer>> mTowerInfo;

			private WifiTowerInfo() {
				super();
				this.mTowerInfo = new ArrayList();
			}

			public void setWifiScanList(List<ScanResult> scanResults) {
				for (ScanResult wifiScan : scanResults) {
					this.mTowerInfo.add(new Pair(wifiScan.BSSID,
							Integer.valueOf(wifiScan.level)));
				}
			}

			public void setConnectWifiInfo(WifiInfo wifiInfo) {
				this.mTowerInfo.add(new Pair(wifiInfo.getBSSID(), Integer
						.valueOf(wifiInfo.getRssi())));
			}

			/**
			 * Unlike the cell variants, this sets no radio_type and sends every collected access
			 * point, not just one.
			 */
			public void fillRequest(JSONObject request) throws JSONException {
				JSONArray wifi = new JSONArray();
				for (Pair<String, Integer> info : this.mTowerInfo) {
					JSONObject towerInfo = new JSONObject();
					towerInfo.put("mac_address", info.first);
					towerInfo.put("signal_strength", info.second);
					towerInfo.put("age", 0);
					wifi.put(towerInfo);
				}
				request.put("wifi_towers", wifi);
				Log.d("GoogleLocationRequestBuilder", "Location, wifiTowerInfo is: "
						+ request.toString());
			}
		}

		public JSONObject createWithNetwork() {
			this.type = GoogleGetLocation.this.mTeleMgr.getPhoneType();
			String operator = GoogleGetLocation.this.mTeleMgr.getNetworkOperator();
			// Only GSM and CDMA phones give a cell; any other phone type leaves cell null and this
			// attempt returns null.
			if (this.type == TelephonyManager.PHONE_TYPE_GSM) {
				GsmCellLocation location = (GsmCellLocation) GoogleGetLocation.this.mTeleMgr
						.getCellLocation();
				if (location != null) {
					GSMInfo info = new GSMInfo();
					info.cid = location.getCid();
					info.lac = location.getLac();
					// The network code comes from characters 3 and 4 of the operator string.
					info.mnc = GoogleGetLocation.this.getMncFromOperator(operator);
					this.cell = info;
					Log.d("GoogleLocationRequestBuilder", "Location, gsm, cid = "
							+ info.cid + ", lac = " + info.lac + ", mnc = "
							+ info.mnc);
				}
			} else if (this.type == TelephonyManager.PHONE_TYPE_CDMA) {
				CdmaCellLocation location = (CdmaCellLocation) GoogleGetLocation.this.mTeleMgr
						.getCellLocation();
				if (location != null) {
					CDMAInfo info = new CDMAInfo();
					info.bid = location.getBaseStationId();
					info.nid = location.getNetworkId();
					info.sid = location.getSystemId();
					if (info.isValidCellInfo()) {
						this.cell = info;
					}
					Log.d("GoogleLocationRequestBuilder", "Location, cdma, bid = "
							+ info.bid + ", nid = " + info.nid + ", sid = "
							+ info.sid);
					Log.d("GoogleLocationRequestBuilder", "Location, cdma, latitude = "
							+ location.getBaseStationLatitude() + ", longitude = "
							+ location.getBaseStationLongitude());
				}
			}
			// mcc is read only when a cell was found, since create() sends nothing otherwise.
			if (this.cell != null) {
				this.mcc = GoogleGetLocation.this.getMccFromOperator(operator);
			}
			return create();
		}

		public JSONObject createWithWifi() {
			this.type = GoogleGetLocation.this.mTeleMgr.getPhoneType();
			String operator = GoogleGetLocation.this.mTeleMgr.getNetworkOperator();
			this.mcc = GoogleGetLocation.this.getMccFromOperator(operator);
			this.wifiList.clear();
			WifiManager wifiMgr = (WifiManager) GoogleGetLocation.this.mContext
					.getSystemService(Context.WIFI_SERVICE);
			// With Wi-Fi off the attempt ends here, before any scan data is read.
			if (!wifiMgr.isWifiEnabled()) {
				return null;
			}
			List<ScanResult> results = wifiMgr.getScanResults();
			WifiTowerInfo wifiTowerInfo = new WifiTowerInfo();
			if (results != null && results.size() > 0) {
				wifiTowerInfo.setWifiScanList(results);
				this.cell = wifiTowerInfo;
			}
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			// Connection info alone is enough to send a request, even when the scan list is empty.
			if (wifiInfo != null) {
				wifiTowerInfo.setConnectWifiInfo(wifiInfo);
				this.cell = wifiTowerInfo;
			}
			return create();
		}

		/**
		 * Common header fields go in first; fillRequest then adds the radio or Wi-Fi fields to the
		 * same object. A JSONException is logged and gives null, the same as having no cell.
		 */
		private JSONObject create() {
			if (this.cell != null) {
				try {
					JSONObject request = new JSONObject();
					request.put("version", "1.1.0");
					request.put("host", "maps.google.com");
					request.put("home_mobile_country_code", this.mcc);
					request.put("request_address", "true");
					request.put("address_language", "zh_CN");
					this.cell.fillRequest(request);
					return request;
				} catch (JSONException e) {
					Log.e("GoogleLocationRequestBuilder", e.toString());
				}
			} else {
				Log.d("GoogleLocationRequestBuilder",
						"Location, unknown phone type, no request be made");
			}
			return null;
		}
	}

	private abstract class CellInfo {
		public abstract void fillRequest(JSONObject request) throws JSONException;

		private CellInfo() {
		}
	}

	public GoogleGetLocation(Context context) {
		this.mContext = context;
		this.mTeleMgr = (TelephonyManager) this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Takes the first three digits; a null, short or non-numeric operator keeps the default 460,
	 * e.g. "46001" gives 460.
	 */
	protected int getMccFromOperator(String operator) {
		int mcc = 460;
		if (operator != null && operator.length() >= 3) {
			String mccStr = operator.substring(0, 3);
			try {
				mcc = Integer.valueOf(mccStr).intValue();
			} catch (NumberFormatException e) {
			}
		}
		return mcc;
	}

	/**
	 * Takes characters 3 and 4; fewer than five characters or non-digits give 0, e.g. "46001"
	 * gives "01", which parses to 1.
	 */
	protected int getMncFromOperator(String operator) {
		int mnc = 0;
		if (operator != null && operator.length() >= 5) {
			String mncStr = operator.substring(3, 5);
			try {
				mnc = Integer.valueOf(mncStr).intValue();
			} catch (NumberFormatException e) {
			}
		}
		return mnc;
	}

	/**
	 * Expects a top-level "location" object with latitude and longitude; any failure, such as a
	 * null or malformed body, is logged and yields null. Only the coordinates are set, with NAME
	 * as the provider.
	 */
	protected Location parseLocation(String result) {
		Location loc = null;
		try {
			Log.d("GoogleLocationRequestBuilder", "Location, google result: "
					+ result);
			JSONObject response = new JSONObject(result);
			response = (JSONObject) response.get("location");
			double latitude = response.getDouble("latitude");
			double longitude = response.getDouble("longitude");
			loc = new Location(this.NAME);
			loc.setLatitude(latitude);
			loc.setLongitude(longitude);
		} catch (Exception e) {
			Log.e("GoogleLocationRequestBuilder", e.toString());
		}
		return loc;
	}

	/**
	 * Falls back to Wi-Fi only when the cell request could not be built or its reply did not
	 * parse; both failing gives null. Each attempt is one synchronous POST through the helper.
	 */
	public Location getLocation(GeocodeLocationHelperInterface helper) {
		Location loc = null;
		JSONObject request = new GoogleLocationRequestBuilder().createWithNetwork();
		if (request != null) {
			loc = parseLocation(helper.downloadHttpPostAsString(
					GOOGLE_URL, request.toString()));
			if (loc != null) {
				return loc;
			}
		}
		request = new GoogleLocationRequestBuilder().createWithWifi();
		if (request != null) {
			loc = parseLocation(helper.downloadHttpPostAsString(
					GOOGLE_URL, request.toString()));
			if (loc != null) {
				return loc;
			}
		}
		return null;
	}
}
