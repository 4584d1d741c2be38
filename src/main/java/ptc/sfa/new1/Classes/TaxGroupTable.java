/*
 * Repository for the taxgroups table, built with TimeStamp and idTax passed to BaseRepository.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;

public class TaxGroupTable extends BaseRepository {

    public TaxGroupTable(Context context) {
        super(context,"taxgroups", "TimeStamp", "idTax");
    }
    /**
     * softFlag is ignored; idTax is unique but not a primary key.
     */
    @Override
    public String buildRequestPayload(boolean softFlag) {
        return "create table IF NOT EXISTS taxgroups\n" +
                "(\n" +
                "  idTax     int\n" +
                "    unique,\n" +
                "  TaxName   nvarchar(100),\n" +
                "  TaxValue  int,\n" +
                "  isDeleted boolean default 0,\n" +
                "  TimeStamp nvarchar(50)\n" +
                ");";
    }
}
