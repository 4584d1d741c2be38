/*
 * Picks the list position to preselect among ListItem2 entries, by target id, by the header's
 * lineCount or by a fallback id, depending on whether a header with a nonzero documentId is
 * present. findIndex returns -1 for a null or empty list, 0 when nothing matches, and otherwise a
 * matched index passed through clampIndex.
 */
package ptc.sfa.new1.Classes;

import java.util.ArrayList;

public class ItemFinder {

    int fallbackId;
    ArrayList<ListItem2> items;
    int targetId;
    SalesDocument header;
    public ItemFinder(int fallbackId, ArrayList<ListItem2> items, int targetId, SalesDocument header) {
        this.fallbackId = fallbackId;
        this.items = items;
        this.targetId = targetId;
        this.header = header;
    }

    /**
     * Without a header, the first id equal to targetId (or to fallbackId when the target is 5000)
     * wins. With a header and target 5000, the last item whose id equals lineCount wins, then the
     * first fallbackId match. For example, ids [7,3,7] with lineCount 7 give 2.
     */
    public int findIndex() {
        if(items==null||items.size()==0) return -1;
        // a target id of 5000 means: search by the header's id first, then by the fallback id
        if (header == null || header.documentId == 0) {
            if (targetId != 5000) {
                for (int i = 0; i < items.size(); i++) {
                    ListItem2 item = items.get(i);
                    if (targetId == item.id) {
                        return clampIndex(i);
                    }
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    ListItem2 item = items.get(i);
                    if (fallbackId == item.id) {
                        return clampIndex(i);
                    }
                }
            }
            return 0;
        } else if (header == null || header.documentId == 0) return -1;

        if (targetId != 5000) {
            for (int i = 0; i < items.size(); i++) {
                ListItem2 item = items.get(i);
                if (targetId == item.id) {
                    return clampIndex(i);
                }
            }
            return 0;
        } else {
            int indexItem = -1;
            for (int i = 0; i < items.size(); i++) {
                ListItem2 item = items.get(i);
                if (item.id == header.lineCount)
                    indexItem = i;
            }
            if (indexItem != -1) {
                return clampIndex(indexItem);
            } else {
                for (int i = 0; i < items.size(); i++) {
                    ListItem2 item = items.get(i);
                    if (fallbackId == item.id) {
                        return clampIndex(i);
                    }
                }
                return 0;
            }
        }
    }

    /**
     * Steps down one at a time until the index is below the list size; every caller passes a loop
     * index already below it, so i is returned as is.
     */
    private int clampIndex(int i) {
        return i < items.size() ? i : clampIndex(i - 1);
    }
}
