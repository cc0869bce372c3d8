/*
 * Tracks a fixed-length evaluation period in a key/value LicenseStore. The constructor checks
 * whether any of four license entries exist. If none do, it writes fresh install, last-use,
 * expiration and checksum entries and marks the license as new. Otherwise it reads them back and
 * validates them in order: presence, parsing, checksum, clock rollback, then expiry. Dates and the
 * CRC are stored as base-31 strings under keys derived from hashed byte tables, and the outcome is
 * fixed in isLicenseValid and getLastErrorMessage once construction finishes.
 */
package com.jaltatia.sce.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

class LicenseManager {
    /**
     * Abstracts where license entries live; readLicenseInfo treats an empty string returned by
     * getString as a missing entry.
     */
    interface LicenseStore {
        boolean contains(String key);

        void putString(String key, String value);

        String getString(String key);
    }

    public static String getDateString(Date aDate) {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe; output is year.month.day, the literal "at", then time and zone.
        DateFormat df = new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss z");
        return df.format(aDate);
    }

    private static String getEncodedValue(long value) {
        // Radix-31 text, e.g. 100 = 3*31 + 7 encodes as "37"; getDecodedValue reverses it and
        // throws NumberFormatException on text that is not valid base-31.
        return Long.toString(value, 31);
    }

    private static long getDecodedValue(String value) {
        return Long.valueOf(value, 31);
    }

    private static String getEncodedKey(final byte[] name) {
        // Store keys are the decimal String.hashCode of the bytes read in the platform charset, so
        // a key may be negative, and changing a byte table or the default charset makes existing
        // entries unreachable.
        int hash = new String(name).hashCode();
        return String.valueOf(hash);
    }

    // cryptic keys
    private static final byte[] KEY_INSTALL = { 99, 111, 109, 46, 97, 118, 97, 121, 97, 46, 115, 99, 101, 46, 99, 111,
            114, 101, 46, 108, 105, 99, 101, 110, 115, 101, 46, 105, 110, 115, 116, 97, 108, 108, };
    private static final byte[] KEY_EXPIRATION = { 99, 111, 109, 46, 97, 118, 97, 121, 97, 46, 115, 99, 101, 46, 99,
            111, 114, 101, 46, 108, 105, 99, 101, 110, 115, 101, 46, 101, 120, 112, 105, 114, 97, 116, 105, 111, 110, };
    private static final byte[] KEY_LASTUSE = { 99, 111, 109, 46, 97, 118, 97, 121, 97, 46, 115, 99, 101, 46, 99, 111,
            114, 101, 46, 108, 105, 99, 101, 110, 115, 101, 46, 108, 97, 115, 116, 117, 115, 101, };
    private static final byte[] KEY_CHECKSUM = { 99, 111, 109, 46, 97, 118, 97, 121, 97, 46, 115, 99, 101, 46, 99, 111,
            114, 101, 46, 108, 105, 99, 101, 110, 115, 101, 46, 99, 104, 101, 99, 107, 115, 117, 109, };

    /**
     * Days are added through Calendar.DAY_OF_YEAR, which carries into the next year when needed.
     */
    private final static int LICENCE_DURATION = 90;
    private boolean licenseValid;
    private boolean isNewLicense = false;
    private Date installDate;
    private Date expirationDate;
    private Date lastUseDate;
    private String lastErrorMessage;
    private Logger log = Logger.getLogger(getClass());

    public LicenseManager(LicenseStore store) {
        boolean init = false;
        // Any single entry being present sends construction to readLicenseInfo, so a partial set
        // is reported as corrupted rather than re-initialised.
        init |= store.contains(getEncodedKey(KEY_INSTALL));
        init |= store.contains(getEncodedKey(KEY_EXPIRATION));
        init |= store.contains(getEncodedKey(KEY_LASTUSE));
        init |= store.contains(getEncodedKey(KEY_CHECKSUM));

        if (!init) {
            initializeLicense(store);
            isNewLicense = true;
        } else {
            readLicenseInfo(store);
        }

    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public Date getLastUseDate() {
        return lastUseDate;
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public boolean isLicenseValid() {
        return licenseValid;
    }

    public boolean isNewLicense() {
        return isNewLicense;
    }

    private void setValid(boolean licenseValid) {
        this.licenseValid = licenseValid;
    }

    private void setErrorMessage(String errorMessage) {
        lastErrorMessage = errorMessage;
    }

    private void readLicenseInfo(LicenseStore store) {
        String install = store.getString(getEncodedKey(KEY_INSTALL));
        String lastUse = store.getString(getEncodedKey(KEY_LASTUSE));
        String expiration = store.getString(getEncodedKey(KEY_EXPIRATION));
        String checksum = store.getString(getEncodedKey(KEY_CHECKSUM));

        long checksumValue = 0;

        // any missing entry means the license data is incomplete
        if ((install.length() == 0) || (lastUse.length() == 0) || (expiration.length() == 0)
                || (checksum.length() == 0)) {
            setErrorMessage("License data has been corrupted.");
            setValid(false);
            return;
        }

        try {
            // Dates are assigned as they parse, so after a later failure the getters may still
            // return stored values, while a failed presence check leaves them null.
            lastUseDate = new Date(getDecodedValue(lastUse));
            expirationDate = new Date(getDecodedValue(expiration));
            installDate = new Date(getDecodedValue(install));
            checksumValue = getDecodedValue(checksum);
        } catch (NumberFormatException nfe) {
            setErrorMessage("License data has been corrupted.");
            setValid(false);
            return;
        }

        // integrity test - install dates have to match
        CRC32 crc = new CRC32();
        // The checksum covers the stored install string then the expiration string, in the same
        // order initializeLicense feeds them; the last-use entry is not covered.
        crc.update(install.getBytes());
        crc.update(expiration.getBytes());
        if (crc.getValue() != checksumValue) {
            setErrorMessage("License install and expiration times have been modified.");
            setValid(false);
            return;
        }

        // licence has been used before current use attempt
        // if user tried to set the machine clock to early date.
        Date currentTime = new Date(System.currentTimeMillis());
        // Comparing with the last recorded use catches a clock set back after an earlier
        // successful run.
        if (currentTime.before(lastUseDate)) {
            setErrorMessage("The system time has been altered as an attempt to extend time before the product expires.");
            setValid(false);
            return;
        }

        // licence expired
        if (currentTime.after(expirationDate)) {
            setErrorMessage("The Orchestration Designer evaluation product license has expired.");
            setValid(false);
            return;
        }

        // Last use is written only after every check passes, so failed runs leave the stored
        // timestamp unchanged.
        store.putString(getEncodedKey(KEY_LASTUSE), getEncodedValue(currentTime.getTime()));
        setValid(true);
    }

    private void initializeLicense(LicenseStore store) {
        // installDate and expireCal each read the clock separately, so expiration lands roughly
        // ninety days after install rather than exactly to the millisecond.
        installDate = new Date();
        lastUseDate = installDate;

        Calendar expireCal = Calendar.getInstance();
        expireCal.add(Calendar.DAY_OF_YEAR, LICENCE_DURATION);

        expirationDate = expireCal.getTime();
        log.warn("License installed at: " + getDateString(installDate));
        log.warn("License expires:      " + getDateString(expireCal.getTime()));

        CRC32 checksum = new CRC32();
        // Uses expireCal's millis, which equal expirationDate, so these inputs match the strings
        // stored below and readLicenseInfo recomputes the same CRC.
        checksum.update((getEncodedValue(installDate.getTime())).getBytes());
        checksum.update((getEncodedValue(expireCal.getTimeInMillis())).getBytes());

        store.putString(getEncodedKey(KEY_INSTALL), getEncodedValue(installDate.getTime()));
        store.putString(getEncodedKey(KEY_LASTUSE), getEncodedValue(installDate.getTime()));
        store.putString(getEncodedKey(KEY_EXPIRATION), getEncodedValue(expirationDate.getTime()));
        // CRC32.getValue is non-negative and below 2^32, so its base-31 form round-trips through
        // getDecodedValue.
        store.putString(getEncodedKey(KEY_CHECKSUM), getEncodedValue(checksum.getValue()));
        setValid(true);
    }
}
