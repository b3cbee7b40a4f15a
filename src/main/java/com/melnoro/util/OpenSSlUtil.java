/*
 * Static helpers that turn Base64 key text into RSA key objects and run RSA and AES operations on
 * byte arrays. A static block loads "native-lib", which implements the three native key methods.
 * The cipher transformations are built at each call from Base64-encoded strings. Caught failures
 * become a null result, except in encryptAes, which returns an empty array.
 */
package com.melnoro.util;

import android.util.Base64;

import app.util.AppLogger;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class OpenSSlUtil {
    static {
        // Must load before any native method below is called; otherwise those calls throw
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Key factory algorithm shared by both loaders; it is public and non-final, so assigning it
     * elsewhere changes what they parse.
     */
    public static String algorithm;

    static {
        algorithm = "RSA";
    }


    /**
     * Implemented in native-lib.
     */
    public static native String pubKey();


    public static native String priKey();


    public static native String pubTaskKey();

    /**
     * Decodes the Base64 text, reading its bytes as ISO-8859-1 so each char becomes one byte, and
     * parses them as an X.509 public key. A null argument ends in the caught NullPointerException
     * and a null result. Malformed Base64 makes Base64.decode throw IllegalArgumentException,
     * which is not caught here.
     */
    public static PublicKey loadPublicKey(String publicKeyBase64) {

        try {
            // 公钥base64解码
            byte[] data = Base64.decode(publicKeyBase64.getBytes(StandardCharsets.ISO_8859_1),
                    Base64.DEFAULT);
            // X.509公钥标准
            X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
            KeyFactory kf = KeyFactory.getInstance(algorithm);
            return kf.generatePublic(spec);
        } catch (NoSuchAlgorithmException e) {
            AppLogger.logCaller("无此算法");
        } catch (InvalidKeySpecException e) {
            AppLogger.logCaller("公钥非法");
        } catch (NullPointerException e) {
            AppLogger.logCaller("公钥数据为空");
        }
        return null;
    }


    /**
     * Same flow as loadPublicKey, but parses a PKCS#8 private key; null input and bad key data
     * both log and return null.
     */
    public static PrivateKey loadPrivateKey(String privateKeyBase64) {

        try {
            // base64编码的私钥
            byte[] data = Base64.decode(privateKeyBase64.getBytes(StandardCharsets.ISO_8859_1),
                    Base64.DEFAULT);
            // PKCS#8私钥标准
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(data);
            KeyFactory kf = KeyFactory.getInstance(algorithm);

            return kf.generatePrivate(spec);
        } catch (NoSuchAlgorithmException e) {
            AppLogger.logCaller("无此算法");
        } catch (InvalidKeySpecException e) {
            AppLogger.logCaller("私钥非法");
        } catch (NullPointerException e) {
            AppLogger.logCaller("私钥数据为空");
        }
        return null;
    }


    /**
     * Encrypts the whole array in one doFinal call, so any size limit of the cipher applies to all
     * of data; any exception is printed and null returned.
     */
    public static byte[] encryptRsa(byte[] data, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance(new String(Base64.decode("UlNBL0VDQi9QS0NTMVBhZGRpbmc=", Base64.DEFAULT)));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverse of encryptRsa with the private key; failures are logged as warnings and give null.
     */
    public static byte[] decryptRsa(byte[] data, PrivateKey privateKey) {
        try {

            Cipher cipher = Cipher.getInstance(new String(Base64.decode("UlNBL0VDQi9QS0NTMVBhZGRpbmc=", Base64.DEFAULT)));
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            AppLogger.logWarn(e.getMessage());
        }
        return null;
    }

    //AES加解密
    public static byte[] encryptAes(String privateKeyBase64, byte[] content) {
        // Starts empty so any failure yields a zero-length array rather than null.
        byte[] crypted = new byte[0];
        try {
            // The string's raw bytes are the key, so it must be 16, 24 or 32 bytes for AES; other
            // lengths fail in init and return the empty array.
            SecretKeySpec skey = new SecretKeySpec(privateKeyBase64.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(new String(Base64.decode("QUVTL0VDQi9Ob1BhZGRpbmc=", Base64.DEFAULT)));
            cipher.init(Cipher.ENCRYPT_MODE, skey);
            // Zero-fills up to the next multiple of 16: 20 bytes becomes 20+16-4 = 32, with bytes
            // 20 to 31 zero; 32 bytes passes unchanged.
            if (content.length % 16 > 0) {
                crypted = cipher.doFinal(Arrays.copyOf(content, content.length + 16 - content.length % 16));
            } else {
                crypted = cipher.doFinal(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crypted;
    }


    /**
     * Null or empty content returns null before any key work. Zero fill added by encryptAes is
     * plaintext data, so it stays in the result.
     */
    public static byte[] decryptAes(String privateKeyBase64, byte[] content) {
        try {
            if (content == null || content.length <= 0) {
                return null;
            }
            SecretKeySpec skey = new SecretKeySpec(privateKeyBase64.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(new String(Base64.decode("QUVTL0VDQi9Ob1BhZGRpbmc=", Base64.DEFAULT)));
            cipher.init(Cipher.DECRYPT_MODE, skey);
            byte[] decryptFrom = cipher.doFinal(content);
            return decryptFrom;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts content[start, start+length) and writes the result back into the same array, which
     * is returned. Example: start 16 and length 32 replace bytes 16 to 47 and leave the rest as
     * they were. A range outside the array ends in a caught exception and null.
     */
    public static byte[] decryptAesRange(String privateKeyBase64, byte[] content, int start, int length) {
        try {
            if (content == null || content.length <= 0) {
                return null;
            }

            SecretKeySpec skey = new SecretKeySpec(privateKeyBase64.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(new String(Base64.decode("QUVTL0VDQi9Ob1BhZGRpbmc=", Base64.DEFAULT)));

            cipher.init(Cipher.DECRYPT_MODE, skey);
            byte[] decryptFrom = cipher.doFinal(Arrays.copyOfRange(content, start, start + length));
            // Copies the first length bytes of cipher output over the range, so that output must
            // be at least length bytes long.
            for (int i = start; i < start + length; i++) {
                content[i] = decryptFrom[i - start];
            }
            return content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirror of decryptAesRange that encrypts the range in place. It has no null or empty check,
     * so null content fails inside the try and returns null. The range is not padded, so length
     * must already suit the cipher.
     */
    public static byte[] encryptAesRange(String privateKeyBase64, byte[] content, int start, int length) {
        try {
            SecretKeySpec skey = new SecretKeySpec(privateKeyBase64.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(new String(Base64.decode("QUVTL0VDQi9Ob1BhZGRpbmc=", Base64.DEFAULT)));
            cipher.init(Cipher.ENCRYPT_MODE, skey);
            byte[] decryptFrom = cipher.doFinal(Arrays.copyOfRange(content, start, start + length));
            for (int i = start; i < start + length; i++) {
                content[i] = decryptFrom[i - start];
            }
            return content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
