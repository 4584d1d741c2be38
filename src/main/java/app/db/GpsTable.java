/*
 * Copies the database file of the shared AppHelper.settingsStoreBase helper byte for byte to a
 * given path and returns the copy. The constructor creates that shared helper when none is set, so
 * backupDatabase relies on it existing before it reads the file.
 */
package app.db;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;

public class GpsTable extends BaseDao
{
    public GpsTable(Context ctx)
    {
        super(ctx, "tblgps");
        if(AppHelper.settingsStoreBase == null)
        {
            AppHelper.settingsStoreBase = new AppDatabaseHelper(ctx);
        }
    }

    @Override
    public File backupDatabase(String Destination) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // The source is the settings database file, not the tblgps table this object was built
            // for.
            File currentDB = AppHelper.settingsStoreBase.getDatabaseFile();
            in = new BufferedInputStream(new FileInputStream(currentDB));
            out = new FileOutputStream(Destination);
            // Copy the database file to the destination
            byte[] buf = new byte[1024];
            int len;
            // Reads up to 1024 bytes per pass until read returns -1 at end of file, and writes
            // only the bytes actually read.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
            File bckupdb = new File(Destination);
            // Success returns a File for the destination path; any exception falls through to the
            // final return of null.
            return bckupdb;
        }catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }catch (Exception ex)
        {

        }
        finally
        {
            // closeQuietly runs even after the explicit close calls, so both streams are released
            // on the error paths as well.
            AppUtils.closeQuietly(out);
            AppUtils.closeQuietly(in);
        }
        return null;
    }
}
