/*
 * Shared constants for the app: log and developer identifiers, ad unit and app IDs, exit-ad status
 * strings, time spans, function and request codes, and other package names. It holds only static
 * final values, so it keeps no state and needs no instance.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp;

public class FAParam {
    public static final String TAG = "DalvoMex";
    public static final String DEVELOPER_ID = "DalvoMex";
    public static final String EMAIL_ADDRESS = "support@mail.example";
    public static final String PACKAGE_NAME = "tw.dalvomex.music.player";

    /**
     * DALVOMEX_APP_ID goes to MobileAds.initialize and DALVOMEX_EXIT to the exit ad loader.
     */
    public static final String DALVOMEX_BANNERBUTTON_INS = "YOUR_ADMOB_BANNERBUTTON_INS_UNIT_ID";
    public static final String DALVOMEX_BANNERBUTTON_NATIVE = "YOUR_ADMOB_BANNERBUTTON_NATIVE_UNIT_ID";
    public static final String DALVOMEX_EXIT = "YOUR_ADMOB_EXIT_UNIT_ID";
    public static final String DALVOMEX_APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String DALVOMEX_LARGE = "YOUR_ADMOB_LARGE_UNIT_ID";
    public static final String DALVOMEX_START_INS = "YOUR_ADMOB_START_INS_UNIT_ID";
    public static final String DALVOMEX_START_NATIVE = "YOUR_ADMOB_START_NATIVE_UNIT_ID";
    public static final String DALVOMEX_SMART = "YOUR_ADMOB_SMART_UNIT_ID";

    /**
     * FAApplication stores these in its exit ad status and compares them with equals, so only
     * exact text matches count.
     */
    public static final String STATUS_NULL = "NULL";
    public static final String STATUS_RUNNING = "RUNNING";
    public static final String STATUS_FAIL = "FAIL";
    public static final String STATUS_SUCCESS = "SUCCESS";
    public static final String STATUS_LOAD = "LOAD";
    public static final String STATUS_SHOW = "SHOW";

    /**
     * 30 days is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 milliseconds, which exceeds int range
     * and so needs the L suffix. 7 days works out the same way to 604,800,000, which fits in an
     * int.
     */
    public static final long MILLISEC_30DAYS = 2592000000L;
    public static final long MILLISEC_7DAYS = 604800000L;

    /**
     * Four distinct int codes, 100, 200, 300 and 900, so no two compare equal.
     */
    public static final int FUNCTION_MAIN  = 100;
    public static final int FUNCTION_PLAYLIST = 200;
    public static final int FUNCTION_FOLDER = 300;
    public static final int FUNCTION_SEARCH = 900;
    public static final String TAG_FRAGMENT = "TAG_FRAGMENT";

    /**
     * Request codes 6000, 6600 and 6606 are all different, so a result handler comparing against
     * them can tell the three requests apart.
     */
    public static final int REQUEST_STORAGE = 6000;
    public static final int REQUEST_WRITE_SETTINGS_PERMISSION = 6600;
    public static final int REQUEST_ANDROID_Q_WRITE_PERMISSION = 6606;

    /**
     * Plain strings; nothing here checks that a package with any of these names is installed.
     */
    public static final String QR2L_PACKAGE_NAME = "com.application_4u.qrcode.barcode.scanner.reader.flashlight";
    public static final String QR5_PACKAGE_NAME = "com.gogoideal.qrcode.reader.barcode.scanner.flashlight";
    public static final String QR4U_PACKAGE_NAME = "dalvomex.qr.qrcode.qrcodereader.barcodescanner.generator";
    public static final String QR3U_PACKAGE_NAME = "tw.mobileapp.qrcode.barcode.ultra";
    public static final String QR2_PACKAGE_NAME = "com.application_4u.qrcode.barcode";
    public static final String QR4_PACKAGE_NAME = "com.dalvomex.qrcode.barcode.scanner.reader";
    public static final String QR3_PACKAGE_NAME = "tw.mobileapp.qrcode.banner";
    public static final String SD5_PACKAGE_NAME = "com.gogoideal.sudoku";
    public static final String WS4_PACKAGE_NAME = "com.dalvomex.word.search";
    public static final String ZM4_PACKAGE_NAME = "com.dalvomex.magnifier.microscope.telescope";
    public static final String ZM4P_PACKAGE_NAME = "tw.dalvomex.magnifier.telescope.magnifyingglass.microscope.free";
}
