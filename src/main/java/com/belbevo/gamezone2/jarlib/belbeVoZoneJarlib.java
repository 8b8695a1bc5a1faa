/*
 * Works out a device's OEM code by finding a known store package among the apps, then asking the
 * lobby server to confirm or replace it. checkOEM must be called first, since it stores the
 * activity whose PackageManager the package scans use. It then runs CheckOEMPackageName, which
 * passes the local code and package to CheckOEMFromServer. That method adds the Build fields, and
 * CheckOemAPI sends them on a worker thread, waits up to 15 seconds, and returns a three-digit
 * code that it also keeps in LastOem.
 */
package com.belbevo.gamezone2.jarlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class belbeVoZoneJarlib {
	private Context mContext = null;
	/**
	 * Appended last to the string that md5 hashes for the sign parameter; the key itself is not
	 * put in the URL.
	 */
	private String MD5_SIGN_KEY = "YOUR_MD5_SIGN_KEY";

	/**
	 * Base URL, which the lobby.api system property can override; CheckOemAPI appends the lookup
	 * path and query to it.
	 */
	private String LOBBY_API = System.getProperty("lobby.api", "http://api.lobby.example/api/v001");

	private Activity mainAct;
	private String TAG = "belbeVoZoneJarlib"; // for console output

	private String LastOem = ""; // final oem code cached

	public String checkOEM(Context context, String folderPath,
						   Activity activity, String jarPath) throws Exception {

		Log.i(TAG, "checkOEM 20150415 ");

		mContext = context;
		mainAct = activity; // ================= main activity ===============

		return CheckOEMPackageName();
	}

	/**
	 * Starts at "0", so a device with no listed store reports code 0. The inner loop's length test
	 * ends the search at the first installed match, and once a hardware match is set, the software
	 * pass runs no iterations.
	 */
	private String CheckOEMPackageName() {
		String lastoem = "0";
		String oempackage = "";

		String[][] oemNames = { OEMList.hardwareOemName, OEMList.softwareOemName };
		String[][] oemCodes = { OEMList.hardwareOemCode, OEMList.softwareOemCode };
		for (int k = 0; k < oemNames.length; k++) {
			for (int i = 0; i < oemNames[k].length && oempackage.length() == 0; i++) {
				if (IsAibeliveAppInstalled(oemNames[k][i])) {
					lastoem = oemCodes[k][i];
					oempackage = oemNames[k][i];
				}
			}
		}
		// The keyword fallback fills only the package; lastoem stays "0", so the server sees that
		// package name with code 0.
		if (oempackage.length() == 0) {
			oempackage = CheckPackageNameWithMultiKeyMap(OEMList.Philips_KeyWord_1, OEMList.Philips_KeyWord_2);
		}

		Log.i(TAG, "CheckOEMPackageName()oempackage : " + oempackage);
		return CheckOEMFromServer(lastoem, oempackage);
	}

	private String CheckOEMFromServer(String lastoem, String oempackage) {
		String brand = Build.BRAND;
		String device = Build.DEVICE;
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String product = Build.PRODUCT;
		String user = Build.USER;

		return this.CheckOemAPI(brand, device, manufacturer, model, product, user, lastoem, oempackage);
	}

	public String CheckOemAPI(final String brand, final String device,
							  final String manufacturer, final String model,
							  final String product, final String user, final String lastoem, final String oempackage) {

		// Seeded before the thread starts so a timeout or non-100 status still leaves the caller's
		// value. The thread writes only this holder, so one still running after the join's timeout
		// can't change LastOem afterwards.
		final String[] result = { lastoem };

		Thread oemthread = new Thread() {
			@Override
			public void run() {

				// Parsing drops the padding, so "029" is sent and signed as 29; both the sign and
				// the lastoem parameter use this same int, so they agree.
				int ioem = Integer.parseInt(lastoem);
				// The signature covers the raw, unencoded values in the same order as the query,
				// followed by the key.
				String sSign = md5(brand
						+ device
						+ manufacturer
						+ model
						+ product
						+ user
						+ ioem
						+ oempackage
						+ MD5_SIGN_KEY
				);

				String sBrand = encodeURLOnce(brand);
				String sdevice = encodeURLOnce(device);
				String smanufacturer = encodeURLOnce(manufacturer);
				String smodel = encodeURLOnce(model);
				String sproduct = encodeURLOnce(product);
				String suser = encodeURLOnce(user);

				String api = LOBBY_API + "/utilOEMLoopup?"
						+ "brand=" + sBrand
						+ "&device=" + sdevice
						+ "&manufacturer=" + smanufacturer
						+ "&model=" + smodel
						+ "&product=" + sproduct
						+ "&user=" + suser
						+ "&lastoem=" + ioem
						+ "&oempackage=" + oempackage
						+ "&sign=" + sSign;

				Log.e("CheckOEM api", "api = " + api);

				try {
					String verjson = getContent(api);
					Log.e("CheckOEM verjson", "verjson = " + verjson);

					// parse server result
					JSONObject obj = new JSONObject(verjson);

					int status = obj.getInt("status");

					// Only status 100 replaces the seeded code, and any other status keeps
					// lastoem. For example, an oemcode of 63 becomes "063".
					if (status == 100) {

						int oem = obj.getInt("oemcode");

						// zero-pad to three digits
						result[0] = String.format("%03d", oem);
						Log.i(TAG, "LastOEM BACK " + result[0]);
					} else {
						Log.e(TAG, "CheckOEM error status != 100");
					}

				} catch (Exception e) {

					// Network, JSON parse and missing-field errors, and a lastoem that does not
					// parse, all force "000" rather than keeping the local code.
					Log.e(TAG, "CheckOEM error = " + e.toString());
					Log.e(TAG, "LastOem = 000");
					result[0] = "000";
				}
			}
		};

		oemthread.start();
		try {
			// Waits at most 15 seconds for the thread; the request itself also sets 3-second
			// connect and read timeouts.
			oemthread.join(15000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		LastOem = result[0];

		// Pads a short seeded value, so a local "0" that the server never replaced becomes "000".
		if ((LastOem.compareTo("") == 0) || (LastOem.length() < 3)) {
			Log.i(TAG, "fill with LastOem = " + LastOem);
			LastOem = String.format("%03d", Integer.parseInt(LastOem));
		}

		Log.i(TAG, "LastOem is " + LastOem);

		return LastOem;
	}

	/**
	 * Reports whether a package named exactly sFilter (lowercased) owns an activity answering
	 * ACTION_MAIN. Each call asks PackageManager for the full list again, and mainAct must already
	 * be set by checkOEM.
	 */
	private boolean IsAibeliveAppInstalled(String sFilter) {

		boolean bInstall = false;

		if (sFilter.length() > 0) {
			sFilter = sFilter.toLowerCase();
		}

		final PackageManager pkgMgt = mainAct.getPackageManager();
		Intent it = new Intent(Intent.ACTION_MAIN);

		List<ResolveInfo> ra = pkgMgt.queryIntentActivities(it, 0);

		for (int j = 0; j < ra.size(); j++) {
			ActivityInfo ai = ra.get(j).activityInfo;

			String sPackageName = ai.applicationInfo.packageName;

			if (sFilter.compareTo(sPackageName) == 0) {
				bInstall = true;
				break;
			}
		}

		return bInstall;
	}


	/**
	 * Returns a package whose name contains both keywords. With no break, the last match in query
	 * order wins, and "" means none. Only the keywords are lowercased, not the package names.
	 */
	private String CheckPackageNameWithMultiKeyMap(String sKeyMap1, String sKeyMap2) {

		String rPackage = "";

		if (sKeyMap1.length() > 0) {
			sKeyMap1 = sKeyMap1.toLowerCase();
		}
		if (sKeyMap2.length() > 0) {
			sKeyMap2 = sKeyMap2.toLowerCase();
		}

		final PackageManager pkgMgt = mainAct.getPackageManager();
		Intent it = new Intent(Intent.ACTION_MAIN);

		List<ResolveInfo> ra = pkgMgt.queryIntentActivities(it, 0);

		for (int j = 0; j < ra.size(); j++) {
			ActivityInfo ai = ra.get(j).activityInfo;

			String sPackageName = ai.applicationInfo.packageName;

			if (sPackageName.contains(sKeyMap1) &&
					sPackageName.contains(sKeyMap2)
					) {
				rPackage = sPackageName;
			}
		}

		return rPackage;
	}


	/**
	 * Returns the digest as 32 lowercase hex characters, two per byte, or "" if MD5 is
	 * unavailable.
	 */
	private String md5(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads single-digit bytes: 0x0A gives "a", which becomes "0a".
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	private String encodeURLOnce(String sParam) {
		String sRtn = sParam;
		try {
			sRtn = URLEncoder.encode(sParam, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			sRtn = sParam;
			e.printStackTrace();
		}
		return sRtn;
	}


	/**
	 * Returns the UTF-8 body with a newline after every line, or "" when the response has no
	 * entity. An empty result makes the JSONObject parse in CheckOemAPI throw, which yields "000".
	 */
	private String getContent(String url) throws Exception {

		/* 建立HTTP Request */
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpConnectionParams.setSoTimeout(httpParameters, 3000);
		HttpGet httpRequest = new HttpGet(url);

		HttpResponse httpResponse = null;

		String strResult = "";
		/* 送出HTTP request, 取得HTTP response */
		try {
			httpResponse = httpClient.execute(httpRequest);

			/* 取出回應字串 */
			StringBuilder sb = new StringBuilder();
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						entity.getContent(), "UTF-8"), 8192);
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				reader.close();
				strResult = sb.toString();
			}
		} finally {
			// Also closes the connection when execute or reading throws.
			httpClient.getConnectionManager().shutdown();
		}

		return strResult;
	}
}
