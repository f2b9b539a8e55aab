/*
 * Builds a NodeItem from one CSV row so that CSV content is shown like other nodes. The row's type
 * picks the node type, and its external id becomes the id. The screen is the first app screen
 * whose CSV file id matches the row's. Title, subtitle, body and image are filled from the row's
 * text fields.
 */
package com.norvino.fruits.plus.models;

import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.fragments.csv.CsvRow;

import java.util.ArrayList;

import lombok.Getter;

@Getter
public class NodeItemCsvWrapper extends NodeItem {
    CsvRow csvRow;

    public NodeItemCsvWrapper(CsvRow csvRow) {
        this.csvRow = csvRow;
        // valueOf throws on a null or unknown name, and either case falls back to CONTENT.
        try {
            this.nodeType = NodeItem.Type.valueOf(csvRow.type);
        } catch (Exception e) {
            this.nodeType = NodeItem.Type.CONTENT;
        }
        this.id = csvRow.externalId;
        for (Screen screen : App.get().screens) {
            if (screen.hasCsvFile() && screen.byCsvFile != null && AppHelper.objectsEqual(screen.byCsvFile.getId(), csvRow.csvFileId)) {
                this.screen = screen;
                break;
            }
        }
        setCode(csvRow.code);
        setRelated(csvRow.related);
        setSort(csvRow.sort);

        title = new TextComponent();
        Translate t = new Translate();
        t.setText(csvRow.getTitle());
        title.setText(t);

        // title2 and image are created only for non-blank row values, so either can stay null.
        if (!AppHelper.isBlankString(csvRow.additional)) {
            title2 = new TextComponent();
            t = new Translate();
            t.setText(csvRow.getAdditional());
            title2.setText(t);
        }


        body = new ArrayList<>();
        body.add(new Translate(csvRow.getBody()));

        if (!AppHelper.isBlankString(csvRow.image)) {
            image = new Image();
            File imageFile = new File();
            imageFile.setName(csvRow.image);
            imageFile.setRealName(csvRow.image);
            this.image.setImage(imageFile);
            this.image.setType(ImageSimple.Type.IMAGE);
        }
    }
}
