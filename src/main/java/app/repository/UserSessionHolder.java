/*
 * Loads the signed-in user's stored data once, when the class is first initialised. It makes sure
 * the shared preferences holder exists, reads the "user" entry and parses it with Gson as a
 * UserProfile, then reads the user list string and parses it as UserInfo. Profile parse failures
 * are caught so bad JSON does not break class initialisation.
 */
package app.repository;

import R.AppPreferencesHolder;

import android.app.Application;

import com.syvavan.clip.module.NvModuleManager;
import com.google.gson.Gson;

import com.syvavan.clip.module.util.GsonUtil;
import app.core.KeyValueReader;
import app.subtitle.entity.UserInfo;
import app.subtitle.entity.UserProfile;

import net.grandcentrix.tray.core.TrayItem;

public abstract class UserSessionHolder {

    /**
     * Assigned in the static block rather than at its declaration, so it is not a compile-time
     * constant and is not inlined; reading it therefore forces this class to initialise.
     */
    public static final int version;

    static {
        version = 0;
        Application applicationContext = NvModuleManager.INSTANCE.getApplicationContext();
        // Creates the shared preferences holder only if it is still unset, checking again under
        // the class lock so two threads cannot both create one.
        if (AppPreferencesHolder.instance == null) {
            synchronized (AppPreferencesHolder.class) {
                if (AppPreferencesHolder.instance == null) {
                    AppPreferencesHolder.instance = new AppPreferencesHolder(applicationContext);
                }
            }
        }
        TrayItem pref = AppPreferencesHolder.instance.preferences.getPref("user");
        String userProfileJson;
        // A missing "user" entry leaves the JSON null, and the profile then stays null without
        // parsing.
        if (pref != null) {
            userProfileJson = pref.value();
        } else {
            userProfileJson = null;
        }
        Object userProfile;
        if (userProfileJson != null) {
            try {
                Gson gson = new Gson();
                userProfile = gson.fromJson(userProfileJson, UserProfile.class);
            } catch (Exception e) {
                e.printStackTrace();
                userProfile = null;
            }
        } else {
            userProfile = null;
        }

        String userListJson = KeyValueReader.readString("userList", "key", UserInfo.class, "clazz", "userList");
        // A null user-list string skips parsing; no try block surrounds this call, so any
        // exception it throws escapes the static initialiser.
        Object userList = userListJson != null ? GsonUtil.fromJson(userListJson, UserInfo.class) : null;
    }
}
