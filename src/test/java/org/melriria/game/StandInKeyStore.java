/*
 * Registers a JCA provider named "AndroidKeyStore" whose KeyStore and AES KeyGenerator share one
 * static alias-to-key map, so code that asks for those services by that provider name works on the
 * JVM. install adds the provider only when none of that name is registered yet. Generator takes
 * the alias from the spec given to init, then on generate makes a 256-bit AES key through SunJCE
 * and stores it under that alias. Store reads, lists and deletes entries in the same map. Both
 * nested classes take the StandInKeyStore class lock around their map calls, the same lock the
 * static synchronized install holds.
 */
package org.melriria.game;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * The phone's Android Keystore, which Robolectric lacks: the "AndroidKeyStore" provider's key store and AES key
 * generator, keeping the secret keys it generates under their aliases for the run (the JDK's own ciphers use them).
 */
public final class StandInKeyStore {
    /**
     * Static, so every Store and Generator instance sees the same entries. Only engineDeleteEntry
     * removes entries, so keys carry over from one test to the next within a run.
     */
    private static final Map<String, SecretKey> KEYS = new HashMap<>();

    /** Puts the provider in place (once a run). */
    public static synchronized void install() {
        // Security keeps providers JVM-wide, so each later call from a test's setup returns here
        // and the first registration stays in use.
        if (Security.getProvider("AndroidKeyStore") != null) return;
        // An anonymous subclass is needed because Provider's constructors are protected.
        Provider provider = new Provider("AndroidKeyStore", "1.0", "stand-in Android Keystore") {};
        // Each entry maps "type.algorithm" to a class name that the JCA instantiates reflectively
        // through a public no-arg constructor, which is why both nested classes are public static.
        provider.put("KeyStore.AndroidKeyStore", Store.class.getName());
        provider.put("KeyGenerator.AES", Generator.class.getName());
        Security.addProvider(provider);
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { synchronized (StandInKeyStore.class) { return KEYS.get(alias); } }
        @Override public boolean engineContainsAlias(String alias) { synchronized (StandInKeyStore.class) { return KEYS.containsKey(alias); } }
        @Override public void engineDeleteEntry(String alias) { synchronized (StandInKeyStore.class) { KEYS.remove(alias); } }
        @Override public Enumeration<String> engineAliases() { synchronized (StandInKeyStore.class) { return Collections.enumeration(KEYS.keySet()); } }
        @Override public int engineSize() { synchronized (StandInKeyStore.class) { return KEYS.size(); } }
        @Override public boolean engineIsKeyEntry(String alias) { return engineContainsAlias(alias); }
        /**
         * KeyStore refuses other calls until load has been called, so load must succeed; there is
         * nothing to read because the map is already live.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
        /**
         * Only secret keys are held, so every certificate lookup answers null.
         */
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        /**
         * Keys enter only through Generator; importing one throws.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
    }

    /** Generates a 256-bit AES key and keeps it under the alias of the android.security.keystore.KeyGenParameterSpec it was given. */
    public static final class Generator extends KeyGeneratorSpi {
        /**
         * Set by the spec-taking engineInit, and engineGenerateKey stores under it, so that init
         * must come first.
         */
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            try {
                // Reading the alias reflectively lets any spec with a public getKeystoreAlias()
                // work, KeyGenParameterSpec among them. A spec without that method throws
                // NoSuchMethodException, which is rethrown as IllegalArgumentException.
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("needs a KeyGenParameterSpec", e);
            }
        }

        /**
         * Without a spec there is no alias to store the key under, so init by random source or by
         * size alone is refused.
         */
        @Override protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException("needs a KeyGenParameterSpec"); }
        @Override protected void engineInit(int keysize, SecureRandom random) { throw new UnsupportedOperationException("needs a KeyGenParameterSpec"); }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // Naming SunJCE keeps this lookup from resolving to this provider's own
                // KeyGenerator.AES entry.
                KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
                aes.init(256);
                SecretKey key = aes.generateKey();
                // The key is stored before it is returned, so a later engineGetKey with the same
                // alias yields this same object.
                synchronized (StandInKeyStore.class) { KEYS.put(alias, key); }
                return key;
            } catch (Exception e) {
                // Checked failures, such as a missing SunJCE provider, surface unchecked, as
                // engineGenerateKey declares no exceptions.
                throw new IllegalStateException(e);
            }
        }
    }
}
