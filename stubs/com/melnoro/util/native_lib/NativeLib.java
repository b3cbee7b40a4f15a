// Stand-in for the native library "native-lib" (libnative-lib.so, C++, not in the tree): the RSA keys
// behind OpenSSlUtil.pubKey / priKey / pubTaskKey (base64 of an X.509 public and a PKCS#8 private key).
// Its keys are a key pair of its own, made on this device the first time one is asked for and kept
// in the app's private files dir, so a password encrypted earlier decrypts later. It holds no key of
// the real library: what that library encrypted does not decrypt here, and a server that holds the
// real task key cannot read the task reports encrypted with pubTaskKey.
package com.melnoro.util.native_lib;

import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import app.analytics3.AppController;

public final class NativeLib {
    private NativeLib() {
    }

    /** The public key, base64 of its X.509 encoding. */
    public static String pubKey() {
        return Base64.encodeToString(load("rsa.pub"), Base64.NO_WRAP);
    }

    /** The private key, base64 of its PKCS#8 encoding. */
    public static String priKey() {
        return Base64.encodeToString(load("rsa.key"), Base64.NO_WRAP);
    }

    /** The public key of the task reports: the same key pair's public key. */
    public static String pubTaskKey() {
        return pubKey();
    }

    /** The key kept in the file name; the pair is made and kept first when it is not there yet. */
    private static synchronized byte[] load(String name) {
        File dir = new File(AppController.getAppContext().getFilesDir(), "native-lib");
        File pub = new File(dir, "rsa.pub");
        File pri = new File(dir, "rsa.key");
        try {
            if (!pub.isFile() || !pri.isFile()) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                dir.mkdirs();
                Files.write(pri.toPath(), pair.getPrivate().getEncoded());
                Files.write(pub.toPath(), pair.getPublic().getEncoded());
            }
            return Files.readAllBytes(new File(dir, name).toPath());
        } catch (Exception e) {
            throw new IllegalStateException("native-lib keys", e);
        }
    }
}
