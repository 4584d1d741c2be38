package ptc.sfa.new1.Classes;

import android.content.Context;

/**
 * Visit path categories (tblPaths) that group the customers of tblVisitPath.
 */
public class PathTable extends BaseRepository {

    public PathTable(Context context) {
        super(context, "tblPaths", "TimeStamp", "idPath");
    }

    /**
     * The CREATE TABLE statement of tblPaths; with backup set, a localid column is added.
     */
    @Override
    public String buildRequestPayload(boolean backup) {
        return "CREATE TABLE IF NOT EXISTS tblPaths (" + (backup ? "localid int, " : "") +
                "idPath int,\n" +
                "Name nvarchar(100),\n" +
                "Description text,\n" +
                "SortOrder INT DEFAULT 0,\n" +
                "isDeleted tinyint(1) default 0,\n" +
                "TimeStamp nvarchar(50),\n" +
                "unique(idPath))";
    }
}
