/*
 * Maps a download URL to a file in the download folder, starts a FinalHttp download into that file
 * and reports whether the file already exists.
 */
package net.cybelia.radio.util;

import java.io.File;

import net.cybelia.radio.constants.Constants;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DownloadManager {
	public static final void download(String downloadUrl, AjaxCallBack<File> callback){
		// The target depends only on the last path segment, so two URLs that end in the same file
		// name share one target file.
		final String target = getFilePath(downloadUrl);
		FinalHttp fh = new FinalHttp();
		fh.download(downloadUrl, target, callback);
	}
	public static boolean isDownload(String downloadUrl){
		String downloadFilePath = getFilePath(downloadUrl);
		File downloadFile = new File(downloadFilePath);
		return downloadFile.exists();
	}
	public static String getFilePath(String downloadUrl){
		String path = null;
		if(downloadUrl != null){
			// Returns null for null input or for a URL without any slash. Otherwise it creates the
			// folder if needed as a side effect.
			final int position = downloadUrl.lastIndexOf("/");
			if(position != -1){
				final File directory = new File(Constants.ROOT_DOWNLOAD);
				// The substring keeps the leading slash, so a URL ending in /b.mp3 gives /b.mp3,
				// which is appended directly to ROOT_DOWNLOAD.
				final String name = downloadUrl.substring(position, downloadUrl.length());
		        if (!directory.exists()){
		        	directory.mkdirs();
		        	} 
		        path = Constants.ROOT_DOWNLOAD + name;
			}
		}
		return path;
	}
}
