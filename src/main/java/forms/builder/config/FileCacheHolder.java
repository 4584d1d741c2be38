package forms.builder.config;

import java.util.ArrayList;
import java.util.List;

import ptc.sfa.new1.Classes.FileRecord;

/**
 * The files waiting to be downloaded after a sync: the records of the "files" table that are not
 * on the device yet, their download URLs, and the base URL of the forms' static files.
 */
public class FileCacheHolder {
    /** Base URL of the static files of the forms (formbuilder/getStaticFiles). */
    public static String baseFormUrl;
    /** Files queued for download. */
    public static List<FileRecord> fileRecords = new ArrayList<>();
    /** Full URLs of the queued files, in the order of fileRecords. */
    public static List<String> filePaths = new ArrayList<>();
}
