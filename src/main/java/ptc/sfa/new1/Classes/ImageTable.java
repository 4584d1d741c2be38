package ptc.sfa.new1.Classes;

import android.content.Context;

/**
 * Product and brand gallery images (tblImages); modifydate is stamped by the UpdateLastTime trigger.
 */
public class ImageTable extends BaseRepository {

    public ImageTable(Context context) {
        super(context, "tblImages", "TimeStamp", "Idimage");
    }

    /**
     * The CREATE TABLE statement of tblImages; with backup set, a localid column is added.
     */
    @Override
    public String buildRequestPayload(boolean backup) {
        return "CREATE TABLE IF NOT EXISTS tblImages (" + (backup ? "localid int, " : "") +
                "Idimage int,\n" +
                "idGallery int,\n" +
                "filename nvarchar(255),\n" +
                "isDeleted tinyint(1) default 0,\n" +
                "TimeStamp nvarchar(50),\n" +
                "modifydate datetime,\n" +
                "unique(Idimage))";
    }
}
