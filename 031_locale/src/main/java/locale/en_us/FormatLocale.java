package locale.en_us;

import com.jaltatia.sce.runtime.Format;
import com.jaltatia.sce.runtime.ILocaleFormatter;
import com.jaltatia.sce.runtime.InputFormatException;
import com.jaltatia.sce.runtime.LocaleResults;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements a number of methods to convert text into separate words and
 * returns an array of each word's name. The speech segment names must match
 * the names defined in the prompt directory.
 *
 * Conversion is done to Nn, Nf, Nr, NDn, NDf, NDr, DDOWMSPDYY, DMSPDYY,
 * DMSPDY, DMSPD, DDOWMDYY, DMDYY, DMDY, DMD formats
 * 
 */
public class FormatLocale implements ILocaleFormatter, IPhraseDefs {

   // Integer that will be returned for each format (passed by SE runtime)
   public static final int FORMAT_NN = 1;     // Integer, neutral inflection
   /**
    * convertFormat matches each string form exactly and case-sensitively. Every numeric code must
    * stay at 1 or above, because formatTextToAudio rejects any result below 1 as unrecognized.
    */
   public static final String FORMAT_NN_STR = "Nn";
   public static final int FORMAT_NF = 2;     // Integer, falling inflection
   public static final String FORMAT_NF_STR = "Nf";
   public static final int FORMAT_NR = 3;     // Integer, raising inflection
   public static final String FORMAT_NR_STR = "Nr";
   public static final int FORMAT_NDN = 101;  // Decimal, neutral inflection
   public static final String FORMAT_NDN_STR = "NDn";
   public static final int FORMAT_NDF = 102;  // Decimal, falling inflection
   public static final String FORMAT_NDF_STR = "NDf";
   public static final int FORMAT_NDR = 103;  // Decimal, raising inflection
   public static final String FORMAT_NDR_STR = "NDr";
   public static final int FORMAT_DDOWMSPDYY = 201; // Long format
   public static final String FORMAT_DDOWMSPDYY_STR = "DDOWMSPDYY";
   public static final int FORMAT_DMSPDYY = 202;
   public static final String FORMAT_DMSPDYY_STR = "DMSPDYY";
   public static final int FORMAT_DMSPDY = 203;
   public static final String FORMAT_DMSPDY_STR = "DMSPDY";
   public static final int FORMAT_DMSPD = 204;
   public static final String FORMAT_DMSPD_STR = "DMSPD";
   public static final int FORMAT_DDOWMDYY = 205;
   public static final String FORMAT_DDOWMDYY_STR = "DDOWMDYY";
   public static final int FORMAT_DMDYY = 206;
   public static final String FORMAT_DMDYY_STR = "DMDYY";
   public static final int FORMAT_DMDY = 207;
   public static final String FORMAT_DMDY_STR = "DMDY";
   public static final int FORMAT_DMD = 208;
   public static final String FORMAT_DMD_STR = "DMD";
   public static final int FORMAT_THMAM = 301;
   public static final String FORMAT_THMAM_STR = "THMAM";
   public static final int FORMAT_TH24M = 302;
   public static final String FORMAT_TH24M_STR = "TH24M";
   public static final int FORMAT_THMAMSS = 303;
   public static final String FORMAT_THMAMSS_STR = "THMAMSS";
   public static final int FORMAT_TH24MSS = 304;
   public static final String FORMAT_TH24MSS_STR = "TH24MSS";
   public static final int FORMAT_TH24MSSL = 305;
   public static final String FORMAT_TH24MSSL_STR = "TH24MSSL";
   public static final int FORMAT_N$ = 401;
   public static final String FORMAT_N$_STR = "N$";
   public static final int FORMAT_N$2 = 402;
   public static final String FORMAT_N$2_STR = "N$2";
   public static final int FORMAT_N$D = 403;
   public static final String FORMAT_N$D_STR = "N$D";
   public static final int FORMAT_CRMM = 501;
   public static final String FORMAT_CRMM_STR = "Crmm";
   public static final int FORMAT_CRMR = 502;
   public static final String FORMAT_CRMR_STR = "Crmr";
   public static final int FORMAT_CRMF = 503;
   public static final String FORMAT_CRMF_STR = "Crmf";

   // Raising/falling intonation of the last spoken word
   public static final int INFLECTION_NEUTRAL = 1;
   /**
    * Neutral adds no suffix. Raising and falling append "_raising" or "_falling" to the name of
    * the last spoken segment, so the prompt directory needs those variants for every segment that
    * can end a phrase.
    */
   public static final int INFLECTION_RAISING = 2;
   public static final int INFLECTION_FALLING = 3;

   // Number format type
   public static final int INTG = 1;
   public static final int DECIM = 2;
   
   // String format type
   public static final int ANYCHARS = 0;
   public static final int DECDIGITS = 1;
   
   // Date format type
   public static final int MONTHNUM = 1;
   public static final int MONTHSPOKEN = 2;
   
   // Time format style
   public static final int TIME12 = 1;
   public static final int TIME24 = 2;
   
   // Time format length
   public static final int TIMESHORT = 1;
   public static final int TIMELONG = 2;
   public static final int TIMELONGEXT = 3;
   
   // Month expression type
   public static final int MONTH_NUM = 1;
   /**
    * MONTH_NUM and MONTH_SPOKEN carry the same values as MONTHNUM and MONTHSPOKEN. toDate is
    * called with the latter and compares against the former, so each pair must stay equal.
    */
   public static final int MONTH_SPOKEN = 2;
   
   // Date format length
   public static final int DATE_LONG = 1;
   public static final int DATE_MEDIUM = 2;
   public static final int DATE_SHORT = 3;
   public static final int DATE_NOYEAR = 4;

   /**
    * Exclusive upper bound on the magnitude accepted by toNumber and toCurrency. It keeps the
    * leading group in speakNumber at 999 trillion or less, and it lies below 2^53, so every
    * accepted long converts to double exactly.
    */
   public static final long QUADRILLION = 1000000000000000L;
   
   /**
    * Convert string format representation to integer value.
    * @param value is a String (e.g., Nn) representing a format
    * @return the format value, a default of the same family with a warning, or -1 when the format is unknown
    */
   public int convertFormat(String value, LocaleResults messages) {

      if (value.equals(FORMAT_NN_STR)) {
         return FORMAT_NN;
      } else if (value.equals(FORMAT_NR_STR)) {
         return FORMAT_NR;
      } else if (value.equals(FORMAT_NF_STR)) {
         return FORMAT_NF;
      } else if (value.equals(FORMAT_NDN_STR)) {
         return FORMAT_NDN;
      } else if (value.equals(FORMAT_NDR_STR)) {
         return FORMAT_NDR;
      } else if (value.equals(FORMAT_NDF_STR)) {
         return FORMAT_NDF;
      } else if (value.equals(FORMAT_DDOWMSPDYY_STR)) {
         return FORMAT_DDOWMSPDYY;
      } else if (value.equals(FORMAT_DMSPDYY_STR)) {
         return FORMAT_DMSPDYY;
      } else if (value.equals(FORMAT_DMSPDY_STR)) {
         return FORMAT_DMSPDY;
      } else if (value.equals(FORMAT_DMSPD_STR)) {
         return FORMAT_DMSPD;
      } else if (value.equals(FORMAT_DDOWMDYY_STR)) {
         return FORMAT_DDOWMDYY;
      } else if (value.equals(FORMAT_DMDYY_STR)) {
         return FORMAT_DMDYY;
      } else if (value.equals(FORMAT_DMDY_STR)) {
         return FORMAT_DMDY;
      } else if (value.equals(FORMAT_DMD_STR)) {
         return FORMAT_DMD;
      } else if (value.equals(FORMAT_THMAM_STR)) {
         return FORMAT_THMAM;
      } else if (value.equals(FORMAT_TH24M_STR)) {
         return FORMAT_TH24M;
      } else if (value.equals(FORMAT_THMAMSS_STR)) {
         return FORMAT_THMAMSS;
      } else if (value.equals(FORMAT_TH24MSS_STR)) {
         return FORMAT_TH24MSS;
      } else if (value.equals(FORMAT_TH24MSSL_STR)) {
         return FORMAT_TH24MSSL;
      } else if (value.equals(FORMAT_N$_STR)) {
         return FORMAT_N$;
      } else if (value.equals(FORMAT_N$2_STR)) {
         return FORMAT_N$2;
      } else if (value.equals(FORMAT_N$D_STR)) {
          return FORMAT_N$D;
      } else if (value.equals(FORMAT_CRMM_STR)) {
          return FORMAT_CRMM;
      } else if (value.equals(FORMAT_CRMR_STR)) {
          return FORMAT_CRMR;
      } else if (value.equals(FORMAT_CRMF_STR)) {
          return FORMAT_CRMF; 
      } else if (value.startsWith("ND")) {
         messages.getMessages().add("convertFormat, warning: format \"" + value.toString() + "\" was not resolved. Using default format \"" + FORMAT_NDN_STR + "\"instead");
         return FORMAT_NDN;
      } else if (value.startsWith("N$")) {
         messages.getMessages().add("convertFormat, warning: format \"" + value.toString() + "\" was not resolved. Using default format \"" + FORMAT_N$D_STR + "\"instead");
         return FORMAT_N$D;
      } else if (value.startsWith("N")) {
         messages.getMessages().add("convertFormat, warning: format \"" + value.toString() + "\" was not resolved. Using default format \"" + FORMAT_NN_STR + "\"instead");
         return FORMAT_NN;
      } else if (value.startsWith("D")) {
         messages.getMessages().add("convertFormat, warning: format " + value.toString() + "\" was not resolved. Using default format \"" + FORMAT_DMSPDYY_STR + "\"instead");
         return FORMAT_DMSPDYY;
      } else if (value.startsWith("T")) {
         messages.getMessages().add("convertFormat, warning: format \"" + value.toString() + "\" was not resolved. Using default format \"" + FORMAT_THMAM_STR + "\"instead");
         return FORMAT_THMAM;
      } else if (value.startsWith("C")) {
         messages.getMessages().add("convertFormat, warning: format \"" + value.toString() + "\" was not resolved. Using default format \"" + FORMAT_CRMM_STR + "\"instead");
         return FORMAT_CRMM;
      } else {
         return -1;
      }
   }

   /**
    * Tests if the expression provided matches the 'format'. If so the
    * method should generate a phrase list for Audio Builder. If value
    * does not match the format requested, an exception should be thrown.
    * Warning messages are placed in the messages set.<br>
    *
    * @param value is the expression to convert to audio phrase list
    * @param formats is the format related to the expression
    * @param messages is the set of messages encountered in the format conversion
    * @exception InputFormatException could not convert textual value to a audio
    */
   @Override
   public String[] formatTextToAudio(String value, Format formats, LocaleResults messages) throws InputFormatException {

      String[] phraseArray = null;
      ArrayList speechList = null;
      // The format type comes from the last attribute only; an empty attribute array leaves the
      // index at -1.
      Format.FormatAttribute atr[] = formats.getFormatAttributes();
      int formatTypeIndex = atr.length - 1;

      if (formatTypeIndex < 0) {
         throw new InputFormatException("formatTextToAudio: No format information provided!");
      }

      String formatType = atr[formatTypeIndex].getValue();
      int formatTypeInteger = convertFormat( formatType, messages);
      if (formatTypeInteger < 1) {
         throw new InputFormatException("formatTextToAudio: Unrecognized input format");
      }

      switch (formatTypeInteger) {
           case FORMAT_NN:     
                               speechList = toNumber(value, INFLECTION_NEUTRAL, INTG, messages);
                               break;
           case FORMAT_NF:     
                               speechList = toNumber(value, INFLECTION_FALLING, INTG, messages);
                               break;
           case FORMAT_NR:     
                               speechList = toNumber(value, INFLECTION_RAISING, INTG, messages);
                               break;
           case FORMAT_NDN:
                               speechList = toNumber(value, INFLECTION_NEUTRAL, DECIM, messages);
                               break;
           case FORMAT_NDF:
                               speechList = toNumber(value, INFLECTION_FALLING, DECIM, messages);
                               break;
           case FORMAT_NDR:
                               speechList = toNumber(value, INFLECTION_RAISING, DECIM, messages);
                               break;
           case FORMAT_DDOWMSPDYY:
                               speechList = toDate(value, MONTHSPOKEN, DATE_LONG, messages);
                               break;
           case FORMAT_DMSPDYY:
                               speechList = toDate(value, MONTHSPOKEN, DATE_MEDIUM, messages);
                               break;
           case FORMAT_DMSPDY:
                               speechList = toDate(value, MONTHSPOKEN, DATE_SHORT, messages);
                               break;
           case FORMAT_DMSPD:
                               speechList = toDate(value, MONTHSPOKEN, DATE_NOYEAR, messages);
                               break;
           case FORMAT_DDOWMDYY:
                               speechList = toDate(value, MONTHNUM, DATE_LONG, messages);
                               break;
           case FORMAT_DMDYY:
                               speechList = toDate(value, MONTHNUM, DATE_MEDIUM, messages);
                               break;
           case FORMAT_DMDY:
                               speechList = toDate(value, MONTHNUM, DATE_SHORT, messages);
                               break;
           case FORMAT_DMD:
                               speechList = toDate(value, MONTHNUM, DATE_NOYEAR, messages);
                               break;
           case FORMAT_THMAM:
                               speechList = toTime(value, TIME12, TIMESHORT, messages);
                               break;
           case FORMAT_TH24M:
                               speechList = toTime(value, TIME24, TIMESHORT, messages);
                               break;
           case FORMAT_THMAMSS:
                               speechList = toTime(value, TIME12, TIMELONG, messages);
                               break;
           case FORMAT_TH24MSS:
                               speechList = toTime(value, TIME24, TIMELONG, messages);
                               break;
           case FORMAT_TH24MSSL:
                               speechList = toTime(value, TIME24, TIMELONGEXT, messages);
                               break;
           case FORMAT_N$:
           case FORMAT_N$2:
           case FORMAT_N$D:
                               speechList = toCurrency(value, formatTypeInteger, messages);
                               break;
           case FORMAT_CRMM:
                               speechList = toChars(value, INFLECTION_NEUTRAL, messages);
                               break;
           case FORMAT_CRMR:
                               speechList = toChars(value, INFLECTION_RAISING, messages);
                               break;
           case FORMAT_CRMF:
                               speechList = toChars(value, INFLECTION_FALLING, messages);
                               break;
           default:
                        break;
      }

      // An empty or missing phrase list makes this method return null rather than an empty array.
      if ((speechList != null) && (speechList.size() > 0)){
          phraseArray = (String[]) ((speechList).toArray(new String[1]));
      }

      return phraseArray;
      
   } // formatTextToAudio

   // formatTextToAudio internal methods

   /**
    * Handles Nn, Nf, NDn, Nr, Ndf and Ndr formats.
    * @param value is the expression to convert to audio phrase list
    * @param inflection is the intonation rising/falling information for speech parts order
    * @param numberType refers to Integer or Decimal type to use
    * @param messages is the set of messages encountered in the format conversion
    * @returns an ArrayList that will contain the phrase list for this particular expression
    * @throws InputFormatException could not convert textual value to a audio
    */
   public ArrayList toNumber(String value, int inflection, int numberType, LocaleResults messages) throws InputFormatException {
       
       ArrayList speechList = new ArrayList();
       int length = value.length();
       // An empty value is rejected here. A value made only of separators passes and fails at
       // parseLong instead.
       if (length == 0) {
           throw new InputFormatException("toNumber, Null value in the input string");
       }

       // Guess the thousands and decimal separators from the position and count of ',' and '.'
       int pos1 = -1;     // position of the 'period' symbol
       int count1 = 0;    // number of 'period' symbols in value
       int pos2 = -1;     // position of the 'comma' symbol
       int count2 = 0;    // number of 'comma' symbols in value
       char milSep;
       char decSep;
       for(int i=0; i<value.length(); i++) {
          if (value.charAt(i) == '.') {
             pos1 = i;
             count1 ++;
          }
          if(value.charAt(i)==',') {
             pos2 = i;
             count2 ++;
          }
       }
       // Only the last occurrence of each symbol is compared. In "1,234.56" the comma comes first,
       // so ',' groups thousands and '.' is the decimal point; "1.234,56" reverses them.
       if ((pos2>=0) && (pos1>=0)) {
           milSep = (pos2<pos1) ? ',' : '.';
           decSep = (pos2>pos1) ? ',' : '.';
       } else if (pos2>=0) {
           if (count2 ==1) {   // a single comma separates thousands in integers and decimals otherwise
               // For an integer, "1,234" reads as 1234; for a decimal, "3,5" reads as three point
               // five.
               milSep = (numberType==INTG) ? ',' : ' ';
               decSep = (numberType==INTG) ? '.' : ',';
           } else {
               milSep = ',';
               decSep = '.';
           }
       } else if (pos1>=0) {
           if (count1 == 1) {  // a single period separates thousands in integers and decimals otherwise
               // For an integer, "1.234" reads as 1234; for a decimal, "10.876" reads as ten point
               // eight seven six.
               milSep = (numberType==INTG) ? '.' : ',';
               decSep = (numberType==INTG) ? ',' : '.';
           } else {
               // Several periods, as in "1.234.567", are thousand groups. With a space as the
               // decimal separator, the first space ends the integer part.
               milSep = '.';
               decSep = ' ';
           }
       } else {
           // Neither symbol occurs in the value, so this choice has no effect on the loop below.
           milSep = '.';   // Any should be good
           decSep = '.';
       }
       int decPointPos = -1;
       String longSNum = new String("");  // create the string to handle the resultung number;
       // Spaces and the thousands separator are dropped. Any other character, including a sign or
       // a letter, is kept and left for Long.parseLong to accept or reject.
       for (int i=0; i<value.length(); i++) {
           if ((value.charAt(i) == decSep) && (numberType == DECIM)) {
               decPointPos = i;   // remember the position of the decimal point and break the loop
               break;
           } else if (value.charAt(i) == decSep) {
               messages.getMessages().add("toNumber, expecting integer - value \"" + value.toString() + "\" terminated at decimal separator: \"" + longSNum.toString() + "\"");
               break;   // decimal part was trimmed once we expect an integer
           } else if ((value.charAt(i) != milSep) && (value.charAt(i) != ' ')) {
               longSNum = longSNum + value.substring(i, i+1);
           }
       }

       long num;
       try {
           // Long.parseLong accepts one leading '-' or '+'. A decimal value such as ".5" fails
           // here because its integer part is empty.
           num = Long.parseLong(longSNum);
       } catch(NumberFormatException nfe) {
           throw new InputFormatException("toNumber, invalid value \"" + value.toString() + "\" - could not be converted to integer");
       }
        
       if (Math.abs(num) >= QUADRILLION) {
           throw new InputFormatException("toNumber, value too big, can handle values only less than quadrillion: [-]1e15-1");
       }

       // Nonzero negatives need nothing here, since speakNumber speaks the minus for them.
       if ((num == 0) && longSNum.startsWith("-")) {
           // "-0" parses to zero, so the sign has to be spoken explicitly
           speechList.add("std_minus");
           num = num * -1;
       }
       
       // Handle difference between integer and decimal numbers
       if (numberType != DECIM) {
          speakNumber(num, inflection, speechList, messages);
       } else {
          // The integer part stays neutral so that only the last fraction digit carries the
          // requested inflection. "10.876" falling ends with the falling variant of six.
          speakNumber(num, INFLECTION_NEUTRAL, speechList, messages);
          speechList.add("std_point");
          if (decPointPos < 0) {
              speakChars("0", DECDIGITS, inflection, speechList, messages);
              messages.getMessages().add("toNumber, warning: input \"" + value.toString() + "\" contains no decimal part, forcing to speak 'point zero'");
          } else {
              // The fraction is read digit by digit and stops at its first non-digit, so "5."
              // speaks nothing after the point.
              speakChars(value.substring(decPointPos+1), DECDIGITS, inflection, speechList, messages);
          }
       }
       
       return speechList;
   } // toNumber
   
   /**
    * Handle the N$, N$2 and N$D format. We expect format type parameter to be one of the N$ family.
    * @param value is the expression to convert to audio phrase list
    * @param format is actually one of the N$, N$2 and N$D values
    * @param messages is the set of messages encountered in the format conversion
    * @returns an ArrayList that will contain the phrase list for this particular expression
    * @throws InputFormatException could not convert textual value to a audio
    */
   public ArrayList toCurrency(String value, int format, LocaleResults messages) throws InputFormatException {
       
       ArrayList speechList = new ArrayList();
       
       int length = value.length();
       if (length == 0) {
          throw new InputFormatException("toCurrency, Null value in the input string");
       }

       // Guess the thousands and decimal separators from the position and count of ',' and '.'
       int pos1 = -1;     // position of the 'period' symbol
       int count1 = 0;    // count of 'period' symbols in the string
       int pos2 = -1;     // position of the 'comma' symbol
       int count2 = 0;    // count of 'comma' symbols in the string
       char milSep;
       char decSep;
       for(int i=0; i<value.length(); i++) {
          if (value.charAt(i) == '.') {
             pos1 = i;
             count1 ++;
          }
          if(value.charAt(i) == ',') {
              pos2 = i;
              count2++;
          }
       }
       // Unlike toNumber, the guess here ignores the number type. A single comma is a decimal
       // comma ("12,50"), a single period is a decimal point ("12.50"), several commas group
       // thousands before a '.' point, and several periods group thousands before a ',' comma
       // ("1.234.567").
       if ((pos2>=0) && (pos1>=0)) {
           milSep = (pos2<pos1) ? ',' : '.';
           decSep = (pos2>pos1) ? ',' : '.';
       } else if (pos2>=0) {
           if (count2 ==1) {
               milSep = ' ';
               decSep = ',';
           } else {
               milSep = ',';
               decSep = '.';
           }
       } else if (pos1>=0) {
           if (count1 == 1) {
               milSep = ',';
               decSep = '.';
           } else {
               milSep = '.';
               decSep = ',';
           }
       } else {
           milSep = '.';   // Any should be good
           decSep = '.';
       }
       String longSNum = new String("");  // create the string to handle the resultung number;
       int decPointPos = -1;
       // The integer part drops spaces, '$' and the thousands separator and stops at the first
       // decimal separator. "$1,234.50" gives "1234", with decPointPos at the period.
       for (int i=0; i<value.length(); i++) {
           if (value.charAt(i) == decSep) {
               decPointPos = i;   // remember the position of the decimal point and break the loop
               break;
           }
           if ((value.charAt(i) != ' ') && (value.charAt(i) != '$') && (value.charAt(i) != milSep)) {
               longSNum = longSNum + value.substring(i, i+1);   // accumulate the integer part of the number
           }
       }

       long num;
       try {
           num = Long.parseLong(longSNum);
       } catch(NumberFormatException nfe) {
           throw new InputFormatException("toCurrency, invalid value \"" + value.toString() + "\" - could not be converted to integer");
       }

       if (Math.abs(num) >= QUADRILLION) {
           throw new InputFormatException("toCurrency, value too big, can handle values only less than quadrillion: [-]1e15-1");
       }

       // Speak the sign first and continue with the absolute value
       if (longSNum.startsWith("-")) {
           speechList.add("std_minus");
           num = num * -1;
       }
       
       if (format==FORMAT_N$) {
           speakNumber(num, INFLECTION_NEUTRAL, speechList, messages);
           // Only exactly one whole dollar takes the singular, and any fraction is ignored in this
           // format.
           speechList.add((num==1) ? "std_dollar" : "std_dollars");
       }
       if (format==FORMAT_N$2) {
           speakNumber(num, INFLECTION_NEUTRAL, speechList, messages);
           // Dollar and cent words take the singular only for exactly 1: "1.01" gives one dollar
           // and one cent.
           speechList.add((num==1) ? "std_dollar_and" : "std_dollars_and");
           int cents = 0;
           if (decPointPos < 0) {
              messages.getMessages().add("toCurrency, warning: input \"" + value.toString() + "\" contains no decimal part, forcing to speak 'zero cents'");
           } else {
              try {
                  // Only the first two fraction digits count, without rounding, and a single digit
                  // is scaled to cents: "12.5" gives 50 and "125.005" gives 0. An empty fraction
                  // such as "12." makes parseInt fail and raises InputFormatException.
                  cents = Integer.parseInt( value.substring(decPointPos+1, decPointPos+1 + Math.min(value.substring(decPointPos+1).length(), 2)) ); // cents
                  if (value.substring(decPointPos+1).length()<2) {
                      cents = cents * 10;
                  }
              } catch (NumberFormatException nfe2) {
              throw new InputFormatException("toCurrency, invalid value \"" + value.toString() + "\" - decimal part could not be converted to integer");
              }
           }
           speakNumber(cents, INFLECTION_NEUTRAL, speechList, messages);
           speechList.add((cents==1) ? "std_cent" : "std_cents");
           
       }
       if (format==FORMAT_N$D) {
           speakNumber(num, INFLECTION_NEUTRAL, speechList, messages);
           speechList.add("std_point");
           if (decPointPos < 0) {
              speakChars("0", DECDIGITS, INFLECTION_NEUTRAL, speechList, messages);
              messages.getMessages().add("toCurrency, warning: input \"" + value.toString() + "\" contains no decimal part, forcing to speak 'point zero'");
           } else {
              speakChars(value.substring(decPointPos+1), DECDIGITS, INFLECTION_NEUTRAL, speechList, messages);
           }
           // This format always ends with the plural word, whatever the amount.
           speechList.add("std_dollars");
       }
       
       return speechList;
   } // toCurrency
   
    /**
          * Handles DDOWMSPDYY, DMSPDYY, DMSPDY formats.
          * @param value is the expression to convert to audio phrase list
          * @param monthType refers to numeric or spoken type of the months to use
          * @param dateLength in the output - can be DATE_LONG, DATE_MEDIUM, DATE_SHORT
          * @param messages is the set of messages encountered in the format conversion
          * @returns an ArrayList that will contain the phrase list for this particular expression
          * @throws InputFormatException could not convert textual value to a audio
          */
         public ArrayList toDate(String value, int monthType, int dateLength, LocaleResults messages) throws InputFormatException {

             ArrayList speechList = new ArrayList();

             int length = value.length();
             if (length == 0) {
                 throw new InputFormatException("toDate, Null value in the input string");
             }

             int month, day, year;
             int pos1 = 0;   // position of the first separator symbol
             int pos2 = 0;   // position of the second separator symbol (if any)
             // Accepted shapes are YYYYMMDD and YYYY-MM-DD, and a separated month or day may have
             // one digit, as in "2022-1-3". Separator positions are stored one past the '-', so 0
             // means not found.
             if ((length >= 8) && (length <= 10)) { 
                 try {
                     for (int i=0; i<value.length(); i++) {
                         if (value.charAt(i)=='-') {
                             if (pos1>0) {
                                 pos2 = i + 1;
                                 break;
                             } else {
                                 pos1 = i + 1;
                             }
                         }
                     }

                     // Worked example: "2022-12-03" gives pos1 5 and pos2 8, so the year is [0,4),
                     // the month [5,7) and the day [8,end). Without separators the fixed slices
                     // [0,4), [4,6) and [6,8) are used.
                     year = Integer.parseInt(value.substring(0, (pos1>0) ? (pos1-1) : 4));
                     month = (pos1>0) ? (Integer.parseInt(value.substring(pos1, (pos2-1)))) : Integer.parseInt(value.substring(4, 6));
                     day = (pos2>0) ? (Integer.parseInt(value.substring(pos2))) : Integer.parseInt(value.substring(6, 8));
                } catch(NumberFormatException nfe) {
                 throw new InputFormatException("toDate, invalid value for date \"" + value.toString() + "\" - could not be converted to integer");
                } catch(StringIndexOutOfBoundsException sioobe) {
                 throw new InputFormatException("toDate, value must be in format of YYYY[-]MM[-]DD");
                }
                // This length rule runs only after parsing, so a 9- or 10-digit value without
                // separators parses first and is then rejected here.
                if ((pos1==0) && (pos2==0) && (length!=8)) {
                    throw new InputFormatException("toDate, value must be 8 digit long in format of YYYYMMDD if you do not use separators");
                }
             } else {
                 throw new InputFormatException("toDate, value must be in format of YYYY[-]MM[-]DD");
             }
             
             if ((day<1) || (day>31)) {
                 throw new InputFormatException("toDate, invalid day value \"" + Integer.toString(day) + "\" - must be between 1-31");
             }
             
             if ((month<1) || (month>12)) {
                 throw new InputFormatException("toDate, invalid month value \"" + Integer.toString(month) + "\" - must be between 1-12");
             }
             
             // Reject days the calendar rolls over into the next month, e.g. February 30
             Calendar now = Calendar.getInstance();
             // Calendar is lenient by default: 2023, February 30 reads back as March 2, so the day
             // no longer matches. The month argument is zero-based, hence month-1.
             now.set(year, month-1, day);
             now.setFirstDayOfWeek(Calendar.SUNDAY);
             int wdcheck = now.get(Calendar.DAY_OF_MONTH);
             // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7 regardless of setFirstDayOfWeek,
             // so STD_DOW is indexed with Sunday first.
             int wd = now.get(Calendar.DAY_OF_WEEK);
             if (wdcheck != day) {
                 throw new InputFormatException("toDate, invalid date value");
             }
             
             if (dateLength==DATE_LONG) {
                 speechList.add(STD_DOW[wd-1]);
             }
             if (monthType == MONTH_NUM) {
                 speakNumber(month, INFLECTION_NEUTRAL, speechList, messages);
                 speakNumber(day, INFLECTION_NEUTRAL, speechList, messages);
             } else {
                 speechList.add(STD_MONTHS[month-1]);
                 speechList.add(STD_DOM[day-1]);
             }

             if ((dateLength==DATE_LONG) || (dateLength==DATE_MEDIUM)) {
                 speechList.add("std_sil_050");
                 // Years 1001-1999 are spoken as two pairs: 1987 as 19 87, 1900 as 19 hundred,
                 // 1905 as 19 oh 5.
                 if ((year<2000) && (year>1000)) {
                     speakNumber(year/100, INFLECTION_NEUTRAL, speechList, messages);
                     if (year%100 == 0) {
                         speechList.add("std_100");
                     } else {
                         if (year%100 < 10) {
                             speechList.add("std_oh");
                         }
                         speakNumber(year%100, INFLECTION_NEUTRAL, speechList, messages);
                     }
                 } else {
                     // Years 2000-2099 are spoken as two thousand plus the remainder: 2022 as two
                     // thousand 22, 2000 as two thousand. Other years, such as 1000 or 2150, go
                     // through speakNumber whole.
                     if (year/100 == 20) {
                         speechList.add("std_2");
                         speechList.add("std_1000");
                         if (year%100 > 0) {
                             speakNumber(year%100, INFLECTION_NEUTRAL, speechList, messages);
                         }
                     } else {
                         speakNumber(year, INFLECTION_NEUTRAL, speechList, messages);
                     }
                 }
             }
             if (dateLength==DATE_SHORT) {
                 speechList.add("std_sil_050");
                 // Short dates keep two digits: 2005 gives std_oh_ver2 then 5, and a year ending
                 // in 00 gives std_oh_ver2 followed by std_oh.
                 if (year%100 < 10) {
                     speechList.add("std_oh_ver2");
                 }
                 if (year%100 == 0) {
                     speechList.add("std_oh");
                 } else {
                     speakNumber(year%100, INFLECTION_NEUTRAL, speechList, messages);
                 }
             }

             return speechList;
         }


   /**
    * Handles THMAM, TH24M, THMAMSS, TH24MSS, TH24MSSL formats.
    * @param value is the expression to convert to audio phrase list
    * @param timeSystem refers to am/pm or 24 hour system to use
    * @param timeLength in the output - can be TIMELONG, TIMELONGEXT or TIMESHORT
    * @param messages is the set of messages encountered in the format conversion
    * @returns an ArrayList that will contain the phrase list for this particular expression
    * @throws InputFormatException could not convert textual value to a audio
    */
    public ArrayList toTime(String value, int timeSystem, int timeLength, LocaleResults messages) throws InputFormatException {

        ArrayList speechList = new ArrayList();

        int length = value.length();
        if (length == 0) {
            throw new InputFormatException("toTime, Null value in the input string");
        }

        int hrs, mins, secs;
        int pos1 = 0;  // position of the first separator ':' (if any)
        int pos2 = 0;  // position of the second separator ':' (if any)
        // Accepted shapes are HHMM, HHMMSS, H:MM, HH:MM and HH:MM:SS. Separator positions are
        // stored one past the ':', so 0 means not found.
        if ((length >= 4) && (length <= 8)) {
            try {
                for (int i=0; i<value.length(); i++) {
                    if (value.charAt(i)==':') {
                        if (pos1>0) {
                            pos2 = i + 1;
                            break;
                        } else {
                            pos1 = i + 1;
                        }
                    }
                }
                // Worked examples: "00:15:33" gives pos1 3 and pos2 6, so hours are [0,2), minutes
                // [3,5) and seconds [6,end). "9:05" gives 9 and 5 with seconds 0, "001533" gives
                // 0, 15 and 33, and "0015" leaves seconds at 0.
                hrs = Integer.parseInt(value.substring(0, (pos1>0) ? (pos1-1) : 2));
                mins = (pos1>0) ? ((pos2>0) ? (Integer.parseInt(value.substring(pos1, (pos2-1)))) : (Integer.parseInt(value.substring(pos1)))) : Integer.parseInt(value.substring(2, 4));
                secs = (pos2>0) ? (Integer.parseInt(value.substring(pos2))) : ((pos1==0) && (length==6) ? (Integer.parseInt(value.substring(4, 6))) : 0);
            } catch (NumberFormatException nfe) {
                throw new InputFormatException("toTime, invalid value for time \"" + value.toString() + "\" - could not be converted to integer");
            }
            // This check runs after parsing, so a 5-, 7- or 8-character value without ':' may
            // parse but is rejected here.
            if ((pos1==0) && (pos2==0) && (length!=6) && (length!=4)) {
                throw new InputFormatException("toDate, value must be either 4 or 6 digit long in format of HHMM[SS] if you do not use separators");
            }
        } else {
            throw new InputFormatException("toTime, value must be in format of HH[:]MM[:][SS]");
        }

        // Validate parsed values for hours:minutes:seconds
        if ((hrs<0) || (hrs>23)) {
            throw new InputFormatException("toTime, invalid hours value \"" + Integer.toString(hrs) + "\" - must be between 0-23");
        }
        if ((mins<0) || (mins>59)) {
            throw new InputFormatException("toTime, invalid minutes value \"" + Integer.toString(mins) + "\" - must be between 0-59");
        }
        if ((secs<0) || (secs>59)) {
            throw new InputFormatException("toTime, invalid seconds value \"" + Integer.toString(secs) + "\" - must be between 0-59");
        }
        // Seconds are cleared for short formats so that the on-the-hour test below ignores them;
        // 12:00:30 in a short format is spoken as noon.
        if (timeLength == TIMESHORT) {
            secs = 0;
        }
        if (timeSystem == TIME24) {
            speakNumber(hrs, INFLECTION_NEUTRAL, speechList, messages);
            if (timeLength == TIMELONGEXT) {
                speechList.add((hrs==1) ? "std_hour" : "std_hours");
                speakNumber(mins, INFLECTION_NEUTRAL, speechList, messages);
                speechList.add((mins==1) ? "std_minute" : "std_minutes");
                speakNumber(secs, INFLECTION_NEUTRAL, speechList, messages);
                speechList.add((secs==1) ? "std_second" : "std_seconds");
            } else {
                speechList.add("std_sil_050");
                // Minutes 1-9 are read as oh plus the digit; zero minutes become std_oh_ver2
                // followed by std_oh.
                if (mins<10) {
                    speechList.add("std_oh_ver2");
                    if (mins==0) {
                        speechList.add("std_oh");
                    } else {
                        speakNumber(mins, INFLECTION_NEUTRAL, speechList, messages);
                    }
                } else {
                    speakNumber(mins, INFLECTION_NEUTRAL, speechList, messages);
                }
                if (timeLength != TIMESHORT) {
                    speechList.add("std_sil_050");
                    if (secs<10) {
                        speechList.add("std_oh_ver2");
                        if (secs==0) {
                            speechList.add("std_oh");
                        } else {
                            speakNumber(secs, INFLECTION_NEUTRAL, speechList, messages);
                        }
                    } else {
                        speakNumber(secs, INFLECTION_NEUTRAL, speechList, messages);
                    }
                }
            }
        } else {   // 12-hour format
            // Hour 0 is spoken as 12, hours 13-23 drop 12, and hour 12 stays 12. So 00:15 is 12 15
            // am and 13:05 is 1 oh 5 pm.
            if (hrs==0) {
                speechList.add("std_12");
            } else {
                speakNumber((hrs>12) ? (hrs-12) : hrs, INFLECTION_NEUTRAL, speechList, messages);
            }
            // Only on the full hour does a single marker replace the minutes: 00:00 is 12
            // midnight, 12:00 is 12 noon, 07:00 is 7 am.
            if ((mins==0) && (secs==0)) {
                if (hrs==0) {
                    speechList.add("std_midnight");
                } else if (hrs==12) {
                    speechList.add("std_noon");
                } else if (hrs<12) {
                    speechList.add("std_am");
                } else {
                    speechList.add("std_pm");
                }
            } else {
                speechList.add("std_sil_050");
                if (mins<10) {
                    speechList.add("std_oh_ver2");
                    if (mins==0) {
                        speechList.add("std_oh");
                    } else {
                        speakNumber(mins, INFLECTION_NEUTRAL, speechList, messages);
                    }
                } else {
                    speakNumber(mins, INFLECTION_NEUTRAL, speechList, messages);
                }
                if (timeLength != TIMESHORT) {
                    speechList.add("std_sil_050");
                    if (secs<10) {
                        speechList.add("std_oh_ver2");
                        if (secs==0) {
                            speechList.add("std_oh");
                        } else {
                            speakNumber(secs, INFLECTION_NEUTRAL, speechList, messages);
                        }
                    } else {
                        speakNumber(secs, INFLECTION_NEUTRAL, speechList, messages);
                    }
                }
                // Hours 12-23 count as pm, so 12:30 is 12 30 pm.
                if (hrs<12) {
                    speechList.add("std_am");
                } else {
                    speechList.add("std_pm");
                }
            }
        }


        return speechList;
    }
   
   
   
   /**
    * Handles Crmm, Crmr, Crmf formats.
    * @param value is the expression to convert to audio phrase list.
    * @param inflection involved in the conversion - refers to inflection at the last character of the string
    * @param messages is the set of messages encountered in the format conversion
    * @returns an ArrayList that will contain the phrase list for this particular expression
    * @throws InputFormatException could not convert textual value to a audio
    */
   public ArrayList toChars(String value, int inflection, LocaleResults messages) throws InputFormatException {
       
       ArrayList speechList = new ArrayList();
       
       int length = value.length();
       if (length == 0) {
           throw new InputFormatException("toChars, empty string");
       }

       // A value made only of skipped characters, such as "--", leaves the list empty, and
       // formatTextToAudio then returns null.
       speakChars(value, ANYCHARS, inflection, speechList, messages);
       
       return speechList;
   } // toChars
   
   
   
   
   
   
   // These are useful rutines for speech synthesis from numbers and strings
   // The speak number rutin handles a double inside, but supposed to be called with an integer ideally.

   /**
    * Receives values at the output corresponding to the number.
    * @param value is the expression to convert to audio phrase list
    * @param inflection is the intonation rising/falling information for speech parts order
    * @param speechList is the phrase list accumulator
    * @param messages is the set of messages encountered in the format conversion
    */
   public void speakNumber(double value, int inflection, ArrayList speechList, LocaleResults messages) {

       if (value < 0) {
           speechList.add("std_minus");
           value = value * -1.0;
       }
       // Each group from trillion down to thousand recurses on its leading group with neutral
       // inflection. The requested inflection goes on the group word only when the remainder is
       // zero; otherwise it passes to the remainder, so only the very last word carries it.
       // Example: 1,250 gives one, std_1000, pause, two, std_100, fifty, and 2,000 falling gives
       // two, std_1000_falling.
       if (value >= 1000000000000.0) {
           // The cast truncates. For inputs below QUADRILLION the leading trillion group is at
           // most 999, so it fits an int and stays within the hundreds branch.
           speakNumber((int) (value/1000000000000.0), INFLECTION_NEUTRAL, speechList, messages);
           String str1 = "std_1000000000000";
           if ((value%1000000000000.0) == 0.0) {
               if (inflection == INFLECTION_RAISING) {
                   str1 += "_raising";
               }
               if (inflection == INFLECTION_FALLING) {
                   str1 += "_falling";
               }
           }
           speechList.add(str1);
           speechList.add("std_sil_050");
           // Trillion and billion remainders stay double because they can reach 999,999,999,999,
           // which is beyond Integer.MAX_VALUE. From the million group down, the remainder always
           // fits an int, so those branches cast it.
           if ((value%1000000000000.0) > 0.0) {
               speakNumber(value%1000000000000.0, inflection, speechList, messages);
           }
       } else if (value >= 1000000000.0) {
           speakNumber((int) (value/1000000000.0), INFLECTION_NEUTRAL, speechList, messages);
           String str1 = "std_1000000000";
           if ((value%1000000000.0) == 0.0) {
               if (inflection == INFLECTION_RAISING) {
                   str1 += "_raising";
               }
               if (inflection == INFLECTION_FALLING) {
                   str1 += "_falling";
               }
           }
           speechList.add(str1);
           speechList.add("std_sil_050");
           if ((value%1000000000.0) > 0.0) {
               speakNumber(value%1000000000.0, inflection, speechList, messages);
           }
       } else if (value >= 1000000.0) {
           speakNumber((int)(value/1000000.0), INFLECTION_NEUTRAL, speechList, messages);
           String str1 = "std_1000000";
           if ((value%1000000.0) == 0.0) {
               if (inflection == INFLECTION_RAISING) {
                   str1 += "_raising";
               }
               if (inflection == INFLECTION_FALLING) {
                   str1 += "_falling";
               }
           }
           speechList.add(str1);
           speechList.add("std_sil_050");
           if ((value%1000000.0) > 0.0) {
               speakNumber((int) (value%1000000.0), inflection, speechList, messages);
           }
       } else if (value >= 1000.0) {
           speakNumber((int)(value/1000.0), INFLECTION_NEUTRAL, speechList, messages);
           String str1 = "std_1000";
           if ((value%1000.0) == 0.0) {
               if (inflection == INFLECTION_RAISING) {
                   str1 += "_raising";
               }
               if (inflection == INFLECTION_FALLING) {
                   str1 += "_falling";
               }
           }
           speechList.add(str1);
           if ((value%1000.0) > 0.0) {
               // A pause always follows the million, billion and trillion words, but follows
               // thousand only when something comes after it. Hundred is never followed by a
               // pause.
               speechList.add("std_sil_050");
               speakNumber((int)(value%1000.0), inflection, speechList, messages);
           }
       } else if (value >= 100.0) {
           speakNumber((int)(value/100.0), INFLECTION_NEUTRAL, speechList, messages);
           String str1 = "std_100";
           if ((value%100.0) == 0.0) {
               if (inflection == INFLECTION_RAISING) {
                   str1 += "_raising";
               }
               if (inflection == INFLECTION_FALLING) {
                   str1 += "_falling";
               }
           }
           speechList.add(str1);
           if ((value%100.0) > 0.0) {
               speakNumber((int)(value%100.0), inflection, speechList, messages);
           }
       } else if (value > 20.0) {
           String str1 = STD_NUMBERS_TENS[(int)value/10 - 1];
           if ((value%10.0) == 0.0) {
               if (inflection == INFLECTION_RAISING) {
                   str1 += "_raising";
               }
               if (inflection == INFLECTION_FALLING) {
                   str1 += "_falling";
               }
           }
           speechList.add(str1);
           if ((value%10.0) > 0.0) {
               speakNumber((int)(value%10.0), inflection, speechList, messages);
           }
       } else {
           // Any fraction is truncated by the cast. This branch ends every recursion, so it always
           // applies the inflection.
           String str1 = STD_NUMBERS_UPTO_20[(int) value];
           if (inflection == INFLECTION_RAISING) {
               str1 += "_raising";
           }
           if (inflection == INFLECTION_FALLING) {
               str1 += "_falling";
           }
           speechList.add(str1);
       }
   }

   /**
    * Attemps to construct a speech phrase list for each of the string values.
    * @param value is the expression to convert to audio phrase list
    * @param inflection is the intonation rising/falling information for speech parts order
    * @param stringType is used to control the string set that will be used for pharse list
    * @param speechList is the phrase list accumulator
    * @param messages is the set of messages encountered in the format conversion
    */
   public void speakChars(String value, int stringType, int inflection, ArrayList speechList, LocaleResults messages) {
       String lv = new String("");  // create the string to handle the resultung value;
       // DECDIGITS stops at the first non-digit and keeps what came before it; ANYCHARS skips each
       // character that is neither an ASCII letter nor a digit and keeps going. Either way, an empty result
       // adds nothing to speechList.
       for (int i=0; i<value.length(); i++) {  // Check that the string does not contain characters that we can not handle and filter them out
           if ((stringType==DECDIGITS) && (!Character.isDigit(value.charAt(i)))) {   // we have a decimal number but found letter instead
               messages.getMessages().add("speakChars, non-digit letter encountered, string trimmed to \"" + lv.toString() + "\"");
               break;
           } else if (!Character.isLetterOrDigit(value.charAt(i)) || (Character.isLetter(value.charAt(i)) && (value.charAt(i) > 'z'))) {
               messages.getMessages().add("speakChars, unsupported character \"" + value.charAt(i) + "\" skipped");
               continue;   // handle the next character from the string, this one seem too weird to handle
           } else {
               lv = lv + value.substring(i, i+1);
           }
       }
       
       for (int i=0; i<lv.length(); i++) {
           String str1;
           if (Character.isDigit(lv.charAt(i))) {   // decimal digit
               // Digits index STD_NUMBERS_UPTO_20 by their value, and letters index STD_LETTERS
               // case-insensitively with 'A' as 0.
               str1 = STD_NUMBERS_UPTO_20[Character.digit(lv.charAt(i), 10)];
           } else {
               str1 = STD_LETTERS[(Character.toUpperCase(lv.charAt(i)) - 'A')];
           }
           if (i == lv.length() - 1) {   // this is the last character, handle the inflection
               if (inflection == INFLECTION_RAISING) {
                   str1 += "_raising";
               }
               if (inflection == INFLECTION_FALLING) {
                   str1 += "_falling";
               }
           }
           speechList.add(str1);
       }
   }




   /**
    * Testing routine.
    */
    public static void main(String[] args) throws InputFormatException {
        FormatLocale instance = new FormatLocale();

        // default values
        String value = "10.876";
        String dateValue = "2022-12-03";
        String timeValue = "001533";
        String currValue = "125.005";
        int inflection = INFLECTION_NEUTRAL;
        int numberType = DECIM;
        int dateRange = DATE_MEDIUM;
        int monthType = 4;
        int format = FORMAT_N$2;
        int timeSystem = 24;
        int timeLength = 5;

        LocaleResults messages = new LocaleResults();

        try {
            ArrayList speechList = instance.toNumber(value, inflection, numberType, messages);
            System.out.println("Result: " + speechList);
        } catch (InputFormatException e) {
            e.printStackTrace();
        }
    }
}
