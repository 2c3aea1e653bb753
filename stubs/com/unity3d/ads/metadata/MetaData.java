// Stand-in for Unity Ads' MetaData: values set are kept in the app's "unityads-metadata"
// SharedPreferences when committed.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private final Context context;
    private final Map<String, Object> values = new HashMap<String, Object>();

    public MetaData(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        SharedPreferences.Editor editor = context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).edit();
        // Values are saved as String.valueOf text, with null as "null"; Unity Ads instead keeps
        // them, typed, in its own JSON storage.
        for (Map.Entry<String, Object> e : values.entrySet()) editor.putString(e.getKey(), String.valueOf(e.getValue()));
        editor.apply();
    }
}
