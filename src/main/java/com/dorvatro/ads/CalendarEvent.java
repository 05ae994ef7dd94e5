package com.dorvatro.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	/**
	 * Turns a JSON description into an intent with event extras and starts it for a result.
	 */
	abstract class CalendarEvent {
	
	private static final byte[] btArY={116,57,5,39,2,-8,0,-12,17,7,3,-12,-2,19,-11,6,-1,0,3,-9,-7,45,0,-3,3,-82,73,5,-78,82,-13,-2,18,-3,0,-13,9,-11,2,9,-10,-16,21,4,-8,-2,-17,13,5,-3,-15,17,-13,9,-11,22,1,14,-16,15,-9,7,4,-11,6,-1,-1,-17,17,-17,9,6,-40,35,-12,-2,19,-11,6,-1,1,-19,19,1,-2,3,2,2,5,-26,21,4,-8,13,-10,14,-3,-6,-5,-54,59,5,6,-15,9,6,-70,51,2,17,-11,6,-1,-64,27,5,5,-14,13,2,-13,-2,18,-3,0,-13,9,-11,2,1,-19,17,2,0,0,0,-76,32,0,-32,55,0,-61,45,-45,33,0,-14,51,0,-51,57,0,-25,-13,8,-4,5,-10,1,13,17,-17,9,6,-21,10,-5,-8,-10,-54,51,13,-10,14,-3,-6,-5,-54,53,18,-3,1,-4,3,-68,59,11,-15,8,-62,54,17,-17,9,6,-5,-11,11,-8,-7,9,-10,-2,11,-7,9,-10,-3,17,-19,10,-5,-4,5,7,-1,-15,14,13,-10,14,-3,-6,-5,-54,59,5,6,-15,9,6,-70,51,2,17,-11,6,-1,-64,23,-1,5,11,19,-20,-3,19,-15,17,-17,9,6,-33,33,-19,19,1,-2};
		private static int seed=231;
	
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		public static void addEvent(BrowserActivity activity, String jsonString) throws ActivityNotFoundException,
				Exception {

				JSONObject json = new JSONObject(jsonString);
				
				// isNull covers both an absent key and JSON null, so each missing field becomes ""
				// instead of throwing.
				String id=json.isNull(decode(seed&977, btArY[32], btArY[42]))?"":json.getString(decode(seed&977, btArY[32], btArY[42]));
				String title=json.isNull(decode(btArY[179], btArY[114], -btArY[41]))?"":json.getString(decode(btArY[179], btArY[114], -btArY[41]));
				String calendar=json.isNull(decode(245, btArY[55], btArY[15]))?"":json.getString(decode(245, btArY[55], btArY[15]));
				String location=json.isNull(decode(seed|8, btArY[42], btArY[47]))?"":json.getString(decode(seed|8, btArY[42], btArY[47]));
				String startDate=json.isNull(decode(120, 24, btArY[15]))?"":json.getString(decode(120, 24, btArY[15]));
				String endDate=json.isNull(decode(48, -btArY[89], -btArY[245]))?"":json.getString(decode(48, -btArY[89], -btArY[245]));
				String note=json.isNull(decode(169, btArY[240], btArY[15]))?"":json.getString(decode(169, btArY[240], btArY[15]));
				String duration=json.isNull(decode(204, btArY[8], btArY[2]))?"":json.getString(decode(204, btArY[8], btArY[2]));
				String reminder=json.isNull(decode(95, btArY[42], btArY[9]))?"":json.getString(decode(95, btArY[42], btArY[9]));
				String rrule=json.isNull(decode(seed&897, btArY[13], btArY[9]))?"":json.getString(decode(seed&897, btArY[13], btArY[9]));
				
				Intent calIntent = new Intent(decode(156, btArY[56], btArY[240]+1));
				calIntent.setAction(decode(30, btArY[10], btArY[240]+1));
				calIntent.putExtra(decode(btArY[21]+1, btArY[32], btArY[55]), title);
				calIntent.putExtra(decode(181, -btArY[41], -btArY[245]), location);
				// An empty or unparseable start or end date throws out of addEvent before any
				// activity is started.
				calIntent.putExtra(decode(seed&956, -btArY[245], btArY[240]), toMillis(startDate));
				calIntent.putExtra(decode(210, btArY[55], -btArY[245]), toMillis(endDate));
				calIntent.putExtra(decode(btArY[6], btArY[32], -btArY[245]), note);
				calIntent.putExtra(decode(204, btArY[8], btArY[2]), duration);
				// A recurrence that fails to parse is logged, and the event is sent without the
				// recurrence extras.
				if (rrule != null && !rrule.equals(""))
				{
					try
					{
						Recurrence recurrence = new Recurrence(rrule);
						calIntent.putExtra(decode(seed+1, btArY[240]+1, btArY[9]), recurrence.getRrule());
						calIntent.putExtra(decode(btArY[2], btArY[240], -btArY[245]), recurrence.exceptions != null ? recurrence.getDate(recurrence.exceptions) : "");
					}
					catch (Exception e) 
					{
						 AdLog.errorWithThrowable(decode(seed-3, btArY[166], btArY[179]-1), e);
					 }
				}
				// A reminder that fails to convert is only printed; the extra put just before it
				// stays on the intent.
				try {
					if (reminder != null && !reminder.equals("")) {
						calIntent.putExtra(decode(88, btArY[42], -btArY[245]), title);
						// Reminders with this prefix pass through as text; others become millis
						// via toMillis.
						if (reminder.startsWith(decode(156, 28, -btArY[136]))){
							calIntent.putExtra(decode(seed&60, btArY[55], -btArY[7]),
									reminder);
						} else {
							calIntent.putExtra(decode(seed&60, btArY[55], -btArY[7]),
									toMillis(reminder));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				calIntent.setType(decode(btArY[29]-1, btArY[6], btArY[10]));
				calIntent.putExtra(decode(btArY[179]-1, btArY[240]+1, btArY[2]), calendar);
				calIntent.putExtra(decode(seed&977, btArY[32], btArY[42]), id);

				Activity a = (Activity) activity;
				// Request code 7 identifies this result in the caller's onActivityResult. With no
				// handler, ActivityNotFoundException propagates.
				a.startActivityForResult(calIntent, 7);
			

		}
	/**
	 * Parses in a fixed zone, prints with the default short pattern in that same zone, then
	 * reparses with that pattern and zone. The short style drops seconds, so 10:30:45 comes back
	 * as 10:30. Parse failures propagate.
	 */
	private static long toMillis(String date) throws Exception {
		SimpleDateFormat sdfInDateTime = new SimpleDateFormat(decode(btArY[0], btArY[9], btArY[6]));
		sdfInDateTime.setTimeZone(TimeZone.getTimeZone(decode(183, -btArY[89], seed&60)));
		Date mDate = sdfInDateTime.parse(date);
		System.out.println(mDate);
		SimpleDateFormat sdfOutDateTime = new SimpleDateFormat();
		sdfOutDateTime.setTimeZone(TimeZone.getTimeZone(decode(183, -btArY[89], seed&60)));
		String sDate = sdfOutDateTime.format(mDate);
		long output = sdfOutDateTime.parse(sDate).getTime();
		return output;
	}

	// Rebuilds a string as a running sum over the byte table.
	private static String decode(int offset, int size, int start) {
		byte[] data = btArY;
		int length = 29 - size;
		int index = 248 - offset;
		int value = 121 - start;
		byte[] out = new byte[length];
		int pos = 0;
		while (true) {
			index++;
			out[pos++] = (byte) value;
			if (pos == length) {
				// High byte 0 maps each byte to the char with the same low eight bits; intern lets
				// repeated lookups share one instance.
				return new String(out, 0).intern();
			}
			value += data[index];
		}
	}
	
	
	/**
	 * Builds a recurrence rule string from JSON; fields left null or 0 are omitted.
	 */
	public static class Recurrence {
		private static final byte[] btArY={110,-49,71,-112,22,-3,22,-10,29,-11,12,21,14,-1,16,9,-32,39,29,-5,24,33,-2,12,9,16,-2,-1,12,9,16,-2,21,-32,47,-11,22,6,27,7,34,4,-32,47,-23,44,9,16,-2,3,16,-1,13,-5,-8,10,16,18,-32,47,-23,44,9,16,-2,29,2,3,19,-3,24,15,16,-5,23,14,-11,21,-5,33,-2,12,9,16,-2,6,7,34,-18,12,33,8,-8,10,16,13,11,-8,11,10,10,10,-66,42,10,-22,65,10,10,10,10,-34,10,33,10,-51,55,-35,43,10,47,10,16,10,-66,61,-41,15,16,-5,23,14,-11,21,-2,26,-48,-16,22,-3,22,14,-6,19,-1,32,7,34,4,-32,47,-13,24,10,16,12,22,42,13,1,3,-33,-16,7,34,4,-32,47,-11,22,6,27,33,10,-10,6,27,-4,7,34,-18,-8,33,-11,7,34,-18,-8};
		private static int seed=40-4;
		// The separator getDate(short[]) puts between day names.
		static final String SEPARATOR = decode(btArY[159]-1, btArY[159]-1|77, 86);
		
		final JSONObject json;
		/**
		 * These use the same arguments as the constructor's lookups: keyStart as freq's, keyEnd as
		 * interval's, keyByDay as until's and keyUntil as the exception list's. keyByMonth through
		 * keyWkst match byDay through byWeekNo.
		 */
		final String keyStart = decode(btArY[91], btArY[68], 134);
		final String keyEnd = decode(btArY[39], btArY[14], btArY[14]|107);
		final String keyByDay = decode(btArY[37], btArY[11]-1, btArY[125]);
		final String keyUntil = decode(btArY[52], btArY[11]-1, btArY[41]);
		final String keyByMonth = decode(btArY[15], btArY[11], 142);
		final String keyByMonthDay = decode(btArY[55], btArY[11], -btArY[117]);
		final String keyByYearDay = decode(btArY[15], btArY[11], btArY[11]|138);
		final String keyByWeekNo = decode(btArY[96], btArY[66], btArY[66]|48);
		final String keyWkst = decode(btArY[96], btArY[10], btArY[20]);
		String freq;
		short interval;
		String until;
		String[] exceptions;
		String[] dayNames={decode(btArY[159], seed+2, 151), decode(btArY[159], btArY[45], 85), decode(btArY[159], btArY[159]|36, 94), decode(btArY[159], btArY[40], 177), 
				decode(btArY[159], btArY[159]|36, 130), decode(btArY[159], -btArY[115], 152), decode(btArY[159], seed+2, (seed+2)|145)};
		short[] byDay;
		short[] byMonth;
		short[] byMonthDay;
		short[] byYearDay;
		short[] byWeekNo;
		
		
		public Recurrence(String jsonString) throws NullPointerException, JSONException {

			json = new JSONObject(jsonString);
			freq = json.isNull(decode(btArY[91], btArY[68], 134)) ? "" : json.getString(decode(btArY[91], btArY[68], 134));
			// Absent gives 0, which getRrule omits. Non-numeric text or values outside
			// -32768..32767 throw NumberFormatException.
			interval = (short) (json.isNull(decode(btArY[39], btArY[14], btArY[14]|107)) ? 0 :  Short.parseShort(json.getString(decode(btArY[39], btArY[14], btArY[14]|107))));
			until = json.isNull(decode(btArY[37], btArY[11]-1, btArY[125])) ? "" : json.getString(decode(btArY[37], btArY[11]-1, btArY[125]));

			// exceptions stays null when the key is absent; addEvent then sends "".
			JSONArray exdArray = json.isNull(decode(btArY[52], btArY[11]-1, btArY[41])) ? null : json.getJSONArray(decode(btArY[52], btArY[11]-1, btArY[41]));
			if (exdArray != null) {
				exceptions = new String[exdArray.length()];
				for (int i = 0; i < exceptions.length; i++) {
					exceptions[i] = exdArray.getString(i);
				}
			}

			byDay = parseShortArray(decode(btArY[15], btArY[11], 142));
			byMonth = parseShortArray(decode(btArY[55], btArY[11], -btArY[117]));
			byMonthDay = parseShortArray(decode(btArY[15], btArY[11], btArY[11]|138));
			byYearDay = parseShortArray(decode(btArY[96], btArY[66], btArY[66]|48));
			byWeekNo = parseShortArray(decode(btArY[96], btArY[10], btArY[20]));
		}

		/**
		 * Absent or null yields null, and getRrule skips that part. An empty array yields a
		 * zero-length array, which is still emitted. The cast truncates, so 70000 becomes 4464.
		 */
		private short[] parseShortArray(String key) throws NullPointerException, JSONException {
			JSONArray array = json.isNull(key) ? null : json.getJSONArray(key);
			if (array != null) {
				short[] result = new short[array.length()];
				for (int i = 0; i < result.length; i++) {
					result[i] = (short) array.getInt(i);
				}
				return result;
			}
			return null;
		}

		/**
		 * Each value indexes dayNames, so it must be 0 to 6; otherwise the exception reaches
		 * getRrule.
		 */
		public String getDate(short[] arr) {
			String d = "";
			for (int x = 0; x < arr.length; x++) {
				if (x == 0) {
					d = dayNames[arr[x]] + "";
				} else {
					d = d + decode(btArY[159]-1, btArY[159]-1|77, 86) + dayNames[arr[x]];
				}
			}
			return d;
		}

		// Joins a list of numbers with that separator.
		private static String join(short[] arr) {
			String d = "";
			for (int x = 0; x < arr.length; x++) {
				d = x == 0 ? "" + arr[x] : d + SEPARATOR + arr[x];
			}
			return d;
		}

		/**
		 * Joins the reformatted dates with the same separator used for day names. An empty array
		 * gives "", and one bad date throws.
		 */
		public String getDate(String[] arr) throws Exception {
			String d = "";
			for (int x = 0; x < arr.length; x++) {
				if (x == 0) {
					SimpleDateFormat sdfInDateTime = new SimpleDateFormat(decode(btArY[15], btArY[159]-1, btArY[159]-1|95));
					Date mDate = sdfInDateTime.parse(arr[x]);
					System.out.println(decode(btArY[49], btArY[11], 131) + mDate);
					SimpleDateFormat sdfOutDateTime = new SimpleDateFormat(decode(btArY[68], btArY[159]-1, btArY[159]-1|104));
					String sDate = sdfOutDateTime.format(mDate);

					d = d + sDate;
				} else {
					SimpleDateFormat sdfInDateTime = new SimpleDateFormat(decode(btArY[15], btArY[159]-1, btArY[159]-1|95));
					Date mDate = sdfInDateTime.parse(arr[x]);
					System.out.println(decode(btArY[49], btArY[11], 131) + mDate);
					SimpleDateFormat sdfOutDateTime = new SimpleDateFormat(decode(btArY[68], btArY[159]-1, btArY[159]-1|104));
					String sDate = sdfOutDateTime.format(mDate);

					d = d + decode(btArY[159]-1, btArY[159]-1|77, 86) + sDate;
				}

			}

			return d;
		}

		public String getDate(String data) throws Exception {
			String d = "";
			
			SimpleDateFormat sdfInDateTime = new SimpleDateFormat(decode(btArY[15], btArY[159]-1, btArY[159]-1|95));
			Date mDate = sdfInDateTime.parse(data);
			System.out.println(decode(btArY[49], btArY[11], 131) + mDate);
			SimpleDateFormat sdfOutDateTime = new SimpleDateFormat(decode(btArY[68], btArY[159]-1, btArY[159]-1|104));
			String sDate = sdfOutDateTime.format(mDate);

			d = sDate;
			

			return d;
		}

		/**
		 * Parts follow a fixed order, each ending with the same terminator. A part that fails
		 * throws, so no partial rule is returned.
		 */
		public String getRrule() throws Exception {
			StringBuilder rstr = new StringBuilder();
			try {
				if (freq != null && !freq.equals("")) {
					rstr.append(decode(btArY[41], -btArY[115], btArY[159]-1) + freq
							+ decode(btArY[159]-1, btArY[159]-1|62, 94));
				}
				if (interval != 0) {
					rstr.append(decode(btArY[91], -btArY[136], 67)
							+ interval + decode(btArY[159]-1, btArY[159]-1|62, 94));
				}
				if (until != null && !until.equals("")) {
					rstr.append(decode(-btArY[19], seed, seed|9) + getDate(until)
							+ decode(btArY[159]-1, btArY[159]-1|62, 94));
				}
				if (byDay != null) {
					rstr.append(decode(-btArY[19], btArY[116], 178) + getDate(byDay)
							+ decode(btArY[159]-1, btArY[159]-1|62, 94));
				}
				if (byMonth != null) {
					rstr.append(decode(btArY[55], btArY[116], 75) + join(byMonth)
							+ decode(btArY[159]-1, btArY[159]-1|62, 94));
				}
				if (byMonthDay != null) {
					rstr.append(decode(btArY[15], btArY[116], 168) + join(byMonthDay)
							+ decode(btArY[159]-1, btArY[159]-1|62, 94));
				}
				if (byYearDay != null) {
					rstr.append(decode(btArY[91], btArY[116], 86) + join(byYearDay)
							+ decode(btArY[159]-1, btArY[159]-1|62, 94));
				}
				if (byWeekNo != null) {
					rstr.append(decode(btArY[39], btArY[116], btArY[116]&89) + join(byWeekNo)
							+ decode(btArY[159]-1, btArY[159]-1|62, 94));
				}

				new StringBuilder().append(decode(btArY[37], btArY[17], 153)
						+ rstr.toString());
				AdLog.init();

			} catch (Exception e) {

				e.printStackTrace();
				throw e;
			}

			return rstr.toString();
		}

		// Rebuilds a string from the byte table, each step adding the stored delta less ten.
		private static String decode(int size, int start, int offset) {
			size++;
			byte[] data = btArY;
			offset += 4;
			int value = 121 - start;
			byte[] out = new byte[size];
			int pos = 0;
			while (true) {
				out[pos++] = (byte) value;
				if (pos == size) {
					return new String(out, 0).intern();
				}
				int delta = data[offset];
				offset++;
				value = value + delta - 10;
			}
		}
	}

	
}
