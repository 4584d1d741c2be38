/*
 * Lists the downloaded files by category and opens the tapped one in an outside viewer.
 * onCreateView fills the files list and a caption list in the same order, so a row's position
 * picks its record in open. open builds the file path under the app's base folder and hands a
 * content URI to a viewer app.
 */
package ptc.sfa.new1;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.FileRecord;
import ptc.sfa.new1.Classes.ProductGroup;
import welriDex.Toaster;

/**
 * The files page: the company's files (catalogues, price lists, ...) of each file category that
 * have not expired, as the file category table lists them, and that sync downloaded; a tap opens
 * the file in an app that shows its type.
 */
public class Bank extends Fragment {
    /**
     * Kept in the same order as the adapter's captions, so a row position indexes straight into
     * it.
     */
    private final ArrayList<FileRecord> files = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        TextView empty = new TextView(getContext());
        empty.setText(R.string.files_empty);
        empty.setPadding(32, 32, 32, 32);
        // Cleared first because the view can be created again for the same fragment, which would
        // otherwise add each file twice.
        files.clear();
        ArrayList<String> captions = new ArrayList<>();
        try {
            for (ProductGroup category : AppHelper.getSurveyTable().verifyChecksum()) {
                for (FileRecord f : category.items) {
                    files.add(f);
                    // The caption is the file caption, then on a new line the category name, plus
                    // " - description" when a description is present.
                    captions.add(f.caption + "\n" + category.groupName
                            + (f.description == null || f.description.isEmpty() ? "" : " - " + f.description));
                }
            }
        } catch (Exception e) {
            // A failure while reading keeps the files read so far; the page then shows those, or
            // the empty text.
            e.printStackTrace();
        }
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, captions));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(files.get(position));
            }
        });
        // With no files, the empty-message view is returned in place of the list.
        if (files.isEmpty())
            return empty;
        return list;
    }

    private void open(FileRecord record) {
        // Files are looked for under the "Files/" folder of AppConfig.getBasePath(); a missing
        // file means sync has not downloaded it.
        File file = new File(AppConfig.getBasePath() + "Files/" + record.fileName);
        if (!file.exists()) {
            Toaster.makeText(getContext(), getString(R.string.files_not_downloaded), Toast.LENGTH_SHORT, -1).show();
            return;
        }
        // The authority must match a FileProvider declared for this package with the ".provider"
        // suffix, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file);
        // The read-permission flag lets the viewer app open the content URI.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, record.mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(view);
        } catch (ActivityNotFoundException e) {
            Toaster.makeText(getContext(), getString(R.string.files_no_viewer), Toast.LENGTH_SHORT, -1).show();
        }
    }
}
