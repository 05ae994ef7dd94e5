/*
 * Sends a form-encoded POST over an HTTPS connection and hands the response body, or null, to a
 * ResultCallback. The constructor only stores its inputs; run() optionally appends device
 * parameters from AdRequest to the caller's list, checks connectivity with isOnline, sets
 * timeouts, method and headers, writes the body and reads the reply line by line, unzipping it
 * when the response encoding header matches. Header names, values and log texts come from
 * decodeString and the encodedStrings table. Every failure is logged and ends in a null result.
 */
package com.dorvatro.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * Task which makes HTTP POST asynchronously.
 */
final class HttpPostTask implements Runnable {

    /**
     * Time-out in milliseconds, 10sec.
     */
    private final static int TIMEOUT = 10000;

    /**
     * Delay before the request is sent, in milliseconds.
     */
    private final long timeoutMillis;

    /**
     * URL where request is sent.
     */
    private final String targetUrl;

    /**
     * Parameters of request.
     */
    private final List<NameValuePair> params;

    /**
     * Context used for system services.
     */
    private final Context context;

    /**
     * Used to send result back.
     */
    private final ResultCallback<String> callback;

    /**
     * True means device information is added to the request parameters.
     */
    private final boolean addDeviceParams;

    /**
     * Constructor. Creates a task for submitting a POST in the background.
     *
     * @param context     context reference
     * @param callback    result callback
     * @param params      array over NameValuePairs with parameters for creating a HTTP POST
     * @param strTargetURL the target URL
     * @param timeoutMills ignored; the delay is always zero
     * @param addDeviceParams @code{True} add device info, @code{False} otherwise
     * @throws Exception declared for callers
     */
    public HttpPostTask(final Context context, final ResultCallback<String> callback,
                        final ArrayList<NameValuePair> params, final String strTargetURL,
                        final long timeoutMills, final boolean addDeviceParams)
            throws Exception {
        this.context = context;
        this.callback = callback;
        this.params = params;
        this.targetUrl = strTargetURL;
        // The timeoutMills argument is not stored; the delay is fixed at zero, so the wait at the
        // start of run() is skipped every time.
        this.timeoutMillis = 0;
        this.addDeviceParams = addDeviceParams;
    }

    /**
     * Executes http post in non-ui threat.
     */
    public final synchronized void run() {
        if (timeoutMillis != 0) {
            try {
                wait(timeoutMillis);
            } catch (InterruptedException ex) {
                AdLog.errorSilent(decodeString(encodedStrings[217], encodedStrings[94],
                        encodedStrings[48]), ex);
            }
        }
        // The callback gets the response body on status 200 and null on every other outcome,
        // once: an exception thrown by its success call is only logged.
        boolean answered = false;
        try {
            if (addDeviceParams) {
                // Appends to the list given to the constructor, so the caller's list grows, and
                // running the same task twice adds the device parameters twice.
                params.addAll(AdRequest.buildRequestParams(context));
            }
            HttpsURLConnection urlConnection = null;
            // The return value is unused: when offline this throws IllegalStateException, which
            // skips the inner try, reaches the outer catch and ends in callback.onResult(null).
            isOnline(context);
            URL url;
            // A malformed targetUrl throws here, outside the inner try, so the outer catch handles
            // it rather than the MalformedURLException branch.
            url = new URL(targetUrl);
            try {
                // The cast requires an https URL; for an http URL the ClassCastException reaches
                // the generic Exception branch and the result is null.
                urlConnection = (HttpsURLConnection) url.openConnection();
                // Chunk length 0 selects the default chunk size, so the body is streamed with
                // chunked transfer encoding instead of a Content-Length header.
                urlConnection.setChunkedStreamingMode(0);
                urlConnection.setReadTimeout(TIMEOUT);
                urlConnection.setConnectTimeout(TIMEOUT);
                urlConnection.setRequestMethod(decodeString(encodedStrings[25],
                        encodedStrings[25] | 0x30, 354));
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty(decodeString(encodedStrings[7],
                        encodedStrings[344] - 1, (encodedStrings[344] - 1) | 0x144),
                        decodeString(encodedStrings[49], encodedStrings[168], seed >>> 1));
                urlConnection.setRequestProperty(decodeString(encodedStrings[12],
                        -encodedStrings[121], 102), decodeString(encodedStrings[49],
                        -encodedStrings[121], encodedStrings[142]));
                // When DeviceInfo gives no id, a system property is tried instead, and the header
                // is added only if one of them yields a nonempty value.
                String androidId = DeviceInfo.getAndroidId();
                if (androidId == null || androidId.isEmpty()) {
                    androidId = System.getProperty(decodeString(encodedStrings[12],
                            encodedStrings[80] + 1, -encodedStrings[197]));
                }
                if (androidId != null && !androidId.isEmpty()) {
                    urlConnection.addRequestProperty(decodeString(encodedStrings[12],
                            encodedStrings[168], seed & 0x3c5), androidId);
                }
                // This header value uses the same decodeString arguments as the encoding name
                // compared in the response check below, so request and response rely on one shared
                // text.
                urlConnection.addRequestProperty(decodeString(encodedStrings[117],
                        encodedStrings[344] - 1, 217),
                        decodeString(encodedStrings[25], encodedStrings[80], 99));
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(params);
                // Getting the output stream opens the connection, so all headers must be set
                // before this call; the later connect() is ignored on an already opened
                // connection.
                OutputStream out = urlConnection.getOutputStream();
                urlEntity.writeTo(out);
                out.close();
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                AdLog.info(decodeString(encodedStrings[35], -encodedStrings[174], 339)
                        + responseCode);
                // Any status other than 200, including other 2xx codes, is logged with its reason
                // phrase and ends in a null result after the finally block disconnects.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    AdLog.info(decodeString(encodedStrings[7], encodedStrings[94], 204)
                            + urlConnection.getResponseMessage());
                } else {
                    InputStream in = urlConnection.getInputStream();
                    String encoding = urlConnection.getHeaderField(decodeString(encodedStrings[21],
                            encodedStrings[222], 370));
                    if (encoding != null && encoding.toLowerCase().
                            equalsIgnoreCase(decodeString(encodedStrings[25], encodedStrings[80],
                                    99))) {
                        in = new GZIPInputStream(in);
                    }
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    StringBuffer total = new StringBuffer();
                    String line;
                    // readLine strips line terminators and they are not re-added, so a body "a\nb"
                    // reaches the callback as "ab".
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    r.close();
                    answered = true;
                    callback.onResult(total.toString());
                    return;
                }
            } catch (SocketTimeoutException ex) {
                // These subclass catches must precede IOException because SocketTimeoutException,
                // MalformedURLException, SSLPeerUnverifiedException and ClientProtocolException
                // all extend it, and Java rejects a subclass catch placed after its superclass.
                AdLog.warnWithThrowable(decodeString(27, -encodedStrings[174], 141), ex);
            } catch (ClientProtocolException ex) {
                AdLog.warnWithThrowable(decodeString(seed & 0x5d, encodedStrings[222],
                        encodedStrings[222] | 0xd8), ex);
            } catch (MalformedURLException ex) {
                AdLog.warnWithThrowable(decodeString(seed & 0x5b, encodedStrings[375], 282), ex);
            } catch (SSLPeerUnverifiedException ex) {
                AdLog.warnWithThrowable(decodeString(encodedStrings[117], -encodedStrings[174],
                        seed), ex);
            } catch (IOException ex) {
                AdLog.warnWithThrowable(decodeString(encodedStrings[63], encodedStrings[229] - 1,
                        (encodedStrings[229] - 1) | 0x82), ex);
            } catch (Exception ex) {
                AdLog.warnWithThrowable(decodeString(encodedStrings[60], encodedStrings[94],
                        encodedStrings[94] | 0x112), ex);
            } catch (Throwable ex) {
                // Catching Throwable also absorbs Errors such as OutOfMemoryError, so the task
                // still reaches the null callback.
                AdLog.warnWithThrowable(decodeString(encodedStrings[7], encodedStrings[94],
                        238), ex);
            } finally {
                // urlConnection stays null when openConnection or the cast failed, so it is
                // checked before disconnecting; this also runs after the successful return.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } catch (Exception ex) {
            AdLog.warnWithThrowable(decodeString(encodedStrings[60], encodedStrings[94],
                    encodedStrings[94] | 0x112), ex);
        }
        // Reached after each failure path and after a non-200 response; the successful read has
        // already returned with answered set to true.
        if (!answered) {
            callback.onResult(null);
        }
    }

    /**
     * Checks network connectivity.
     *
     * @param context context
     * @return {@code True} if network is available
     * @throws IllegalStateException if network unavailable.
     */
    static boolean isOnline(final Context context) throws Exception {
        // A null service would throw NullPointerException at the next line, which the caller's
        // outer catch turns into a null result.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(decodeString
                (encodedStrings[106], -encodedStrings[121], 328));
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Never returns false: the method either returns true or logs and throws
        // IllegalStateException carrying the same decoded message.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else {
            AdLog.error(decodeString(seed & 0x5b, encodedStrings[229] - 1,
                    encodedStrings[18]));
            throw new IllegalStateException(decodeString(seed & 0x5b,
                    encodedStrings[229] - 1, encodedStrings[18]));
        }
    }

    /**
     * Rebuilds a string: the output length is length plus 4, the first character is value plus 32,
     * and each later character is the previous one plus the next table byte minus 1, reading from
     * index pos plus 5 onward; the bytes become chars with the same low 8 bits and the result is
     * interned.
     */
    private static String decodeString(int length, int value, int pos) {
        pos += 4;
        int index = 0;
        value += 32;
        byte[] bytes = encodedStrings;
        length += 4;
        byte[] out = new byte[length];
        length--;
        if (bytes == null) {
            value = value + pos - 1;
        }
        while (true) {
            out[index] = (byte) value;
            pos++;
            if (index++ == length) {
                return new String(out, 0).intern();
            }
            value = value + bytes[pos] - 1;
        }
    }

    private static int seed = 190;

    private static final byte[] encodedStrings = {7, -76, -119, 17, 22, 20, -14, 10, -10, 23, -88, 74, 6, -77, 46,
            7, -24, -25, 52, -20, 3, 12, 5, -10, 7, 0, -77, 88, -14, 2, 4, -6, -68,
            88, -21, 9, 12, -10, 6, -6, 30, -5, -49, -25, 10, 4, 5, -13, 13, 1,
            -3, -65, 52, 7, -1, 10, 7, 38, 7, -14, 14, -3, -8, 16, -83, 68, 13,
            0, 1, -8, -1, 18, -10, 7, 0, -77, 79, 2, 6, -83, 71, 10, 7,
            -6, -9, -53, 20, 15, -2, 0, 0, 6, -13, -68, 37, 30, 20, -18, -38,
            -25, 0, -13, -24, 12, 20, -16, 8, 13, 0, 1, -8, -1, 18, -10, 7,
            0, 21, 11, -12, -3, 4, -67, 74, 11, -82, 88, -21, 9, 12, -10, 6,
            -6, -70, 71, 10, 4, -81, 31, -13, 14, -68, 21, 39, -1, 10, 7, 29,
            -11, 9, -5, 16, -31, 22, 5, -7, 11, 7, 0, -46, 52, -20, 3, 12,
            5, -10, 7, 0, -77, 53, 21, 11, -2, 9, -8, -51, -25, 7, -9, 52,
            -20, 3, 12, 5, -10, 7, 0, -77, 53, 21, 11, -2, 9, -8, -51, -25, 1,
            -6, -43, 38, 52, -20, 3, 12, 5, -10, 7, 0, -51, -25, 46, 1, -2, 4, -81,
            83, -12, -3, 19, -3, 0, -51, -25, 35, 1, 3, 12, 5, -70, 25, 42, -10, 13,
            -10, 6, 6, -6, 12, 12, 10, -15, 15, -56, -25, 46, 1, -2, 4, -81, 80,
            -11, 1, 19, -2, 1, -12, 0, 42, -2, -3, 10, 7, -35, 35, -2, 6, -4, -11, 13,
            -2, -38, 52, -20, 3, 12, 5, -10, 7, 0, -77, 53, 21, 11, -2, 9, -8, -51,
            -25, 21, 12, -5, 10, 4, -4, -7, 0, -14, -2, -5, -6, 52, -20, 3, 12, 5, -10, 7, 0,
            -77, 53, 21, 11, -2, 9, -8, -51, -25, 52, -20, 3, 12, 5, -10, 7, 0, -77, 53,
            21, 11, -2, 9, -8, -51, -25, 13, 0, 1, -8, -1, 18, -10, 14, -12, 12, 6, 34,
            -18, 20, 2, -1, -82, 68, 13, -10, 2, -42, -25, 78, 7, -68, 0, 5, 2, 35,
            1, 3, 12, 5, -70, 23, 38, -6, 18, 2, -13, 16, 45, 0, 7, -14, 10,
            7, -70, 25, 42, -10, 13, -10, 6, 6, -6};


}
