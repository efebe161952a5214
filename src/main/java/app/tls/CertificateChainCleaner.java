package app.tls;

import rpc.internal.BaseChainCleaner;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Builds a trusted certificate chain from the chain sent by the server and a set of trust anchors.
 */
public final class CertificateChainCleaner extends BaseChainCleaner {

    public final TrustAnchors anchors;
    /**
     * @param anchors the set of trusted certificates.
     */
    public CertificateChainCleaner(TrustAnchors anchors) {

        super(1);
        this.anchors = anchors;
    }

    @Override
    public List<Certificate> clean(List<Certificate> chain, String hostname)
            throws SSLPeerUnverifiedException {

        // The first certificate is the leaf and always stays first; the rest are candidate signers
        // in any order.
        Deque<Certificate> queue = new ArrayDeque<>(chain);
        List<Certificate> clean = new ArrayList<>();
        // An empty chain makes removeFirst throw NoSuchElementException.
        clean.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;

        // At most nine links are followed; a chain that has not ended by then fails with the
        // exception below.
        for (int c = 0; c < 9; c++) {
            X509Certificate toVerify = (X509Certificate) clean.get(clean.size() - 1);

            // If the cert was signed by a trusted certificate, add that certificate to the end of the chain.
            X509Certificate trustedCert = this.anchors.findIssuer(toVerify);

            if (trustedCert != null) {
                // A leaf that is itself an anchor is not added a second time.
                if (clean.size() > 1 || !toVerify.equals(trustedCert)) {
                    clean.add(trustedCert);
                }

                // A self-signed anchor is a root, so the chain is complete.
                if (isSignedBy(trustedCert, trustedCert)) {
                    return clean; // The cert is self-signed.
                }

                // A non-root anchor was added; keep looking for its issuer, but the chain is
                // already acceptable from here on.
                foundTrustedCertificate = true;
                continue;
            }

            // Search for the certificate in the chain that signed this certificate. This is typically the
            // next element in the chain, but it could be any element.
            boolean foundSignerInQueue = false;

            for (Iterator<Certificate> i = queue.iterator(); i.hasNext(); ) {
                X509Certificate signingCert = (X509Certificate) i.next();
                if (isSignedBy(toVerify, signingCert)) {
                    i.remove();
                    clean.add(
                            signingCert);
                    foundSignerInQueue = true;
                    break;
                }
            }

            if (foundSignerInQueue) {
                continue;
            }

            // No further signer exists; if an anchor was reached earlier, the chain up to that
            // point is accepted.
            if (foundTrustedCertificate) {
                return clean; // A trusted certificate was already found.
            }

            // The last link isn't trusted. Fail.
            throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
        }

        throw new SSLPeerUnverifiedException("Certificate chain too long: " + clean);
    }

    /**
     * Names are compared first, so the signature check only runs when issuer and subject match.
     * Any verification error counts as not signed.
     */
    public final boolean isSignedBy(X509Certificate toVerify, X509Certificate signingCert) {

        if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
            return false;
        }

        try {
            toVerify.verify(signingCert.getPublicKey());
            return true;
        } catch (GeneralSecurityException ignored) {
            return false;
        }
    }

    /**
     * Two cleaners are equal exactly when their trust anchors are equal.
     */
    @Override
    public boolean equals(Object other) {

        if (other == this) {
            return true;
        }
        return (other instanceof CertificateChainCleaner)
                && ((CertificateChainCleaner) other).anchors.equals(anchors);
    }

    @Override
    public int hashCode() {

        return anchors.hashCode();
    }
}
