package com.dorvatro.ads;

import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches urls over HTTP: either a single url whose response is passed to a
 * callback, or a list of urls whose responses are only logged.
 */
final class UrlFetcher implements Runnable {

    private static final byte[] encodedData = {113, -103, 22, 32, -33, 6, 0, -10,
        3, 80, -34, -27, -17, 21, 41, 28, -7, -1, -2, 16, 7, -9, -5, 16, -15, -15,
        19, -10, 79, -76, -5, 11, 2, 3, 16, 27, -9, -10, 3, 2, 11, 4, -15, 13, -4,
        3, -49, 23, 0, -9, -2, 13, -4, 3, 54, 28, -33, 6, 0, -10, 3, 54, 28, -28,
        16, -11, 71, -18, -36, 4, -7, -4, 4, -13, 5, 8, 78, -76, -5, 11, 2, -43, 2,
        5, -1, 84, -80, 15, 6, -16, 6, 3, 54, 28, -43, 2, 5, -1, 84, -77, 14, 2,
        -16, 5, 2, 15, 3, 70, -85, 17, 1, -1, 9, 71, -68, -1, -7, 11, -3, 9, 73, -82,
        4, 19, 0, -6, 8, -11, 1, -43, 2, 5, -1, 84, -71, -3, 80, -82, 4, 19, 0, -6, 8, 
        -11, 58, 28, -10, 2, 6, 68, -59, 8, 2, -9, 49, -41, 5, -11, 19, -31, 21, -17, 1,
        4, 85, -65, -10, 13, 1, 45, 28, -28, 19, 0, -6, 8, -11, 1, 85, -76, -5, 11, 2,
        3, -2, 1, -32, 2, 0, -9, -2, 73, -20, -35, 9, -15, 1, 16, -13
    };
    private static int decodeOffset = 54;    
    
    private final String[] urls;
    private final String extraHeader;
    
    private ResultCallback<String> callback;

    private boolean singleUrl = false;

    public UrlFetcher(String extraHeader, String url, ResultCallback<String> callback) {
        this.extraHeader = extraHeader;
    	this.urls = new String[] { url };
    	this.singleUrl = true;
    	this.callback = callback;
        // This system property is set only on SDK versions below 8, before any connection is
        // opened, and only by the single-url constructor.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            System.setProperty(decode(encodedData[31], 141, 39), decode(encodedData[32], encodedData[87], 37));        	
    }
	
    /**
     * The callback stays null here, so list mode only logs. A null or empty urls array is
     * tolerated and reported by fetchUrls.
     */
    public UrlFetcher(String extraHeader, String ... urls) {
        this.extraHeader = extraHeader;
		this.urls = urls;
		this.singleUrl = false;
    }

    /**
     * Synchronized on this instance, so concurrent runs of the same fetcher are serialized.
     * Separate instances still run in parallel.
     */
    public synchronized void run() {
        try {
        	
        	if(this.singleUrl) {
	            
        		String returnValue = null;
        		String url = urls[0];
	            try {
	                try {
	                    // An empty url gets its own answer passed to the callback, and the method
	                    // returns early. That skips the final callback below, so the callback is
	                    // not called twice.
	                    if (url == null || url.isEmpty()) {
	                        if(this.callback != null) {
	                        	
	                        	this.callback.onResult(decode(encodedData[74], encodedData[74] | 0x40, decodeOffset - 2));
	                        }
	                        return;
	                    }
	                  
	                    URL addr = new URL(url);
	                    HttpURLConnection connection;
	                    
	                    connection = (HttpURLConnection)addr.openConnection();
	                    connection.setReadTimeout(15000);
	                    connection.setConnectTimeout(15000);  //milliseconds
	                    
	                    connection.setRequestMethod(decode(encodedData[110], 178, encodedData[87]));
	                    connection.setUseCaches(false);
	                    
	                    connection.setRequestProperty
	                    	(decode(encodedData[31], 181, encodedData[6]), 
	                    	 decode(encodedData[32], encodedData[15], -encodedData[192]));
	                    
	                    connection.setRequestProperty
	                    	(decode(encodedData[20], encodedData[3], -encodedData[10]), 
	                    	 decode(encodedData[32], encodedData[31], -encodedData[10]));
	                    
	                    // extraHeader must not be null. A null value throws here, the catch below
	                    // logs it, and in single mode the callback then receives null.
	                    if(!this.extraHeader.isEmpty())
	                    	connection.addRequestProperty
		                    	(decode(encodedData[20], encodedData[144], -encodedData[192]), 
		                    	 this.extraHeader);	                    
	                    connection.connect();
	
	                    int responseCode;
	                    try{
	                        responseCode = connection.getResponseCode();
	                        
	                        AdLog.info(decode(-encodedData[7], 
	                        						-encodedData[7] | 0x90, 
	                        						-encodedData[67]) + responseCode);
	                        
	                        // Only exactly 200 counts as success. Any other code, including other
	                        // 2xx codes, yields a prefix followed by the server's response
	                        // message.
	                        if (responseCode == HttpURLConnection.HTTP_OK) {
	                            BufferedReader in = 
	                            	new BufferedReader(
	                                    new InputStreamReader(
	                                        connection.getInputStream()));
	                            String inputLine;
	                            StringBuffer response = new StringBuffer();
	
	                            // readLine drops line terminators, so a body of "a\nb" comes back
	                            // as "ab".
	                            while ((inputLine = in.readLine()) != null) {
	                            	response.append(inputLine);
	                            }
	                            in.close();
	                            returnValue = response.toString();
	                            
	                        } else {
	                        	returnValue = decode(encodedData[31], -encodedData[29], encodedData[41]) + connection.getResponseMessage(); 
	                        }
	                    }finally{
	                        if (connection != null) {
	                            connection.disconnect();
	                        }
	                    }
	                    
	                } catch (Exception e) {
	                	AdLog.warnWithThrowable(decode(encodedData[75], 
                								encodedData[14], 
                								encodedData[41]), e);
	                }
	            }catch (Exception e) {
                	AdLog.warn(decode(- encodedData[4], 
		     						89, encodedData[41]), e);
            	}        
	            
	            // This is reached after success, a non-200 response or a caught exception. In the
	            // exception case returnValue is still null.
	            if(this.callback != null)
                	this.callback.onResult(returnValue);	            
        	}else
        		this.fetchUrls();
            
        }catch (Exception e) {
        	AdLog.warn(decode(encodedData[87], 
     						124, encodedData[41]), e);
    	}
    }
    
    private void fetchUrls(){
    	
    	try{
        	if (this.urls == null || this.urls.length == 0) {
        		AdLog.warn(decode(-encodedData[7], 
										  166, 
										  encodedData[26]));
            return;
        	}
        	
        	for (int i = 0 ; i < this.urls.length; i ++) {
        		// A null or empty entry is skipped with a warning, and the remaining urls are
        		// still fetched.
        		if(this.urls[i] == null || this.urls[i].isEmpty()){
        			AdLog.warn(decode(encodedData[20], 
        			encodedData[26], 
        			encodedData[87]));
        			continue;
        		}          	
            	// The try is per url, so a failure on one url is logged and the loop continues
            	// with the next.
            	try {
            		AdLog.info(decode(encodedData[74], decodeOffset - 3, encodedData[110]) + this.urls[i]);
            		
                    URL addr = new URL(this.urls[i]);
                    HttpURLConnection connection;
                    
                    connection = (HttpURLConnection)addr.openConnection();
                    // Each url may take up to 7 s to connect, plus up to 7 s per blocking read.
                    // The list is fetched sequentially, so the total time grows with the number of
                    // urls.
                    connection.setReadTimeout(7000);
                    connection.setConnectTimeout(7000);  //milliseconds
                    
                    connection.setRequestMethod(decode(encodedData[6], 
                    				encodedData[6] + 67, 
                    				encodedData[5]));
                    
                    connection.setUseCaches(false);
                    
                    connection.setRequestProperty
                    	(decode(encodedData[31], 181, encodedData[6]), 
                    	 decode(encodedData[32], encodedData[15], -encodedData[192]));
                    
                    connection.setRequestProperty
                    	(decode(encodedData[20], encodedData[3], -encodedData[10]), 
                    	 decode(encodedData[32], encodedData[31], -encodedData[10]));
                    
                    if(!this.extraHeader.isEmpty())
                    	connection.addRequestProperty
	                    	(decode(encodedData[20], encodedData[144], -encodedData[192]), 
	                    	 this.extraHeader);	                    
                    connection.connect();

                    int responseCode;
                    try{
                        responseCode = connection.getResponseCode();
                        AdLog.info(decode(-encodedData[7], 
						-encodedData[7] | 0x90, 
						-encodedData[67]) + responseCode);
                        
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            BufferedReader in = 
                            	new BufferedReader(
                                    new InputStreamReader(
                                        connection.getInputStream()));
                            String inputLine;
                            StringBuffer response = new StringBuffer();

                            while ((inputLine = in.readLine()) != null) {
                            	response.append(inputLine);
                            }
                            in.close();
                            
                            AdLog.info(decode(-encodedData[7], 
			                     encodedData[17], 
			                     encodedData[110]) + response.toString());
                            
                        } else {
                            AdLog.info(decode(encodedData[31], -encodedData[29], encodedData[41]) + connection.getResponseMessage());
                        }
                    }finally{
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                } catch (Exception e) {
                	AdLog.warnWithThrowable(decode(encodedData[75], 
                								encodedData[14], 
                								encodedData[41]), e);
                }
        	}
    	}catch (Exception e) {
        	AdLog.warn(decode(- encodedData[4], 
     						89, encodedData[41]), e);
    	}    	
    	
    }

   /**
    * Builds a string from encodedData: iIndex (+3) is the length, iStartIndex (+4)
    * the position before the first delta, iLength (+65) the first character.
    */
   private static String decode(int iIndex, int iStartIndex, int iLength)
      {
          // The three arguments arrive offset so that each call site can pass small table values.
          // The length becomes iIndex + 3, the first character iLength + 65, and deltas start
          // being read after iStartIndex + 4.
          iStartIndex += 4;
          iLength += 65;
          iIndex += 3;
          int pos = 0;
          byte[] array = encodedData;
          // Holds exactly iIndex + 3 bytes. The loop returns as soon as pos reaches that count, so
          // a length of 0 or less cannot produce a string.
          byte[] result = new byte[iIndex];
          int previous = 0;
          int delta = 0;
          boolean emit;
          if (array == null)
          {
              previous = iIndex;
              delta = iLength;
              emit = false;
          }
          else
          {
              emit = true;
          }
          while (true)
          {
              if (emit)
              {
                  // Only the low 8 bits are kept. Because of the hibyte 0 String constructor
                  // below, a negative byte turns into a char from 128 to 255, not a negative
                  // value.
                  result[pos++] = (byte) iLength;
                  iStartIndex++;
                  if (pos == iIndex)
                      return new String(result, 0).intern();
                  previous = iLength;
                  delta = array[iStartIndex];
                  emit = false;
                  continue;
              }
              // Each following character is the previous one minus the next table byte, plus 2.
              // For example, a first character of 72 followed by a byte of 5 gives 72 - 5 + 2 =
              // 69.
              iLength = previous - delta + 2;
              emit = true;
          }
      }    
    
}
