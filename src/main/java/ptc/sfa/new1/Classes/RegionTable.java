package ptc.sfa.new1.Classes;

import android.content.Context;

/**
 * Sales regions (region) that customers belong to.
 */
public class RegionTable extends BaseRepository {

    public RegionTable(Context context) {
        super(context, "region", "TimeStamp", "idRegion");
    }

    /**
     * The CREATE TABLE statement of region; with backup set, a localid column is added.
     */
    @Override
    public String buildRequestPayload(boolean backup) {
        return "CREATE TABLE IF NOT EXISTS region (" + (backup ? "localid int, " : "") +
                "idRegion int,\n" +
                "Name nvarchar(100),\n" +
                "idParent int,\n" +
                "isDeleted tinyint(1) default 0,\n" +
                "TimeStamp nvarchar(50),\n" +
                "unique(idRegion))";
    }
}
