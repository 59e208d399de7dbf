/*
 * Holds the current User in memory as an Observable, loading it lazily from PreferencesManager on
 * first read. saveCurrentUser and setCurrentUser both persist the user and then notify observers
 * with no argument, so observers re-read it through getCurrentUser. logOut drops the user and the
 * shared instance and wipes all stored preferences.
 */
package com.fenvivio.dronebuddy.managers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fenvivio.dronebuddy.models.User;

import java.util.Observable;

public class UserManager extends Observable {
    private static UserManager instance;
    private User currentUser;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public UserManager() {
    }

    public synchronized User getCurrentUser(Context context) {
        // Since getCachedUser never returns null, this load runs again only after currentUser has
        // been set back to null.
        if (currentUser == null) {
            currentUser = PreferencesManager.newInstance(context).getCachedUser();
            Log.d("User get", String.valueOf(currentUser.isUpgraded()));
        }
        return currentUser;
    }

    public synchronized void saveCurrentUser(Context context) {
        // With no user loaded yet, nothing is persisted and no observer is notified.
        if (currentUser != null) {
            Log.d("User Save", String.valueOf(currentUser.isUpgraded()));
            PreferencesManager.newInstance(context).cacheUser(currentUser);
            setChanged();
            notifyObservers();
        }
    }

    public synchronized void setCurrentUser(Activity activity, User currentUser) {
        this.currentUser = currentUser;
        PreferencesManager.newInstance(activity).cacheUser(currentUser);
        setChanged();
        notifyObservers();
    }

    public void logOut(Activity activity) {
        currentUser = null;
        // Observers registered on this instance do not receive notifications from the new instance
        // that getInstance creates next.
        instance = null;
        PreferencesManager.newInstance(activity).clearCache();
    }
}
