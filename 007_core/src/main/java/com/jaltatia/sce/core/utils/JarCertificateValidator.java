/*
 * Checks that every signed entry of a JAR carries a certificate this plugin accepts, and asks the
 * user through a dialog whether to go on when it does not. validate() walks the entries, forces
 * each one to be read so its signers are known, and records one IStatus per entry in a
 * CertificateValidationResult, together with the signer's CertPath. Strict checking compares the
 * first certificate with a bundled X.509 file; weak checking, or a strict check that throws
 * CertificateException, compares issuer and subject principals instead. Each status code is an
 * enum ordinal, so getValidateResult and openConfirmDialog can turn the collected statuses back
 * into causes.
 */
package com.jaltatia.sce.core.utils;

import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.ade.common.utils.io.ZipArchive;
import com.jaltatia.sce.core.CorePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSigner;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 *
 * A class designed to determine the validity of a signed jar & its certificates.<br>
 *
 * <ul>
 * 	<li>The entries outside META-INF are signed</li>
 *  <li>The signing certificate is the data pack certificate, or with weak validation,
 *  has the expected issuer, subject and certificate authority</li>
 * </ul>
 *
 */
public class JarCertificateValidator {
    private static final Logger LOGGER = Logger.getLogger(JarCertificateValidator.class);
    /**
     * Returns the {@link ValidateResults} for an {@link IStatus} object
     * @param status
     * @return the result matching the status code
     */
    public static ValidateResults getValidateResult(IStatus status) {
        // The status code is used as an index into the enum, which works because every Status this
        // class builds passes an ordinal() as its code; a code outside 0..6 throws
        // ArrayIndexOutOfBoundsException.
        return ValidateResults.values()[status.getCode()];
    }

    /**
     * Non-X.509 certificates fall back to toString(); X.509 ones give two lines, subject then
     * issuer.
     */
    public static String getCertificateInfoString(Certificate cert) {
        String msg;
        if (cert instanceof X509Certificate) {
            X509Certificate certificate = (X509Certificate)cert;
            X500Principal issuer =  certificate.getIssuerX500Principal();
            X500Principal subject = certificate.getSubjectX500Principal();
            msg = new StringBuilder().append("Subject: ").append(subject).append("\nIssuer : ").append(issuer).toString();
        } else {
            msg = cert.toString();
        }
        return msg;
    }


    /**
     * Returns true only when the user presses Yes. Message priority is unrecognized certificate,
     * then bad chain, then unsigned items; the unsigned flag is only appended to the first two. If
     * every entry status is OK no message is built and IllegalStateException is thrown, so callers
     * should open this only after a non-OK result.
     */
    public static boolean openConfirmDialog(Shell shell, CertificateValidationResult result) {
        // -1 returns all entry statuses regardless of severity, so warnings and errors are both
        // examined.
        Map<String, IStatus> statusMap = result.getStatus(-1);
        Certificate badCert = null;
        boolean notSigned = false;
        boolean diffCert = false, badCertChain = false;
        StringBuilder sb = null;
        ValidateResults resultDetail = null;
        for (Map.Entry<String, IStatus> entry : statusMap.entrySet()) {
            IStatus status = entry.getValue();
            if (status.isOK()) {
                continue;
            }
            resultDetail = getValidateResult(status);
            switch (resultDetail) {
            case NOT_SIGNED:
                notSigned = true;
                break;
            case NOT_DD_CERTFICIATE:
            case NOT_JALTATIA_ISSUED_CERT:
            case NOT_JALTATIA_CERT_AUTH: {
                CertPath certPath = result.getEntryCertPath(entry.getKey());

                // Only the first bad certificate met in map iteration is shown; later ones just
                // keep diffCert set. A null CertPath (unsigned entries store null) is skipped.
                if (badCert == null && certPath != null) {
                    List<? extends Certificate> certificates = certPath.getCertificates();
                    if (!certificates.isEmpty()) badCert = certificates.get(0);
                }
                diffCert = true;
            }
            break;
            case UNEXPECTED_CERTIFICATE_COUNT:
                badCertChain = true;
                break;
            }
        }

        if (diffCert) {
            sb = new StringBuilder("The JAR file is signed by an unrecognized certificate");
            if (notSigned) {
                sb.append(" and contains unsigned items.");
            }
            if (badCert != null) {
                sb.append("\nCertificate details: ").append(getCertificateInfoString(badCert));
            }
            sb.append("\nDo you want to continue?");
        } else if (badCertChain) {
            sb = new StringBuilder("The JAR file does not have a valid or expected certificate chain");
            if (notSigned) {
                sb.append(" and contains unsigned items.");
            }
            sb.append("\nDo you want to continue?");
        } else if (notSigned) {
            sb = new StringBuilder("The JAR file contains unsigned items, do you want to continue?");
        }
        if (sb == null) {
            throw new IllegalStateException("No message set!");
        }
        // The MultiStatus takes the highest child severity, so one ERROR child makes the whole
        // dialog an error even if others are warnings.
        int imgType = (result.getValidateStatus().getSeverity() == IStatus.ERROR) ? MessageDialog.ERROR : MessageDialog.WARNING;
        final MessageDialog dlg = new MessageDialog(shell,
                                                    "Security Question",
                                                    null, // accept the default window icon
                                                    sb.toString(),
                                                    imgType,
                                                    new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL},
                                                    MessageDialog.CANCEL); // no is the default
        // open() returns the index of the pressed button; index 0 is YES_LABEL in the array above.
        if (dlg.open() == 0) {
            return true;
        }

        return false;
    }


    /**
     * Certificate validation results enumeration.
     */
    public enum ValidateResults {
        /**
         * The declaration order fixes the ordinals that become status codes; reordering or
         * inserting values changes how stored codes map back in getValidateResult.
         */
        OK,
        NOT_SIGNED,
        NOT_DD_CERTFICIATE,
        NOT_JALTATIA_ISSUED_CERT,
        NOT_JALTATIA_CERT_AUTH, UNEXPECTED_CERTIFICATE_COUNT,  STATUS_CONTAINER;
    }

    /**
     * Compared with equals() against certificate principals in weak validation, so the
     * distinguished name must match exactly as parsed by X500Principal.
     */
    private static final X500Principal JALTATIA_ISSUER_PRINCIPAL = new X500Principal("OU=CCS, O=\"Examplecorp, Inc.\", L=Exampleville, ST=Example State, C=US");
    private static final X500Principal SAGE_SUBJECT_PRINCIPAL = new X500Principal("CN=support.examplecorp.example, OU=\"Examplecorp Orchestration Designer, R&D\", O=CCS, L=Exampleville, ST=Example State, C=US");

    private static final String JAR_META_DIR = "META-INF";
    private static final String DD_CERTIFICATE_PATH = "data/sage.crt";
    private static final String CERTIFICATE_TYPE = "X.509";

    /**
     * Lazily loaded by getSageCertificate and then reused for every entry of this validator.
     */
    private Certificate sageCertificate;
    private JarFile jarFile;
    private boolean weakValidation = false;
    private ZipArchive.ZipEntryFilter filter;

    /**
     * Excludes any entry whose first eight characters equal "META-INF" ignoring case, e.g.
     * "META-INF/MANIFEST.MF" or "meta-inf/X.SF"; names shorter than eight characters are never
     * compared and are accepted.
     */
    private static final ZipArchive.ZipEntryFilter META_FILE_FILTER = new ZipArchive.ZipEntryFilter() {
        public boolean accept(ZipEntry entry) {
            final String name = entry.getName();
            int len = name.length();
            if (len >= JAR_META_DIR.length()) {
                String path = name.substring(0, JAR_META_DIR.length());
                if (path.equalsIgnoreCase(JAR_META_DIR)) {
                    // Avoid validating items in the metadata directory such as
                    // manifest
                    // & signature entries as these entries do not contain the
                    // actual data and so it is not possible to perform the
                    // digest on them
                    return false;
                }
            }
            return true;
        }
    };

    /**
     * The result of the validation
     */
    public static class CertificateValidationResult {
        /**
         * Both maps are keyed by entry name, so a second addResult for the same entry (another
         * signer, or a weak retry) replaces the earlier status and CertPath here.
         */
        private Map<String, IStatus> entryStatusMap = new HashMap<String, IStatus>();
        private Map<String, CertPath> entryCertPathMap = new HashMap<String, CertPath>();

        /**
         * Every added status also goes into this container, so it keeps all results even when the
         * per-name maps overwrite.
         */
        private MultiStatus validateStatus = new MultiStatus(CorePlugin.getPluginId(), ValidateResults.STATUS_CONTAINER.ordinal(), "JAR certificate verification results", null);

        /**
         * The status with the highest severity of any child
         *
         * @return
         */
        public IStatus getValidateStatus() {
            return validateStatus;
        }

        /**
         * All entry validation status or if severity > -1 a map with a specific
         * severity set
         *
         * @param severity a valid {@link IStatus} severity value, or -1 for all severities
         * @return
         */
        public Map<String, IStatus> getStatus(int severity) {
            // For -1 the internal map itself is returned, so changes by the caller affect this
            // result.
            if (severity == -1) {
                return entryStatusMap;
            }


            // For any other value a new map is built holding only statuses whose severity equals
            // it exactly, e.g. IStatus.WARNING selects unsigned and weak-mismatch entries but not
            // errors.
            Map<String, IStatus> tmp = new HashMap<String, IStatus>(entryStatusMap.size());

            for (Map.Entry<String, IStatus> entry : entryStatusMap.entrySet()) {
                if (entry.getValue().getSeverity() == severity) {
                    tmp.put(entry.getKey(), entry.getValue());
                }
            }

            return tmp;
        }

        public CertPath getEntryCertPath(String entryName) {
            return entryCertPathMap.get(entryName);
        }

        void addResult(JarEntry entry, CertPath certPath, IStatus status) {
            entryStatusMap.put(entry.getName(), status);
            entryCertPathMap.put(entry.getName(), certPath);
            validateStatus.add(status);
        }
    }

    public JarCertificateValidator(JarFile jarFile) {
        // Strict validation with no extra filter: only the bundled certificate is accepted.
        this(jarFile, null, false);
    }

    public JarCertificateValidator(JarFile jarFile, ZipArchive.ZipEntryFilter filter, boolean weakValidation) {
        this.jarFile = jarFile;
        this.filter = filter;
        this.weakValidation = weakValidation;
    }

    /**
     * Returns the certificate data pack certificate
     * @return
     * @throws CertificateException
     * @throws IOException
     */
    private Certificate getSageCertificate() throws CertificateException, IOException {
        // The file is read and parsed once; a missing or unparsable file surfaces as IOException
        // or CertificateException to the caller.
        if (sageCertificate == null) {
           LOGGER.debug("Loading SAGE certificate");
           final URL fileURL = Resources.getFileURL(CorePlugin.getDefault(), DD_CERTIFICATE_PATH);
           final CertificateFactory cf = CertificateFactory.getInstance(CERTIFICATE_TYPE);
           sageCertificate = cf.generateCertificate(fileURL.openStream());
        }

        return sageCertificate;
    }


    private boolean shouldValidate(JarEntry entry) {
        if (entry.isDirectory()) {
            // Do not validate directory entries
            return false;
        }

        // The built-in META-INF check runs before the caller's filter, so a caller filter cannot
        // bring metadata entries back in.
        if (!META_FILE_FILTER.accept(entry)) {
            return false;
        }

        if (filter != null && !filter.accept(entry)) {
            return false;
        }

        return true;
    }

    /**
     * The returned result holds one status per validated entry name; entries skipped by
     * shouldValidate have no status at all. IOException from reading entries or loading the
     * bundled certificate ends the whole validation.
     */
    public CertificateValidationResult validate() throws IOException {
        CertificateValidationResult result = new CertificateValidationResult();

        for (Enumeration<JarEntry> it = jarFile.entries(); it.hasMoreElements();) {
            JarEntry entry = it.nextElement();
            if (!shouldValidate(entry)) {
                continue;
            }

            LOGGER.debug(new StringBuilder().append("verifying JAR entry: ").append(entry.getName()).toString());

            // JarFile verifies an entry's signature while its data is read to the end;
            // getCodeSigners() returns null until then, so skipping the read would make every
            // entry look unsigned.
            InputStream in = jarFile.getInputStream(entry);
            // must actually read the stream
            IO.readStreamBytes(in);
            in.close();

            CodeSigner[] signers = entry.getCodeSigners();
            // Unsigned entries are recorded as a warning with a null CertPath.
            if (signers == null) {
                LOGGER.warn(new StringBuilder().append("Unsigned JAR file: ").append(jarFile.getName()).toString());
                result.addResult(entry, null, new Status(IStatus.WARNING, CorePlugin.getPluginId(), ValidateResults.NOT_SIGNED.ordinal(), new StringBuilder().append("Unsigned JAR file: ").append(jarFile.getName()).toString(), null));

                continue;
            }

            for (CodeSigner signer : signers) {
                CertPath signerCertPath = signer.getSignerCertPath();
                List<? extends Certificate> certificates = signerCertPath.getCertificates();
                // An empty signer path is an error with UNEXPECTED_CERTIFICATE_COUNT, which the
                // dialog reports as a bad chain.
                if (certificates.isEmpty()) {
                    String msg = new StringBuilder("No certificates found for entry: ").append(entry.getName()).toString();
                    LOGGER.error(msg);
                    result.addResult(entry, signerCertPath, new Status(IStatus.ERROR, CorePlugin.getPluginId(), ValidateResults.UNEXPECTED_CERTIFICATE_COUNT.ordinal(), msg, null));
                } else {
                    boolean validateFailed = false;
                    if (!weakValidation) {
                        try {
                            // Strict mode only looks at the first certificate of the path, the
                            // signer's own certificate.
                            result.addResult(entry, signerCertPath, validateCertificate(entry, certificates.get(0)));
                        } catch (CertificateException e) {
                            LOGGER.warn("Error validating certificate", e);
                            validateFailed = true;
                        }
                    }

                    // A strict CertificateException means no status was added, so the weak check
                    // then supplies the entry's status.
                    if (weakValidation || validateFailed) {
                        result.addResult(entry, signerCertPath, validateCertificatesWeak(entry, certificates));
                    }
                }
            }
        }

        return result;
    }



    private IStatus validateCertificate(JarEntry entry, Certificate cert) throws CertificateException, IOException {
        Certificate sageCert = getSageCertificate();
        // Relies on Certificate.equals, which for standard certificates compares the encoded form,
        // so only that exact certificate passes.
        if (!sageCert.equals(cert)) {
            String msg = new StringBuilder("Certificate is not recognized.\nEntry: ").append(entry.getName())
                    .append("\n").append(getCertificateInfoString(cert)).toString();
            LOGGER.warn(msg);
            return new Status(IStatus.ERROR, CorePlugin.getPluginId(), ValidateResults.NOT_DD_CERTFICIATE.ordinal(), msg, null);
        }

        LOGGER.debug(new StringBuilder().append(entry.getName()).append(" validated OK").toString());
        return new Status(IStatus.OK, CorePlugin.getPluginId(), ValidateResults.OK.ordinal(), new StringBuilder().append(entry.getName()).append(" - OK").toString(), null);
    }

    /**
     * Checks run in a fixed order and the first failure decides the status: issuer of the first
     * certificate, then its subject, then, if there are at least two certificates, the second
     * one's issuer or subject. Issuer and subject mismatches are warnings; the authority and count
     * failures are errors. Non-X.509 certificates throw ClassCastException.
     */
    private IStatus validateCertificatesWeak(JarEntry entry, List<? extends Certificate> certificates) {
        if (certificates.isEmpty()) {
            throw new IllegalArgumentException("Certificate list must have at least 1 certificate!");
        }
        X509Certificate DDcert = (X509Certificate)certificates.get(0);

        if (!DDcert.getIssuerX500Principal().equals(JALTATIA_ISSUER_PRINCIPAL)) {
            String msg = new StringBuilder("Certificate is not issued by Examplecorp.\n")
                    .append(getCertificateInfoString(DDcert)).toString();
            LOGGER.warn(msg);
            return new Status(IStatus.WARNING, CorePlugin.getPluginId(), ValidateResults.NOT_JALTATIA_ISSUED_CERT.ordinal(), msg, null);
        } else if (!DDcert.getSubjectX500Principal().equals(SAGE_SUBJECT_PRINCIPAL)) {
            String msg = new StringBuilder("Certificate is not issued for Orchestration Designer.\n")
                    .append(getCertificateInfoString(DDcert)).toString();
            LOGGER.warn(msg);
            return new Status(IStatus.WARNING, CorePlugin.getPluginId(), ValidateResults.NOT_DD_CERTFICIATE.ordinal(), msg, null);
        } else if (certificates.size() >= 2) {
            X509Certificate jaltatiaCert = (X509Certificate)certificates.get(1);
            // The second certificate passes if either its issuer or its subject is the expected
            // issuer principal, so both an intermediate issued by that principal and that
            // principal's own certificate are accepted.
            if (!jaltatiaCert.getIssuerX500Principal().equals(JALTATIA_ISSUER_PRINCIPAL) && !jaltatiaCert.getSubjectX500Principal().equals(JALTATIA_ISSUER_PRINCIPAL)) {
                String msg = new StringBuilder("Non-Examplecorp certificate authority.\n")
                        .append(getCertificateInfoString(jaltatiaCert)).toString();
                LOGGER.warn(msg);
                return new Status(IStatus.ERROR, CorePlugin.getPluginId(), ValidateResults.NOT_JALTATIA_CERT_AUTH.ordinal(), msg, null);
            }
            return new Status(IStatus.OK, CorePlugin.getPluginId(), ValidateResults.OK.ordinal(), new StringBuilder().append(entry.getName()).append(" - OK (weak validation)").toString(), null);

        }

        // Reached only when the first certificate passes both checks but the list has exactly one
        // certificate; a one-certificate path yields "actual 1" and an ERROR.
        String msg = new StringBuilder("Unexpected number of certificates (expecting 2, actual ").append(certificates.size()).append(") signed the JAR entry.  Entry: ").append(entry.getName()).toString();
        LOGGER.error(msg);
        return new Status(IStatus.ERROR, CorePlugin.getPluginId(), ValidateResults.UNEXPECTED_CERTIFICATE_COUNT.ordinal(), msg, null);
    }
}
