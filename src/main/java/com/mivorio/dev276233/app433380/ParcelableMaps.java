/*
 * Writes a map of string keys to Parcelable values into a Parcel as a string array of keys
 * followed by a Bundle, and reads that pair back in the same order. A null or empty map still
 * writes both parts, so the reader always finds a key array and a bundle.
 */
package com.mivorio.dev276233.app433380;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ParcelableMaps {

    private final static String[] EMPTY_KEYS = new String[0];

    /**
     * A null parcel yields an empty map, and nothing is read.
     */
    public static Map readParcelableMap(final Parcel in, Class clazz) {
        Map map = new HashMap();
        if (null != in) {

            String[] keysStringArray = in.createStringArray();
            // The class loader of clazz lets the bundle unmarshal values of that type.
            Bundle bundle = in.readBundle(clazz.getClassLoader());
            for (String string : keysStringArray) {
                // clazz.cast throws ClassCastException if a stored value is not of that type.
                map.put(string, clazz.cast(bundle.getParcelable(string)));
            }
        }
        return map;
    }

    public static void writeParcelableMap(Map map, final Parcel dest) {
        if (null != map && map.size() > 0) {
            Bundle bundle = new Bundle();
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                bundle.putParcelable((String) entry.getKey(), (Parcelable) entry.getValue());
            }
            Set keys = map.keySet();
            String[] keysStringArray = (String[]) keys.toArray(new String[keys.size()]);
            dest.writeStringArray(keysStringArray);
            dest.writeBundle(bundle);

        } else {
            // Writing an empty array and an empty bundle keeps the layout that readParcelableMap
            // expects.
            dest.writeStringArray(EMPTY_KEYS);
            dest.writeBundle(Bundle.EMPTY);

        }
    }
}
