/*
 * Base RecyclerView adapter that reads items from a database Cursor. It counts the cursor's rows,
 * takes item ids from its "id" column, and on bind moves the cursor to the position before handing
 * it to bindCursorToHolder. swapCursor replaces the cursor and refreshes the whole list.
 */
package com.norvino.fruits.plus.fragments.csv;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Context context;
    private boolean hasValidCursor;
    private int idColumnIndex;
    private Cursor cursor;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.hasValidCursor = cursor != null;
        // getColumnIndex gives -1 when there is no "id" column, whereas swapCursor uses
        // getColumnIndexOrThrow and fails at once on such a cursor.
        this.idColumnIndex = hasValidCursor ? this.cursor.getColumnIndex("id") : -1;
    }

    @Override
    public int getItemCount() {
        if (hasValidCursor && cursor != null) {
            return cursor.getCount();
        }

        return 0;
    }

    @Override
    public long getItemId(int position) {
        if (hasValidCursor && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumnIndex);
        }

        // 0 is returned when there is no cursor or the position cannot be reached.
        return 0;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!hasValidCursor) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        bindCursorToHolder(holder, cursor);
    }

    public abstract void bindCursorToHolder(VH holder, Cursor cursor);

    /**
     * Returns null if the same cursor is passed again, in which case no refresh happens. Otherwise
     * it returns the previous cursor, which this method leaves open for the caller.
     */
    public Cursor swapCursor(Cursor cursor) {
        if (cursor == this.cursor) {
            return null;
        }

        Cursor oldCursor = this.cursor;
        this.cursor = cursor;

        if (this.cursor != null) {
            this.idColumnIndex = cursor.getColumnIndexOrThrow("id");
            this.hasValidCursor = true;
            notifyDataSetChanged();
        } else {
            this.idColumnIndex = -1;
            this.hasValidCursor = false;
            notifyDataSetChanged();
        }

        return oldCursor;
    }
}
