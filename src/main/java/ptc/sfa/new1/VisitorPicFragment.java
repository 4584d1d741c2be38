/*
 * Builds a column in code with the picture above a take button. Every step gets its path from
 * pictureFile, so display, capture and the recorded activity all use one file. takePicture gives
 * the camera app a FileProvider uri of that file with write permission. On RESULT_OK the picture
 * is reloaded, an activity naming the file is added, and a UserPagenew host refreshes its
 * navigation header.
 */
package ptc.sfa.new1;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppHelper;
import welriDex.Toaster;

/**
 * The visitor's own picture (the drawer header's avatar, /PTCSFA/vis-&lt;visitor id&gt;.jpg): shows it
 * and takes a new one with the camera, which is recorded as a visitorPic activity.
 */
public class VisitorPicFragment extends Fragment {
    /**
     * Request code checked in onActivityResult; any other code, or a result other than OK, is
     * ignored.
     */
    private static final int TAKE_PICTURE = 4411;
    private ImageView imageView;

    public static VisitorPicFragment newInstance() {
        return new VisitorPicFragment();
    }

    private File pictureFile() {
        // The name changes with the agent id, so each visitor has a separate file. getBasePath
        // must end with a separator for the name to join correctly.
        return new File(AppConfig.getBasePath() + "vis-" + AppHelper.getSessionStore().getAgentIdText() + ".jpg");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        // Height 0 with weight 1 lets the image take the space left above the button.
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button take = new Button(getContext());
        take.setText(R.string.visitor_pic_take);
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        root.addView(take);
        showPicture();
        return root;
    }

    private void showPicture() {
        File file = pictureFile();
        // A missing or undecodable file shows the default vis drawable.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else
            imageView.setImageResource(R.drawable.vis);
    }

    private void takePicture() {
        File file = pictureFile();
        // Creates the folder so the camera app can write into it; the result of mkdirs is not
        // checked.
        file.getParentFile().mkdirs();
        // The authority is the package name plus ".provider", which must match a FileProvider the
        // app declares.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // The camera writes to the same file, so the old picture is replaced only when a
            // capture is saved.
            startActivityForResult(capture, TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Toaster.makeText(getContext(), getString(R.string.visitor_pic_no_camera), Toast.LENGTH_SHORT, -1).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PICTURE || resultCode != Activity.RESULT_OK)
            return;
        showPicture();
        try {
            // A failure to record the activity is printed and does not undo the picture already
            // shown.
            AppHelper.getWorkOrderStore().addSimpleActivity(ActivityType.visitorPic.getCode(), pictureFile().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a UserPagenew host gets its drawer header rebuilt to show the new avatar.
        if (getActivity() instanceof UserPagenew)
            ((UserPagenew) getActivity()).setupNavigationHeader();
    }
}
