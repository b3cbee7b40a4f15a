// Stand-in for the native library "native-kiwi-lib" (libnative-kiwi-lib.so, C++, not in the tree): the
// kiwi page codec behind EDDocumentKiwi.saveToKiwi / parseFromKiwi. It writes the page's KWObject
// tree to the file as JSON and reads it back, instead of the library's binary kiwi schema, so a page
// saved here reopens here; a .bin of the real library is unreadable to it (parse gives null, and
// the document falls back to its XML pages, as the code does for any unreadable kiwi page).
package com.melnoro.edbean.kiwi.native_lib;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.melnoro.edbean.kiwi.KWObject;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class NativeKiwiLib {
    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    private NativeKiwiLib() {
    }

    /** Writes the page object to filePath; false when it cannot be written. */
    public static boolean saveToKiwi(KWObject object, String filePath) {
        if (object == null || filePath == null) {
            return false;
        }
        try (Writer out = Files.newBufferedWriter(new File(filePath).toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(object, out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the page object back from filePath; null when it is missing or unreadable. What follows
     * the object is not read, as a decoder reads a message (a decrypted page ends in the zeros that
     * padded it to the cipher's block).
     */
    public static KWObject parseFromKiwi(String filePath) {
        if (filePath == null || !new File(filePath).isFile()) {
            return null;
        }
        try (Reader in = Files.newBufferedReader(new File(filePath).toPath(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(new JsonReader(in), KWObject.class);
        } catch (Exception e) {
            return null;
        }
    }
}
