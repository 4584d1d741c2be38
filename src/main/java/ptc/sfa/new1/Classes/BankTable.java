package ptc.sfa.new1.Classes;

import android.content.Context;

/**
 * Banks (banks) that customer accounts (customerjaris) and settlement cheques refer to.
 */
public class BankTable extends BaseRepository {

    public BankTable(Context context) {
        super(context, "banks", "TimeStamp", "idBank");
    }

    /**
     * The CREATE TABLE statement of banks; with backup set, a localid column is added.
     */
    @Override
    public String buildRequestPayload(boolean backup) {
        return "CREATE TABLE IF NOT EXISTS banks (" + (backup ? "localid int, " : "") +
                "idBank int,\n" +
                "Name nvarchar(100),\n" +
                "AccountNumber nvarchar(100),\n" +
                "isDestination int,\n" +
                "isActive tinyint(1) DEFAULT 0,\n" +
                "isDeleted tinyint(1) default 0,\n" +
                "TimeStamp nvarchar(50),\n" +
                "unique(idBank))";
    }
}
