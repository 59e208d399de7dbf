/*
 * Persists app state in the default SharedPreferences: a cached user and two lists of map point
 * types, split by a pro flag, stored as Gson JSON strings, plus a map style stored as an int.
 * Every write uses commit(), so it finishes before the method returns. newInstance hands out one
 * shared instance built from the application context, but the public constructor can also create
 * separate instances, and all of them read and write the same default preferences file. clearCache
 * removes every key in that file, not only the ones set here.
 */
package com.fenvivio.dronebuddy.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivio.dronebuddy.models.User;
import com.fenvivio.dronebuddy.vo.MapPoints;
import com.fenvivio.dronebuddy.vo.MapStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PreferencesManager {
    private static final String MAP_POINTS_TYPES_LIST_KEY = "MAP_POINTS_TYPES_LIST_KEY";
    private static final String MAP_POINTS_PRO_TYPES_LIST_KEY = "MAP_POINTS_PRO_TYPES_LIST_KEY";
    private static final String MAP_STYLE_ORDINAL_KEY = "MAP_STYLE_ORDINAL_KEY";
    private static final String USER_KEY = "USER_KEY";
    /**
     * Shared instance created lazily by newInstance and kept for the life of the process.
     */
    private static PreferencesManager instance;
    private final Context mContext;

    public static PreferencesManager newInstance(Context context) {
        if (instance == null) {
            // Building from the application context keeps the long-lived shared instance from
            // holding on to an Activity.
            instance = new PreferencesManager(context.getApplicationContext());
        }
        return instance;
    }

    public PreferencesManager(Context mContext) {
        this.mContext = mContext;
    }

    public void cacheUser(User user) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            Gson gson = new Gson();
            // A null user leaves any previously stored user in place rather than clearing it.
            if (user != null) sp.edit().putString(USER_KEY, gson.toJson(user)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public User getCachedUser() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String json = sp.getString(USER_KEY, null);
        User user = null;
        if (json != null) {
            user = new Gson().fromJson(json, User.class);
        }
        // Never returns null: when nothing is stored a fresh default User comes back, so callers
        // cannot tell "no cached user" from a default one.
        return user == null ? new User() : user;
    }

    public void cacheMapStyleOrdinal(int ordinal) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            sp.edit().putInt(MAP_STYLE_ORDINAL_KEY, ordinal).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getMapStyleOrdinal() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Falls back to STANDARD's ordinal when nothing is stored; because an ordinal is stored,
        // reordering MapStyle constants changes what a saved value means.
        return sp.getInt(MAP_STYLE_ORDINAL_KEY, MapStyle.STANDARD.ordinal());
    }

    public void cacheMapPointsTypesList(ArrayList<MapPoints> mapPointsTypesArrayList, boolean forPro) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            Gson gson = new Gson();
            String json = gson.toJson(mapPointsTypesArrayList);
            // Normal and pro lists sit under separate keys, so caching one never overwrites the
            // other.
            String key = forPro ? MAP_POINTS_PRO_TYPES_LIST_KEY : MAP_POINTS_TYPES_LIST_KEY;
            sp.edit().putString(key, json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<MapPoints> getMapPointsTypesList(boolean forPro) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        Gson gson = new Gson();
        String key = forPro ? MAP_POINTS_PRO_TYPES_LIST_KEY : MAP_POINTS_TYPES_LIST_KEY;
        String json = sp.getString(key, null);
        Type type = new TypeToken<ArrayList<MapPoints>>() {
        }.getType();
        // When nothing is stored, json is null and Gson returns null, so callers get null rather
        // than an empty list.
        return gson.fromJson(json, type);
    }

    public void clearCache() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().clear().commit();
    }
}
