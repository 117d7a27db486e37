/*
 * Holds the download directory path on external storage, built from the storage root and a fixed
 * subfolder.
 */
package net.cybelia.radio.constants;

import android.os.Environment;

/**
 * The path is computed once, when the class is first loaded.
 */
public class Constants {

    /**
     * 下载目录，结尾不带“/”
     */
    public static final String ROOT_DOWNLOAD = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/net.cybelia.radio/download";
}
