/*
 * Holds one record of the nodes table, built from a cursor row by fromCursor or fetched by one of
 * the static find methods, which query the shared application database and return null when the
 * query fails or finds no row. Some rows store their body text encoded, marked by an encrypt value
 * of "1"; the body getters decode it on first access and clear the flag, rewriting the fields in
 * place. The Titleble methods expose title, additional text, body and external id to generic
 * display code, with the body falling back from body2 to body.
 */
package com.norvino.fruits.plus.fragments.csv;

import android.database.Cursor;

import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.models.HasId;
import com.norvino.fruits.plus.models.Titleble;
import com.orhanobut.logger.Logger;

import java.io.Serializable;

public class CsvRow implements HasId, Titleble, Serializable {

    public Integer id;
    public Integer csvFileId;
    public String externalId;
    public String type;
    public String title;
    public String additional;
    public String code;
    /**
     * Private so that reads go through getBody, which decodes first.
     */
    private String body;
    private String body2;
    public String encryptFlag;
    public String image;
    public String file;
    public String sort;
    public String related;
    public String synonyms;
    public String antonyms;
    public String search;
    public String parentExternalId;

    /**
     * Calls getBody and getBody2, so printing an encoded row decodes it as a side effect.
     */
    @Override
    public String toString() {
        return "CsvRow(id=" + this.getId() + ", csvFileId=" + this.getCsvFileId() + ", externalId=" + this.getExternalId() + ", type=" + this.getType() + ", title=" + this.getTitle() + ", additional=" + this.getAdditional() + ", code=" + this.getCode() + ", body=" + this.getBody() + ", body2=" + this.getBody2() + ", encrypt=" + this.getEncryptFlag() + ", image=" + this.getImage() + ", file=" + this.getFile() + ", sort=" + this.getSort() + ", related=" + this.getRelated() + ", synonyms=" + this.getSynonyms() + ", antonyms=" + this.getAntonyms() + ", search=" + this.getSearch() + ", parentExternalId=" + this.getParentExternalId() + ")";
    }

    public Integer getId() {
        return this.id;
    }

    public Integer getCsvFileId() {
        return this.csvFileId;
    }

    public String getExternalId() {
        return this.externalId;
    }

    public String getType() {
        return this.type;
    }

    public String getTitle() {
        return this.title;
    }

    public String getAdditional() {
        return this.additional;
    }

    public String getCode() {
        return this.code;
    }

    public String getEncryptFlag() {
        return this.encryptFlag;
    }

    public String getImage() {
        return this.image;
    }

    public String getFile() {
        return this.file;
    }

    public String getSort() {
        return this.sort;
    }

    public String getRelated() {
        return this.related;
    }

    public String getSynonyms() {
        return this.synonyms;
    }

    public String getAntonyms() {
        return this.antonyms;
    }

    public String getSearch() {
        return this.search;
    }

    public String getParentExternalId() {
        return this.parentExternalId;
    }

    public CsvRow() {
    }

    /**
     * Rows with an id are equal when their ids are equal; when both ids are null only the same
     * instance counts, which matches hashCode below.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (this.getClass() != o.getClass()) {
            return false;
        } else {
            CsvRow item = (CsvRow)o;
            if (item.getId() != null || this.getId() != null) {
                return this.getId().equals(item.getId());
            } else {
                return this == item;
            }
        }
    }

    /**
     * Uses the id's hash so rows equal by id hash alike; rows without an id fall back to the
     * identity hash.
     */
    public int hashCode() {
        return this.getId() != null ? this.getId().hashCode() : super.hashCode();
    }

    // Decodes the body fields once, keyed by file id, type and row id.
    private void decryptIfEncrypted() {
        // Only the exact string "1" means encoded; null or any other value leaves the fields
        // untouched.
        if ("1".equals(this.encryptFlag)) {
            // The key is the first 8 hex characters of the MD5 of file id, type and row id joined
            // by semicolons; for csvFileId 3, type "word" and id 12 the hashed string is
            // "3;word;12".
            String key = AppHelper.md5Hex(this.csvFileId + ";" + this.type + ";" + this.id).substring(0, 8);
            if (body != null) {
                this.body = AppHelper.xorWithKey(this.body, key);
            }
            // body2 is transformed only when it is not blank, whereas body is transformed whenever
            // it is non-null.
            if (!AppHelper.isBlankString(this.body2)) {
                this.body2 = AppHelper.xorWithKey(this.body2, key);
            }
            // Clearing the flag stops later getter calls from transforming the already decoded
            // text again.
            this.encryptFlag = "0";
        }
    }

    public String getBody() {
        decryptIfEncrypted();
        return body;
    }

    /**
     * Returns body2 when it has text, otherwise body; a blank body2 with body "x" yields "x".
     */
    public String getBody2() {
        decryptIfEncrypted();
        if (AppHelper.isBlankString(body2)) {
            return body;
        } else {
            return body2;
        }
    }

    /**
     * The row key is the same decoded text getBody2 returns, including its fallback to body.
     */
    public String getRowKey() { return getBody2(); }

    @Override
    public String title() {
        return title;
    }

    @Override
    public String title2() {
        return additional;
    }

    @Override
    public String body() {
        return getBody2();
    }

    @Override
    public String id() {
        return externalId;
    }

    /**
     * Reads each column by name from the cursor's current row, so the cursor must already sit on a
     * row and the query must return these column names. Body fields are copied as stored; decoding
     * waits for the getters.
     */
    public static CsvRow fromCursor(Cursor cursor) {
        CsvRow result = new CsvRow();
        result.id = cursor.getInt(cursor.getColumnIndex("id"));
        result.externalId = cursor.getString(cursor.getColumnIndex("externalId"));
        result.csvFileId = cursor.getInt(cursor.getColumnIndex("csvFileId"));
        result.type = cursor.getString(cursor.getColumnIndex("type"));
        result.title = cursor.getString(cursor.getColumnIndex("title"));
        result.additional = cursor.getString(cursor.getColumnIndex("additional"));
        result.code = cursor.getString(cursor.getColumnIndex("code"));
        result.body = cursor.getString(cursor.getColumnIndex("body"));
        result.body2 = cursor.getString(cursor.getColumnIndex("body2"));
        result.encryptFlag = cursor.getString(cursor.getColumnIndex("encrypt"));
        result.image = cursor.getString(cursor.getColumnIndex("image"));
        result.file = cursor.getString(cursor.getColumnIndex("file"));
        result.sort = cursor.getString(cursor.getColumnIndex("sort"));
        result.related = cursor.getString(cursor.getColumnIndex("related"));
        result.synonyms = cursor.getString(cursor.getColumnIndex("synonyms"));
        result.antonyms = cursor.getString(cursor.getColumnIndex("antonyms"));
        result.search = cursor.getString(cursor.getColumnIndex("search"));
        result.parentExternalId = cursor.getString(cursor.getColumnIndex("parentExternalId"));
        return result;
    }

    /**
     * Title, then a blank line made of two CRLF pairs, then the body2-or-body text.
     */
    public String getDisplayText() {
        return title() + "\r\n\r\n" + getBody2();
    }

    /**
     * The moveToFirst result is not checked: with no matching row the reads in fromCursor throw,
     * and the catch logs and returns null. The finally block closes the cursor on every path.
     */
    public static CsvRow findByExternalId(String externalId) {
        Cursor c = null;
        try {
            c = AppQurApplication.getDatabaseHelper().getDatabase().rawQuery("select * from nodes where externalId=?", new String[]{externalId});
            c.moveToFirst();
            return CsvRow.fromCursor(c);
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    public static CsvRow findById(final Integer id) {
        Cursor c = null;
        try {
            c = AppQurApplication.getDatabaseHelper().getDatabase().rawQuery("select * from nodes where id=?", new String[]{id.toString()});
            c.moveToFirst();
            return CsvRow.fromCursor(c);
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Both ids arrive as strings and are bound as query arguments.
     */
    public static CsvRow findByIdAndFileId(final String id, String csvFileId) {
        Cursor c = null;
        try {
            c = AppQurApplication.getDatabaseHelper().getDatabase().rawQuery("select * from nodes where id=? and csvFileId=?", new String[]{id, csvFileId});
            c.moveToFirst();
            return CsvRow.fromCursor(c);
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    public static CsvRow findByTitleOrAdditional(String title, String csvFileId) {
        Cursor c = null;
        try {
            // The title is bound twice so it may match either title or additional,
            // case-insensitively, within one file; when several rows match, the first row the
            // query returns is used.
            c = AppQurApplication.getDatabaseHelper().getDatabase().rawQuery("select * from nodes where (title=? COLLATE NOCASE or additional=? COLLATE NOCASE) and csvFileId=?", new String[]{title, title, csvFileId});
            c.moveToFirst();
            return CsvRow.fromCursor(c);
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
            return null;
        } finally {
            if (c != null) c.close();
        }
    }
}
