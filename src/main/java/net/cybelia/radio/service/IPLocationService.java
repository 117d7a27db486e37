/*
 * Asks an IP-location service, chosen by a use* call, where the device is, and on success stores
 * and broadcasts the province and city. startRequestLocation reads the source's address from the
 * online parameters and fetches it off the main thread through request. It then parses the body
 * into a RadioLocation and hands that back to onPostExecute. The chosen source lives on the shared
 * instance, so it stays in force for every later request until another use* call changes it.
 */
package net.cybelia.radio.service;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.cybelia.radio.util.AbstractAsyncTask;
import net.cybelia.radio.util.JsonUtils;
import net.cybelia.radio.util.LocationUtils;
import net.cybelia.radio.util.NormalUtils;

/**
 * One-shot locator that asks an IP-location web service for the province and city of this device.
 * Each source's address is the online parameter "<source>_api", for example "ip_location_baidu_api",
 * and answers JSON such as {"province":"北京市","city":"北京市"}. An unset address, a failed request
 * or an answer without both fields leaves the stored location as it was.
 */
public class IPLocationService extends BaseLocationService {

	private static IPLocationService mInstance;
	/**
	 * Selects which online parameter holds the address. Each use* method overwrites it and returns
	 * this, so calls chain as getInstance(context).useTencent().startRequestLocation().
	 */
	private String mSource = "ip_location_baidu";

	public static IPLocationService getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new IPLocationService(context);
		}
		return mInstance;
	}

	private IPLocationService(Context context) {
		super(context);
	}

	public IPLocationService useBaidu() {
		mSource = "ip_location_baidu";
		return this;
	}

	public IPLocationService useTencent() {
		mSource = "ip_location_tencent";
		return this;
	}

	public IPLocationService useFree1() {
		mSource = "ip_location_free1";
		return this;
	}

	public IPLocationService useFree2() {
		mSource = "ip_location_free2";
		return this;
	}

	/**
	 * The request runs in the background and the result is stored and broadcast on the calling
	 * (main) thread.
	 */
	public void startRequestLocation() {
		// Copied into a local so that a use* call made while the request runs does not change the
		// source named in this request's log.
		final String source = mSource;
		final String api = NormalUtils.getConfigParams(source + "_api", null);
		if (TextUtils.isEmpty(api)) {
			log(source + ", no address");
			return;
		}
		new AbstractAsyncTask<Void, LocationUtils.RadioLocation>() {
			@Override
			protected LocationUtils.RadioLocation doInBackground(Void... params) {
				return JsonUtils.getInstance().toObject(request(api), LocationUtils.RadioLocation.class);
			}

			@Override
			protected void onPostExecute(LocationUtils.RadioLocation location) {
				// Both names are required; an answer with only a province changes nothing.
				if (location != null && !TextUtils.isEmpty(location.getProvince())
						&& !TextUtils.isEmpty(location.getCity())) {
					String province = location.getProvince();
					String city = location.getCity();
					LocationUtils.addRadioLocation(province, city);
					LocationUtils.sendRadioLocation(mContext, province, city);
					String result = source + "," + province + "," + city;
					log(result);
					toast(result);
				}
			}
		}.execute();
	}

	/**
	 * The response body, or null unless the server answers 200.
	 */
	private static String request(String api) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(api).openConnection();
			// Connecting and reading each give up after 6 seconds and throw into the catch below,
			// so a slow service yields null.
			connection.setConnectTimeout(6000);
			connection.setReadTimeout(6000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				in.close();
				return out.toString("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the return above, so the connection is released
			// whether or not the body was read.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

}
