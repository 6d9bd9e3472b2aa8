/*
 * Loads a JSON array from an asset path or a raw resource id, both through one shared reader. Any
 * failure returns an empty JSONArray instead of throwing, whether the file is missing, cannot be
 * read, or is not an array. Callers therefore can't tell a failure from an empty array.
 */
package com.calviza.beIN.util.paymet;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;

public class Json {
    
    public static JSONArray readFromFile(Context context, String filePath) {
        try (InputStream is = context.getAssets().open(filePath)) {
            return readFromInputStream(is);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static JSONArray readFromResources(Context context, int resourceId) {
        try (InputStream is = context.getResources().openRawResource(resourceId)) {
            return readFromInputStream(is);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static JSONArray readFromInputStream(InputStream is) throws JSONException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        // Lines are joined with no separator, so a line break inside a string value is dropped.
        String data = reader.lines().collect(Collectors.joining());
        return new JSONArray(data);
    }
}
