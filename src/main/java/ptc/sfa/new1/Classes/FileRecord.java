package ptc.sfa.new1.Classes;

/**
 * One row of the "files" table: a document the company shares with its visitors.
 */
public class FileRecord {
    public int id;
    public String caption;
    public int categoryId;
    public String fileName;
    public String realName;
    public String accessDate;
    public String expireDate;
    public String description;
    public String mimeType;
    public boolean deleted;
    public String timeStamp;
    public int creatorId;
    public boolean hidden;
    public String createDate;
    public boolean downloaded;
}
