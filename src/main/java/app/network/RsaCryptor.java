/*
 * Keeps one process-wide RSA key pair. init loads the Base64 keys from the private "rsa_key"
 * preferences, or creates and saves a 2048-bit pair when either key is absent. encrypt uses the
 * loaded public key and decrypt the private key. init must run first, because until the keys load,
 * both methods return an empty string instead of throwing. Every failure is logged through Logger
 * and turned into that empty string.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** Encrypts the session store's private values with an RSA key pair kept in the app's own preferences. */
public class RsaCryptor {
    /**
     * Created when the class loads; its keys stay null until init succeeds.
     */
    private static final RsaCryptor instance = new RsaCryptor();
    private PublicKey publicKey;
    private PrivateKey privateKey;

    public static RsaCryptor getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        // Once the private key has loaded, later calls return at once. If an earlier attempt set
        // only the public key, this check still lets init try again.
        if (privateKey != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("rsa_key", Context.MODE_PRIVATE);
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            String pub = prefs.getString("public", null);
            String priv = prefs.getString("private", null);
            // If either entry is missing, a fresh pair replaces both, so a stored public key is
            // never paired with a newly made private one.
            if (pub == null || priv == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                pub = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
                priv = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
                // apply writes in the background, but the keys below are decoded from the local
                // strings, so they are usable at once.
                prefs.edit().putString("public", pub).putString("private", priv).apply();
            }
            publicKey = factory.generatePublic(new X509EncodedKeySpec(Base64.decode(pub, Base64.NO_WRAP)));
            privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(priv, Base64.NO_WRAP)));
        } catch (Exception e) {
            Logger.logError("RsaCryptor init error:" + e.getMessage());
        }
    }

    /** Base64 of the RSA ciphertext, or "" when the text is empty or the key is missing. */
    public String encrypt(String text) {
        if (text == null || text.isEmpty() || publicKey == null) {
            return "";
        }
        try {
            // PKCS#1 padding with a 2048-bit key takes at most 245 input bytes; longer text throws
            // and yields "". The random padding means the same text gives a different
            // 344-character Base64 string on each call.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.logError("RsaCryptor encrypt error:" + e.getMessage());
            return "";
        }
    }

    /** The plain text, or "" when the input is empty or does not decrypt. */
    public String decrypt(String encrypted) {
        if (encrypted == null || encrypted.isEmpty() || privateKey == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.logError("RsaCryptor decrypt error:" + e.getMessage());
            return "";
        }
    }
}
