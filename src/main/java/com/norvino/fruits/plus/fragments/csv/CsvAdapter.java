/*
 * Feeds a list of CsvRow items to a RecyclerView. onCreateViewHolder inflates one layout
 * regardless of view type and wraps it in a CsvRowCardHolder, and onBindViewHolder casts each
 * holder to CsvViewHolder and binds the row at that position. setRows must be called before
 * layout, since getItemCount reads the list directly.
 */
package com.norvino.fruits.plus.fragments.csv;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.Screen;

import java.util.List;

public class CsvAdapter extends RecyclerView.Adapter {
    List<CsvRow> rows;
    Screen screen;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRowToHolder((CsvViewHolder) holder, position);
    }

    /**
     * Only holders created after this call receive the new screen; existing holders keep the one
     * they were built with.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public void setRows(List<CsvRow> rows){
        this.rows = rows;
    }

    public void bindRowToHolder(CsvViewHolder holder, int position) {
        CsvRow row = rows.get(position);
        holder.bindRow(row);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCsvViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public CsvRow getRowAt(int adapterPosition) {
        return rows.get(adapterPosition);
    }

    public CsvViewHolder createCsvViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.csv_related_list_image_text_text, parent, false);
        return new CsvRowCardHolder(v, screen);
    }
}
