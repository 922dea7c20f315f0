/*
 * Turns a place name into coordinates with Android's Geocoder and returns a map holding the
 * latitude and longitude keys of the first match.
 */
package com.fenlavan.app.identify.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationUtil {
  public static Map<String, Double> getGeoPointBystr(Context context, String str) {
      Map<String, Double> map = new HashMap<>();
    // A null str, no match, or a geocoder IOException all leave the map empty, so callers must
    // check for the keys rather than for null.
    if(str!=null){
      // Locale.CHINA sets the language and region Geocoder uses for the lookup.
      Geocoder geocoder = new Geocoder(context, Locale.CHINA); // 转换地点的类---地理编码
    
      try {
        // 把地点带入，获得一个List<Adress>点的数集。getFromLocationName的第二个参数控制我们将要获得的个数
        List<Address> addressList = geocoder.getFromLocationName(str, 1);
        if (!addressList.isEmpty()) {
          Address address_temp = addressList.get(0);
          double Latitude = address_temp.getLatitude();
          double Longitude = address_temp.getLongitude();
          map.put("latitude", Latitude);
          map.put("longitude", Longitude);
          Log.i("LocationUtil",str+"Latitude="+Latitude);
          Log.i("LocationUtil",str+"Longitude="+Longitude);
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
      return map;
  }
}
