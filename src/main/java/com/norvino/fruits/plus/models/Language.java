/*
 * Holds a language's display data and converts it to and from java.util.Locale, using languageCode
 * plus an optional countryCode.
 */
package com.norvino.fruits.plus.models;

import java.io.Serializable;
import java.util.Locale;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Language implements Serializable {
    String name;
    String languageCode;
    String country;
    String countryCode;
    boolean rtl;

    public Locale locale() {
        // A matching name overwrites countryCode on this object, so later getters also return
        // "AZ".
        if ("ўзбек\u200e".equalsIgnoreCase(name)) countryCode = "AZ";
        return countryCode == null ? new Locale(languageCode) : new Locale(languageCode, countryCode);
    }

    /**
     * Fields come from the locale's display values; rtl stays false.
     */
    public static Language locale(Locale locale) {
        Language lang = new Language();
        lang.setName(locale.getDisplayName());
        lang.setLanguageCode(locale.getLanguage());
        lang.setCountryCode(locale.getCountry());
        lang.setCountry(locale.getDisplayCountry());
        return lang;
    }
}
