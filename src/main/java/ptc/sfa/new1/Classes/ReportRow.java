/*
 * Plain holder for one report row, with public fields and no behaviour.
 */
package ptc.sfa.new1.Classes;

public class ReportRow {
    public int idRecord;
    public String timestamp;
    public String description;
    public int count;
    public String label;
    public String extraInfo;
}
