/*
 * Keeps the app's connection, login and display settings in one lazily created HawesSettings
 * store, read and written through static methods under fixed preference keys. Integer settings are
 * stored as long preferences and narrowed back with intValue, with a default when absent, while
 * strings come back as stored. initialize hands the Android Context to the store's init, and
 * saveCredentials and clearCredentials keep the stored login in step with the static connected
 * flag. A few other static fields sit beside the stored values and live only as long as the
 * process.
 */
package com.jalvador.hawes.data;

import android.content.Context;

import com.jalvador.prefs.PreferenceStore;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.UserData;

public class HawesSettings extends PreferenceStore
{
    public HawesSettings()
    {
    }

    /**
     * Writes null to all four login keys, then drops the connected flag; getUserId then returns
     * -1.
     */
    public static void clearCredentials()
    {
        getInstance().putStringPref("USERID", null);
        getInstance().putStringPref("USERNAME", null);
        getInstance().putStringPref("USERTYPE", null);
        getInstance().putStringPref("PASSWORD", null);
        connected = false;
    }

    /**
     * Created on first use and then reused; every static accessor goes through this one instance.
     */
    static HawesSettings getInstance()
    {
        if (instance == null)
            instance = new HawesSettings();
        return instance;
    }

    public static void setHawesVersion(int i)
    {
        // Ints are widened to long preferences; the matching getters narrow them back with
        // intValue.
        getInstance().putLongPref("HAWSE_VERSION", Long.valueOf(i));
    }

    public static void initialize(Context context)
    {
        getInstance().init(context);
    }


    public static void saveCredentials(UserData userdata, String s)
    {
        (getInstance()).putStringPref("USERID", "" + userdata.userId);
        getInstance().putStringPref("USERNAME", userdata.userName);
        getInstance().putStringPref("USERTYPE", "" + userdata.userTypeId);
        // The password is stored as passed in, under the same preference file as the other
        // settings.
        getInstance().putStringPref("PASSWORD", s);
        connected = true;
    }

    public static void setBaseIp(String s)
    {
        getInstance().putStringPref("HAWSE_BASEIP", s);
    }

    public static void setLatestHawesVersion(int i)
    {
        getInstance().putLongPref("LATEST_HAWSE_VERSION", Long.valueOf(i));
    }

    public static void setSysValue(String s)
    {
        getInstance().putStringPref("HAWSE_SYSVALUE", s);
    }

    public static String getBaseIp()
    {
        return getInstance().getStringPref("HAWSE_BASEIP");
    }

    public static void setServerUpdateStatus(int i)
    {
        getInstance().putLongPref("SERVER_UPDATE_STATUS", Long.valueOf(i));
    }

    public static void setDefaultSysValue(String s)
    {
        getInstance().putStringPref("HAWSE_DEFSYSVALUE", s);
    }

    public static String getSysValue()
    {
        return getInstance().getStringPref("HAWSE_SYSVALUE");
    }

    public static void setTransparency(int i)
    {
        getInstance().putLongPref("HAWSE_TRANSPARENCY", Long.valueOf(i));
    }

    public static void setOfflineDefaultSysValue(String s)
    {
        getInstance().putStringPref("HAWSE_OFFLINEDEFSYSVALUE", s);
    }

    public static String getDefaultSysValue()
    {
        return getInstance().getStringPref("HAWSE_DEFSYSVALUE");
    }

    public static void setModuleTextBackgrounds(int i)
    {
        getInstance().putLongPref("MODULETEXTBACKGROUNDS", Long.valueOf(i));
    }

    public static void setServerName(String s)
    {
        getInstance().putStringPref("HAWSE_SERVERNAME", s);
    }

    public static String getOfflineDefaultSysValue()
    {
        return getInstance().getStringPref("HAWSE_OFFLINEDEFSYSVALUE");
    }

    public static void setModuleTextBold(int i)
    {
        getInstance().putLongPref("MODULETEXTBOLD", Long.valueOf(i));
    }

    public static void setOfflineDefaultServerName(String s)
    {
        getInstance().putStringPref("HAWSE_OFFLINEDEFAULTSERVERNAME", s);
    }

    public static String getServerName()
    {
        return getInstance().getStringPref("HAWSE_SERVERNAME");
    }

    /**
     * Writes the same MODULETEXTBOLD key as setModuleTextBold.
     */
    public static void setModuleTextBoldFlag(int i)
    {
        getInstance().putLongPref("MODULETEXTBOLD", Long.valueOf(i));
    }

    public static void setDefaultServerName(String s)
    {
        getInstance().putStringPref("HAWSE_DEFAULTSERVERNAME", s);
    }

    public static int getHawesVersion()
    {
        // Defaults to 0 when no version was ever stored.
        return getInstance().getLongPref("HAWSE_VERSION", Integer.valueOf(0).longValue()).intValue();
    }

    public static void setDefaultEngineId(int i)
    {
        // Engine id 0 also replaces DataCache.currentSettings with a MediaDevice of id 0 named
        // "Local"; other ids only store the number.
        if (i == 0) {
            DataCache.currentSettings = new MediaDevice(0, "Local");
        }
        getInstance().putLongPref("DEFAULT_ENGINE_ID", Long.valueOf(i));
    }

    public static void setDefaultServerIp(String s)
    {
        getInstance().putStringPref("HAWSE_DEFAULTSERVERIP", s);
    }

    public static int getLatestHawesVersion()
    {
        return getInstance().getLongPref("LATEST_HAWSE_VERSION", Integer.valueOf(0).longValue()).intValue();
    }

    public static void setIp(String s)
    {
        getInstance().putStringPref("HAWSE_IP", s);
    }


    public static int getServerUpdateStatus()
    {
        return getInstance().getLongPref("SERVER_UPDATE_STATUS", Integer.valueOf(0).longValue()).intValue();
    }

    public static void setMusicIp(String s)
    {
        getInstance().putStringPref("HAWSE_MUSICIP", s);
    }

    public static String getOfflineDefaultServerName()
    {
        return getInstance().getStringPref("HAWSE_OFFLINEDEFAULTSERVERNAME");
    }

    public static void setMediaIp(String s)
    {
        getInstance().putStringPref("HAWSE_MEDIAIP", s);
    }

    public static String getDefaultServerName()
    {
        return getInstance().getStringPref("HAWSE_DEFAULTSERVERNAME");
    }

    public static void setRectifiedMediaIp(String s)
    {
        getInstance().putStringPref("HAWSE_RECTIFIED_MEDIAIP", s);
    }

    public static String getDefaultServerIp()
    {
        return getInstance().getStringPref("HAWSE_DEFAULTSERVERIP");
    }

    public static void setControlIp(String s)
    {
        getInstance().putStringPref("HAWSE_CONTROLIP", s);
    }

    public static String getIp()
    {
        return getInstance().getStringPref("HAWSE_IP");
    }

    /**
     * The server the app talks to: its IP, or null when none is selected.
     */
    public static String getSelectedServer()
    {
        return getIp();
    }

    /**
     * The app works with one server at a time: 0 when one is selected, -1 when none is.
     */
    public static int getSelectedServerIndex()
    {
        // Example: no stored IP or an empty one gives -1, any other string gives 0.
        String ip = getIp();
        return (ip == null || ip.isEmpty()) ? -1 : 0;
    }

    public static String getMusicIp()
    {
        return getInstance().getStringPref("HAWSE_MUSICIP");
    }

    public static String getMediaIp()
    {
        return getInstance().getStringPref("HAWSE_MEDIAIP");
    }

    public static String getRectifiedMediaIp()
    {
        return getInstance().getStringPref("HAWSE_RECTIFIED_MEDIAIP");
    }

    public String getPrefsName()
    {
        // Preference file name given to PreferenceStore; every key used in this class lives under
        // it.
        return "HAWSE_ANDROID_SETTINGS";
    }

    public static String getControlIp()
    {
        return getInstance().getStringPref("HAWSE_CONTROLIP");
    }

    public static int getTransparency()
    {
        // Defaults to 255 when never set.
        return getInstance().getLongPref("HAWSE_TRANSPARENCY", Integer.valueOf(255).longValue()).intValue();
    }

    public static boolean isModuleTextBackgrounds()
    {
        // Only a stored 1 counts as true; 0, any other number, or no value reads as false.
        return getInstance().getLongPref("MODULETEXTBACKGROUNDS", 0L).intValue() == 1;
    }

    /**
     * The static fields from here on are not written to the preferences by this class, so they
     * start again from these initial values in each new process.
     */
    static HawesSettings instance;
    public static boolean enabled = true;
    public static boolean notified = true;
    public static String defaultValue = "";
    public static boolean keepSettings;
    public static int fallbackVersion = 0;
    public static String defaultName = "";
    public static boolean useCache;
    /**
     * True from a saved login (saveCredentials) until clearCredentials.
     */
    public static boolean connected = false;

    public static boolean isModuleTextBold()
    {
        return getInstance().getLongPref("MODULETEXTBOLD", 0L).intValue() == 1;
    }


    /**
     * Reads the same key with the same rule as isModuleTextBold.
     */
    public static boolean isModuleTextBoldEnabled()
    {
        return getInstance().getLongPref("MODULETEXTBOLD", 0L).intValue() == 1;
    }

    public static int getUserId() {
        try {
            // A missing or non-numeric value makes parseInt throw, and the catch turns that into
            // -1.
            int n = Integer.parseInt(HawesSettings.getInstance().getStringPref("USERID"));
            return n;
        }
        catch (Exception e) {
            return -1;
        }
    }


    public static int getUserType()
    {
        return Integer.parseInt(getInstance().getStringPref("USERTYPE"));
    }

    public static String getPassword()
    {
        return getInstance().getStringPref("PASSWORD");
    }

    public static String getUsername()
    {
        return getInstance().getStringPref("USERNAME");
    }

}
