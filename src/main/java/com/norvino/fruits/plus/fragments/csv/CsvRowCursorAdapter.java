/*
 * Binds the rows of a cursor into RecyclerView holders, choosing the item layout from the screen's
 * layout type: grid, staggered grid, or the list layout for any other type. Each bind builds a
 * fresh CsvRow from the cursor's current row, hands it to the holder, and sets a click listener
 * that passes that row to the OnRowClickListener given to the constructor.
 */
package com.norvino.fruits.plus.fragments.csv;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.Screen;

public class CsvRowCursorAdapter extends CursorRecyclerAdapter<CsvViewHolder> {

    Screen screen;
    CsvListFragment.OnRowClickListener listener;

    public CsvRowCursorAdapter(Context context, Cursor c, Screen screen, CsvListFragment.OnRowClickListener listener) {
        super(context, c);
        this.screen = screen;
        this.listener = listener;
    }

    @Override
    public CsvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        if (screen.getLayoutType()== Screen.LayoutType.GRID) {
            layoutId = R.layout.csv_row_item_grid_image_text;
        } else if (screen.getLayoutType()== Screen.LayoutType.STAGGERED_GRID) {
            layoutId = R.layout.csv_row_item_staggered_grid_image_text;
        } else {
            layoutId = R.layout.csv_row_item_list_image_text_text;
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View row = inflater.inflate(layoutId, parent, false);
        return new CsvViewHolder(row, screen);
    }

    @Override
    public void bindCursorToHolder(CsvViewHolder holder, Cursor c) {
        final CsvRow row = CsvRow.fromCursor(c);
        holder.bindRow(row);
        // The click captures the row object rather than the position, so it reports the row bound
        // here even after the cursor moves on.
        holder.itemView.setOnClickListener(view -> onRowClicked(row, view));
    }

    private void onRowClicked(CsvRow item, View v) {
        listener.onItemClick(item);
    }
}
