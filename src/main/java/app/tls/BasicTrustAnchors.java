/*
 * Indexes a fixed set of anchor certificates by subject so that findIssuer can look up those whose
 * subject equals a certificate's issuer and return the first whose public key verifies the
 * signature. The constructor fills the index once; findIssuer, equals and hashCode only read it.
 */
package app.tls;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * A {@link TrustAnchors} for a fixed set of certificates.
 */
public final class BasicTrustAnchors implements TrustAnchors {

    /**
     * Maps each subject to its anchors in insertion order; anchors sharing a subject share one
     * set, and an equal certificate given twice is kept once.
     */
    public final Map<X500Principal, Set<X509Certificate>> bySubject = new LinkedHashMap<>();

    public BasicTrustAnchors(X509Certificate... anchors) {

        for (X509Certificate certificate : anchors) {
            X500Principal subject = certificate.getSubjectX500Principal();
            Set<X509Certificate> entry = this.bySubject.get(subject);
            if (entry == null) {
                entry = new LinkedHashSet<>(1);
                this.bySubject.put(subject, entry);
            }
            entry.add(certificate);
        }
    }

    @Override
    public X509Certificate findIssuer(X509Certificate certificate) {

        X509Certificate result;

        X500Principal issuer = certificate.getIssuerX500Principal();

        Set<X509Certificate> candidates = this.bySubject.get(issuer);
        if (candidates == null) {
            return null;
        }

        for (X509Certificate signer : candidates) {

            PublicKey publicKey = signer.getPublicKey();
            // Any exception from verify moves on to the next candidate; null is returned when no
            // candidate verifies.
            try {
                certificate.verify(publicKey);
                result = signer;
            } catch (Exception ignored) {
                // Keep going.
                continue;
            }
            return result;
        }

        return null;
    }

    @Override
    public boolean equals(Object other) {

        if (other == this) {
            return true;
        }
        return (other instanceof BasicTrustAnchors) && ((BasicTrustAnchors) other).bySubject.equals(this.bySubject);
    }

    @Override
    public int hashCode() {

        return this.bySubject.hashCode();
    }
}
