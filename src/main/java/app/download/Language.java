/*
 * Enumerates the supported UI languages, each with a lookup code, a native display name and a
 * Locale. All three static lookups scan values() in declaration order and compare codes exactly,
 * so matching is case-sensitive. Unknown or null codes fall back to EN in getDisplayNameByCode and
 * fromCode, and give false in isSupported.
 */
package app.download;

import java.util.Locale;

public enum Language {

    CN("CN", "简体中文",Locale.SIMPLIFIED_CHINESE),
    EN("EN", "English",Locale.ENGLISH),
    FR("FR", "Français",Locale.FRANCE),
    DE("DE", "Deutsch",Locale.GERMAN),
    JP("JP", "日本語",Locale.JAPAN),
    ES("ES", "Español",new Locale("es","ES")),
    RU("RU", "Русский",new Locale("ru","RU")),
    /**
     * Its code is "KO", and lookups go by code, so fromCode("KR") falls back to EN while
     * fromCode("KO") returns KR.
     */
    KR("KO", "대한민국",Locale.KOREA),
    PT("PT", "Português",new Locale("pt","PT")),
    IT("IT", "Italiano",Locale.ITALIAN),
    ID("ID", "Bahasa Indonesia",new Locale("in","ID")),
    ;
    public final String code;
    public final String displayName;
    /**
     * Unlike code and displayName, this field is not final and can be reassigned at runtime.
     */
    public Locale locale;

    Language(String code, String displayName, Locale locale) {
        this.code = code;
        this.displayName = displayName;
        this.locale = locale;
    }

    public static boolean isSupported(String code) {
        boolean contains = false;
        for (Language value : Language.values()) {
            if (value.getCode().equals(code)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public static String getDisplayNameByCode(String code) {
        for (Language lang : Language.values()) {
            if (lang.getCode().equals(code)) {
                return lang.getDisplayName();
            }
        }
        // The fallback name is EN's, so a caller cannot tell an unknown code apart from "EN".
        return Language.EN.getDisplayName();
    }

    public static Language fromCode(String code) {
        for (Language lang : Language.values()) {
            if (lang.getCode().equals(code)) {
                return lang;
            }
        }
        return Language.EN;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getCode() {
        return code;
    }
}
