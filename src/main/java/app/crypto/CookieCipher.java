/*
 * Turns a password and salt into an AES key with PBKDF2, then encrypts or decrypts strings with
 * AES in CBC mode and passes the cipher text around as Base64. create derives the key once. Each
 * encrypt or decrypt call takes a fresh Cipher from cipher() with the stored key and IV, so one
 * instance serves many calls.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class Name : CookieCipher.
 * Description : AES with a key derived from a password, for the saved login cookie; text in Base64.
 */
public class CookieCipher {
    public final SecretKeySpec key;
    public final IvParameterSpec iv;

    public CookieCipher(SecretKeySpec key, IvParameterSpec iv) {
        this.key = key;
        this.iv = iv;
    }

    public static CookieCipher create(String password, String salt, byte[] iv) throws GeneralSecurityException {
        // 1000 rounds of PBKDF2 give 128 bits, so the key is AES-128. The salt is used as its
        // UTF-8 bytes.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 1000, 128);
        byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new CookieCipher(new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
    }

    public String encrypt(String text) throws GeneralSecurityException {
        // PKCS5 padding rounds up to whole 16-byte blocks: a 5-byte text becomes 16 bytes, which
        // NO_WRAP Base64 writes as 24 characters on one line.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String text) throws GeneralSecurityException {
        // A wrong key or damaged text usually fails here with a padding error.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    public Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher;
    }
}
