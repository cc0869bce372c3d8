package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.CharBuffer;

/**
 * PrepareAAI assignment operation
 * This converts the specified fields to call Method 1 Digits inbuilt
 * type to the AAI.
 * All the fields are optional.
 * This assumes that the ASAI field is not NULL. 
 * It should be validated before calling this method.
 * This method also performs validation on the length of the data.
 *
 */
public class PrepareAAI extends AssignmentOperation {

    String mode;

    String ucidVar;

    String vdnNameVar;

    String collDigitsVar;

    String asaiVar;

    String resultVar;

    public PrepareAAI(String mode, String ucidVar,
            String vdnNameVar, String collDigitsVar,
            String asaiVar, String resultVar) {
        this.mode = mode;
        this.ucidVar = ucidVar;
        this.vdnNameVar = vdnNameVar;
        this.collDigitsVar = collDigitsVar;
        this.asaiVar = asaiVar;
        this.resultVar = resultVar;
    }

    /**
     * Convert a string to hex provided in the parameter 'data'
     * This can throw SCERuntimeException
     *
     * @param data
     * @return String
     */
    static String stringToHex(String data) {
        StringBuilder result = new StringBuilder();
        try {
            // Each code is written as two hex digits, so "A" gives "41" and "\n" gives "0a";
            // a code above ff, which two digits cannot hold, is written as "?" ("3f").
            for (int i = 0; i < data.length(); ++i) {
                int x = data.charAt(i);
                if (x > 0xFF) {
                    x = '?';
                }
                result.append(String.format("%02x", x));
            }
        } catch (Exception e) {
            throw new SCERuntimeException(
                    "Error converting string to hex character codes",
                    e);
        }
        return result.toString();

    }

    /**
     * Convert digits to packed binary coded decimal, prefixed with
     * the digit count.
     *
     * @param digits
     * @return
     */
    static String convertDigitsToPackedBinaryCodedDecimal(
            String digits) {
        if (digits.length() == 0) {
            return "";
        }

        // Capacity is rounded up to even so a padding F fits, e.g. "123" needs 4 slots.
        CharBuffer buffer = CharBuffer.allocate(
                digits.length() % 2 == 0 ? digits.length()
                        : digits.length() + 1);
        buffer.append(digits);
        /*
         * Pad with F as necessary. Also, # and 0 are converted to C and A.
         */
        if (digits.length() % 2 != 0) {
            buffer.append('F');
        }

        StringBuilder collectedDigitsBuilder = new StringBuilder();

        // The prefix is the unpadded digit count as two hex digits, e.g. 5 digits gives "05".
        collectedDigitsBuilder.append(
                String.format("%02X", digits.length()));

        // Each pair is written with its two digits swapped, so "1234" becomes "2143" and "12345"
        // becomes "05" + "2143F5".
        for (int i = 0; i < buffer.limit(); i++) {
            char digit;
            if (i % 2 == 0)
                digit = buffer.get(i + 1);
            else
                digit = buffer.get(i - 1);
            if (digit == '#')
                collectedDigitsBuilder.append("C");
            else if (digit == '0')
                collectedDigitsBuilder.append("A");
            else
                collectedDigitsBuilder.append(digit);
        }
        return collectedDigitsBuilder.toString();
    }

    /**
     * Needs at least 11 decimal digits; a shorter or non-numeric UCID throws from substring or
     * parseLong.
     */
    static String endcodeUcid(String ucid) {
        // first part is 5 digits '01008'
        String temp = ucid.substring(0, 5);
        // The first two parts become 4 hex digits each and the rest 8, e.g. "01008" gives "03F0",
        // "02305" gives "0901".
        long node = Long.parseLong(temp, 10);

        // second part is 5 digits '02305'
        temp = ucid.substring(5, 10);
        long seq = Long.parseLong(temp, 10);

        // third part is remaining
        temp = ucid.substring(10);
        long stamp = Long.parseLong(temp, 10);

        ByteArrayOutputStream ba =
                new ByteArrayOutputStream(20);
        PrintStream ps = new PrintStream(ba);
        // The width is a minimum, so a value over FFFF or FFFFFFFF yields a longer field and
        // shifts the layout.
        ps.printf("%1$04X", node);
        ps.printf("%1$04X", seq);
        ps.printf("%1$08X", stamp);
        temp = ba.toString();
        try {
            ba.close();
        } catch (IOException e) {
            // ignore
        }
        return temp;
    }

    /**
     * Convert the data in the fields to AAI inbuilt type represented
     * as call method 1. This can throw run time exception.
     */
    @Override
    public void evaluate(IRuntimeSession mySession) {

        if (mySession.isTraceEnabled()) {
            mySession.getTraceOutput().writeln(
                    ITraceInfo.TRACE_LEVEL_INFO,
                    "Preparing AAI [" + this.mode + "]"
                            + " ucid ["
                            + this.ucidVar + "]"
                            + " asai ["
                            + this.asaiVar + "]"
                            + " result ["
                            + this.resultVar + "]");
        }

        IVariableField field;
        String aai;
        String value;

        // The mode is matched case-insensitively; any other value takes the plain path, which uses
        // only asaiVar.
        if (this.mode.toLowerCase().equals("shared")) {
            // Set whether party A needs sharing capabilities.
            if (this.asaiVar.length() == 0
                    && this.vdnNameVar.length() == 0
                    && this.collDigitsVar.length() == 0) {
                aai = "PD,00";
            } else {
                aai = "PD,04"; //Party A needs sharing capabilities
            }

            //ASAI Data: tag C8 and up to 96 characters of data.
            if (this.asaiVar.length() != 0) {
                field = mySession.getVariableField(
                        new VariableName(this.asaiVar));
                value = field.getStringValue();
                // The lengths are checked on the raw text before hex conversion, so the hex part
                // can be longer.
                if (value.length() > 96) {
                    mySession.throwRTException(
                            "Application data cannot be more than 96 characters");
                }
                // Tags follow the fixed order C8, FA, F5, F8 and are separated by semicolons.
                aai += ";C8," + stringToHex(field.getStringValue());
            }

            if (this.ucidVar.length() != 0) {
                field = mySession.getVariableField(
                        new VariableName(this.ucidVar));
                //encode the UCID as hex
                value = endcodeUcid(field.getStringValue());
                aai += ";FA," + value;
            }

            if (this.vdnNameVar.length() != 0) {
                field = mySession.getVariableField(
                        new VariableName(this.vdnNameVar));
                value = field.getStringValue();
                if (value.length() > 15) {
                    mySession.throwRTException(
                            "VDN Name cannot be more than 15 characters");
                }
                aai += ";F5," + stringToHex(value);
            }

            if (this.collDigitsVar.length() != 0) {
                field = mySession.getVariableField(
                        new VariableName(this.collDigitsVar));
                value = field.getStringValue();
                // Even with digits present the encoding skips the length check on an empty string,
                // which gives an empty F8 value.
                if (value.length() > 16) {
                    mySession.throwRTException(
                            "Collected Digits cannot be more than 16 digits");
                }
                //Value is converted to packed binary coded decimal numbers
                aai += ";F8," + convertDigitsToPackedBinaryCodedDecimal(
                        value);
            }

        } else {
            // Here asaiVar must name an existing variable; the plain path has no length limit.
            field = mySession.getVariableField(
                    new VariableName(this.asaiVar));
            aai = "04" + stringToHex(field.getStringValue());
        }

        //Now set the result to variable.
        field = mySession.getVariableField(new VariableName(this.resultVar));
        field.setValue(aai);

    }

}
