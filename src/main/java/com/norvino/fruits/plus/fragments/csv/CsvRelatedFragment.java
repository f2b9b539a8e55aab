/*
 * Shows one CSV row in detail, with a list of related rows of the same CSV file below it. The row
 * is set through setRow or looked up once from the fragment arguments and kept in currentRow. A
 * CsvViewHolder is bound to the whole screen layout. The row's comma-separated related field is
 * resolved into rows, and a tap on one of them is passed to CsvListFragment.openRow. The floating
 * menu items come from the screen's shared node view.
 */
package com.norvino.fruits.plus.fragments.csv;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.fragments.CsvRowSource;
import com.norvino.fruits.plus.fragments.adapters.ItemClickSupport;
import com.norvino.fruits.plus.models.MenuItem;
import com.norvino.fruits.plus.models.NodeView;
import com.norvino.fruits.plus.utils.BackgroundHelper;

import java.util.ArrayList;
import java.util.List;

public class CsvRelatedFragment extends BasicFragment  implements CsvRowSource {

    ViewGroup screenLayout;

    RecyclerView relatedView;


    CsvRow currentRow;

    @Override
    public int getLayoutId() {
        return R.layout.csv_row_view;
    }

    public void setRow(CsvRow row){
        this.currentRow = row;
    }
    /**
     * A row given through setRow takes precedence. Otherwise the external id argument is tried
     * first and the numeric CSV_ROW_ID second. The result is stored, so later calls do no lookup.
     * Returns null when there are no arguments and no row was set.
     */
    public CsvRow getRowFromArgs() {
        Bundle args = getArguments();
        if(currentRow == null && args!=null) {
            currentRow = CsvRow.findByExternalId(args.getString("CSV_ROW_EXTERNAL_ID"));
            if(currentRow==null) {

                currentRow = CsvRow.findById(args.getInt("CSV_ROW_ID"));
            }
        }
        return currentRow;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        screenLayout = (ViewGroup) view.findViewById(R.id.screen_layout);

        applyMargins(screenLayout);

        relatedView = (RecyclerView) view.findViewById(R.id.related_recycler_view);
        relatedView.setLayoutManager(new LinearLayoutManager(getContext()));

        relatedView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        relatedView.setNestedScrollingEnabled(false);

        // The holder wraps the whole screen layout rather than a list item. It uses the screen's
        // shared node view when a screen exists, and takes its key from the bound row.
        CsvViewHolder viewHolder = new CsvViewHolder(screenLayout, getScreen()){
            @Override
            public NodeView getNodeView() {
                if(getScreen() !=null) {
                    return getScreen().getAllNodeView();
                }
                return super.getNodeView();
            }

            @Override
            public String getRowKey() {
                return getRow().getRowKey();
            }
        };
        // No row for the arguments: the screen stays empty.
        if (getRowFromArgs() == null) return;
        viewHolder.bindRow(getRowFromArgs());
        if(viewHolder.descriptionView!=null){
            // Makes links in the HTML description respond to taps.
            viewHolder.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // A blank related field hides the related list, its divider line and its heading together.
        // A failure while loading hides them the same way.
        if(AppHelper.isBlankString(getRowFromArgs().getRelated())) {
            BackgroundHelper.setViewHidden(relatedView, true);
            BackgroundHelper.setViewHidden(getView().findViewById(R.id.related_line), true);
            BackgroundHelper.setViewHidden(getView().findViewById(R.id.related_text), true);

        } else {
            try {
                loadRelatedRows(getRowFromArgs().getRelated(), relatedView);
                BackgroundHelper.setViewHidden(relatedView, false);
                BackgroundHelper.setViewHidden(getView().findViewById(R.id.related_line), false);
                BackgroundHelper.setViewHidden(getView().findViewById(R.id.related_text), false);
            } catch (Exception e) {
                Logger.e(e, e.getMessage());

                BackgroundHelper.setViewHidden(relatedView, true);
                BackgroundHelper.setViewHidden(getView().findViewById(R.id.related_line), true);
                BackgroundHelper.setViewHidden(getView().findViewById(R.id.related_text), true);
            }
        }

    }




    void loadRelatedRows(String related, RecyclerView recyclerView) {

        // Keys are trimmed, and empty keys are skipped. Each key becomes an external id scoped to
        // this row's file. For file 4, "12, 15,," looks up csv_4_12 and csv_4_15. Keys that match
        // no row are dropped, and the order of the rest is kept.
        String [] relatedArray = related.split(",");
        List<CsvRow> rows = new ArrayList<>();
        for(String key : relatedArray){
            if(key.trim().length()==0){
                continue;
            }
            CsvRow rw = CsvRow.findByExternalId("csv_"+getRowFromArgs().csvFileId +"_"+key.trim());
            if(rw!=null) {
                rows.add(rw);
            }

        }

        CsvAdapter adapter = new CsvAdapter();
        adapter.setScreen(getScreen());
        adapter.setRows(rows);

        recyclerView.setAdapter(adapter);
        ItemClickSupport.attach(recyclerView).setOnItemClickListener((list, position, v) -> onRelatedClick(adapter, list, position, v));



    }

    private void onRelatedClick(CsvAdapter adapter, RecyclerView recyclerView, int position, View v) {
        try {
            // Any failure while fetching or opening the tapped row is logged, and the tap has no
            // other effect.
            CsvRow rw = adapter.getRowAt(position);

            CsvListFragment.openRow(rw, getScreen(), getActivity());

        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }

    }
    public static void resetState(){

    }

    @Override
    public CsvRow getCsvRow() {
        // Returns only what setRow or getRowFromArgs has stored, so the result is null until one
        // of them has run.
        return currentRow;
    }

    @Override
    protected boolean hasFabMenu() {

        try {
            // Any exception, for example with no screen or no node view, counts as having no menu.
            return !AppHelper.isEmptyValue(getScreen().getAllNodeView().getFabMenu());
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    protected List<MenuItem> getFabMenuItems() {
        try {
            return getScreen().getAllNodeView().getFabMenu();
        } catch (Exception e) {

        }
        return new ArrayList<>();
    }
}
