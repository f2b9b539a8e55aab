/*
 * Feeds a RecyclerView with one row per string given to setLetters, each shown uppercased, with
 * the row at the selected position drawn bold in a blue color and every other row in normal gray.
 * setSelectedPosition moves the highlight and asks only the old and new rows to rebind. setLetters
 * only stores the list and triggers no refresh, and the list must be set before the view asks for
 * the item count.
 */
package com.norvino.fruits.plus.fragments.csv;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;

import java.util.ArrayList;

// ===========================================================================
//     AlphabetIndexAdapter
// ===========================================================================

public class AlphabetIndexAdapter extends RecyclerView.Adapter<AlphabetIndexAdapter.LetterHolder> {
    ArrayList<String> letters;

    public void setLetters(final ArrayList<String> letters) {
        this.letters = letters;
    }

    @Override
    public LetterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View row = inflater.inflate(R.layout.holder_alphabet_index, parent, false);
        return new LetterHolder(row);
    }

    /**
     * Starts at 0, so the first letter is highlighted until a selection is made.
     */
    int selectedPosition;
    int previousPosition;

    /**
     * Both rows are refreshed so the old one turns gray again; moving from 2 to 5 sets
     * previousPosition to 2 and rebinds rows 2 and 5. Selecting the same position again just
     * refreshes that one row twice.
     */
    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(LetterHolder holder, int position) {
        holder.letterView.setText(letters.get(position).toUpperCase());

        // Colors come from the application instance's resources, not from the holder's context.
        Resources res = AppQurApplication.getInstance().getResources();
        if (selectedPosition == position) {
            holder.letterView.setTextColor(res.getColor(R.color.darker_blue4));
            holder.letterView.setTypeface(null, Typeface.BOLD);
        } else {
            holder.letterView.setTextColor(res.getColor(R.color.darker_gray1));
            holder.letterView.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public int getItemCount() {
        return letters.size();
    }

    class LetterHolder extends RecyclerView.ViewHolder {
        TextView letterView;

        public LetterHolder(View itemView) {
            super(itemView);
            letterView = (TextView) itemView.findViewById(R.id.alphabet_char);
        }
    }
}
