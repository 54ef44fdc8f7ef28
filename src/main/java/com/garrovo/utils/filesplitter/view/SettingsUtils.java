package com.garrovo.utils.filesplitter.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static helpers over the default shared preferences. All keys, including the URI keys supplied by
 * callers, share one file.
 */
public class SettingsUtils {

    private static final String FONT_SIZE_KEY = "font_size";
    private static final String SHOW_LINE_NUMBERS_KEY = "show_line_numbers";
    private static final String SHOW_INFO_KEY = "show_info";

    /**
     * Methods to handle font size in preferences
     */
    public static int getFontSize(Context context){

        //get preference manager
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        //get result from preferences
        return prefs.getInt(FONT_SIZE_KEY, 12);

    }
    public static void setFontSize(Context context, int fontSize){

        //get preference manager
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        //save value in preferences
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(FONT_SIZE_KEY, fontSize);
        // apply writes to disk in the background but updates the in-memory value at once. It gives
        // no success result.
        editor.apply();

    }

    /**
     * Methods to handle show line numbers option
     */
    public static boolean getShowLineNumbers(Context context){

        //get preference manager
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        //get result from preferences
        return prefs.getBoolean(SHOW_LINE_NUMBERS_KEY, true);

    }

    public static void setShowLineNumbers(Context context, boolean lineNumbers){

        //get preference manager
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        //save value in preferences
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOW_LINE_NUMBERS_KEY, lineNumbers);
        editor.apply();

    }

    /**
     * Methods to handle show info option
     */
    public static boolean getShowInfo(Context context){

        //get preference manager
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        //get result from preferences
        return prefs.getBoolean(SHOW_INFO_KEY, true);

    }

    public static void setShowInfo(Context context, boolean showInfo){

        //get preference manager
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        //save value in preferences
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOW_INFO_KEY, showInfo);
        editor.apply();

    }



    /**
     * Methods to handle FileURI
     */
    public static String getURI(Context context, String key){

        //get preference manager
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        //get result from preferences
        return prefs.getString(key, null);

    }
    public static void setUri(Context context,String key, String value){

        //get preference manager
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        //save value in preferences
        SharedPreferences.Editor editor = prefs.edit();
        // A key equal to font_size or another fixed key would overwrite that setting. Reading a
        // key stored with a different type throws ClassCastException.
        editor.putString(key, value);
        editor.apply();

    }
    public static void clearUri(Context context,String key){

        //get preference manager
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        //save value in preferences
        SharedPreferences.Editor editor = prefs.edit();
        // After removal, getURI returns null for this key again.
        editor.remove(key);
        editor.apply();

    }


}
