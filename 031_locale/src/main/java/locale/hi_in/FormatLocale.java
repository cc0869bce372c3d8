package locale.hi_in;

import com.jaltatia.sce.runtime.Format;
import com.jaltatia.sce.runtime.ILocaleFormatter;
import com.jaltatia.sce.runtime.InputFormatException;
import com.jaltatia.sce.runtime.LocaleResults;

import java.util.ArrayList;
import java.util.Calendar;

/** Indian locale Formatter class.
 * The main purpose of this class is to convert various formats of numeric speech (numbers, digits, dates, currency...) to audio tracks (files) representing these formats 
 */
public class FormatLocale implements ILocaleFormatter,IPhraseDefs {

	public static final int  FORMAT_NNN=10;
	public static final String FORMAT_NNN_STR="Nnn";
	public static final int  FORMAT_NNF=11;
	public static final String FORMAT_NNF_STR="Nnf";
	public static final int  FORMAT_NNR=12;
	public static final String FORMAT_NNR_STR="Nnr";
	public static final int  FORMAT_NDN=13;
	public static final String FORMAT_NDN_STR="Ndn";
	public static final int  FORMAT_NDF=14;
	public static final String FORMAT_NDF_STR="Ndf";
	public static final int  FORMAT_NDR=15;
	public static final String FORMAT_NDR_STR="Ndr";

	public static final int  FORMAT_DDMSPYY=201;
	public static final String FORMAT_DDMSPYY_STR="DDMSPYY";
	public static final int  FORMAT_DDMSPYYF=202;
	public static final String FORMAT_DDMSPYYF_STR="DDMSPYYf";
	public static final int  FORMAT_DDMSP=205;
	public static final String FORMAT_DDMSP_STR="DDMSP";
	public static final int  FORMAT_DDMSPF=206;
	public static final String FORMAT_DDMSPF_STR="DDMSPf";

	public static final int  FORMAT_TH24M=601;
	public static final String FORMAT_TH24M_STR="TH24M";

	public static final int  FORMAT_N$=701;
	public static final String FORMAT_N$_STR="N$";
	public static final int  FORMAT_N$2=702;
	public static final String FORMAT_N$2_STR="N$2";
	public static final int  FORMAT_N$D=703;
	public static final String FORMAT_N$D_STR="N$D";
	public static final int  FORMAT_N$R=704;
	public static final String FORMAT_N$R_STR="N$R";
	public static final int  FORMAT_N$R2=705;
	public static final String FORMAT_N$R2_STR="N$R2";
	public static final int  FORMAT_N$RD=706;
	public static final String FORMAT_N$RD_STR="N$RD";

	public static final int  FORMAT_CRMM=801;
	public static final String FORMAT_CRMM_STR="Crmm";
	public static final int  FORMAT_CRMR=802;
	public static final String FORMAT_CRMR_STR="Crmr";
	public static final int  FORMAT_CRMF=803;
	public static final String FORMAT_CRMF_STR="Crmf";

	public static final int CURRENCY_DOLLAR =1;
	public static final int CURRENCY_RUPEE =2;
	public static final int CURRENCY_FORMAT_WHOLE =1;
	public static final int CURRENCY_FORMAT_CENTS =2;
	public static final int CURRENCY_FORMAT_DECIMAL =3;

	public static final int INFLECTION_NEUTRAL=1;
	public static final int INFLECTION_RAISING=2;
	public static final int INFLECTION_FALLING=3;

	public static final int FORMAT_MASCULINE=1;
	public static final int FORMAT_FEMININE=2;
	public static final int FORMAT_NEUTRAL=3;

	public static final int INTG=1;
	public static final int DECIM=2;

	public static final int DECSTR=1;
	public static final int DECNUM=2;
	
	public static final int ANYCHARS=1;
	public static final int DECDIGITS=2;

	public static final int TIME24=1;

	public static final int MONTH_SPOKEN=1;

	public static final int DATE_MEDIUM=1;
	public static final int DATE_SHORT=2;
	public static final int DATE_NOYEAR=3;

	public static final long QUADRILLION=1000000000000000l;

/**
 * Convert input to a sequence of audio tracks (files).
 * This is main external method of this class.
 * @param  value			- the text value to be converted to sequence of phonemes (audio files).
 * @param  formats 		- desired format of the output
 * @param  messages 		- the locale's message container that's used to report warnings and errors.
 * @return                String array of audio phonemes (references to audio track files).
 */
	@Override
	public String[] formatTextToAudio(String value, Format formats, LocaleResults messages) throws InputFormatException {

		String result[] = null;
		ArrayList resultList = null;

		// get the desired format of the output: the last FormatAttribute is used
		Format.FormatAttribute attribs[] = formats.getFormatAttributes();
		// Only the last format attribute is used; any earlier ones are ignored. An empty attribute
		// array is rejected here, before anything is indexed.
		int n = attribs.length - 1;
		if (n < 0) {
			throw new InputFormatException("formatTextToAudio: No format information provided!");
		}
		// get the format requested: expressed via one of the string constants (check <code>convertFormat</code>)
		String nameAttr = attribs[n].getValue();

		// translate the string into integer identifier presented as one of the integer constants defined above
		int format = convertFormat(nameAttr, messages);

		// convertFormat returns -1 when no prefix matches; the format constants are all positive.
		if (format < 1) {
			throw new InputFormatException("formatTextToAudio: Unrecognized input format");
		}

		// Call appropriate format conversion function
		switch (format) {
			case FORMAT_NNN :
				resultList = toNumber(value, INFLECTION_NEUTRAL, INTG, messages);
				break;
			case FORMAT_NNF :
				resultList = toNumber(value, INFLECTION_FALLING, INTG, messages);
				break;
			case FORMAT_NNR :
				resultList = toNumber(value, INFLECTION_RAISING, INTG, messages);
				break;
			case FORMAT_NDN :
				resultList = toNumber(value, INFLECTION_NEUTRAL, DECNUM, messages);
				break;
			case FORMAT_NDF :
				resultList = toNumber(value, INFLECTION_FALLING, DECNUM, messages);
				break;
			case FORMAT_NDR :
				resultList = toNumber(value, INFLECTION_RAISING, DECNUM, messages);
				break;
			case FORMAT_DDMSPYY :
				resultList = toDate(value, INFLECTION_NEUTRAL, DATE_MEDIUM, messages);
				break;
			case FORMAT_DDMSPYYF :
				resultList = toDate(value, INFLECTION_FALLING, DATE_MEDIUM, messages);
				break;
			case FORMAT_DDMSP :
				resultList = toDate(value, INFLECTION_NEUTRAL, DATE_NOYEAR, messages);
				break;
			case FORMAT_DDMSPF :
				resultList = toDate(value, INFLECTION_FALLING, DATE_NOYEAR, messages);
				break;
			case FORMAT_TH24M  :
				resultList = toTime(value, TIME24, messages);
				break;
			case FORMAT_N$     :
				resultList = toCurrency(value, CURRENCY_DOLLAR, CURRENCY_FORMAT_WHOLE, INFLECTION_NEUTRAL, messages);
				break;
			case FORMAT_N$2    :
				resultList = toCurrency(value, CURRENCY_DOLLAR, CURRENCY_FORMAT_CENTS, INFLECTION_NEUTRAL, messages);
				break;
			case FORMAT_N$D    :
				resultList = toCurrency(value, CURRENCY_DOLLAR, CURRENCY_FORMAT_DECIMAL, INFLECTION_NEUTRAL, messages);
				break;
			case FORMAT_N$R    :
				resultList = toCurrency(value, CURRENCY_RUPEE, CURRENCY_FORMAT_WHOLE, INFLECTION_NEUTRAL, messages);
				break;
			case FORMAT_N$R2   :
				resultList = toCurrency(value, CURRENCY_RUPEE, CURRENCY_FORMAT_CENTS, INFLECTION_NEUTRAL, messages);
				break;
			case FORMAT_N$RD   :
				resultList = toCurrency(value, CURRENCY_RUPEE, CURRENCY_FORMAT_DECIMAL, INFLECTION_NEUTRAL, messages);
				break;
			case FORMAT_CRMM   :
				resultList = toChars(value, INFLECTION_NEUTRAL, messages);
				break;
			case FORMAT_CRMR   :
				resultList = toChars(value, INFLECTION_RAISING, messages);
				break;
			case FORMAT_CRMF   :
				resultList = toChars(value, INFLECTION_FALLING, messages);
				break;
		}
		// Callers get null, not an empty array, when a converter produced nothing or the format
		// had no case.
		if (resultList == null || resultList.size() <= 0)
			return result;

		// Return the list as generic string array
		result = (String[])resultList.toArray(new String[1]);		
		return result;
	}

/**
 * Converts string format to integer constant (see above).
 * 
 * @param  nameAttr 	- string representation of the format.
 * @param  messages 		- the locale's message container that's used to report warnings and errors.
 * @return                the integer constant corresponding to the string format passed in.
 */
	public int convertFormat(String nameAttr, LocaleResults messages) {
	// Check various supported formats
	if (nameAttr.equals(FORMAT_NNN_STR))			return FORMAT_NNN;
	if (nameAttr.equals(FORMAT_NNF_STR))			return FORMAT_NNF;
	if (nameAttr.equals(FORMAT_NNR_STR))			return FORMAT_NNR;
	if (nameAttr.equals(FORMAT_NDN_STR))			return FORMAT_NDN;
	if (nameAttr.equals(FORMAT_NDF_STR))			return FORMAT_NDF;
	if (nameAttr.equals(FORMAT_NDR_STR))			return FORMAT_NDR;
	if (nameAttr.equals(FORMAT_DDMSPYY_STR))		return FORMAT_DDMSPYY;
	if (nameAttr.equals(FORMAT_DDMSPYYF_STR))		return FORMAT_DDMSPYYF;
	if (nameAttr.equals(FORMAT_DDMSP_STR))			return FORMAT_DDMSP;
	if (nameAttr.equals(FORMAT_DDMSPF_STR))		return FORMAT_DDMSPF;
	if (nameAttr.equals(FORMAT_TH24M_STR))			return FORMAT_TH24M;
	if (nameAttr.equals(FORMAT_N$_STR))			return FORMAT_N$;
	if (nameAttr.equals(FORMAT_N$2_STR))			return FORMAT_N$2;
	if (nameAttr.equals(FORMAT_N$D_STR))			return FORMAT_N$D;
	if (nameAttr.equals(FORMAT_N$R_STR))			return FORMAT_N$R;
	if (nameAttr.equals(FORMAT_N$R2_STR))			return FORMAT_N$R2;
	if (nameAttr.equals(FORMAT_N$RD_STR))			return FORMAT_N$RD;
	if (nameAttr.equals(FORMAT_CRMM_STR))			return FORMAT_CRMM;
	if (nameAttr.equals(FORMAT_CRMR_STR))			return FORMAT_CRMR;
	if (nameAttr.equals(FORMAT_CRMF_STR))			return FORMAT_CRMF;
	
	// If we fail to resolve the exact format, warn & return the best match
	if (nameAttr.startsWith("Nd")) {
		messages.getMessages().add( "convertFormat, warning: format \"" + nameAttr.toString() + "\" was not resolved. Using default format \"" + FORMAT_NDN_STR +"\"instead");
		return FORMAT_NDN;
	}
	else if (nameAttr.startsWith("N$")) {
		messages.getMessages().add( "convertFormat, warning: format \"" + nameAttr.toString() + "\" was not resolved. Using default format \"" + FORMAT_N$D_STR +"\"instead");
		return FORMAT_N$D;
	}
	else if (nameAttr.startsWith("N")) {
		messages.getMessages().add( "convertFormat, warning: format \"" + nameAttr.toString() + "\" was not resolved. Using default format \"" + FORMAT_NNN_STR +"\"instead");
		return FORMAT_NNN;
	}
	else if (nameAttr.startsWith("D")) {
		messages.getMessages().add( "convertFormat, warning: format " + nameAttr.toString() + "\" was not resolved. Using default format \"" + FORMAT_DDMSPYY_STR +"\"instead");
		return FORMAT_DDMSPYY;
	}
	else if (nameAttr.startsWith("T")) {
		messages.getMessages().add( "convertFormat, warning: format \"" + nameAttr.toString() + "\" was not resolved. Using default format \"" + FORMAT_TH24M_STR +"\"instead");
		return FORMAT_TH24M;
	}
	else if (nameAttr.startsWith("C")) {
		messages.getMessages().add( "convertFormat, warning: format \"" + nameAttr.toString() + "\" was not resolved. Using default format \"" + FORMAT_CRMM_STR +"\"instead");
		return FORMAT_CRMM;
	}
	else	return -1;
}

/**
 * Converts input number to a sequence of audio tracks (files).
 * The general method supports speaking integer and decimal numbers in different inflection forms
 * 
 * @param  value				- the text value to be converted to sequence of phonemes (audio files).
 * @param  inflection 		- the inflection style that should be used: raising, falling, neutral....
 * @param  numberType 		- the type of the number to be spoken: integer, decimal
 * @param  messages 			- the locale's message container that's used to report warnings and errors.
 * @return   ArrayList  	A list of audio phonemes (references to audio track).
 * @throws InputFormatException - general exception thrown if wrong input arguments or data provided 
 */
	public ArrayList toNumber(String value, int inflection, int numberType, LocaleResults messages) throws InputFormatException {

		ArrayList<String> list = new ArrayList<String>();
		// A null value throws NullPointerException here. An empty value is rejected just below.
		int 			n = value.length();
		int i;

		if (n == 0) {
			throw new InputFormatException("toNumber, Null value in the input string");
		}
		// Here we should detect decimal comma/dot, same as with CRM they may represent either hundreds separator or decimal separator
		// This is done via introducing two local characters (symbols) : decimalSep & hundredsSep respectively. 
		int commaSepPos  = -1;
		int periodSepPos = -1;
		int commaSepCount = 0;
		int periodSepCount = 0;

		char hundredsSep = '.';
		char decimalSep  = '.';

		// first pass - just for statistics
		for (i=0; i < value.length(); ++i) {
			if (value.charAt(i) == '.') {
				periodSepPos = i;
				periodSepCount++;
			}
			if (value.charAt(i) == ',' ) {
				commaSepPos = i;
				commaSepCount++;
			}
		}

		// now make a guess...
		if (commaSepPos >= 0 && periodSepPos >= 0) { // both found -> take last one as decimal
			// When both separators occur, whichever comes last is taken as the decimal one. For
			// example, "1,234.56" gives grouping ',' and decimal '.', while "1.234,56" gives the
			// reverse.
			hundredsSep = commaSepPos < periodSepPos ? ',' : '.' ;
			decimalSep = commaSepPos > periodSepPos ? ',' : '.';
		}
		else if (commaSepPos >= 0) { // only commas found
				// A single comma depends on the number type. For an integer it is grouping, so
				// "1,000" becomes 1000. For a decimal it is the point, so "12,5" is spoken as 12
				// point 5.
				if (commaSepCount == 1) {
					hundredsSep = numberType == INTG ? ',' : ' ';
					decimalSep  = numberType == INTG ? '.' : ',';
				}
				else { // rubbish
					// Several commas can only be grouping, as in "1,000,000".
					hundredsSep = ',';
					decimalSep  = '.' ;
				}
		}
		else if (periodSepPos >= 0) { // only periods found
				if (periodSepCount == 1) {
					// A single period is grouping for integers, so "1.000" becomes 1000, and the
					// decimal point for decimals, so "3.25" is 3 point 25.
					hundredsSep = numberType == INTG ? '.' : ',';
					decimalSep  = numberType == INTG ? ',' : '.';
				}
				else { // rubbish
					// With several periods the decimal separator becomes a space. Because the
					// decimal test runs before the grouping filter below, a space would end the
					// integer part.
					hundredsSep = '.';
					decimalSep  = ' ';
				}
		}

		int decPointPos = -1;
		// A "naive" version of value to be converted to long
		String filteredValue = new String("");
		for (i=0; i < value.length(); ++i) {
			// The decimal test comes first, so reaching the separator always ends the integer
			// part. For an integer format the fraction is dropped with only a warning, so "7,5" as
			// Nnn is spoken as 7.
			if ( value.charAt(i) == decimalSep) {
				if (numberType == DECNUM) {
					decPointPos = i;
				}
				else {
					messages.getMessages().add("toNumber, expecting integer - value \"" + value.toString() + "\" terminated at decimal separator: \"" + filteredValue.toString() + "\"");
				}
				break;
			}
			// Only spaces and the grouping separator are removed. Any other stray character stays
			// in, so parseLong rejects it. A leading '-' is kept.
			if ( value.charAt(i) != hundredsSep && value.charAt(i) != ' ') {
				// Remove all rubbish .... 
				filteredValue += value.substring(i,i+1);
			}
		}
		long longNumber;
		try {
			longNumber = Long.parseLong(filteredValue);
		}
		catch( NumberFormatException numx ){
			throw new InputFormatException( "toNumber, invalid value \"" + value.toString() + "\" - could not be converted to integer");
		}
		// The limit is 10^15 in magnitude, so at most 999999999999999 either way. This keeps
		// speakNumber within its crore, arab, kharab and neel ranges.
		if (Math.abs(longNumber) >= QUADRILLION) {
			throw new InputFormatException( "toNumber, value too big, can handle values only less than quadrillion: [-]1e15-1");
		}

		// a negative value with zero integer part (like -0.5) loses its sign when parsed
		if (longNumber == 0l && filteredValue.startsWith("-") ) {
			// The "-0" case is handled here because speakNumber only emits the minus word for
			// values below zero. A negative non-zero value keeps its sign and is voiced by
			// speakNumber.
			list.add("std_minus");
			longNumber *= -1;
		}

		// speak the value
		if (numberType == DECNUM) {
			// speak the integer part first
			speakNumber(longNumber,INFLECTION_NEUTRAL, list, messages);
			// speak decimal point-now "point" is always with neutral inflection...
			list.add("std_point");
			// up to 3 decimal digits are spoken as a number, longer decimal parts digit by digit

			// if there's no decimal point
			if (decPointPos < 0) {
				// Without a separator, the value is spoken as "N point zero" and a warning is
				// recorded.
				speakChars("0", DECDIGITS, inflection, list, messages);
				messages.getMessages().add("toNumber, warning: input \"" + value.toString() + "\" contains no decimal part, forcing to speak 'point zero'");
			}
			else {
				// Now speak the decimal part 
				int decLength = value.substring(decPointPos+1).length(); // length of decimal part 
				int decimals;
				try {
					decimals = Integer.parseInt(value.substring(decPointPos+1));
				}
				catch( NumberFormatException numx ){
					throw new InputFormatException( "toNumber, invalid value \"" + value.toString() + "\" - decimal part could not be converted to integer");
				}
				if (decLength == 1) {
					// A one-digit fraction indexes the number table directly and gets no
					// inflection suffix.
					list.add(STD_NUMBERS_UPTO_100[decimals]); // single digit, no leading zeros needed
				}
				if (decLength == 2) {
					// here full 2 digits taken
					// code - to speak leading zero in case of first decimal is zero, like 200.02
					if (decimals/10 == 0) list.add("std_0");
					speakNumber( decimals, inflection, list, messages);
				}
				// For three digits, a value below 10 needs two spoken zeros and a value below 100
				// needs one. For example, .005 is "0 0 five" and .045 is "0 forty-five", while
				// .345 is spoken as a plain number.
				if (decLength == 3) {
					// speak leading zeroes in case of first decimals are zeros, like 200.002
					if (decimals/10 == 0) { list.add("std_0"); list.add("std_0"); speakNumber( decimals, inflection, list, messages); }
					else if (decimals/100 == 0) { list.add("std_0"); speakNumber( decimals, inflection, list, messages); }
					else speakNumber( decimals, inflection, list, messages); 
				}
				else if(decLength > 3) { 
					// Four or more fraction digits are spelled one digit at a time. That path
					// stops at the first non-digit.
					speakChars(value.substring(decPointPos+1), DECDIGITS, inflection, list, messages); 
				}
			}
		}
		else {
			speakNumber(longNumber, inflection, list, messages);
		}

		return list;
	}

/**
 * Converts input number to a sequence of audio tracks (files) - currency format.
 * Depending on the currency format (CURRENCY_FORMAT_WHOLE, CURRENCY_FORMAT_CENTS, CURRENCY_FORMAT_DECIMAL) the number is spoken
 * followed by the currency name, followed by the currency name and the cents, or with a decimal point followed by the currency name.
 * 
 * @param  value					- the text value to be converted to sequence of phonemes (audio files).
 * @param  currency 				- the currency desired for speaking: CURRENCY_DOLLAR, CURRENCY_RUPEE
 * @param  currency_format 	- the format of the currency to be spoken: CURRENCY_FORMAT_WHOLE, CURRENCY_FORMAT_CENTS,...
 * @param  inflection 			- the inflection style that should be used: raising, falling, neutral....
 * @param  messages 				- the locale's message container that's used to report warnings and errors.
 * @return   ArrayList  		A list of audio phonemes (references to audio files).
 * @throws InputFormatException - general exception thrown if wrong input arguments or data provided 
 */
	public ArrayList toCurrency(String value, int currency, int currency_format, int inflection, LocaleResults messages) throws InputFormatException {

		ArrayList<String> list = new ArrayList<String>();
		// A null value throws NullPointerException here, and an empty one is rejected below.
		int n = value.length();
		int i;

		if (n == 0) {
			throw new InputFormatException("toCurrency, Null value in the input string");
		}

		// Here we should detect decimal comma/dot, same as with CRM they may represent either hundreds separator or decimal separator
		// This is done via introducing two local characters (symbols) : decimalSep & hundredsSep respectively. 
		int commaSepPos  = -1;
		int periodSepPos = -1;

		// how many different separators ?
		int commaSepCount = 0;
		int periodSepCount = 0;

		char hundredsSep = '.';
		char decimalSep  = '.';

		// first pass - just for statistics
		for (i=0; i < value.length(); ++i) {
			if (value.charAt(i) == '.') {
				periodSepPos = i;
				periodSepCount++;
			}
			if (value.charAt(i) == ',' ) {
				commaSepPos = i;
				commaSepCount++;
			}
		}

		// now make a guess...
		if (commaSepPos >= 0 && periodSepPos >= 0) { // both found -> take last one as decimal
			hundredsSep = commaSepPos < periodSepPos ? ',' : '.' ;
			decimalSep  = commaSepPos > periodSepPos ? ',' : '.' ;
		}
		else if (commaSepPos >= 0) { // a single comma is taken as decimal separator
				// Unlike toNumber, a single comma is always the decimal separator here, whatever
				// the format. So "12,50" is 12 rupees 50 paise in the cents format.
				if (commaSepCount == 1) {
					hundredsSep = ' ';
					decimalSep  = ',';
				}
				else { // rubbish
					hundredsSep = ',';
					decimalSep  = '.' ;
				}
		}
		else if (periodSepPos >= 0) { // a single period is taken as decimal separator
				// A single period is likewise always decimal, so "1.000" is one unit and zero
				// cents, not a thousand.
				if (periodSepCount == 1) {
					hundredsSep = ',';
					decimalSep  = '.';
				}
				else { // rubbish
					// Several periods are treated as grouping, with the comma taken as decimal.
					// For example, "1.000.000" becomes 1000000.
					hundredsSep = '.';
					decimalSep  = ',';
				}
		}

		// Take the integer part up to decimalSep, dropping spaces, '$' and hundreds separators
		String filteredValue = new String(""); // "naive" version of value
		int decPointPos = -1;
		for (i=0; i < value.length(); ++i) {
			if (value.charAt(i) == decimalSep) { 
				decPointPos = i;
				break;
			}
			// The '$' sign is also dropped, so "$1,250.75" parses to 1250 with decimal part "75".
			if ( (value.charAt(i) != ' ') && 
				  (value.charAt(i) != '$') && 
				  (value.charAt(i) != hundredsSep) ) {
				filteredValue += value.substring(i,i+1);  // Remove all rubbish .... 
			}
		}
		long longNumber;
		try{
			longNumber = Long.parseLong(filteredValue);
		}
		catch( NumberFormatException numx ){
			throw new InputFormatException( "toCurrency, invalid value \"" + value.toString() + "\" - could not be converted to integer");
		}

		if (Math.abs(longNumber) >= QUADRILLION) {
			throw new InputFormatException( "toCurrency, value too big, can handle values only less than quadrillion: [-]1e15-1");
		}

		// The sign is spoken here and the value made positive, so speakNumber never adds a second
		// minus. This also covers "-0.50", because filteredValue keeps the '-'.
		if (filteredValue.startsWith("-")) {
			list.add("std_minus");
			longNumber *= -1;
		}

		// Speak the value
		if (currency_format == CURRENCY_FORMAT_WHOLE) {

			speakNumber(longNumber, INFLECTION_NEUTRAL, list, messages);

			String currency_str = "std_dollar";
			// The singular name is used only when the integer part is exactly 1. Zero and all
			// other amounts take the plural.
			if ((int)longNumber == 1) {
				currency_str =  (currency == CURRENCY_DOLLAR) ? "std_dollar" : "std_rupee";
			} else {
				currency_str =  (currency == CURRENCY_DOLLAR) ? "std_dollars" : "std_rupees";
			}
			// In the whole format the falling suffix goes on the currency name, since nothing
			// follows it.
			if (inflection == INFLECTION_FALLING) currency_str +="_falling";
			list.add(currency_str);
			return list;
		}

		if (currency_format == CURRENCY_FORMAT_CENTS) {

			speakNumber(longNumber,INFLECTION_NEUTRAL, list, messages);

			String currency_str = "std_dollar";
			if ((int)longNumber == 1) {
				currency_str =  (currency == CURRENCY_DOLLAR) ? "std_dollar" : "std_rupee";
			} else {
				currency_str =  (currency == CURRENCY_DOLLAR) ? "std_dollars" : "std_rupees";
			}
			// In the cents format the currency name stays unsuffixed; the falling suffix moves to
			// the cents word, which is spoken last.
			list.add(currency_str);

			int cents_number = 0;
			if (decPointPos < 0) {
				messages.getMessages().add("toCurrency, warning: input \"" + value.toString() + "\" contains no decimal part, forcing to speak 'zero cents'");
			}
			else {
				try { 
					// only the first two decimal digits count; a single digit means tens of cents
					cents_number = Integer.parseInt(value.substring(decPointPos+1,decPointPos + 1 + Math.min(value.substring(decPointPos+1).length(),2)));
					if (value.substring(decPointPos+1).length()<2) cents_number *= 10;
				}
				catch( NumberFormatException numx ) {
					throw new InputFormatException( "toCurrency, invalid value \"" + value.toString() + "\" - decimal part could not be converted to integer");
				}
			}
			// Without a fraction, cents_number stays 0, so "zero cents" or "zero paise" is spoken.
			speakNumber(cents_number,INFLECTION_NEUTRAL, list, messages);

			String cents_str = "std_cent";
			if (cents_number == 1) {
				cents_str =  (currency == CURRENCY_DOLLAR) ? "std_cent" : "std_paisa";
			} else {
				cents_str =  (currency == CURRENCY_DOLLAR) ? "std_cents" : "std_paise";
			}
			if (inflection == INFLECTION_FALLING) cents_str +="_falling";

			list.add(cents_str);
		}

		// The cents branch has no return, so it skips this block and leaves through the final
		// return with the same list.
		if (currency_format == CURRENCY_FORMAT_DECIMAL) {

			speakNumber(longNumber,INFLECTION_NEUTRAL,list,messages);
			list.add("std_point");

			String cents = "0";
			if (decPointPos < 0) {
				// The decimal format spells the fraction digit by digit, not as a number, and
				// always ends with the plural currency name.
				speakChars("0", DECDIGITS, INFLECTION_NEUTRAL, list, messages);
				messages.getMessages().add("toCurrency, warning: input \"" + value.toString() + "\" contains no decimal part, forcing to speak 'zero cents'");
			}
			else {
				speakChars(value.substring(decPointPos+1), DECDIGITS, INFLECTION_NEUTRAL, list, messages);
			}

			String currency_str =  (currency == CURRENCY_DOLLAR) ? "std_dollars" : "std_rupees";
			if (inflection == INFLECTION_FALLING) currency_str +="_falling";
			list.add(currency_str);
			return list;
		}
		return list;
	}

/**
 * Converts input string to a sequence of audio tracks (files) - date format.
 * Input should be in the format "YYYY-M-D"/"YYYY-MM-DD" or "YYYYMMDD".
 * If it fails to parse input correctly - throws InputFormatException ...
 * 
 * @param  value					- the text value to be converted to sequence of audio tracks (files).
 * @param	 inflection 			- the inflection style that should be used: raising, falling, neutral....
 * @param  dateLength 			- the format of the date to be spoken: DATE_MEDIUM, DATE_NOYEAR ....
 * @param  messages 				- the locale's message container that's used to report warnings and errors.
 * @return   	ArrayList  			A list of audio phonemes (references to audio track).
 * @throws InputFormatException - general exception thrown if wrong input arguments or data provided 
 */
	public ArrayList toDate(String value, int inflection, int dateLength, LocaleResults messages) throws InputFormatException {
		ArrayList<String> list = new ArrayList<String>();
		int n = value.length();
		if (n == 0) {
			throw new InputFormatException("toDate, Null value in the input string");
		}
		// Now parse the data	
		if (n < 8 || n> 10) {
			throw new InputFormatException("toDate, value must be in format of YYYY[-]MM[-]DD");
		}

		int monthOffset = 0;
		int dayOffset = 0;
		int day = 0;
		int month = 0;
		int year = 0;

		try{
			// monthOffset and dayOffset are the indices just after the first and second '-'. For
			// example, "2022-3-7" gives 5 and 7, so the parts are "2022", "3" and "7". Without
			// dashes the fixed positions 0-4, 4-6 and 6-8 are used.
			for (int i=0; i<value.length(); ++i) { 
				if (value.charAt(i) == '-') {
					if (monthOffset > 0) {
						dayOffset = i+1; 
						break;
					}
					else monthOffset = i+1;
				}
			}
			year  = Integer.parseInt(value.substring(0, (monthOffset > 0 ? monthOffset-1: 4)));
			// If there is a first dash but no second, dayOffset-1 is -1 and substring throws
			// StringIndexOutOfBoundsException, which the second catch below reports.
			month = monthOffset > 0 ? Integer.parseInt(value.substring(monthOffset, dayOffset-1)) : Integer.parseInt(value.substring(4, 6));
			day   = dayOffset > 0  ? Integer.parseInt(value.substring(dayOffset)) : Integer.parseInt(value.substring(6, 8));
		}
		catch( NumberFormatException numx ) {
			throw new InputFormatException( "toDate, invalid value for date \"" + value.toString() + "\" - could not be converted to integer");
		}
		catch( StringIndexOutOfBoundsException sioobe ) {
			throw new InputFormatException("toDate, value must be in format of YYYY[-]MM[-]DD");
		}

		if (day < 1 || day > 31) {
			throw new InputFormatException( "toDate, invalid day value \"" + Integer.toString(day) + "\" - must be between 1-31");
		}
		if (month < 1 || month > 12) {
			throw new InputFormatException( "toDate, invalid month value \"" + Integer.toString(month) + "\" - must be between 1-12");
		}
		// Calendar is lenient by default, so an impossible day rolls forward. For example,
		// 2023-02-30 becomes March 2. The day comparison below then rejects it.
		Calendar calendar = Calendar.getInstance();
		calendar.set( year, month-1, day);
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		// a lenient calendar rolls invalid days over into the next month
		int calday = calendar.get(Calendar.DATE);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;

		// match
		if (calday != day) throw new InputFormatException("toDate, invalid date value");

		// This indexes the day directly into the number table, which is safe because day is
		// already checked to be 1-31.
		list.add(STD_NUMBERS_UPTO_100[day]);
		String month_str = STD_MONTHS[month-1];
		// A falling inflection on the month applies only when the month is the last word, that is,
		// when no year follows.
		if (dateLength == DATE_NOYEAR && inflection == INFLECTION_FALLING) month_str += "_falling";
		list.add(month_str);
		// include year only if format is DDMMYYYYY
		if (dateLength == DATE_MEDIUM) {
			// For Hindi - years from 1100 on with a non-zero hundreds digit are pronounced in the following way: hundreds and next 2 digits
			if (year < 1100 || (((year/100)%10) == 0)) speakNumber(year, inflection, list, messages);
			else {
				speakNumber(year/100, inflection, list, messages);
				if ((year%100) == 0) 
					list.add(inflection == INFLECTION_FALLING? "std_100_falling" :"std_100");
				else {
					list.add("std_100");
					speakNumber(year%100, inflection, list, messages);
				}
			}
		}
		return list;
	}

/**
 * Converts input string to a sequence of audio tracks (files) - time of the day.
 * Input should be in one of two formats: "HH:MM[:SS]" or "HHMM[SS]".
 * It speaks the part of the day followed by the hours and minutes on a 12-hour clock.
 * 
 * @param  value					- the text value to be converted to sequence of phonemes (audio files).
 * @param  timeSystem 			- the format of the time to be spoken: TIME24 (24-hour)
 * @param  messages 				- the locale's message container that's used to report warnings and errors.
 * @return		ArrayList  			A list of audio phonemes (references to audio track).
 * @throws InputFormatException - general exception thrown if wrong input arguments or data provided 
 */
	public ArrayList toTime(String value, int timeSystem, LocaleResults messages) throws InputFormatException {
		ArrayList<String> list = new ArrayList<String>();
		// A null value throws NullPointerException here.
		int n = value.length();
		if (n == 0) {
			throw new InputFormatException("toTime, Null value in the input string");
		}
		if (n < 4 || n> 8) {
			throw new InputFormatException("toTime, value must be in format of HH[:]MM[:][SS]");
		}

		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		int minutesOffset = 0;
		int secondsOffset = 0;

		try {
			// minutesOffset and secondsOffset are the indices just after the first and second ':'.
			// For example, "9:05:30" gives 2 and 5.
			for (int i=0; i<value.length(); ++i) { 
				if (value.charAt(i) == ':') {
					if (minutesOffset > 0) {
						secondsOffset = i+1; 
						break;
					}
					else minutesOffset = i+1;
				}
			}
			hours   = Integer.parseInt(value.substring(0, (minutesOffset > 0 ? minutesOffset-1: 2)));
			minutes = minutesOffset > 0 ? ( secondsOffset > 0 ? Integer.parseInt(value.substring(minutesOffset, secondsOffset-1)) : Integer.parseInt(value.substring(minutesOffset))) : Integer.parseInt(value.substring(2, 4));
			// Without separators, seconds are read only from a six-digit value, so "001533" gives
			// seconds 33. Seconds are range-checked but never spoken.
			seconds = secondsOffset > 0 ? Integer.parseInt(value.substring(secondsOffset)) : ( minutesOffset == 0 && n == 6 ? Integer.parseInt(value.substring(4, 6)) : 0);
		}
		catch( NumberFormatException numx ) {
			throw new InputFormatException( "toTime, invalid value for time \"" + value.toString() + "\" - could not be converted to integer");
		}

		// The check runs after parsing. A separator-free value of 5, 7 or 8 characters is rejected
		// here, unless parsing already failed.
		if (minutesOffset == 0 && secondsOffset == 0 && n != 6 && n != 4) {
			throw new InputFormatException( "toDate, value must be either 4 or 6 digit long in format of HHMM[SS] if you do not use separators");
		}
		// Hour 24 is accepted and is spoken as 12 at night.
		if (hours < 0 || hours > 24) {
			throw new InputFormatException( "toTime, invalid hours value \"" + Integer.toString(hours) + "\" - must be between 0-24");
		}
		if (minutes < 0 || minutes > 59) {
			throw new InputFormatException( "toTime, invalid minutes value \"" + Integer.toString(minutes) + "\" - must be between 0-59");
		}
		if (seconds < 0 || seconds > 59) {
			throw new InputFormatException( "toTime, invalid seconds value \"" + Integer.toString(seconds) + "\" - must be between 0-59");
		}
		// set time of the day first
		if ( hours >= 4 && hours <= 19) 
		{
			if (hours < 10) {
				list.add("std_subah");
			}
			else if (hours < 12) {
				list.add("std_din");
			}
			else if (hours < 16) {
				list.add("std_dopahar");
			} 
			else {
				list.add("std_shaam");
			}
		}
		else {
			list.add("std_raatri");
		}

		// now speak the hours & minutes in 12-hour format
		if ( hours > 12 ) hours -= 12;
		if ( hours == 0 ) hours = 12; 

		list.add(STD_NUMBERS_UPTO_100[hours]);

		// A whole hour ends with "baje"; otherwise "bajkar", the minutes and "minute" follow.
		if (minutes == 0) {
			list.add("std_baje");
		}
		else {
			list.add("std_bajkar");
			list.add(STD_NUMBERS_UPTO_100[minutes]);
			list.add("std_minute");
		}
		return list;
	}


/**
 * Converts input into sequence of spelled characters (digits and letters).
 * Spells out each letter or digit; other characters are skipped.
 * 
 * @param  value					- the text value to be converted to sequence of phonemes (audio files).
 * @param  inflection 			- the inflection style of the last character: raising, falling, neutral....
 * @param  messages 			- the locale's message container that's used to report warnings and errors.
 * @return   		ArrayList  	A list of audio phonemes (references to audio track).
 * @throws InputFormatException - general exception thrown if wrong input arguments or data provided 
 */
	public ArrayList toChars(String value, int inflection, LocaleResults messages) throws InputFormatException {

		ArrayList<String> list = new ArrayList<String>();
		int n = value.length();

		if (n == 0) {
			throw new InputFormatException("toChars, empty string");
		}
		// Non-alphanumeric characters are skipped with a warning. The inflection applies only to
		// the last spoken character.
		speakChars(value, ANYCHARS, inflection, list, messages);
		return list;
	}

/**
 * Converts input double value to audio tracks (files).
 * Converts integer part of the input to audio tracks (files) with parameterized infection style.
 * 
 * @param  number			- double value of the number to be spoken.
 * @param  inflection 		- the inflection style that should be used: raising, falling, neutral....
 * @param  list 			- the string list where the generated phonemes should be appended.
 * @param  messages 		- the locale's message container that's used to report warnings and errors.
 */
	public void speakNumber(double number, int inflection, ArrayList list, LocaleResults messages) {
		// The sign is spoken once, and all recursion below runs on non-negative values.
		if (number < 0) { list.add("std_minus"); number *= -1; }

		// Indian numbering: padma, neel, kharab, arab, crore, lakh, thousand, hundred
		if (number >= 1e15) {
			// Each scale speaks its multiplier neutral, then the scale word, then recurses on the
			// remainder. For example, 250000 is 2, lakh, then 50000, which is 50, thousand.
			speakNumber((int)(number/1e11),INFLECTION_NEUTRAL, list, messages);
			String padma = "std_1000000000000000" ;
			// The scale word takes the requested inflection only when it ends the number, that is,
			// when the remainder is zero. Otherwise the inflection passes down to the remainder.
			if ((number%1e15) == 0) {
				if (inflection == INFLECTION_RAISING) padma += "_raising";
				if (inflection == INFLECTION_FALLING) padma += "_falling";
			}
			list.add(padma);
			if ((number%1e15) > 0) speakNumber((number%1e15), inflection, list, messages);
		}
		else if (number >= 1e13) {
			speakNumber((int)(number/1e13),INFLECTION_NEUTRAL, list, messages);
			String neel = "std_10000000000000" ;
			if ((number%1e13) == 0) {
				if (inflection == INFLECTION_RAISING) neel += "_raising";
				if (inflection == INFLECTION_FALLING) neel += "_falling";
			}
			list.add(neel);
			if ((number%1e13) > 0) speakNumber((number%1e13), inflection, list, messages);
		}
		else if (number >= 1e11) {
			speakNumber((int)(number/1e11),INFLECTION_NEUTRAL, list, messages);
			String kharab = "std_100000000000" ;
			if ((number%1e11) == 0) {
				if (inflection == INFLECTION_RAISING) kharab += "_raising";
				if (inflection == INFLECTION_FALLING) kharab += "_falling";
			}
			list.add(kharab);
			if ((number%1e11) > 0) speakNumber((number%1e11), inflection, list, messages);
		}
		else if (number >= 1e9) {
			speakNumber((int)(number/1e9),INFLECTION_NEUTRAL, list, messages);
			String arab = "std_1000000000" ;
			if ((number%1e9) == 0) {
				if (inflection == INFLECTION_RAISING) arab += "_raising";
				if (inflection == INFLECTION_FALLING) arab += "_falling";
			}
			list.add(arab);
			if ((number%1e9) > 0) speakNumber((number%1e9), inflection, list, messages);
		}
		else if (number >= 1e7) {
			speakNumber((int)(number/1e7),INFLECTION_NEUTRAL, list, messages);
			String crore = "std_10000000" ;
			if ((number%1e7) == 0) {
				if (inflection == INFLECTION_RAISING) crore += "_raising";
				if (inflection == INFLECTION_FALLING) crore += "_falling";
			}
			list.add(crore);
			if ((number%1e7) > 0) speakNumber((int)(number%1e7), inflection, list, messages);
		}
		else if (number >= 1e5) {
			speakNumber((int)(number/1e5),INFLECTION_NEUTRAL, list, messages);
			String lakh = "std_100000" ;
			if ((number%1e5) == 0) {
				if (inflection == INFLECTION_RAISING) lakh += "_raising";
				if (inflection == INFLECTION_FALLING) lakh += "_falling";
			}
			list.add(lakh);
			if ((number%1e5) > 0) speakNumber((int)(number%1e5), inflection, list, messages);
		}
		else if (number >= 1e3)
		{
			speakNumber((int)(number/1e3),INFLECTION_NEUTRAL, list, messages);
			String thousand = "std_1000" ;
			if ((number%1e3) == 0) {
				if (inflection == INFLECTION_RAISING) thousand += "_raising";
				if (inflection == INFLECTION_FALLING) thousand += "_falling";
			}
			list.add(thousand);
			if ((number%1e3) > 0) speakNumber((int)(number%1e3), inflection, list, messages);
		}
		else if (number > 100)
		{
			speakNumber((int)(number/1e2), INFLECTION_NEUTRAL, list, messages);
			String hundreds = "std_100" ;
			if ((number%1e2) == 0) {
				if (inflection == INFLECTION_RAISING) hundreds += "_raising";
				if (inflection == INFLECTION_FALLING) hundreds += "_falling";
			}
			list.add(hundreds);
			if ((number%1e2) > 0) speakNumber((int)(number%1e2), inflection, list, messages);
		}
		else
		{
			// Values reaching this point are 0 to 100. Any fraction of the double is truncated by
			// the cast.
			String units = STD_NUMBERS_UPTO_100[(int)number];
			if (inflection == INFLECTION_RAISING) units += "_raising";
			if (inflection == INFLECTION_FALLING) units += "_falling";
			list.add(units);
		}
		return ;
	}

/**
 * Converts input digit by digit, or letter by letter.
 * Spells out each letter or digit; other characters are skipped with a warning.
 *
 * @param  string					- the text to be converted to sequence of phonemes (audio files).
 * @param  stringType 			- DECDIGITS - processing stops at the first non-digit, ANYCHARS - all letters and digits are processed
 * @param  inflection 			- the inflection style of the last character: raising, falling, neutral....
 * @param  list 					- the string list where the generated phonemes should be appended.
 * @param  messages 				- the locale's message container that's used to report warnings and errors.
 */
	public void speakChars(String string, int stringType, int inflection, ArrayList list, LocaleResults messages)
	{
		// pre-filtring the input 
		String filteredString = new String("");
		for (int i=0; i < string.length(); i++) {
			// In DECDIGITS mode the first non-digit ends the string, with a warning, so "12a3" is
			// spoken as 1, 2.
			if (stringType == DECDIGITS && Character.isDigit(string.charAt(i)) == false) {
				messages.getMessages().add("speakChars, non-digit letter encountered, string trimmed to \"" + filteredString.toString() + "\"");
				break;
			}
				
			// In ANYCHARS mode, other characters such as '-' or ' ' are dropped and processing
			// continues.
			if ( !Character.isLetterOrDigit(string.charAt(i)) || (!Character.isDigit(string.charAt(i)) && (Character.toUpperCase(string.charAt(i)) < 'A' || Character.toUpperCase(string.charAt(i)) - 'A' >= STD_LETTERS.length))) {
				messages.getMessages().add("speakChars, unsupported character \"" + string.charAt(i) + "\" skipped");
			} else {
				filteredString += string.substring(i,i+1);
			}
		}

		// speak the whole filtered string
		for (int i=0; i < filteredString.length(); i++) {
			String charPhrase;

			// append the digit or letter
			if (Character.isDigit(filteredString.charAt(i)))
				charPhrase = STD_DIGITS[Character.digit(filteredString.charAt(i), 10)];
			else {
				// A letter is mapped by its upper-case distance from 'A', so 'b' and 'B' both give
				// index 1.
				charPhrase = STD_LETTERS[ java.lang.Character.toUpperCase(filteredString.charAt(i)) - 'A'];
			}

			// Only the final character carries the raising or falling suffix.
			if (i == filteredString.length()-1) {
				if (inflection == INFLECTION_RAISING) charPhrase += "_raising";
				if (inflection == INFLECTION_FALLING) charPhrase += "_falling";
			}

			list.add(charPhrase);
		}

		return ;
	}

	/**
	 * This demo runs one decimal-number conversion, "150.8765", which has four fraction digits and
	 * so is spelled digit by digit. The other local values are not used.
	 */
	public static void main(String[] args) {
		FormatLocale fl = new FormatLocale();
		String value = "150.8765";
		String dateValue = "20221203";
		String timeValue = "001533";
		String currValue = "125.50";
		int currencyType = 1;
		int currencyFormat = 2;
		int inflection = INFLECTION_NEUTRAL;
		int numberType = DECNUM;
		int dateLength = 6;
		int monthType = 1;
		int format = 401;
		int timeSystem = 24;

		LocaleResults messages = new LocaleResults();

		try {
			ArrayList result = fl.toNumber(value, inflection, numberType, messages);
			System.out.println("Result: " + result);
		}
		catch( InputFormatException numx ){
			numx.printStackTrace();
		}
	}
}
