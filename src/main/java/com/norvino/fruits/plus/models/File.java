/*
 * Serializable file record whose helpers decide by name extension whether it is an image and fall
 * back to the plain name when no real name is set.
 */
package com.norvino.fruits.plus.models;

import java.io.Serializable;

import lombok.Data;

@Data
public class File implements Serializable {

    Integer id;
    String name;
    String realName;
    String mimeType;
    String why;

    long size;

    public boolean isImage() {

        // The check ignores case, so "photo.Jpeg" becomes "PHOTO.JPEG" and matches.
        if (name == null) return false;
        String s = name.toUpperCase();
        return  s.endsWith(".PNG") ||
                s.endsWith(".JPG") ||
                s.endsWith(".JPEG") ||
                s.endsWith(".BMP") ||
                s.endsWith(".GIF") ||
                s.endsWith(".WEBP");
    }

    public String getRealName() {
        // A null, empty or whitespace-only realName returns name instead.
        return realName == null || realName.trim().length() == 0 ? name : realName;
    }

}
