/*
 * Holds shared constants: the preference file and its keys for flash and sound settings, the
 * activity request codes for capture, intent extra keys, and the crash log file name.
 */
package com.garleria.camera;

public class Global {

    public static final String PREFS = "com.jike.jicamera";
    public static final String PREFS_FLASH = "cam_flash_idx";
    public static final String PREFS_SOUND = "cam_sound";

    /**
     * The private constructor blocks instantiation.
     */
    private Global(){};

    public static final int REQUEST_CAPTURE_NORMAL = 100;
    public static final int REQUEST_CAPTURE_ONE = 101;

    public static final String KEY_PHOTO_FILE = "photo_file";
    public static final String KEY_PHOTO_INFO = "photo_info";
    public static final String KEY_LAUNCH_MODE = "lunch_mode";

    public static final String LOG_EXCEPTION_NAME = "error.log";
}
