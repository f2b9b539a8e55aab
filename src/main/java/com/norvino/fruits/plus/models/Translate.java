package com.norvino.fruits.plus.models;

import java.io.Serializable;

import lombok.Data;

/**
 * One text in one language. A null language marks the text used when no entry matches the current
 * language.
 */
@Data
public class Translate implements Serializable {
    String text;
    Language language;

    public Translate() {
    }

    public Translate(String text) {
        this.text = text;
    }

    public Translate(String text, Language language) {
        this.text = text;
        this.language = language;
    }
}
