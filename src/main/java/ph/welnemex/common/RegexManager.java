/*
 * Static text and date helpers: filename-extension and digits-only checks, single-quote doubling,
 * current year, month and day strings, and a test for characters with meaning in regular
 * expressions.
 */
package ph.welnemex.common;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import kr.tj.modcom.util.TjLog;

public class RegexManager {

	/**
	 * matches() must cover the whole string and (?i) makes the extension case-insensitive, so
	 * "song.MP3" passes. No dot is required, so "xmp3" passes too.
	 */
	private static final String REGULAREXPRESSION_AUDIO = ".*(?i)(mp3|mp4|ogg|wav)$";
	private static final String REGULAREXPRESSION_VIDEO = ".*(?i)(mp4|3gp)$";
	/**
	 * The * allows zero digits, so an empty string counts as a song number.
	 */
	private static final String REGULAREXPRESSION_NUMBER = "^[0-9]*$";
	public static final String tag = "RegexManager";
	
	public static boolean isAudioFormatInfo(String _strcmp){
		return _strcmp.matches(REGULAREXPRESSION_AUDIO);
	}
	
	public static boolean isVideoFormatInfo(String _strcmp){
		return _strcmp.matches(REGULAREXPRESSION_VIDEO);
	}
	
	public static boolean isFormatSongNumber(String _strcmp){
		return _strcmp.matches(REGULAREXPRESSION_NUMBER);
	}
	
	//Replace Str (')-->('')
	static final String regex = "'";
	static final String replacement = "''";
	/**
	 * Doubles every single quote: "it's" becomes "it''s".
	 */
	public static String getConvertEscapeSingleQuote(String str){
		return str.replace(regex, replacement);
	}
	
	// 년, 월, 일 데이터 산출
	   public static String getYear() {
	      String ret = "";
	      try {
	         Calendar c = Calendar.getInstance();

	         ret = String.valueOf(c.get(Calendar.YEAR));

	      } catch (Exception e) {
	         ret = "";
	      }

	      return ret;
	   }

	   public static String getMonth() {
	      String ret = "";
	      try {
	         Calendar c = Calendar.getInstance();

	         DecimalFormat df = new DecimalFormat();
	         // Pads to two digits; January (MONTH 0, plus 1) becomes "01".
	         df.applyPattern("00;00");
	         ret = df.format(c.get(Calendar.MONTH) + 1);

	      } catch (Exception e) {
	         ret = "";
	      }

	      return ret;
	   }
	   
	   public static String getDay(){
		      String ret = "";
		      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		         GregorianCalendar greg = new GregorianCalendar(TimeZone.getTimeZone("GMT+09:00"), Locale.KOREA);
		         Date date_today = new Date();
		         greg.setTime(date_today);
		         
		         Date date_now = greg.getTime();
		 	     
		 	     TjLog.d(tag, "Date[Today] == " + sdf.format(date_now));
		 	     
		         // roll moves the month forward one without carrying into the year. substring(8)
		         // then keeps the day part of "yyyy-MM-dd".
		         greg.roll(GregorianCalendar.MONTH, 1);
		         date_now = greg.getTime();
		         
		         ret = sdf.format(date_now).substring(8);
		         
		      return ret;
		   }
	   
	   /**
	    * True for a fixed set that includes space, ',' and '&'; backslash and '|' are not in it.
	    */
	   public static boolean regexSpecialCharacters(char c) {
		   boolean ret = false;
		   
		   switch (c) {
	       case '$': case '(': case ')': case '*': case '+': 
	       case '.': case '[': case '?': case '{': case '}':
	       case '^': case ':': case ' ': case ']': case '&': case ',':
	    	   ret = true;
	    	   break;
	       default:
	    	   ret = false;
	    	   break;
	       }
		   
		   return ret;
		}
	   
	   static Hashtable<Integer, MatchItem> mHash = new Hashtable<Integer, MatchItem>();
	   
		private static class MatchItem {
			int start;
			int end;
		}
}
