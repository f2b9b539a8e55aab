package com.norvino.fruits.plus.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A text with its translations and an optional style.
 */
@Data
public class TextComponent implements Serializable {
    List<Translate> text;
    StyleText style;

    /**
     * Makes the given translation the only entry.
     */
    public void setText(Translate translate) {
        text = new ArrayList<>();
        text.add(translate);
    }

    public void setText(List<Translate> text) {
        this.text = text;
    }

    public String get() {
        return get(text);
    }

    /**
     * The text of the entry in App.language(), else of the entry with no language, else of the
     * first entry, else "".
     */
    public static String get(List<Translate> translates) {
        if (translates == null || translates.isEmpty()) {
            return "";
        }
        Language language = App.language();
        String code = language == null ? null : language.getLanguageCode();
        Translate fallback = null;
        for (Translate translate : translates) {
            if (translate == null) continue;
            if (translate.getLanguage() == null) {
                if (fallback == null) fallback = translate;
            } else if (code != null && code.equalsIgnoreCase(translate.getLanguage().getLanguageCode())) {
                return translate.getText() == null ? "" : translate.getText();
            }
        }
        if (fallback == null) fallback = translates.get(0);
        return fallback == null || fallback.getText() == null ? "" : fallback.getText();
    }
}
