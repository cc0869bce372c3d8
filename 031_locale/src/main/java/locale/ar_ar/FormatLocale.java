/*
 * Turns a text value into an ordered list of phrase names ("std_..." prompt tokens) for audio
 * playback of whole numbers, decimals, dates, clock times, dollar amounts, rupee amounts and
 * character strings. formatTextToAudio reads the value of the last format attribute, resolves it
 * with convertFormat to an integer code, and dispatches to one of the to* converters. Each
 * converter validates its input and builds its token list through speakNumber, split and
 * speakChars. The phrase tables used by name, such as STD_MONTHS and STD_LETTERS, come from the
 * implemented interfaces. The class keeps no instance state: each call builds a fresh list,
 * warnings about repaired or trimmed input go to the LocaleResults passed in, and invalid input
 * raises InputFormatException.
 */
package locale.ar_ar;

import com.jaltatia.sce.runtime.Format;
import com.jaltatia.sce.runtime.ILocaleFormatter;
import com.jaltatia.sce.runtime.InputFormatException;
import com.jaltatia.sce.runtime.LocaleResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class FormatLocale implements ILocaleFormatter, IPhraseDefs {
	/**
	 * Each format pairs an integer code with the tag string that convertFormat matches. The
	 * hundreds digit groups the families: 1-3 whole numbers, 101-103 decimals, 201-208 dates,
	 * 301-305 times, 401-403 dollar amounts and 501-503 character strings. For numbers and
	 * character strings the last letter of the tag picks the inflection: n or m neutral, r
	 * raising, f falling. The rupee format has no constant and uses the literal code 900 in both
	 * convertFormat and formatTextToAudio.
	 */
	public static final int				FORMAT_NN					= 1;
	public static final String			FORMAT_NN_STR				= "Nn";
	public static final int				FORMAT_NF					= 2;
	public static final String			FORMAT_NF_STR				= "Nf";
	public static final int				FORMAT_NR					= 3;
	public static final String			FORMAT_NR_STR				= "Nr";
	public static final int				FORMAT_NDN					= 101;
	public static final String			FORMAT_NDN_STR				= "NDn";
	public static final int				FORMAT_NDF					= 102;
	public static final String			FORMAT_NDF_STR				= "NDf";
	public static final int				FORMAT_NDR					= 103;
	public static final String			FORMAT_NDR_STR				= "NDr";
	/**
	 * Date tags containing SP speak day and month from phrase tables, and the others speak them as
	 * numbers. A leading DDOW adds the day of week, and a tag with no trailing Y drops the year.
	 */
	public static final int				FORMAT_DDOWMSPDYY			= 201;
	public static final String			FORMAT_DDOWMSPDYY_STR		= "DDOWMSPDYY";
	public static final int				FORMAT_DMSPDYY				= 202;
	public static final String			FORMAT_DMSPDYY_STR			= "DMSPDYY";
	public static final int				FORMAT_DMSPDY				= 203;
	public static final String			FORMAT_DMSPDY_STR			= "DMSPDY";
	public static final int				FORMAT_DMSPD				= 204;
	public static final String			FORMAT_DMSPD_STR			= "DMSPD";
	public static final int				FORMAT_DDOWMDYY				= 205;
	public static final String			FORMAT_DDOWMDYY_STR			= "DDOWMDYY";
	public static final int				FORMAT_DMDYY				= 206;
	public static final String			FORMAT_DMDYY_STR			= "DMDYY";
	public static final int				FORMAT_DMDY					= 207;
	public static final String			FORMAT_DMDY_STR				= "DMDY";
	public static final int				FORMAT_DMD					= 208;
	public static final String			FORMAT_DMD_STR				= "DMD";
	/**
	 * THMAM variants use the 12-hour reading and TH24 variants the 24-hour one. A trailing SS adds
	 * seconds, and TH24MSSL also speaks a unit word after each part.
	 */
	public static final int				FORMAT_THMAM				= 301;
	public static final String			FORMAT_THMAM_STR			= "THMAM";
	public static final int				FORMAT_TH24M				= 302;
	public static final String			FORMAT_TH24M_STR			= "TH24M";
	public static final int				FORMAT_THMAMSS				= 303;
	public static final String			FORMAT_THMAMSS_STR			= "THMAMSS";
	public static final int				FORMAT_TH24MSS				= 304;
	public static final String			FORMAT_TH24MSS_STR			= "TH24MSS";
	public static final int				FORMAT_TH24MSSL				= 305;
	public static final String			FORMAT_TH24MSSL_STR			= "TH24MSSL";
	/**
	 * All three dollar formats go to toCurrency, which branches on the code: N$ speaks whole
	 * dollars, N$2 adds cents, and N$D adds the fraction digit by digit after a point.
	 */
	public static final int				FORMAT_N$					= 401;
	public static final String			FORMAT_N$_STR				= "N$";
	public static final int				FORMAT_N$2					= 402;
	public static final String			FORMAT_N$2_STR				= "N$2";
	public static final int				FORMAT_N$D					= 403;
	public static final String			FORMAT_N$D_STR				= "N$D";
	public static final int				FORMAT_CRMM					= 501;
	public static final String			FORMAT_CRMM_STR				= "Crmm";
	public static final int				FORMAT_CRMR					= 502;
	public static final String			FORMAT_CRMR_STR				= "Crmr";
	public static final int				FORMAT_CRMF					= 503;
	public static final String			FORMAT_CRMF_STR				= "Crmf";
	
	/**
	 * Inflection reaches the audio only through speakChars, which adds a _raising or _falling
	 * suffix to the last phrase it produces; speakNumber takes the value but emits the same tokens
	 * for all three.
	 */
	public static final int				INFLECTION_NEUTRAL			= 1;
	public static final int				INFLECTION_RAISING			= 2;
	public static final int				INFLECTION_FALLING			= 3;
	
	/**
	 * numberType for toNumber: INTG parses the whole value as one long, while DECIM splits it at
	 * '.' and speaks the fraction digit by digit.
	 */
	public static final int				INTG						= 1;
	public static final int				DECIM						= 2;
	
	/**
	 * acceptNonDigits for speakChars: DECDIGITS stops at the first non-digit, while ANYCHARS keeps
	 * digits and speakable letters and skips everything else.
	 */
	public static final int				ANYCHARS					= 0;
	public static final int				DECDIGITS					= 1;
	
	public static final int				MONTHNUM					= 1;
	public static final int				MONTHSPOKEN					= 2;
	
	/**
	 * timeSystem and timeLength for toTime. The two groups share values (TIME12 and TIMESHORT are
	 * both 1), so each value means something only in its own parameter position.
	 */
	public static final int				TIME12						= 1;
	public static final int				TIME24						= 2;
	public static final int				TIMESHORT					= 1;
	public static final int				TIMELONG					= 2;
	public static final int				TIMELONGEXT					= 3;
	
	public static final int				MONTH_NUM					= 1;
	public static final int				MONTH_SPOKEN				= 2;
	
	/**
	 * dateLength for toDate: DATE_LONG adds the day of week and DATE_NOYEAR leaves out the year.
	 * DATE_MEDIUM and DATE_SHORT produce the same tokens.
	 */
	public static final int				DATE_LONG					= 1;
	public static final int				DATE_MEDIUM					= 2;
	public static final int				DATE_SHORT					= 3;
	public static final int				DATE_NOYEAR					= 4;
	
	public static final long			QUADRILLION					= 1000000000000000L;				// Exclusive upper
																									// bound for
																									// currency values
	
	public int convertFormat(String s, LocaleResults messages) {
		// Matches the tag case-sensitively against every known tag, then against the literal
		// "indian_currency" (code 900). An unknown tag falls back by prefix, with a warning, to a
		// default of its family. "ND" and "N$" are tested before the plain "N", so "N$3" resolves
		// to N$D rather than Nn. A tag matching no prefix, such as "X1" or the empty string,
		// yields -1, and a null tag fails on the first equals call.
		System.out.println("convertFormat() entered");
		
		if (s.equals(FORMAT_NN_STR))
			return FORMAT_NN;
		else if (s.equals(FORMAT_NR_STR))
			return FORMAT_NR;
		else if (s.equals(FORMAT_NF_STR))
			return FORMAT_NF;
		else if (s.equals(FORMAT_NDN_STR))
			return FORMAT_NDN;
		else if (s.equals(FORMAT_NDR_STR))
			return FORMAT_NDR;
		else if (s.equals(FORMAT_NDF_STR))
			return FORMAT_NDF;
		else if (s.equals(FORMAT_DDOWMSPDYY_STR))
			return FORMAT_DDOWMSPDYY;
		else if (s.equals(FORMAT_DMSPDYY_STR))
			return FORMAT_DMSPDYY;
		else if (s.equals(FORMAT_DMSPDY_STR))
			return FORMAT_DMSPDY;
		else if (s.equals(FORMAT_DMSPD_STR))
			return FORMAT_DMSPD;
		else if (s.equals(FORMAT_DDOWMDYY_STR))
			return FORMAT_DDOWMDYY;
		else if (s.equals(FORMAT_DMDYY_STR))
			return FORMAT_DMDYY;
		else if (s.equals(FORMAT_DMDY_STR))
			return FORMAT_DMDY;
		else if (s.equals(FORMAT_DMD_STR))
			return FORMAT_DMD;
		else if (s.equals(FORMAT_THMAM_STR))
			return FORMAT_THMAM;
		else if (s.equals(FORMAT_TH24M_STR))
			return FORMAT_TH24M;
		else if (s.equals(FORMAT_THMAMSS_STR))
			return FORMAT_THMAMSS;
		else if (s.equals(FORMAT_TH24MSS_STR))
			return FORMAT_TH24MSS;
		else if (s.equals(FORMAT_TH24MSSL_STR))
			return FORMAT_TH24MSSL;
		else if (s.equals(FORMAT_N$_STR))
			return FORMAT_N$;
		else if (s.equals(FORMAT_N$2_STR))
			return FORMAT_N$2;
		else if (s.equals(FORMAT_N$D_STR))
			return FORMAT_N$D;
		else if (s.equals(FORMAT_CRMM_STR))
			return FORMAT_CRMM;
		else if (s.equals(FORMAT_CRMR_STR))
			return FORMAT_CRMR;
		else if (s.equals(FORMAT_CRMF_STR))
			return FORMAT_CRMF;
		else if(s.equals("indian_currency"))
			return 900;
		else if (s.startsWith("ND")) {
			// Fallback warnings go to the caller's message list and do not stop processing.
			messages.getMessages().add(
					"convertFormat, warning: format \"" + s.toString() + "\" was not resolved. Using default format \""
							+ FORMAT_NDN_STR + "\"instead");
			return FORMAT_NDN;
		} else if (s.startsWith("N$")) {
			messages.getMessages().add(
					"convertFormat, warning: format \"" + s.toString() + "\" was not resolved. Using default format \""
							+ FORMAT_N$D_STR + "\"instead");
			return FORMAT_N$D;
		} else if (s.startsWith("N")) {
			messages.getMessages().add(
					"convertFormat, warning: format \"" + s.toString() + "\" was not resolved. Using default format \""
							+ FORMAT_NN_STR + "\"instead");
			return FORMAT_NN;
		} else if (s.startsWith("D")) {
			messages.getMessages().add(
					"convertFormat, warning: format " + s.toString() + "\" was not resolved. Using default format \""
							+ FORMAT_DMSPDYY_STR + "\"instead");
			return FORMAT_DMSPDYY;
		} else if (s.startsWith("T")) {
			messages.getMessages().add(
					"convertFormat, warning: format \"" + s.toString() + "\" was not resolved. Using default format \""
							+ FORMAT_THMAM_STR + "\"instead");
			return FORMAT_THMAM;
		} else if (s.startsWith("C")) {
			messages.getMessages().add(
					"convertFormat, warning: format \"" + s.toString() + "\" was not resolved. Using default format \""
							+ FORMAT_CRMM_STR + "\"instead");
			return FORMAT_CRMM;
		}
		// formatTextToAudio treats this value as an unresolved format and throws.
		return -1;
	}
	
	/**
	 * Only the last format attribute is consulted, so earlier attributes have no effect. The
	 * chosen converter returns a token list, which is copied into a String array; an empty list
	 * gives null rather than an empty array. InputFormatException comes from a missing or
	 * unresolvable format and from the converters' own validation.
	 */
	@Override
	public String[] formatTextToAudio(String s, Format f, LocaleResults messages) throws InputFormatException {
		System.out.println("formatTextToAudio()" + s);
		String[] ret = null;
		ArrayList list = null;
		
		Format.FormatAttribute[] formatAttribs = f.getFormatAttributes();
		// With no attributes, last is -1 and the method stops here instead of indexing outside the
		// array.
		int last = formatAttribs.length - 1;
		if (last < 0) {
			throw new InputFormatException("formatTextToAudio: No format information provided!");
		}
		String formatTag = formatAttribs[last].getValue();
		int format = convertFormat(formatTag, messages);
		
		if (format < 1) {
			throw new InputFormatException("formatTextToAudio: Unrecognized input format");
		}
		
		// Detect which format we have received
		switch (format) {
		// Whole-number formats pass the full value to toNumber, which parses it as a single long.
		case FORMAT_NN:
			list = toNumber(s, INFLECTION_NEUTRAL, INTG, messages);
			System.out.println("1 formatTextToAudio() Final list:" + Arrays.toString(list.toArray()));
			break;
		case FORMAT_NF:
			list = toNumber(s, INFLECTION_FALLING, INTG, messages);
			System.out.println("3 formatTextToAudio() Final list:" + Arrays.toString(list.toArray()));
			break;
		case FORMAT_NR:
			list = toNumber(s, INFLECTION_RAISING, INTG, messages);
			System.out.println("2 formatTextToAudio() Final list:" + Arrays.toString(list.toArray()));
			break;

		// Decimal formats speak the integer part, then std_point, then the fraction digits.
		case FORMAT_NDN:
			list = toNumber(s, INFLECTION_NEUTRAL, DECIM, messages);
			System.out.println("4 formatTextToAudio() Final list:" + Arrays.toString(list.toArray()));
			break;

		case FORMAT_NDF:
			list = toNumber(s, INFLECTION_FALLING, DECIM, messages);
			System.out.println("6 formatTextToAudio() Final list:" + Arrays.toString(list.toArray()));
			break;

		case FORMAT_NDR:
			list = toNumber(s, INFLECTION_RAISING, DECIM, messages);
			System.out.println("5 formatTextToAudio() Final list:" + Arrays.toString(list.toArray()));
			break;

		// Dates must arrive as eight digits, year first. The two arguments choose spoken or
		// numeric day and month, and how much of the date is said.
		case FORMAT_DDOWMSPDYY:
			list = toDate(s, MONTH_SPOKEN, DATE_LONG, messages);			
			break;
		case FORMAT_DMSPDYY:
			list = toDate(s, MONTH_SPOKEN, DATE_MEDIUM, messages);
			break;
		case FORMAT_DMSPDY:
			list = toDate(s, MONTH_SPOKEN, DATE_SHORT, messages);
			break;
		case FORMAT_DMSPD:
			list = toDate(s, MONTH_SPOKEN, DATE_NOYEAR, messages);
			break;
		case FORMAT_DDOWMDYY:
			list = toDate(s, MONTH_NUM, DATE_LONG, messages);	
			break;
		case FORMAT_DMDYY:
			list = toDate(s, MONTH_NUM, DATE_MEDIUM, messages);
			break;
		case FORMAT_DMDY:
			list = toDate(s, MONTH_NUM, DATE_SHORT, messages);
			break;
		case FORMAT_DMD:
			list = toDate(s, MONTH_NUM, DATE_NOYEAR, messages);
			break;
		// Times accept HHMM, HHMMSS or colon-separated forms. The first argument chooses the 12-
		// or 24-hour reading, and the second decides whether seconds are spoken.
		case FORMAT_THMAM:
			list = toTime(s, TIME12, TIMESHORT, messages);
			break;
		case FORMAT_TH24M:
			list = toTime(s, TIME24, TIMESHORT, messages);
			break;
		case FORMAT_THMAMSS:
			list = toTime(s, TIME12, TIMELONG, messages);
			break;
		case FORMAT_TH24MSS:
			list = toTime(s, TIME24, TIMELONG, messages);
			break;
		case FORMAT_TH24MSSL:
			list = toTime(s, TIME24, TIMELONGEXT, messages);
			break;
		case FORMAT_N$:
		case FORMAT_N$2:
		case FORMAT_N$D:
			list = toCurrency(s, format, messages);
			break;
		case FORMAT_CRMM:
			list = toChars(s, INFLECTION_NEUTRAL, messages);
			break;
		case FORMAT_CRMR:
			list = toChars(s, INFLECTION_RAISING, messages);
			break;
		case FORMAT_CRMF:
			list = toChars(s, INFLECTION_FALLING, messages);
			break;		
		// Code 900 comes only from the tag "indian_currency".
		case 900:
			list = toIndianCurrency(s, messages);	
			break;
		}
		
		if (null != list) {
			// Convert the string array
			if (list.size() > 0) {
				// toArray fills the one-element array when the list has exactly one token and
				// allocates an array of the list's size otherwise. The cast holds because every
				// converter adds only String tokens.
				ret = (String[]) list.toArray(new String[1]);
			}
		}
		System.out.println("formatTextToAudio() result:" + Arrays.toString(ret));
		return ret;
	}
	
	/**
	 * Parses with Long.parseLong, so a sign is accepted. Grouping characters, spaces, or a '.'
	 * under INTG raise an unchecked NumberFormatException rather than InputFormatException. Worked
	 * example: "456" becomes std_400 std_and std_6 std_and std_50, with the units spoken before
	 * the tens.
	 */
	public ArrayList toNumber(String value, int inflection, int numberType, LocaleResults messages)
			throws InputFormatException {
		ArrayList list = new ArrayList();
		System.out.println("toNumber(): value" + value + " inflection:" + inflection + " numberType:" + numberType
				+ " messages:" + messages);
		
		int length = value.length();
		
		// Empty input is rejected before parsing; a null value fails at length().
		if (length == 0) {
			throw new InputFormatException("toNumber, Null value in the input string");
		}
		// The integer part before '.' is spoken as a number, then
		// "std_point", then the fraction digit by digit. "456.69" gives the number 456 followed by
		// the digits 6 and 9.
		if(numberType == DECIM)
		{
			// split drops trailing empty pieces, so "5." yields one piece and the else branch then
			// fails to parse "5.". ".5" fails on the empty integer part, and a third piece, as in
			// "1.2.3", is never spoken.
			String str[]=value.split("\\.");
			if(str.length > 1)
			{
				
				speakNumber(Long.parseLong(str[0]), inflection, list, messages);
				list.add("std_point");
				// DECDIGITS makes speakChars stop at the first non-digit of the fraction with a
				// warning, and only the last fraction digit carries the inflection suffix.
				speakChars(str[1], DECDIGITS, inflection, list, messages);
				System.out.println("The Final Value"+str[0]+"."+str[1]);
			}
			else {
				// Apply the conversion algorithms
				speakNumber(Long.parseLong(value), inflection, list, messages);
			}
		}
		else {
			// Apply the conversion algorithms
			speakNumber(Long.parseLong(value), inflection, list, messages);
		}
		
		System.out.println("toNumber() Final list:" + Arrays.toString(list.toArray()));
		
		return list;
	}
	
	/**
	 * Works out which of ',' and '.' groups thousands and which marks decimals. It strips grouping
	 * marks, spaces and '$' from the whole part, parses that part as a long, then speaks it in the
	 * style chosen by format. Magnitudes of 1e15 and above are rejected.
	 */
	public ArrayList toCurrency(String value, int format, LocaleResults messages) throws InputFormatException {
		ArrayList list = new ArrayList();
		
		int length = value.length();
		
		if (length == 0) {
			throw new InputFormatException("toCurrency, Null value in the input string");
		}
		
		// separator_1 is the grouping mark and separator_2 the decimal mark. Both start as '.', so
		// input containing neither character is parsed whole.
		char separator_1 = '.';
		char separator_2 = '.';
		int separator_1_position = -1;
		int separator_2_position = -1;
		int separator_1_count = 0;
		int separator_2_count = 0;
		
		// Records the last position and the count of each mark, which the rules below use to tell
		// grouping from decimal.
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == '.') {
				separator_2_position = i;
				separator_2_count++;
			}
			
			if (value.charAt(i) == ',') {
				separator_1_position = i;
				separator_1_count++;
			}
		}
		
		// With both marks present, whichever appears last is the decimal mark: "1,234.56" gives
		// grouping ',' and decimal '.', while "1.234,56" gives grouping '.' and decimal ','.
		if (separator_1_position >= 0 && separator_2_position >= 0) {
			separator_1 = (separator_1_position >= separator_2_position) ? '.' : ',';
			separator_2 = (separator_1_position <= separator_2_position) ? '.' : ',';
		} else if (separator_1_position >= 0) {
			// A lone comma is read as a decimal mark, so "12,50" is 12 and 50 hundredths. Several
			// commas are grouping, so "1,234,567" is 1234567.
			if (separator_1_count == 1) {
				separator_1 = ' ';
				separator_2 = ',';
			} else {
				separator_1 = ',';
				separator_2 = '.';
			}
		} else if (separator_2_position >= 0) {
			// Likewise, a single dot is a decimal mark and several dots are grouping, as in
			// "1.234.567".
			if (separator_2_count == 1) {
				separator_1 = ',';
				separator_2 = '.';
			} else {
				separator_1 = '.';
				separator_2 = ',';
			}
		}
		
		String filteredString = new String("");
		int decPointPos = -1;
		
		// Copies the whole-number part up to the first decimal mark and records that mark's index
		// in decPointPos, which stays -1 if there is none. Any other character, such as a letter,
		// is kept and makes the parse below fail.
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == separator_2) {
				decPointPos = i;
				break;
			}
			
			if ((value.charAt(i) != ' ') && (value.charAt(i) != '$') && (value.charAt(i) != separator_1)) {
				filteredString = filteredString + value.substring(i, i + 1);
			}
		}
		
		long amount;
		
		try {
			amount = Long.parseLong(filteredString);
		} catch (NumberFormatException e) {
			throw new InputFormatException("toCurrency, invalid value \"" + value.toString()
					+ "\" - could not be converted to integer");
		}
		// Math.abs applies the bound to negative amounts too: -999999999999999 passes and
		// -1000000000000000 is rejected.
		if (Math.abs(amount) >= QUADRILLION) {
			throw new InputFormatException(
					"toCurrency, value too big, can handle values only less than quadrillion: [-]1e15-1");
		}
		
		// The sign is spoken once here and the amount made positive, so speakNumber adds no second
		// std_minus. "-0" still yields std_minus.
		if (filteredString.startsWith("-")) {
			list.add("std_minus");
			amount = amount * -1;
		}
		
		// Only an amount of exactly 1 takes the singular word, so 0 and 2 both use std_dollars.
		if (format == FORMAT_N$) {
			speakNumber(amount, INFLECTION_NEUTRAL, list, messages);
			list.add((amount != 1) ? "std_dollars" : "std_dollar");
		}
		
		// The whole part is always followed by the 'and' form of the dollar word, even when the
		// cents are zero.
		if (format == FORMAT_N$2) {
			speakNumber(amount, INFLECTION_NEUTRAL, list, messages);
			list.add((amount != 1) ? "std_dollars_and" : "std_dollar_and");
			
			int centsToSpeak = 0;
			
			// With no decimal part the cents stay 0 and a warning is recorded, so the output still
			// ends with std_0 std_cents.
			if (decPointPos < 0) {
				messages.getMessages().add(
						"toCurrency, warning: input \"" + value.toString() + "\" contains no decimal part, "
								+ "forcing to speak 'zero cents'");
			} else {
				try {
					// At most the first two characters after the decimal mark are parsed, so
					// "12.567" gives 56 cents. An empty fraction, as in "12.", parses an empty
					// string and raises InputFormatException.
					centsToSpeak = Integer.parseInt(value.substring(decPointPos + 1, decPointPos
							+ 1
							+ java.lang.Math.min(value.substring(decPointPos + 1).length(),
									2)));
					
					// A single fraction digit means tenths, so "12.5" gives 5 * 10 = 50 cents.
					if (value.substring(decPointPos + 1).length() < 2) {
						centsToSpeak = centsToSpeak * 10;
					}
				} catch (NumberFormatException e) {
					throw new InputFormatException("toCurrency, invalid value \"" + value.toString()
							+ "\" - decimal part could not be converted to integer");
				}
			}
			speakNumber(centsToSpeak, INFLECTION_NEUTRAL, list, messages);
			list.add(centsToSpeak != 1 ? "std_cents" : "std_cent");
		}
		
		// N$D always ends with std_dollars. The fraction is read digit by digit through speakChars
		// and stops at its first non-digit; without a fraction, the digit zero is spoken.
		if (format == FORMAT_N$D) {
			speakNumber(amount, INFLECTION_NEUTRAL, list, messages);
			list.add("std_point");
			
			if (decPointPos < 0) {
				speakChars("0", DECDIGITS, INFLECTION_NEUTRAL, list, messages);
				messages.getMessages().add(
						"toCurrency, warning: input \"" + value.toString() + "\" contains no decimal part, "
								+ "forcing to speak 'point zero'");
			} else {
				speakChars(value.substring(decPointPos + 1), DECDIGITS, INFLECTION_NEUTRAL, list, messages);
			}
			
			list.add("std_dollars");
		}
		
		return list;
	}
	
	// For Indian currency
	public ArrayList toIndianCurrency(String value, LocaleResults messages) throws InputFormatException {
		
		// Validates the value as a double from 0 to 999999999.99 and takes the rupee digits from
		// the text before '.'. Amounts under 100000 are spoken with plain speakNumber, and larger
		// ones are first cut into crore, lakh and remainder groups. Paise always come from
		// origPaise.
		String origPaise = "00";
		System.out.println("NEW Value:" + value);
		String[] origVal = new String[2];
		// Without a '.', origVal has a single element and the paise stay "00". The paise text is
		// read as two digits, so ".5" gives 50 paise and digits past the second are ignored.
		origVal = value.split("\\.");
		if (origVal.length > 1) {
			origPaise = origVal[1];
		}
		if (origPaise.length() == 1) {
			origPaise = origPaise + "0";
		} else if (origPaise.length() > 2) {
			origPaise = origPaise.substring(0, 2);
		}
		System.out.println("Original Paise:" + origPaise);
		ArrayList list = new ArrayList();
		
		int length = value.length();
		System.out.println("Length:" + length);
		if (length == 0) {
			throw new InputFormatException("toIndianCurrency, Null value in the input string");
		}
		
		// The double serves only for validation and the range and branch checks; the spoken words
		// come from the digit text. Any parse failure becomes InputFormatException.
		boolean errorFlag = false;
		double doubleValue = 0.0;
		try {
			doubleValue = Double.parseDouble(value);
			System.out.println("DoubleValue:" + doubleValue);
		} catch (Exception e) {
			System.out.println("Exception occured while parsedouble value");
			errorFlag = true;
		}
		if (errorFlag) {
			throw new InputFormatException("Invalid value:" + value + " for indian currency");
		}

		if (doubleValue < 0) {
			System.out.println("currency cannot be negative");
			throw new InputFormatException("Invalid value:" + value + " currency cannot be negative");
		}
		// The limit allows at most nine rupee digits, which the grouping below splits as at most
		// 2+2+5.
		if (doubleValue > 999999999.99) {
			System.out.println("currency cannot be greater than 99Crores");
			throw new InputFormatException("Invalid value:" + value + " currency cannot be greater than 99Crores");
		}
		
		// Leading zeros are skipped, so "00050" gives rupeeVal "50". An all-zero or empty whole
		// part, as in "000.25" or ".25", gives "0".
		int ind = 0;
		String rupeeVal = "";
		String paiseVal = "0";
		while (ind < value.length() && value.charAt(ind) == '0')
			ind++;
		if (ind == value.length() || value.charAt(ind) == '.') {
			rupeeVal = "0";
		} else {
			// Without a '.', the rupee part runs to the end of the value.
			rupeeVal = value.substring(ind, value.indexOf('.') < 0 ? value.length() : value.indexOf('.'));
		}
		paiseVal = value.substring(value.indexOf(".") + 1, value.length());
		
		// Example for this branch: "12.05" gives rupee 12 and paise 5, spoken as std_12
		// std_rupees_and std_5 std_paise.
		if (doubleValue < 100000) {
			int rupee = Integer.parseInt(rupeeVal);
			int paise = Integer.parseInt(origPaise);
			System.out.println("Rupee:" + rupee + "paise" + paise);
			
			// Zero rupees and zero paise speak std_0 followed by the singular std_rupee.
			if (rupee == 0 && paise == 0) {
				// only zeros
				System.out.println("Both rupee and paise are 0");
				speakNumber(rupee, INFLECTION_NEUTRAL, list, messages);
				list.add("std_rupee");
				
			} else if (rupee == 0 && paise > 0) {
				System.out.println("rupee is 0 and paise is >0");
				// Paise only: "0.75" gives std_5 std_and std_70 std_paise, with no rupee word.
				speakNumber(paise, INFLECTION_NEUTRAL, list, messages);
				list.add("std_paise");
				
			} else if (rupee > 0 && paise == 0) {
				System.out.println("rupee > 0 and paise is 0");
				speakNumber(rupee, INFLECTION_NEUTRAL, list, messages);
				list.add(rupee == 1 ? "std_rupee" : "std_rupees");
				// For rupee values above 100, "std_and" is inserted right after the first
				// "std_100" token, if there is one, but only when other tokens lie between it and the
				// rupee word and the next token is not already "std_and".
				// So 150 gives "std_100 std_and std_50 ...", while 200 exactly gives no insert.
				if (rupee > 100) {
					int hundred_index = list.indexOf("std_100");
					int rupee_index = list.indexOf("std_rupees");
					if (hundred_index >= 0 && hundred_index + 1 < rupee_index
							&& !"std_and".equals(list.get(hundred_index + 1))) {
						list.add(hundred_index + 1, "std_and");
					}
				}
			} else {
				System.out.println("Both rupee and paise are not 0");
				speakNumber(rupee, INFLECTION_NEUTRAL, list, messages);
				// Here the 'and' form of the rupee word joins the two amounts, and the std_and
				// check below searches for that form instead of std_rupees.
				list.add(rupee == 1 ? "std_rupee_and" : "std_rupees_and");
				if (rupee > 100) {
					int hundred_index = list.indexOf("std_100");
					int rupee_index = list.indexOf("std_rupees_and");
					if (hundred_index >= 0 && hundred_index + 1 < rupee_index
							&& !"std_and".equals(list.get(hundred_index + 1))) {
						list.add(hundred_index + 1, "std_and");
					}
				}
				speakNumber(paise, INFLECTION_NEUTRAL, list, messages);
				list.add("std_paise");
				
			}
		} else {
			// Example: "123456789" reverses to "987654321". Its first five characters (the last
			// five digits) form one group, commas then follow every two further digits, and
			// reversing back gives "12,34,56789": crore 12, lakh 34 and remainder 56789.
			System.out.println("more than 99,999");
			StringBuffer rStrBuff = new StringBuffer(rupeeVal);
			String rupees = rStrBuff.reverse().toString();
			System.out.println("Rupees:" + rupees);
			StringBuffer temp = new StringBuffer(rupees.substring(0, 5));
			System.out.println("temp:" + temp);
			temp.append(",");
			// The i % 2 == 0 test puts a comma after the characters at indices 6, 8 and so on,
			// giving two-digit groups above the first five. No comma follows the final digit.
			for (int i = 5; i < rupees.length(); i++) {
				temp.append(rupees.charAt(i));
				if (i + 1 != rupees.length())
					if (i % 2 == 0) {
						temp.append(",");
					}
			}
			rStrBuff = temp.reverse();
			System.out.println("Rupee Buffer:" + rStrBuff);
			String[] rupee = rStrBuff.toString().split(",");
			System.out.println("Rupee:" + rupee);
			System.out.println("99,99,99999");
			// Three groups mean a crore part. It is spoken, then STD_INDIAN_NUMBER_FORMAT[1] with
			// "s" appended to the phrase name for any count other than 1. A zero group, such as
			// the lakh part of "100000000" (10,00,00000), is skipped.
			if (rupee.length > 2) {
				int crorVal = Integer.parseInt(rupee[0]);
				System.out.println("CroreVal:" + crorVal);
				if (crorVal > 0) {
					speakNumber(crorVal, INFLECTION_NEUTRAL, list, messages);
					list.add(crorVal != 1 ? STD_INDIAN_NUMBER_FORMAT[1] + "s" : STD_INDIAN_NUMBER_FORMAT[1]);
				}
			}
			// The lakh count is the middle group when there are three groups and the first when
			// there are two.
			if (rupee.length > 1) {
				System.out.println("Rupee length is >1");
				int lakVal = 0;
				if (rupee.length > 2)
					lakVal = Integer.parseInt(rupee[1]);
				else
					lakVal = Integer.parseInt(rupee[0]);
				System.out.println("Lak Val:" + lakVal);
				if (lakVal > 0) {
					System.out.println("Lak Val > 0");
					speakNumber(lakVal, INFLECTION_NEUTRAL, list, messages);
					list.add(lakVal != 1 ? STD_INDIAN_NUMBER_FORMAT[0] + "s" : STD_INDIAN_NUMBER_FORMAT[0]);
					
				}
			}
			// The last group holds up to five digits (below 100000) and goes through speakNumber
			// as one value.
			int thousHunTens = 0;
			if (rupee.length > 2)
				thousHunTens = Integer.parseInt(rupee[2]);
			else if (rupee.length > 1)
				thousHunTens = Integer.parseInt(rupee[1]);
			else
				thousHunTens = Integer.parseInt(rupee[0]);
			System.out.println("Thousand Hundred Tens" + thousHunTens);
			// Paise are taken from the two-digit paise text, so "5.5" gives 50 paise.
			int paise = Integer.parseInt(origPaise);
			System.out.println("paise" + paise);
			if (thousHunTens > 0) {
				System.out.println("thousHunTens > 0");
				speakNumber(thousHunTens, INFLECTION_NEUTRAL, list, messages);
			}
			// With paise, the rupee word always takes the 'and' form, even when the remainder
			// group is zero.
			if (paise > 0) {
				list.add("std_rupees_and");
				speakNumber(paise, INFLECTION_NEUTRAL, list, messages);
				list.add("std_paise");
				
				if (thousHunTens > 100) {
					// indexOf finds the first std_100 in the whole list, which can belong to the
					// crore or lakh words rather than to the remainder.
					int hundred_index = list.indexOf("std_100");
					int rupee_index = list.indexOf("std_rupees_and");
					if (hundred_index >= 0 && hundred_index + 1 < rupee_index
							&& !"std_and".equals(list.get(hundred_index + 1))) {
						list.add(hundred_index + 1, "std_and");
					}
				}
				
			} else {
				list.add("std_rupees");
				if (thousHunTens > 100) {
					int hundred_index = list.indexOf("std_100");
					int rupee_index = list.indexOf("std_rupees");
					if (hundred_index >= 0 && hundred_index + 1 < rupee_index
							&& !"std_and".equals(list.get(hundred_index + 1))) {
						list.add(hundred_index + 1, "std_and");
					}
				}
				
			}
			
		}
		System.out.println("the final list:" + list.toString());
		return list;
	}
	
	/**
	 * In practice accepts only an eight-digit YYYYMMDD string. The fields are cut at fixed
	 * positions, and because monthOffset and dayOffset stay 0, any 9- or 10-character value is
	 * rejected either by the parse or by the length check. Day and month are range-checked, and
	 * the calendar confirms that the day exists in that month.
	 */
	public ArrayList toDate(String value, int monthType, int dateLength, LocaleResults messages)
			throws InputFormatException {
		System.out.println("toDate() Entered");
		System.out.println("value:" + value + " monthType:" + monthType + " dateLength:" + dateLength + " messages:"
				+ messages);
		ArrayList list = new ArrayList();
		
		int length = value.length();
		if (length == 0) {
			throw new InputFormatException("toDate, Null value in the input string");
		}
		
		if (length < 8 || length > 10) {
			throw new InputFormatException("toDate, value must be in format of YYYY[-]MM[-]DD");
		}
		
		int day, month, year;
		
		int monthOffset = 0, dayOffset = 0;
		
		try {
			year = Integer.parseInt(value.substring(0, 4));
			month = Integer.parseInt(value.substring(4, 6));
			day = Integer.parseInt(value.substring(6, 8));
			System.out.println("toDate() year:" + year + "month:" + month + " day:" + day);
		} catch (NumberFormatException e) {
			throw new InputFormatException("toDate, invalid value for date \"" + value.toString()
					+ "\" - could not be converted to integer");
		}
		
		if (monthOffset == 0 && dayOffset == 0 && length != 8) {
			throw new InputFormatException(
					"toDate, value must be 8 digit long in format of YYYYMMDD if you do not use separators");
		}
		
		if (day < 1 || day > 31) {
			throw new InputFormatException("toDate, invalid day value \"" + Integer.toString(day)
					+ "\" - must be between 1-31");
		}
		
		if (month < 1 || month > 12) {
			throw new InputFormatException("toDate, invalid month value \"" + Integer.toString(month)
					+ "\" - must be between 1-12");
		}
		
		// Calendar.getInstance is lenient, so an impossible day rolls over: 20220230 becomes 2
		// March, DAY_OF_MONTH reads 2 instead of 30, and the date is rejected.
		Calendar d1 = Calendar.getInstance();
		d1.set(year, month - 1, day);
		// DAY_OF_WEEK reports SUNDAY as 1 through SATURDAY as 7 regardless of the first day of the
		// week, so STD_DOW[0] is the Sunday entry.
		d1.setFirstDayOfWeek(Calendar.SUNDAY);
		
		int ch_day = d1.get(Calendar.DAY_OF_MONTH);
		int ch_dayofwk = d1.get(Calendar.DAY_OF_WEEK);
		
		if (ch_day != day) {
			throw new InputFormatException("toDate, invalid date value");
		}
		
		if (dateLength == DATE_LONG) {
			list.add(STD_DOW[ch_dayofwk - 1]);
		}
		
		// Day comes before month in both styles. Example: 20221203 in DMSPDYY gives STD_DOM[2],
		// STD_MONTHS[11], then 2022 as std_2000 std_and std_2 std_and std_20.
		if (monthType == MONTH_NUM) {
			speakNumber(day, INFLECTION_NEUTRAL, list, messages);
			speakNumber(month, INFLECTION_NEUTRAL, list, messages);
		} else {
			list.add(STD_DOM[day - 1]);
			list.add(STD_MONTHS[month - 1]);
		}
		
		// The year is spoken in every date length except DATE_NOYEAR.
		if (dateLength != DATE_NOYEAR) {
			speakNumber(year, INFLECTION_NEUTRAL, list, messages);
		}
		System.out.println("toDate() list:" + Arrays.toString(list.toArray()));
		
		return list;
	}
	
	/**
	 * Reads hours, minutes and optional seconds from either colon-separated text or fixed digit
	 * positions, range-checks them, then speaks the time in the 24-hour or 12-hour style.
	 */
	public ArrayList toTime(String value, int timeSystem, int timeLength, LocaleResults messages)
			throws InputFormatException {
		ArrayList list = new ArrayList();
		
		int length = value.length();
		if (length == 0) {
			throw new InputFormatException("toTime, Null value in the input string");
		}
		
		if (length < 4 || length > 8) {
			throw new InputFormatException("toTime, value must be in format of HH[:]MM[:][SS]");
		}
		
		int hours;
		int minutes;
		int seconds;
		
		int minutesOffset = 0;
		int secondsOffset = 0;
		
		try {
			
			// The first colon sets minutesOffset and the second sets secondsOffset, each pointing
			// just past its colon. Both stay 0 when there are no colons.
			for (int i = 0; i < value.length(); i++) {
				if (value.charAt(i) == ':') {
					if (minutesOffset > 0) {
						secondsOffset = i + 1;
						break;
					} else {
						minutesOffset = i + 1;
					}
				}
			}
			
			// Without colons the fields are fixed: hours in characters 0-1, minutes in 2-3, and
			// seconds in 4-5 only when the length is 6. With colons the hours are everything
			// before the first colon, so "9:05" gives 9 and 5.
			hours = Integer.parseInt(value.substring(0, minutesOffset <= 0 ? 2 : minutesOffset - 1));
			minutes = (minutesOffset <= 0) ? Integer.parseInt(value.substring(2, 4)) : (secondsOffset <= 0) ? Integer
					.parseInt(value.substring(minutesOffset)) : Integer.parseInt(value.substring(minutesOffset,
					secondsOffset - 1));
			seconds = (secondsOffset <= 0) ? ((minutesOffset == 0) ? (length == 6) ? Integer.parseInt(value
					.substring(4, 6)) : 0 : 0) : Integer.parseInt(value.substring(secondsOffset));
		} catch (NumberFormatException e) {
			throw new InputFormatException("toTime, invalid value for time \"" + value.toString()
					+ "\" - could not be converted to integer");
		}
		
		// A five-digit value such as "12345" parses as 12:34 but is rejected here.
		if (minutesOffset == 0 && secondsOffset == 0 && length != 6 && length != 4) {
			throw new InputFormatException(
					"toDate, value must be either 4 or 6 digit long in format of HHMM[SS] if you do not use separators");
		}
		
		if (hours < 0 || hours > 23) {
			throw new InputFormatException("toTime, invalid hours value \"" + Integer.toString(hours)
					+ "\" - must be between 0-23");
		}
		
		if (minutes < 0 || minutes > 59) {
			throw new InputFormatException("toTime, invalid minutes value \"" + Integer.toString(minutes)
					+ "\" - must be between 0-59");
		}
		
		if (seconds < 0 || seconds > 59) {
			throw new InputFormatException("toTime, invalid seconds value \"" + Integer.toString(seconds)
					+ "\" - must be between 0-59");
		}
		
		// Short formats drop the seconds before speaking, which also lets "12:00:30" in 12-hour
		// short form be read as noon.
		if (timeLength == TIMESHORT) {
			seconds = 0;
		}
		
		if (timeSystem == TIME24) {
			speakNumber(hours, INFLECTION_NEUTRAL, list, messages);
			
			// TH24MSSL follows each part with its unit, singular only for exactly 1: 01:01:05
			// gives std_1 std_hour std_1 std_minute std_5 std_seconds.
			if (timeLength == TIMELONGEXT) {
				list.add((hours != 1) ? "std_hours" : "std_hour");
				speakNumber(minutes, INFLECTION_NEUTRAL, list, messages);
				list.add((minutes != 1) ? "std_minutes" : "std_minute");
				speakNumber(seconds, INFLECTION_NEUTRAL, list, messages);
				list.add((seconds != 1) ? "std_seconds" : "std_second");
			} else {
				// Other 24-hour forms put a short pause token before the minutes. Minutes under 10
				// get std_oh_ver2 first, and zero becomes std_oh instead of a number, so 14:05
				// gives std_14 std_sil_050 std_oh_ver2 std_5 and 14:00 ends with std_oh_ver2
				// std_oh.
				list.add("std_sil_050");
				if (minutes < 10) {
					list.add("std_oh_ver2");
					if (minutes == 0) {
						list.add("std_oh");
					} else {
						speakNumber(minutes, INFLECTION_NEUTRAL, list, messages);
					}
				} else {
					speakNumber(minutes, INFLECTION_NEUTRAL, list, messages);
				}
				if (timeLength != TIMESHORT) {
					list.add("std_sil_050");
					if (seconds < 10) {
						list.add("std_oh_ver2");
						if (seconds == 0) {
							list.add("std_oh");
						} else {
							speakNumber(seconds, INFLECTION_NEUTRAL, list, messages);
						}
					} else {
						speakNumber(seconds, INFLECTION_NEUTRAL, list, messages);
					}
				}
			}
		} else {
			// In the 12-hour reading, hour 0 is said as 12 and hours 13-23 lose 12, so 13:30 says
			// std_1.
			if (hours == 0) {
				list.add("std_12");
			} else {
				speakNumber((hours <= 12) ? hours : hours - 12, INFLECTION_NEUTRAL, list, messages);
			}
			
			// On the exact hour only one word follows: std_midnight for 00:00, std_noon for 12:00,
			// otherwise std_am or std_pm, so "1300" gives std_1 std_pm.
			if (minutes == 0 && seconds == 0) {
				if (hours == 0) {
					list.add("std_midnight");
				} else if (hours == 12) {
					list.add("std_noon");
				} else if (hours < 12) {
					list.add("std_am");
				} else {
					list.add("std_pm");
				}
			} else {
				list.add("std_sil_050");
				if (minutes < 10) {
					list.add("std_oh_ver2");
					if (minutes == 0) {
						list.add("std_oh");
					} else {
						speakNumber(minutes, INFLECTION_NEUTRAL, list, messages);
					}
				} else {
					speakNumber(minutes, INFLECTION_NEUTRAL, list, messages);
				}
				if (timeLength != TIMESHORT) {
					list.add("std_sil_050");
					if (seconds < 10) {
						list.add("std_oh_ver2");
						if (seconds == 0) {
							list.add("std_oh");
						} else {
							speakNumber(seconds, INFLECTION_NEUTRAL, list, messages);
						}
					} else {
						speakNumber(seconds, INFLECTION_NEUTRAL, list, messages);
					}
				}
				// Hours 0-11 are am and 12-23 are pm, so 00:30 ends with std_am and 12:30 with
				// std_pm.
				if (hours < 12) {
					list.add("std_am");
				} else {
					list.add("std_pm");
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Spells a string one phrase per character. If every character is skipped, the list is empty
	 * and formatTextToAudio returns null.
	 */
	public ArrayList toChars(String value, int inflection, LocaleResults messages) throws InputFormatException {
		ArrayList list = new ArrayList();
		
		int length = value.length();
		if (length == 0) {
			throw new InputFormatException("toChars, empty string");
		}
		
		speakChars(value, ANYCHARS, inflection, list, messages);
		
		return list;
	}
	
	/**
	 * Splits the magnitude into place groups: hundred billions, billions 0-99, hundred millions,
	 * millions 0-99, hundred thousands, thousands 0-99, hundreds, and ones 0-99. It appends one
	 * token or token run per non-zero group, with std_and before non-zero lower groups. Tokens are
	 * appended to the caller's list, so callers can add phrases before and after.
	 */
	public void speakNumber(long number, int inflection, ArrayList list, LocaleResults messages) {
		long temp_number;
		int hundred_billions = 0;
		int billions = 0;
		int hundred_millions = 0;
		int millions = 0;
		int hundred_thousands = 0;
		int thousands = 0;
		int hundreds = 0;
		int ones = 0;
		
		boolean negative = false;
		
		System.out.println("NEW speakNumber() number:" + number + "inflection:" + inflection + " list:" + list
				+ " messages:" + messages);
		
		// A negative number adds std_minus ahead of any digits and continues with its magnitude.
		if (number < 0) {
			negative = true;
			temp_number = -1 * number;
			list.add("std_minus");
		} else {
			negative = false;
			temp_number = number;
		}
		
		// Zero gives only std_0, since every group below is then zero and adds nothing.
		if (number == 0) {
			list.add("std_0");
		}
		
		// Any exception inside is printed and swallowed, so the list keeps whatever tokens were
		// added before it.
		try {
			
			System.out.println("speakNumber() temp_number:" + temp_number);
			
			// Example: 1234567 splits into millions 1, hundred_thousands 2, thousands 34, hundreds
			// 5 and ones 67. It is spoken as std_1 std_1000000 std_and std_200 std_and std_4
			// std_and std_30 std_1000 std_500 std_and std_7 std_and std_60.
			hundred_billions = (int) (temp_number / 100000000000L);
			temp_number -= hundred_billions * 100000000000L;
			
			billions = (int) (temp_number / 1000000000);
			temp_number = (int) (temp_number - billions * 1000000000);
			
			hundred_millions = (int) (temp_number / 100000000);
			temp_number = (int) (temp_number - hundred_millions * 100000000);
			
			millions = (int) (temp_number / 1000000);
			temp_number -= millions * 1000000;
			System.out.println("speakNumber() temp_number:" + temp_number);
			
			hundred_thousands = (int) (temp_number / 100000);
			System.out.println("speakNumber() hundred_thousands:" + hundred_thousands);
			temp_number -= hundred_thousands * 100000;
			System.out.println("speakNumber() temp_number:" + temp_number);
			
			thousands = (int) (temp_number / 1000);
			System.out.println("speakNumber() thousands:" + thousands);
			temp_number -= thousands * 1000;
			
			hundreds = (int) (temp_number / 100);
			temp_number -= hundreds * 100;
			
			ones = (int) (temp_number / 1);
			
			System.out.println("speakNumber() temp_number:" + temp_number);
			
			// Hundred Billions
			if (hundred_billions > 0) {
				list.add("std_" + hundred_billions + "");
				
				if (billions != 0) {
					list.add("std_100");
					list.add("std_and");
				} else {
					list.add("std_100");
					list.add("std_1000000000");
					
					if ((billions != 0) || (hundred_millions != 0) || (millions != 0) || (hundred_thousands != 0)) {
						list.add("std_and");
					} else if ((thousands != 0) && (hundreds != 0)) {
						list.add("std_and");
					} else if (ones != 0) {
						list.add("std_and");
					}
					
				}
			}
			
			// Billions
			if (billions > 0) {
				// Counts above 20 that are not round tens are spoken units first via split; other
				// counts use a single std_N token.
				if (billions > 20 && billions % 10 != 0) {
					list.addAll(split(billions));
				} else {
					list.add("std_" + billions + "");
				}
				list.add("std_1000000000");
				
				if ((hundred_millions != 0) || (millions != 0) || (hundred_thousands != 0) || (thousands != 0)
						|| (hundreds != 0) || (ones != 0)) {
					list.add("std_and");
				}
			}
			
			// Hundred Millions
			if (hundred_millions > 0) {
				list.add("std_" + hundred_millions + "");
				
				if (millions != 0) {
					list.add("std_100");
					list.add("std_and");
				} else {
					list.add("std_100");
					list.add("std_1000000");
					
					if ((millions != 0) || (hundred_thousands != 0) || (thousands != 0) || (hundreds != 0)
							|| (ones != 0)) {
						list.add("std_and");
					}
					
				}
			}
			
			// Millions
			if (millions > 0) {
				if (millions > 20 && millions % 10 != 0) {
					list.addAll(split(millions));
				} else {
					list.add("std_" + millions + "");
				}
				list.add("std_1000000");
				
				if ((hundred_thousands != 0) || (thousands != 0) || (hundreds != 0) || (ones != 0)) {
					list.add("std_and");
				}
			}
			
			// Hundred Thousands
			System.out.println("speakNumber() 2: hundred_thousands:" + hundred_thousands);
			// Hundred thousands reuse the hundreds tokens, so 3 gives std_300. It is followed by
			// std_1000 only when the thousands group is zero, because otherwise the thousands
			// block adds its own.
			if (hundred_thousands > 0) {
				list.add("std_" + hundred_thousands * 100 + "");
				
				if (thousands != 0) {
					list.add("std_and");
				} else {
					list.add("std_1000");
					
					if ((thousands != 0) || (hundreds != 0) || (ones != 0)) {
						list.add("std_and");
					}
					
				}
			}
			
			// Thousands
			if (thousands > 0) {
				
				// The thousands count is spoken first (split for 21-99 when not round, std_N for
				// round tens and 10-20), then std_1000. Counts 1-9 use one combined token from
				// std_1000 to std_9000, so 45000 gives std_5 std_and std_40 std_1000 and 3000
				// gives std_3000.
				if (thousands > 20 && thousands % 10 != 0) {
					list.addAll(split(thousands));
				}
				if (thousands > 20 && thousands % 10 == 0) {
					list.add("std_" + (thousands / 10) * 10 + "");
				}
				if (thousands > 9 && thousands <= 20) {
					list.add("std_" + thousands);
				}
				if (thousands == 1) {
					list.add("std_1000");
				} else if (thousands == 2) {
					list.add("std_2000");
				} else if (thousands == 3) {
					list.add("std_3000");
				} else if (thousands == 4) {
					list.add("std_4000");
				} else if (thousands == 5) {
					list.add("std_5000");
				} else if (thousands == 6) {
					list.add("std_6000");
				} else if (thousands == 7) {
					list.add("std_7000");
				} else if (thousands == 8) {
					list.add("std_8000");
				} else if (thousands == 9) {
					list.add("std_9000");
				} else {
					list.add("std_1000");
				}
				
				// std_and comes here only when the hundreds are zero, as in 2005 giving std_2000
				// std_and std_5. Otherwise there is no conjunction before the hundreds: 2305 gives
				// std_2000 std_300 std_and std_5.
				if ((hundreds == 0) && (ones != 0)) {
					list.add("std_and");
				}
			}
			
			// Hundreds
			if (hundreds > 0) {
				// Hundreds map to one token, from std_100 to std_900.
				if (hundreds == 1) {
					list.add("std_100");
				} else if (hundreds == 2) {
					list.add("std_200");
				} else if (hundreds == 3) {
					list.add("std_300");
				} else if (hundreds == 4) {
					list.add("std_400");
				} else if (hundreds == 5) {
					list.add("std_500");
				} else if (hundreds == 6) {
					list.add("std_600");
				} else if (hundreds == 7) {
					list.add("std_700");
				} else if (hundreds == 8) {
					list.add("std_800");
				} else if (hundreds == 9) {
					list.add("std_900");
				} else {
					list.add("std_100");
				}
				
				if (ones != 0) {
					list.add("std_and");
				}
			}
			
			// Ones
			if (ones > 20 && ones % 10 != 0) {
				list.addAll(split(ones));
			} else if (ones > 0) {
				list.add("std_" + ones + "");
			}
			System.out.println("speakNumber() Final list is:" + Arrays.toString(list.toArray()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Speaks a two-digit count units first: 56 gives std_6, std_and, std_50. Callers pass only
	 * values above 20 that are not multiples of ten, taken from groups of at most 99.
	 */
	public ArrayList split(int number) throws NumberFormatException
	{
		
		ArrayList arr = new ArrayList();
		try {
			System.out.println("split() number:" + number);
			
			arr.add("std_" + number % 10 + "");
			arr.add("std_and");
			arr.add("std_" + (number / 10 * 10) + "");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		System.out.println("split() arr:" + Arrays.toString(arr.toArray()));
		return arr;
	}
	
	/**
	 * Filters s first, then maps each kept character to a phrase. The two passes keep the
	 * inflection suffix on the last spoken character rather than on a skipped one.
	 */
	public void speakChars(String s, int acceptNonDigits, int inflection, ArrayList list, LocaleResults messages) {
		String filteredString = new String("");
		for (int i = 0; i < s.length(); i++) {
			// In DECDIGITS mode the first non-digit ends the string, and later digits are dropped.
			// In ANYCHARS mode characters that are not digits or letters with a phrase are
			// skipped, and scanning continues.
			if ((acceptNonDigits == DECDIGITS) && !Character.isDigit(s.charAt(i))) {
				messages.getMessages().add(
						"speakChars, non-digit letter encountered, string trimmed to \"" + filteredString.toString()
								+ "\"");
				break;
			} else if (!Character.isLetterOrDigit(s.charAt(i))
					|| (!Character.isDigit(s.charAt(i)) && !isSpeakableLetter(s.charAt(i)))) {
				messages.getMessages().add(
						"speakChars, unsupported character \"" + s.charAt(i) + "\" skipped");
			} else {
				filteredString = filteredString + s.substring(i, i + 1);
			}
		}
		
		for (int i = 0; i < filteredString.length(); i++) {
			String charPhrase;
			if (Character.isDigit(filteredString.charAt(i))) {
				// Character.isDigit and Character.digit also accept non-ASCII decimal digits, so
				// an Arabic-Indic digit three maps to the same entry as '3'.
				charPhrase = STD_NUMBERS_UPTO_20[Character.digit(filteredString.charAt(i), 10)];
			} else {
				// Letters index STD_LETTERS from 'A' after upper-casing, so 'b' and 'B' both give
				// entry 1. isSpeakableLetter has already kept the index in range.
				charPhrase = STD_LETTERS[(Character.toUpperCase(filteredString.charAt(i)) - 'A')];
			}
			
			// Only the last phrase carries the suffix: "12" with raising inflection gives the
			// entries for 1 and 2, with _raising appended to the second.
			if (i == filteredString.length() - 1) {
				if (inflection == INFLECTION_RAISING) {
					charPhrase = charPhrase + "_raising";
				}
				if (inflection == INFLECTION_FALLING) {
					charPhrase = charPhrase + "_falling";
				}
			}
			
			list.add(charPhrase);
		}
	}
	
	/**
	 * True when the upper-cased character falls within STD_LETTERS counted from 'A'. Characters
	 * before 'A' give a negative index and are rejected.
	 */
	private static boolean isSpeakableLetter(char c) {
		int index = Character.toUpperCase(c) - 'A';
		return index >= 0 && index < STD_LETTERS.length;
	}
	
	/**
	 * Runs toNumber on a decimal sample and prints the tokens. 456 is spoken as std_400 std_and
	 * std_6 std_and std_50, then come std_point and the digit phrases for 6, 9, 8, 6, 5 and 5.
	 */
	public static void main(String[] args) {
		
		FormatLocale fl = new FormatLocale();
		
		String numValue = "456.698655";
		String dateValue = "20221203";
		String timeValue = "001533";
		String currValue = "125.50";

		int Inflection = INFLECTION_NEUTRAL;
		int numberType = DECIM;
		int dateLength = 8;
		int monthType = 2;
		int format = 401;
		int timeSystem = 24;
		int timeLength = 5;
		LocaleResults messages = new LocaleResults();

		try {
			ArrayList result = fl.toNumber(numValue, Inflection, numberType, messages); // Call to toNumber method

			System.out.println("Result: " + result);
		} catch (InputFormatException e) {
			e.printStackTrace();
		}
	}
	
}
