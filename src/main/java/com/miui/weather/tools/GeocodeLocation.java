/*
 * Turns a latitude and longitude into address data and hands it to a helper. geocode asks the
 * platform Geocoder for one address first; only when that yields nothing does it build a Google
 * geocode web request, download it through the helper and parse the JSON into an
 * AddressComponentInfo. Whichever result exists goes to the matching helper callback, and when
 * both fail neither callback runs.
 */
package com.miui.weather.tools;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GeocodeLocation {
    public static void geocode(Context context,
            GeocodeLocationHelperInterface helper, double latitude, double longitude) {
        Address address = getAddress(context, latitude, longitude);
        if (address == null) {
            AddressComponentInfo info = getMapAPIResult(context, helper, latitude, longitude);
            if (info != null) {
                helper.handleMapAPIResult(context, info);
            }
        } else {
            helper.handleAddress(context, address);
        }
    }

    /**
     * Returns null both when no address is found and when the Geocoder throws IOException, and
     * either case sends geocode to the web fallback.
     */
    private static Address getAddress(Context context, double latitude, double longitude) {
        Address ret = null;

        Log.d("GeocodeLocation", "GeoCoder.getFromLocation() starts: " + latitude + ", " + longitude);
        // 根据经纬度获取详细地址信息
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());

        // 最多返回一个地址
        try {
            // Asks for at most one result, and only that first entry is used.
            List<Address> list = geoCoder.getFromLocation(latitude, longitude, 1);
            Log.d("GeocodeLocation", "getFromLocation(" + latitude + ", " + longitude + "): " + (list == null ? 0 : list.size()) + " location(s) found.");

            if (list != null && list.size() > 0) {
                ret = list.get(0);
            }
        } catch (IOException e) {
            Log.d("GeocodeLocation", "GeoCoder.getFromLocation() returns exception: " + e.toString());
        }

        return ret;
    }

    private static AddressComponentInfo getMapAPIResult(Context context, GeocodeLocationHelperInterface helper, double latitude, double longitude) {
        Log.d("GeocodeLocation", "sending request to http://maps.google.com/maps/api/geocode/");

        // %f prints six decimals with a point, e.g. "latlng=39.904200,116.407400".
        String strURL = String.format(Locale.US, "http://maps.google.com/maps/api/geocode/json?sensor=true&language=zh&latlng=%f,%f", latitude, longitude);
        // The helper performs the download; a null or empty reply makes parseJson return null, so
        // no callback runs.
        String jsonText = helper.downloadMapAPI(context, strURL);
        Log.d("GeocodeLocation", "http://maps.google.com/maps/api/geocode/ returns: " + (TextUtils.isEmpty(jsonText) ?  "empty result" : "good result"));

        return parseJson(jsonText);
    }

    /**
     * Copies each component's names into the slot chosen by its types; a JSONException stops the
     * scan but still returns the fields filled so far.
     */
    private static AddressComponentInfo parseAddressComponent(final JSONArray addressComponents) {
        AddressComponentInfo info = new AddressComponentInfo();
        try {
            for (int indexAddress = 0; indexAddress < addressComponents.length(); indexAddress++) {
                String shortName;
                String longName;
                String types;
                JSONObject addressComponent = (JSONObject)addressComponents.opt(indexAddress);

                shortName = addressComponent.getString("short_name");
                longName = addressComponent.getString("long_name");
                // types is a JSON array read back as text, such as ["sublocality","political"], so
                // searching with the quotes matches whole tokens: the quoted locality is not found
                // inside sublocality, since a quote must come right before it.
                types = addressComponent.getString("types");

                // Sublocality is tested first, and when several components share a level the last
                // one read overwrites the earlier ones.
                if (types.contains("\"sublocality\"")) {
                    info.sublocality_short = shortName;
                    info.sublocality_long = longName;
                } else if (types.contains("\"locality\"")) {
                    info.locality_short = shortName;
                    info.locality_long = longName;
                } else if (types.contains("\"administrative_area_level_1\"")) {
                    info.administrative_area_level_1_short = shortName;
                    info.administrative_area_level_1_long = longName;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Returns null for null or empty text; otherwise builds one AddressComponentInfo per result
     * that has address_components and keeps the longest formatted_address seen in any result.
     */
    private static AddressComponentInfo parseJson(final String jsonText) {
        if (!TextUtils.isEmpty(jsonText)) {
            String formatted_address = "";
            ArrayList<AddressComponentInfo> infoArray = new ArrayList<AddressComponentInfo>();
            AddressComponentInfo ret = null;

            try {
                JSONObject jsonObject = new JSONObject(jsonText);
                JSONArray results = jsonObject.getJSONArray("results");
                for (int index = 0; index < results.length(); index ++) {
                    JSONObject oneResult = (JSONObject)results.opt(index);

                    Iterator<String> itOneResult = oneResult.keys();
                    while (itOneResult.hasNext()) {
                        String key = itOneResult.next();
                        
                        // parse all address_components
                        if (key.equalsIgnoreCase("address_components")) {
                            JSONArray addressComponents = oneResult.getJSONArray(key);
                            AddressComponentInfo info = parseAddressComponent(addressComponents);
                            
                            infoArray.add(info);
                        }
                        
                        // get the longest formatted_address
                        if (key.equalsIgnoreCase("formatted_address")) {
                            String addr = oneResult.getString("formatted_address");
                            if (TextUtils.isEmpty(addr)) {
                                addr = null;
                            }

                            // The longest text wins: between "Beijing" and "Dongcheng, Beijing,
                            // China" the second is kept.
                            if (addr != null && addr.length() > formatted_address.length()) {
                                formatted_address = addr;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error keeps whatever results were collected before it.
                e.printStackTrace();
            }

            // The first entry with all three levels filled is chosen; if none is complete, the
            // loop ends with ret at the last entry.
            Iterator<AddressComponentInfo> iter = infoArray.iterator();
            while (iter.hasNext()) {
                ret = iter.next();
                if (ret.isAllAddressComponentsValid()) {
                    break;
                }
            }
            if (ret == null && infoArray.size() > 0) {
                ret = infoArray.get(0);
            }

            if (ret != null) {
                // The attached formatted address may come from a different result than the chosen
                // components, and the full JSON text is stored alongside.
                ret.formatted_address = formatted_address;
                ret.rawJson = jsonText;
            }
            
            return ret;
        }

        return null;
    }
}
