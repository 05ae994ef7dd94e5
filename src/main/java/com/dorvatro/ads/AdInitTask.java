/*
 * Checks, on a background thread, that an app's ad integration is set up and reports each problem
 * it finds. runChecks stores the app id and API key and then verifies four permissions, a required
 * library class, a manifest meta-data value, the advertising id and two activities. Each problem
 * goes through publishProgress to onProgressUpdate on the UI thread, which tells the listener and
 * appends a numbered line to the log. onPostExecute then starts an AdRequest if every check
 * passed, reports the result to the callback and, when configured, shows the collected log in one
 * shared alert dialog. Every literal text comes from decode, which rebuilds it from the
 * encodedData difference table.
 */
package com.dorvatro.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

/**
 * The String parameters passed to execute are ignored, progress values are problem messages, and
 * the Boolean result is true only when no check cleared it.
 */
final class AdInitTask extends AsyncTask<String, String, Boolean> {
   private final Context context;
   private final ResultCallback<Boolean> callback;
   /**
    * Filled only by onProgressUpdate and read by onPostExecute, so both touch it on the UI thread.
    */
   private final StringBuilder log;
   private final HandlerAdListener listener;
   /**
    * Numbers the log entries; it is pre-incremented, so the first entry reads 1.
    */
   private int errorCount = 0;

	/**
	 * Static, so it is shared by every task: a dialog still on screen from an earlier run keeps a
	 * later run from opening another.
	 */
	private static AlertDialog dialog;
	/**
	 * Difference table for decode: each text is a run of consecutive entries starting at an index
	 * derived from the call's arguments, so entries must not be edited or reordered.
	 */
	private static final byte[] encodedData = {101, 52, -122, -11, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 13, -1, -62, 58, 9, 1, -7, 6, -6, -54, 52, 14, -9, 15, -2, -5, -4, -53, 58, 7, 7, -68, 54, 13, -1, 1, 3, 0, -63, 26, 41, 1, -7, 6, -6, -20, 29, -10, 25, -37, 19, 14, 5, -12, -5, 3, 15, -29, 32, -10, 4, 41, 1, -7, 6, -6, -68, 81, -3, -10, 25, -88, 84, -13, 14, 5, -12, -5, 3, 15, -82, 79, 2, 6, -83, 66, 4, 1, 2, 0, -67, 85, -4, -78, 85, -11, 2, 11, -82, 81, 3, -2, -4, -4, -1, 18, -69, 36, -67, 80, 2, 5, -83, 80, 7, 0, -83, 70, 10, -12, 2, 11, -6, 0, -67, 27, -25, -13, 14, 5, -12, -5, 3, 27, -26, 6, 11, -17, 2, 11, -6, 0, 52, -20, 3, 12, 5, -10, 7, 0, -77, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 71, 0, 16, -16, 6, 2, 6, -6, -70, 66, 4, 19, -16, 14, 3, -10, 11, -13, 14, -81, 74, -4, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 28, 6, 7, -14, 14, -3, -8, 16, -51, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, -13, 14, 5, -12, -5, 3, 27, -21, 6, 9, -20, 12, -2, -4, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -16, -8, 16, 4, -7, 4, -6, 21, -11, 2, -18, 20, -14, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -16, -8, 16, 4, -7, 4, -6, 21, -11, 2, -18, 20, -14, -36, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 13, -1, -62, 58, 9, 1, -7, 6, -6, -54, 52, 14, -9, 15, -2, -5, -4, -53, 58, 7, 7, -68, 73, -16, 14, 2, -9, 7, 0, -77, 74, 11, -82, 79, 2, 6, -83, 66, 4, 1, 2, 0, -67, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -71, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -53, -13, 14, 5, -12, -5, 3, 27, -8, -16, 14, 2, -9, 7, 0, 18, -9, -4, -11, -2, 20, -14, 27, -12, -12, 13, 5, -11, 10, -12, 0, 42, 7, -14, 14, -12, 0, -67, 66, 16, 1, -6, -4, -67, 74, 11, -82, 74, 6, 9, -20, 12, -2, -4, 36, 19, -16, 14, 3, -10, 11, -5, -7, 10, 7, -83, 74, -4, -41, -25, 41, 10, -1, 6, -1, -10, -71, 52, -14, 8, -42, 74, 6, 7, -14, 3, 12, -16, 20, -10, 7, 0, -77, 74, 11, 1, 3, -15, 46, 1, -2, 4, -81, 80, 0, -77, 87, -20, 12, -2, -4, -2, 20, -14, -68, 80, 0, -29, 32, 5, 2, -46, 52, -18, -1, 19, 0, -14, 29, -9, 25, -13, 14, 5, -12, -5, 3, 27, -17, -3, 11, 1, -9, 6, -6, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 42, -4, -8, 12, -14, 27, -25, 20, -3, -14, 14, -3, -12, 12, 20, -11, 2, -4, 4, -16, 7, -1, -36, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 28, 6, 7, -14, 14, -3, -8, 16, 16, 1, -38, 28, 41, 1, -7, 6, -6, -20, 29, -10, 25, -37, 19, 14, 5, -12, -5, 3, 15, -36, 34, 6, -50, 54, -20, 9, 4, -10, 2, 11, -6, -31, 52, -20, 3, 12, 5, -10, 7, 0, 7, -9, 52, -20, 3, 12, 5, -10, 7, 0, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 42, -4, -8, 12, -14, 27, -25, 20, -3, -14, 14, -3, -12, 12, 20, -11, 2, -4, 4, -16, 7, -1, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -27, 13, -13, 18, 2, -13, 27, -18, 4, -11, -1, 20, -10, 7, 0, 46, 1, -2, 4, -81, 69, 6, -7, 12, 4, -7, -70, 66, 12, 7, -12, -3, 4, 22, -88, 84, -10, 8, 9, -13, 6, -6, -56, 16, -16, 3, 16, 1, -16, 6, 2, 16, -18, 9, 4, 8, 35, 18, -10, 14, -12, 12, 6, -88, 83, -12, 2, 0, 14, -12, 10, -10, 3, -68, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -53, -25, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -27, 13, -13, 18, 2, -13, 27, -18, 4, -11, -1, 20, -10, 7, 0, -45, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 46, 1, -2, 4, -81, 80, 0, -77, 87, -20, 12, -2, -4, -2, 20, -14, -68, 81, 6, -18, 11, -2, 11, -10, -23, 35, -2, -7, 12, -12, 15, 1, 41, 1, -7, 6, -6, -20, 29, -10, 25, -37, 19, 14, 5, -12, -5, 3, 15, -32, 20, 12, -14, 9, 10, -16, 2, 11, -6, -31, 52, -20, 3, 12, 5, -10, 7, 0, 16, -6, 3, -5, 21, 36, 1, -6, 3, -5, 12, -24, 34, -18, 20, -14, -31, 52, -20, 3, 12, 5, -10, 7, 0, 46, 1, -2, 4, -81, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 87, -20, 12, -2, -4, -2, 20, -10, 6, -6, -70, 69, 2, 16, -18, 9, 4, 8, -56, 42, 7, -14, 14, -12, 0, -67, 34, 16, -6, -40, 44, 27, 21, -88, 74, 11, -82, 74, 6, 9, -20, 12, -2, -4, -53, 13, -1, -62, 58, 9, 1, -7, 6, -6, -54, 52, 14, -9, 15, -2, -5, -4, -53, 58, 7, 7, -68, 73, -16, 14, 2, -9, 7, 0, -77, 74, 11, -82, 74, 6, 9, -20, 12, -2, -4, -55, -11, 81, -3, -6, -3, 19, -13, -68, 68, 6, -2, -1, 9, 52, -20, 3, 12, 5, -10, 7, 0, -77, 80, -11, 1, 19, -2, -12, 0, -67, 88, -14, 2, 4, -6, -68, 68, 6, -2, -1, 9, -1, 6, -6, -70, 40, 41, 1, -7, 6, -6, -68, 81, -3, -10, 25, -88, 84, -13, 14, 5, -12, -5, 3, 15, -82, 74, 6, 7, -14, 3, 12, -16, 20, -10, 7, 0, 13, -1, -62, 58, 9, 1, -7, 6, -6, -54, 52, 14, -9, 15, -2, -5, -4, -53, 58, 7, 7, -68, 73, -16, 14, 2, -9, 7, 0, 46, 1, -2, 4, -81, 88, -14, 2, 4, -6, -68, 87, -20, 12, -2, -4, -2, 20, -10, 6, -6, -70, 69, 2, 16, -18, 9, 4, 8, -56, -25};
	/**
	 * Used only as an arithmetic input to decode arguments.
	 */
	private static int seed = 87;
	
	public AdInitTask(Context context, ResultCallback<Boolean> callback, HandlerAdListener listener) {
        this.context = context;
        this.callback = callback;
        this.log = new StringBuilder();
        this.listener = listener;
    }

	/**
	 * Runs every check even after an earlier one fails, so a single run reports all problems and
	 * not just the first.
	 */
	private synchronized Boolean runChecks() {
		Boolean isReady = true;
		try {
			try{
				int appId = AdConfig.getAppId();
				String apiKey = AdConfig.getApiKey();
				// App ids below 100 are rejected; the IllegalArgumentException message is
				// published as a problem by the catch below.
				if (appId<100) {
					throw new IllegalArgumentException(decode(encodedData[1269], encodedData[79]+1, (encodedData[79]+1)|801));
				}
				if (apiKey==null || apiKey.isEmpty()) {
					throw new IllegalArgumentException(decode(seed&481, encodedData[79]+1, 173));
				}
				
				// Adding an empty string turns the int id into its decimal text; the API key text
				// is unchanged.
				DeviceInfo.setAppId( appId + "" );
				DeviceInfo.setApiKey( apiKey + "" );
				
				SharedPreferences.Editor editor = context.getSharedPreferences(decode(-encodedData[126], encodedData[41], 440), Context.MODE_PRIVATE).edit();
				editor.putInt( decode(seed, encodedData[41], 600), appId );
				editor.putString( decode(seed-1, encodedData[789], 237), apiKey );
				// commit writes synchronously and returns whether the write succeeded, so a failed
				// save also makes the integration not ready; blocking is acceptable on this
				// background thread.
				isReady = editor.commit();
				
			} catch (IllegalArgumentException e) {
				publishProgress(e.getMessage());
				isReady = false;
			} catch (Exception e) {
				AdLog.errorWithThrowable(decode(encodedData[1], encodedData[79]+1, 212), e);
				isReady = false;
			}
			// All four results are gathered before any are reported; a check that throws counts as
			// denied.
			boolean hasAd1Permission = hasPermission(context,
					decode(seed&481, encodedData[41], encodedData[41]|624));
			boolean hasAd2Permission = hasPermission(context,
					decode(-encodedData[60], encodedData[41], encodedData[41]|1053));
			boolean hasAd3Permission = hasPermission(context,
					decode(-encodedData[247], encodedData[41], 548));
			boolean hasAd4Permission = hasPermission(context,
					decode(-encodedData[247], encodedData[41], 508));
	
			if (!hasAd1Permission) {
				isReady = false;
				publishProgress(decode(encodedData[36],
						encodedData[41], encodedData[41]|1144));
			}
			if (!hasAd2Permission) {
				isReady = false;
				publishProgress(decode(encodedData[41],
						encodedData[41], 1017));
			}
			if (!hasAd3Permission) {
				isReady = false;
				publishProgress(decode(encodedData[14],
						encodedData[41], 717));
			}
			if (!hasAd4Permission) {
				isReady = false;
				publishProgress(decode(encodedData[14],
						encodedData[41], 396));
			}
			try {
				// throws ClassNotFoundException when the required library is missing
				Class.forName(decode(encodedData[1306],
						encodedData[14], encodedData[14]|1324));
				// ai.metaData is null when the application declares no meta-data; bundle.get then
				// throws a NullPointerException, which the generic catch below logs and counts as
				// not ready.
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				Object metaValue = bundle.get(decode(-encodedData[45],
						encodedData[14], encodedData[79]));

				// The value counts as missing when it is absent, empty, or equal to one decoded
				// placeholder text.
				if (metaValue == null|| metaValue.toString().equals("")
						|| metaValue.toString().equals(decode(seed+4,
								-encodedData[247], 731))) {
					publishProgress(decode(-encodedData[82], encodedData[14],
							encodedData[14]|147));
					isReady = false;
				}
				String id = "";
				// Tracking counts as limited unless services report SUCCESS.
				Boolean isLimitAdTrackingEnabled = true;
				try {
					// Only SUCCESS stores the advertising id and tracking flag in DeviceInfo; the
					// other listed statuses put a decoded text in id, and an unlisted status
					// leaves id empty.
					int googleStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
					switch(googleStatus){
						case ConnectionResult.SERVICE_DISABLED: 
							id = decode(76, encodedData[201], encodedData[201]|1191);
						break;
						case ConnectionResult.SERVICE_INVALID: 
							id = decode(-encodedData[33], encodedData[201], 1069);
						break;
						case ConnectionResult.SERVICE_MISSING: 
							id = decode(-encodedData[33], encodedData[201], encodedData[201]|715);
						break;
						case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: 
							id = decode(61, encodedData[201], encodedData[201]|845);
						break;
						case ConnectionResult.SUCCESS:   
							// getAdvertisingIdInfo blocks and must not be called on the main
							// thread, which is why this runs in doInBackground.
							AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
							id = adInfo.getId();
							isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
							
							DeviceInfo.setAdvertisingId(id);
							DeviceInfo.setLimitAdTracking(isLimitAdTrackingEnabled);
				        break;
					}
				} catch (IOException e) {
					AdLog.warnWithThrowable(decode(encodedData[17], encodedData[72],
							558), e);
				} catch (GooglePlayServicesNotAvailableException e) {
					AdLog.warnWithThrowable(decode(-encodedData[60], encodedData[239],
							596), e);
				} catch (IllegalStateException e) {
					AdLog.warnWithThrowable(decode(encodedData[199], encodedData[72],
							232), e);
				} catch (GooglePlayServicesRepairableException e) {
					AdLog.warnWithThrowable(decode(-encodedData[15], encodedData[239],
							273), e);
				} catch (Exception e) {
					AdLog.warnWithThrowable(decode(-encodedData[1011], encodedData[79]+1,
							1192), e);
				}
			} catch (ClassNotFoundException e) {
				publishProgress(decode(-encodedData[1011], encodedData[239], 1273));
				isReady = false;
			} catch (PackageManager.NameNotFoundException e) {
				publishProgress(decode(-encodedData[1141], encodedData[14], encodedData[14]|928));
				isReady = false;
			} catch (Exception e) {
				AdLog.errorWithThrowable(decode(encodedData[158],
						encodedData[158]+3, 93), e);
				isReady = false;
			}
			// Each missing activity is reported as its simple class name followed by a decoded
			// suffix.
			if (!DeviceInfo.hasActivity(context, AdActivity.class)) {
				publishProgress(AdActivity.class.getSimpleName()+decode(encodedData[1],
						encodedData[228], encodedData[228]|1296));
				isReady = false;
			}
			if (!DeviceInfo.hasActivity(context, BrowserActivity.class)) {
				publishProgress(BrowserActivity.class.getSimpleName()+decode(encodedData[1],
						encodedData[228], encodedData[228]|1296));
				isReady = false;
			}
		} catch (Exception e) {
			AdLog.errorWithThrowable(decode(60, 30, encodedData[14]), e);
		}
		return isReady;
	}

	@Override
	protected final Boolean doInBackground(String... arg0) {
		// Runs on the worker thread; the result is passed to onPostExecute on the UI thread.
		return runChecks();
	}
	
	@Override
	protected final void onPostExecute(Boolean isReady) {
		// isReady is never null, because runChecks only assigns boolean values.
		try{
			if(isReady){
				// The new object is not kept.
				new AdRequest(context);
			}
			// The callback is optional; the listener used in onProgressUpdate is not null-checked
			// there.
			if( callback != null ) {
				callback.onResult(isReady);
			}
			// Nothing is shown when no problem was published, when the config option is off, or
			// when the shared dialog is still visible.
			if(AdConfig.isShowErrorDialog() && log.length() > 0){
				if(dialog==null || !dialog.isShowing()){
					String content = log.toString();
					AlertDialog.Builder builder = null;
					// An AlertDialog needs an Activity window, so for any other Context only a
					// warning is logged and the shared reference is cleared.
					if(context instanceof Activity){
						builder = new AlertDialog.Builder(context);
						builder.setTitle(decode(-encodedData[71], encodedData[789], 792));
						builder.setMessage( content );
						builder.setIcon( android.R.drawable.ic_dialog_alert );
						builder.setCancelable(true);
						builder.setPositiveButton(decode(encodedData[193],
								encodedData[330], encodedData[330]|714 ), new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface arg0) {
								arg0.dismiss();
							}
						});
						// setOnDismissListener on the builder exists only from API level 17, hence
						// the version guard.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
							builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public final void onDismiss(DialogInterface arg0) {
									arg0.dismiss();
								}
							});
						}
						// show builds and displays the dialog and returns it, so the static field
						// tracks the one on screen.
						dialog = builder.show();
					} else {
						AdLog.warn(decode(61, encodedData[789], encodedData[789]|393));
						dialog = null;
					}
				}
			}
		}catch(Exception e){
			// Failures here are swallowed, so callers do not see errors raised while showing the
			// result.
			AdLog.errorSilent(decode(61, 30, 764), e);
		}
	}

	@Override
	protected final void onProgressUpdate(String... message) {
		try{
			// Only the first element of each update is used, and empty messages are ignored.
			if(message != null) {
				if(!message[0].isEmpty()){
					listener.onIntegrationError(message[0]);
					// Each entry is the count, a decoded separator, the message and a decoded
					// terminator.
					log.append(++errorCount + decode(seed+3, encodedData[73], 397) + message[0]
							+ decode(seed+4, seed+4-2, seed+4-2|1184));
					
				}
			}
		}catch(Exception e){
			// A failure here, such as an empty varargs array, is logged silently and the message
			// is dropped.
			AdLog.errorSilent(decode(encodedData[46]+1, encodedData[79]+1, 305), e);
		}
	}
	
	// Each character is the previous one plus (encodedData[index] - 1), starting at 99 - startOffset.
	private static String decode(int lengthOffset, int startOffset, int indexOffset) {
		// The text is lengthOffset-derived long: for lengthOffset 87, startOffset 30 and
		// indexOffset 1300 it has 5 characters, starts at code 69 and reads deltas from
		// encodedData[67] onward. lengthOffset must be below 92, otherwise the array size is
		// negative or buf[0] is out of bounds.
		byte[] data = encodedData;
		int length = 92 - lengthOffset;
		int value = 99 - startOffset;
		// Reading goes up to length-2 entries past this start, and every entry must stay inside
		// the table.
		int index = 1367 - indexOffset;
		byte[] buf = new byte[length];
		int last = length - 1;
		int i = 0;
		if (data == null) {
			value = index + last - 1;
			index++;
		}
		while (true) {
			// Only the low 8 bits of the running value are kept, so sums outside the byte range
			// wrap.
			buf[i] = (byte) value;
			if (i == last) {
				// The String(byte[], int) constructor with high byte 0 maps each byte to the char
				// with the same unsigned value; intern returns the shared canonical instance.
				return (new String(buf, 0)).intern();
			}
			i++;
			value = value + data[index] - 1;
			index++;
		}
	}
	
    /**
     * Returns false both when the permission is denied and when the check throws; the exception is
     * logged under the permission text.
     */
    private static boolean hasPermission(Context context, String permission) {
    	boolean hasPermission = false;
    	int response = PackageManager.PERMISSION_DENIED;
		try {
			 response = context.checkCallingOrSelfPermission(permission);
	    	 if (response == PackageManager.PERMISSION_GRANTED) {
	             hasPermission = true;
			 } 
	     } catch (Exception e) {
	    	 AdLog.errorSilent(permission, e);
	}
		return hasPermission;
	}

}
