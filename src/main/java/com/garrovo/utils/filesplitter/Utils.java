package com.garrovo.utils.filesplitter;

public class Utils {
    public static final int NONE = -1;

    /**
     * Holds a bottom-navigation item id. NONE keeps the split tab as the start tab; the value
     * lasts only for the process.
     */
    public static int CURRENT_FRAGMENT = NONE;// default currently selection

    public static final int FRAGMENT_PRO = R.id.navigation_pro;
    public static final int FRAGMENT_SPLIT = R.id.navigation_split;
    public static final int FRAGMENT_MERGE = R.id.navigation_merge;
    public static final int FRAGMENT_VIEW = R.id.navigation_view;

    public static final String ADS_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final boolean ADS_ENABLED = true;



    // log related
    public static final String TAG = "FSPL_";
    public static boolean DEBUG;

    // system stuff
    public static final int MEMORY_THRESHOLD = 15; // least heap headroom, in percent of the max heap, to keep reading a large file
    public static final int LOW_MEMORY_THRESHOLD = 20; // least heap headroom, in percent of the max heap, to start reading a large file
    /**
     * Decimal megabytes: 50 * 1000000 = 50,000000 bytes, not 50 * 1048576.
     */
    public static final int MAX_SIZE = 50 * 1000000;// 50 MB max normal
    /**
     * 100000000 bytes, well inside the int range of about 2.1e9.
     */
    public static final int MAX_FILE_SIZE = 100 * 1000000;// 100 MB max for pro
}
