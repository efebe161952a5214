package app.tls;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;


/**
 * Verifies a host name against the subject alternative names of the peer certificate.
 */
public final class WaveHostnameVerifier implements HostnameVerifier {

    /**
     * Has no state, so one shared instance serves all callers.
     */
    public static final WaveHostnameVerifier INSTANCE = new WaveHostnameVerifier();

    /**
     * Returns a list containing all the IP addresses and host names in the certificate. The list
     * begins with IP addresses, if any, followed by host names, if any.
     */
    public static List<String> getSubjectAltNames(X509Certificate certificate) {

        // Type 7 is iPAddress and type 2 is dNSName in the X.509 GeneralName numbering.
        List<String> ipAddresses = getSubjectAltNamesOfType(certificate, 7);
        List<String> dnsNames = getSubjectAltNamesOfType(certificate, 2);
        List<String> result = new ArrayList<>(ipAddresses.size() + dnsNames.size());
        result.addAll(ipAddresses);
        result.addAll(dnsNames);
        return result;
    }

    public static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type) {

        List<String> result = new ArrayList<>();

        try {
            // Null here means the certificate has no subject alternative name extension; a parsing
            // failure below also yields an empty list.
            Collection<?> subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }

            for (Object o : subjectAltNames) {
                List<?> entry = (List<?>) o;
                if (entry == null || entry.size() < 2) {
                    continue; // Ignore this invalid subject alt name.
                }

                // Each entry is a list whose first element is the type and second the value.
                Integer alternativeNameType = (Integer) entry.get(0);

                if (alternativeNameType == null) {
                    continue; // Ignore this invalid subject alt name.
                }

                if (alternativeNameType != type) {
                    continue; // Ignore this subject alt name of the incorrect type.
                }

                // For types 2 and 7 the value is a String.
                String hostname = (String) entry.get(1);
                if (hostname == null) {
                    continue; // Ignore this invalid subject alt name.
                }

                result.add(hostname);
            }

            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns true if {@code certificate} matches {@code hostname}.
     */
    public boolean verifyHostname(String hostname, X509Certificate certificate) {

        // Hosts matching this pattern are compared only against IP entries, ignoring case, with no
        // wildcard support.
        if (isIpAddress(hostname)) {

            // Compare against the IP address entries.
            List<String> altNames = getSubjectAltNamesOfType(certificate, 7);

            for (String altName : altNames) {
                if (hostname.equalsIgnoreCase(altName)) {
                    return true;
                }
            }
            return false;
        }

        // Let's assume everything else is a DNS name.

        hostname = hostname.toLowerCase(Locale.US);
        // Everything else is matched against DNS entries, lower-cased with Locale.US so the
        // default locale cannot alter letters.
        List<String> altNames = getSubjectAltNamesOfType(certificate, 2);

        for (String altName : altNames) {

            // An empty name, a leading dot or a trailing double dot on either side skips this alt
            // name.
            if (hostname != null && hostname.length() != 0 && !hostname.startsWith(".") && !hostname.endsWith("..") &&
                    altName != null && altName.length() != 0 && !altName.startsWith(".") && !altName.endsWith("..")) {


                // Make sure both of hostname and altName are standard FQDN notation by checking for a trailing dot.
                if (!hostname.endsWith(".")) {
                    hostname += '.';
                }

                if (!altName.endsWith(".")) {
                    altName += '.';
                }

                altName = altName.toLowerCase(Locale.US);

                if (!altName.contains("*")) {
                    if (hostname.equals(altName)) {
                        return true; // Exact match.
                    }
                    continue; // Didn't match this alt name.
                }

                // We have a wildcard alt name. Let's check further.

                // Wildcards like *.*.example.com aren't allowed; *.example.com is.
                String withoutWildcard = altName.substring(1);
                // For example *.example.com. passes; *.*.example.com., a*.example.com., a name
                // longer than the host, and the bare *. are all skipped.
                if (!altName.startsWith("*.")
                        || altName.indexOf('*', 1) != -1
                        || hostname.length() < altName.length()
                        || "*.".equals(altName)) {
                    // This alt name can't match the hostname we're attempting to verify.
                    continue;
                }

                // Check that the end of the hostname matches the rest of the alt name.
                if (!hostname.endsWith(withoutWildcard)) {
                    continue;
                }

                // Length of the part of the hostname covered by the wildcard.
                int index = hostname.length() - withoutWildcard.length();
                if (index <= 0) {
                    return true;
                }

                // The wildcard may only cover a single label.
                if (hostname.lastIndexOf('.', index - 1) != -1) {
                    continue; // Found a boundary, this alt name is no good.
                }

                return true;
            }

        }

        return false;
    }

    private static boolean isIpAddress(String host) {
        return host.matches("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");
    }

    @Override
    public boolean verify(String host, SSLSession session) {

        try {
            Certificate[] certificates = session.getPeerCertificates();
            // Only the leaf, the first peer certificate, is checked; an SSLException such as an
            // unverified peer yields false.
            X509Certificate certificate = (X509Certificate) certificates[0];

            return verifyHostname(host, certificate);

        } catch (SSLException ignored) {
            return false;
        }
    }

}
