/*
 * Builds an Android calendar Intent from a JSON event description and starts it for a result from
 * the given BrowserActivity. addEvent reads each field, using an empty string when the field is
 * null or missing. It converts the start date, the end date and most reminders to epoch
 * milliseconds through toMillis. When a recurrence JSON string is present, it passes that string
 * to the nested Recurrence class, which parses the rule fields and renders them back as one rule
 * string. Every key, action, type, pattern and zone name is rebuilt at run time by a decode helper
 * from a byte table, and the outer class and Recurrence each have their own table and decode, with
 * different parameter orders.
 */
package com.dorvatro.ads;

import android.annotation.TargetApi;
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
	 * Every member of this class is static: the table, seed, addEvent, toMillis, decode and the
	 * nested Recurrence class.
	 */
	abstract class CalendarEvent {
	
	/**
	 * A string lives here as a slice of this table: decode takes its first character from a start
	 * argument, then adds successive entries as deltas. Editing any entry shifts every string
	 * whose slice covers it.
	 */
	private static final byte[] encodedData={116,57,5,39,2,-8,0,-12,17,7,3,-12,-2,19,-11,6,-1,0,3,-9,-7,45,0,-3,3,-82,73,5,-78,82,-13,-2,18,-3,0,-13,9,-11,2,9,-10,-16,21,4,-8,-2,-17,13,5,-3,-15,17,-13,9,-11,22,1,14,-16,15,-9,7,4,-11,6,-1,-1,-17,17,-17,9,6,-40,35,-12,-2,19,-11,6,-1,1,-19,19,1,-2,3,2,2,5,-26,21,4,-8,13,-10,14,-3,-6,-5,-54,59,5,6,-15,9,6,-70,51,2,17,-11,6,-1,-64,27,5,5,-14,13,2,-13,-2,18,-3,0,-13,9,-11,2,1,-19,17,2,0,0,0,-76,32,0,-32,55,0,-61,45,-45,33,0,-14,51,0,-51,57,0,-25,-13,8,-4,5,-10,1,13,17,-17,9,6,-21,10,-5,-8,-10,-54,51,13,-10,14,-3,-6,-5,-54,53,18,-3,1,-4,3,-68,59,11,-15,8,-62,54,17,-17,9,6,-5,-11,11,-8,-7,9,-10,-2,11,-7,9,-10,-3,17,-19,10,-5,-4,5,7,-1,-15,14,13,-10,14,-3,-6,-5,-54,59,5,6,-15,9,6,-70,51,2,17,-11,6,-1,-64,23,-1,5,11,19,-20,-3,19,-15,17,-17,9,6,-33,33,-19,19,1,-2};
		/**
		 * Several decode arguments are derived from seed by masking or adding, so changing it
		 * changes the strings those calls yield.
		 */
		private static int seed=231;
	
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		public static void addEvent(BrowserActivity activity, String jsonString) throws ActivityNotFoundException,
				Exception {

				JSONObject json = new JSONObject(jsonString);
				
				// org.json's isNull is true for both a missing key and an explicit null, so each
				// of these ten fields falls back to an empty string.
				String id=json.isNull(decode(seed&977, encodedData[32], encodedData[42]))?"":json.getString(decode(seed&977, encodedData[32], encodedData[42]));
				String title=json.isNull(decode(encodedData[179], encodedData[114], -encodedData[41]))?"":json.getString(decode(encodedData[179], encodedData[114], -encodedData[41]));
				String calendar=json.isNull(decode(245, encodedData[55], encodedData[15]))?"":json.getString(decode(245, encodedData[55], encodedData[15]));
				String location=json.isNull(decode(seed|8, encodedData[42], encodedData[47]))?"":json.getString(decode(seed|8, encodedData[42], encodedData[47]));
				String startDate=json.isNull(decode(120, 24, encodedData[15]))?"":json.getString(decode(120, 24, encodedData[15]));
				String endDate=json.isNull(decode(48, -encodedData[89], -encodedData[245]))?"":json.getString(decode(48, -encodedData[89], -encodedData[245]));
				String note=json.isNull(decode(169, encodedData[240], encodedData[15]))?"":json.getString(decode(169, encodedData[240], encodedData[15]));
				String duration=json.isNull(decode(204, encodedData[8], encodedData[2]))?"":json.getString(decode(204, encodedData[8], encodedData[2]));
				String reminder=json.isNull(decode(95, encodedData[42], encodedData[9]))?"":json.getString(decode(95, encodedData[42], encodedData[9]));
				String rrule=json.isNull(decode(seed&897, encodedData[13], encodedData[9]))?"":json.getString(decode(seed&897, encodedData[13], encodedData[9]));
				
				// setAction on the next line replaces the action given to this constructor.
				Intent calIntent = new Intent(decode(156, encodedData[56], encodedData[240]+1));
				calIntent.setAction(decode(30, encodedData[10], encodedData[240]+1));
				calIntent.putExtra(decode(encodedData[21]+1, encodedData[32], encodedData[55]), title);
				calIntent.putExtra(decode(181, -encodedData[41], -encodedData[245]), location);
				// toMillis throws on an unparsable start or end date, and that exception leaves
				// addEvent before any activity is started.
				calIntent.putExtra(decode(seed&956, -encodedData[245], encodedData[240]), toMillis(startDate));
				calIntent.putExtra(decode(210, encodedData[55], -encodedData[245]), toMillis(endDate));
				calIntent.putExtra(decode(encodedData[6], encodedData[32], -encodedData[245]), note);
				// The key for this extra is decoded from the same arguments as the duration field
				// read above, so both calls yield the same string.
				calIntent.putExtra(decode(204, encodedData[8], encodedData[2]), duration);
				if (rrule != null && !rrule.equals(""))
				{
					try
					{
						Recurrence recurrence = new Recurrence(rrule);
						// If getRrule or getDate throws, the catch below only logs the error. Any
						// extra already put stays on the Intent, so the rule can be present
						// without its exceptions, and the event still opens.
						calIntent.putExtra(decode(seed+1, encodedData[240]+1, encodedData[9]), recurrence.getRrule());
						// The exception dates become one joined string through getDate(String[]).
						// When the recurrence has none, an empty string is sent instead.
						calIntent.putExtra(decode(encodedData[2], encodedData[240], -encodedData[245]), recurrence.exceptions != null ? recurrence.getDate(recurrence.exceptions) : "");
					}
					catch (Exception e) 
					{
						 AdLog.errorWithThrowable(decode(seed-3, encodedData[166], encodedData[179]-1), e);
					 }
				}
				// A reminder that fails to convert is printed and skipped. The extras added before
				// the failure remain, and the launch goes ahead.
				try {
					if (reminder != null && !reminder.equals("")) {
						calIntent.putExtra(decode(88, encodedData[42], -encodedData[245]), title);
						// A reminder that starts with the decoded prefix is passed on as text. Any
						// other reminder is treated as a date and sent as milliseconds.
						if (reminder.startsWith(decode(156, 28, -encodedData[136]))){
							calIntent.putExtra(decode(seed&60, encodedData[55], -encodedData[7]),
									reminder);
						} else {
							calIntent.putExtra(decode(seed&60, encodedData[55], -encodedData[7]),
									toMillis(reminder));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				calIntent.setType(decode(encodedData[29]-1, encodedData[6], encodedData[10]));
				calIntent.putExtra(decode(encodedData[179]-1, encodedData[240]+1, encodedData[2]), calendar);
				// This key uses the same decode arguments as the id field read at the top, so the
				// id is forwarded under its own name.
				calIntent.putExtra(decode(seed&977, encodedData[32], encodedData[42]), id);

				// Android delivers the outcome to the activity's onActivityResult with request
				// code 7.
				activity.startActivityForResult(calIntent, 7);
			

		}
	/**
	 * Parses in a fixed zone, prints with the default short pattern in that same zone, then
	 * reparses with that pattern and zone. The short style drops seconds, so 10:30:45 comes back
	 * as 10:30. Parse failures propagate.
	 */
	private static long toMillis(String date) throws Exception {
		// The input pattern and zone are both decoded, and the same decode call supplies the zone
		// for the output format, so parse and print share one zone.
		SimpleDateFormat sdfInDateTime = new SimpleDateFormat(decode(encodedData[0], encodedData[9], encodedData[6]));
		sdfInDateTime.setTimeZone(TimeZone.getTimeZone(decode(183, -encodedData[89], seed&60)));
		Date mDate = sdfInDateTime.parse(date);
		System.out.println(mDate);
		SimpleDateFormat sdfOutDateTime = new SimpleDateFormat();
		sdfOutDateTime.setTimeZone(TimeZone.getTimeZone(decode(183, -encodedData[89], seed&60)));
		String sDate = sdfOutDateTime.format(mDate);
		// The result is the millisecond value of the reparsed short-form text, not of mDate
		// itself.
		return sdfOutDateTime.parse(sDate).getTime();
	}

	// Rebuilds a string as a running sum over the byte table.
	private static String decode(int offset, int size, int start) {
		// The result has 29 minus size characters, so size must be below 28; at 28 the first store
		// overruns an empty array, and above it array creation fails. For example, with size 26 it
		// returns three characters: 121 minus start, then that plus data[249 minus offset], then
		// that plus data[250 minus offset].
		byte[] data = encodedData;
		int length = 29 - size;
		int index = 248 - offset;
		int value = 121 - start;
		byte[] out = new byte[length];
		int pos = 0;
		while (true) {
			index++;
			out[pos++] = (byte) value;
			if (pos == length) {
				// The hibyte constructor maps each byte b to the character (b & 0xff). intern
				// returns the pooled copy of the result.
				return new String(out, 0).intern();
			}
			value += data[index];
		}
	}
	
	
	public static class Recurrence {
		/**
		 * Inside Recurrence this table, seed and decode hide the outer class's members of the same
		 * names, so every call here reads this table.
		 */
		private static final byte[] encodedData={110,-49,71,-112,22,-3,22,-10,29,-11,12,21,14,-1,16,9,-32,39,29,-5,24,33,-2,12,9,16,-2,-1,12,9,16,-2,21,-32,47,-11,22,6,27,7,34,4,-32,47,-23,44,9,16,-2,3,16,-1,13,-5,-8,10,16,18,-32,47,-23,44,9,16,-2,29,2,3,19,-3,24,15,16,-5,23,14,-11,21,-5,33,-2,12,9,16,-2,6,7,34,-18,12,33,8,-8,10,16,13,11,-8,11,10,10,10,-66,42,10,-22,65,10,10,10,10,-34,10,33,10,-51,55,-35,43,10,47,10,16,10,-66,61,-41,15,16,-5,23,14,-11,21,-2,26,-48,-16,22,-3,22,14,-6,19,-1,32,7,34,4,-32,47,-13,24,10,16,12,22,42,13,1,3,-33,-16,7,34,4,-32,47,-11,22,6,27,33,10,-10,6,27,-4,7,34,-18,-8,33,-11,7,34,-18,-8};
		private static int seed=36;
		// The separator getDate(short[]) puts between day names.
		static final String SEPARATOR = decode(encodedData[159]-1, encodedData[159]-1|77, 86);
		
		/**
		 * Kept after construction so that parseShortArray can look up the array keys.
		 */
		final JSONObject json;
		/** The keys that the constructor reads. */
		final String keyFreq = decode(encodedData[91], encodedData[68], 134);
		final String keyInterval = decode(encodedData[39], encodedData[14], encodedData[14]|107);
		final String keyUntil = decode(encodedData[37], encodedData[11]-1, encodedData[125]);
		final String keyExceptions = decode(encodedData[52], encodedData[11]-1, encodedData[41]);
		final String keyByDay = decode(encodedData[15], encodedData[11], 142);
		final String keyByMonth = decode(encodedData[55], encodedData[11], -encodedData[117]);
		final String keyByMonthDay = decode(encodedData[15], encodedData[11], encodedData[11]|138);
		final String keyByYearDay = decode(encodedData[96], encodedData[66], encodedData[66]|48);
		final String keyByWeekNo = decode(encodedData[96], encodedData[10], encodedData[20]);
		String freq;
		short interval;
		String until;
		String[] exceptions;
		/**
		 * Indexed 0 to 6 by the values in byDay. Field initializers run before the constructor
		 * body, so the names are ready when getDate(short[]) runs.
		 */
		String[] dayNames={decode(encodedData[159], seed+2, 151), decode(encodedData[159], encodedData[45], 85), decode(encodedData[159], encodedData[159]|36, 94), decode(encodedData[159], encodedData[40], 177), 
				decode(encodedData[159], encodedData[159]|36, 130), decode(encodedData[159], -encodedData[115], 152), decode(encodedData[159], seed+2, (seed+2)|145)};
		/**
		 * Each of these arrays is null when its key is missing or null, and getRrule then leaves
		 * that part out.
		 */
		short[] byDay;
		short[] byMonth;
		short[] byMonthDay;
		short[] byYearDay;
		short[] byWeekNo;
		
		
		public Recurrence(String jsonString) throws NullPointerException, JSONException {

			json = new JSONObject(jsonString);
			freq = json.isNull(decode(encodedData[91], encodedData[68], 134)) ? "" : json.getString(decode(encodedData[91], encodedData[68], 134));
			// Interval is read as a string and parsed, so non-numeric text or a value outside the
			// short range throws NumberFormatException. A missing interval becomes 0, and getRrule
			// then omits it.
			interval = (short) (json.isNull(decode(encodedData[39], encodedData[14], encodedData[14]|107)) ? 0 :  Short.parseShort(json.getString(decode(encodedData[39], encodedData[14], encodedData[14]|107))));
			until = json.isNull(decode(encodedData[37], encodedData[11]-1, encodedData[125])) ? "" : json.getString(decode(encodedData[37], encodedData[11]-1, encodedData[125]));

			// exceptions stays null when the key is absent. addEvent checks for that before it
			// formats the dates.
			JSONArray exdArray = json.isNull(decode(encodedData[52], encodedData[11]-1, encodedData[41])) ? null : json.getJSONArray(decode(encodedData[52], encodedData[11]-1, encodedData[41]));
			if (exdArray != null) {
				exceptions = new String[exdArray.length()];
				for (int i = 0; i < exceptions.length; i++) {
					exceptions[i] = exdArray.getString(i);
				}
			}

			byDay = parseShortArray(decode(encodedData[15], encodedData[11], 142));
			byMonth = parseShortArray(decode(encodedData[55], encodedData[11], -encodedData[117]));
			byMonthDay = parseShortArray(decode(encodedData[15], encodedData[11], encodedData[11]|138));
			byYearDay = parseShortArray(decode(encodedData[96], encodedData[66], encodedData[66]|48));
			byWeekNo = parseShortArray(decode(encodedData[96], encodedData[10], encodedData[20]));
		}

		private short[] parseShortArray(String key) throws NullPointerException, JSONException {
			JSONArray array = json.isNull(key) ? null : json.getJSONArray(key);
			if (array != null) {
				short[] result = new short[array.length()];
				for (int i = 0; i < result.length; i++) {
					// The int from JSON is narrowed to a short, so values outside the short range
					// wrap; 40000, for example, becomes -25536.
					result[i] = (short) array.getInt(i);
				}
				return result;
			}
			return null;
		}

		/**
		 * Each value must be a valid dayNames index, 0 to 6, or an ArrayIndexOutOfBoundsException
		 * follows. An empty array returns an empty string. The separator call has the same
		 * arguments as SEPARATOR.
		 */
		public String getDate(short[] arr) {
			String d = "";
			for (int x = 0; x < arr.length; x++) {
				if (x == 0) {
					d = dayNames[arr[x]] + "";
				} else {
					d = d + decode(encodedData[159]-1, encodedData[159]-1|77, 86) + dayNames[arr[x]];
				}
			}
			return d;
		}

		// Joins a list of numbers with that separator.
		private static String join(short[] arr) {
			String d = "";
			for (int x = 0; x < arr.length; x++) {
				// For {1, 15} this gives "1", then SEPARATOR, then "15". An empty array yields an
				// empty string.
				d = x == 0 ? "" + arr[x] : d + SEPARATOR + arr[x];
			}
			return d;
		}

		/**
		 * Each entry is parsed with the decoded input pattern and printed with the decoded output
		 * pattern, both in the default zone, then joined with the separator. The first parse
		 * failure throws, and no partial list is returned.
		 */
		public String getDate(String[] arr) throws Exception {
			String d = "";
			for (int x = 0; x < arr.length; x++) {
				if (x == 0) {
					SimpleDateFormat sdfInDateTime = new SimpleDateFormat(decode(encodedData[15], encodedData[159]-1, encodedData[159]-1|95));
					Date mDate = sdfInDateTime.parse(arr[x]);
					System.out.println(decode(encodedData[49], encodedData[11], 131) + mDate);
					SimpleDateFormat sdfOutDateTime = new SimpleDateFormat(decode(encodedData[68], encodedData[159]-1, encodedData[159]-1|104));
					String sDate = sdfOutDateTime.format(mDate);

					d = d + sDate;
				} else {
					SimpleDateFormat sdfInDateTime = new SimpleDateFormat(decode(encodedData[15], encodedData[159]-1, encodedData[159]-1|95));
					Date mDate = sdfInDateTime.parse(arr[x]);
					System.out.println(decode(encodedData[49], encodedData[11], 131) + mDate);
					SimpleDateFormat sdfOutDateTime = new SimpleDateFormat(decode(encodedData[68], encodedData[159]-1, encodedData[159]-1|104));
					String sDate = sdfOutDateTime.format(mDate);

					d = d + decode(encodedData[159]-1, encodedData[159]-1|77, 86) + sDate;
				}

			}

			return d;
		}

		/**
		 * A single-date form of the above, used for the until value.
		 */
		public String getDate(String data) throws Exception {
			SimpleDateFormat sdfInDateTime = new SimpleDateFormat(decode(encodedData[15], encodedData[159]-1, encodedData[159]-1|95));
			Date mDate = sdfInDateTime.parse(data);
			System.out.println(decode(encodedData[49], encodedData[11], 131) + mDate);
			SimpleDateFormat sdfOutDateTime = new SimpleDateFormat(decode(encodedData[68], encodedData[159]-1, encodedData[159]-1|104));
			return sdfOutDateTime.format(mDate);
		}

		/**
		 * Parts follow a fixed order, each ending with the same terminator. A part that fails
		 * throws, so no partial rule is returned.
		 */
		public String getRrule() throws Exception {
			StringBuilder rstr = new StringBuilder();
			try {
				if (freq != null && !freq.equals("")) {
					// Each part is a decoded prefix, its value and a terminator. All parts use the
					// same terminator arguments, so with freq set and interval 2, for example, the
					// output is two consecutive terminated parts.
					rstr.append(decode(encodedData[41], -encodedData[115], encodedData[159]-1) + freq
							+ decode(encodedData[159]-1, encodedData[159]-1|62, 94));
				}
				if (interval != 0) {
					rstr.append(decode(encodedData[91], -encodedData[136], 67)
							+ interval + decode(encodedData[159]-1, encodedData[159]-1|62, 94));
				}
				if (until != null && !until.equals("")) {
					rstr.append(decode(-encodedData[19], seed, seed|9) + getDate(until)
							+ decode(encodedData[159]-1, encodedData[159]-1|62, 94));
				}
				if (byDay != null) {
					// byDay is rendered as day names, while the other lists below are rendered as
					// numbers through join.
					rstr.append(decode(-encodedData[19], encodedData[116], 178) + getDate(byDay)
							+ decode(encodedData[159]-1, encodedData[159]-1|62, 94));
				}
				if (byMonth != null) {
					rstr.append(decode(encodedData[55], encodedData[116], 75) + join(byMonth)
							+ decode(encodedData[159]-1, encodedData[159]-1|62, 94));
				}
				if (byMonthDay != null) {
					rstr.append(decode(encodedData[15], encodedData[116], 168) + join(byMonthDay)
							+ decode(encodedData[159]-1, encodedData[159]-1|62, 94));
				}
				if (byYearDay != null) {
					rstr.append(decode(encodedData[91], encodedData[116], 86) + join(byYearDay)
							+ decode(encodedData[159]-1, encodedData[159]-1|62, 94));
				}
				if (byWeekNo != null) {
					rstr.append(decode(encodedData[39], encodedData[116], encodedData[116]&89) + join(byWeekNo)
							+ decode(encodedData[159]-1, encodedData[159]-1|62, 94));
				}

			} catch (Exception e) {

				e.printStackTrace();
				throw e;
			}

			return rstr.toString();
		}

		// Rebuilds a string from the byte table, each step adding the stored delta less ten.
		private static String decode(int size, int start, int offset) {
			// The result has size + 1 characters. Reading starts at data[offset + 4], and each
			// stored byte minus 10 is added to the running value; for example, decode(2, s, o)
			// yields 121 - s, then that plus data[o+4] - 10, then that plus data[o+5] - 10.
			size++;
			byte[] data = encodedData;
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
