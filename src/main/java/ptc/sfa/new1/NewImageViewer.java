/*
 * Shows a list of image file paths as pages of a view pager, starting at a clamped position, and
 * extends the title with the page number and count. The adapter makes one ImageView per page and
 * reads the file's bounds. It picks a power-of-two sample size against the longer side of the
 * pager or screen, decodes in an AsyncTask and sets the bitmap when done. The images list, read
 * once in onCreate, is shared by the adapter and showTitle.
 */
package ptc.sfa.new1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.base.BaseActivity;
import butterknife.BindView;
import butterknife.ButterKnife;
import ptc.sfa.Tools.HackyViewPager;
import ptc.sfa.enterprise.R;

/**
 * A swipeable gallery of picture files: extra "images" (file paths), "position" (first page) and
 * "title". The title shows the page number; each picture is decoded off the UI thread, scaled to
 * the screen.
 */
public class NewImageViewer extends BaseActivity {

    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_TITLE = "title";

    @BindView(R.id.vp) HackyViewPager mViewPager;
    @BindView(R.id.pb) ProgressBar pb;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tv_Title) TextView tvTitle;

    /**
     * Starts empty so the adapter and title never see null when the extra is missing.
     */
    private ArrayList<String> images = new ArrayList<>();
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_image_viewer);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        ArrayList<String> given = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        if (given != null)
            images = given;
        title = getIntent().getStringExtra(EXTRA_TITLE);
        // A missing title falls back to a string resource; it is the prefix of every page title.
        if (title == null)
            title = getString(R.string.iv_title);
        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // The requested position is clamped to 0..size-1, and with an empty list the upper bound
        // is -1, so max gives 0. For example, 5 images and position 9 give 4, shown as 5/5.
        int position = Math.max(0, Math.min(images.size() - 1, getIntent().getIntExtra(EXTRA_POSITION, 0)));
        mViewPager.setCurrentItem(position);
        // The page listener fires only on a change, so the first title is set here directly.
        showTitle(position);
        // One progress bar serves all pages and is hidden by whichever decode finishes first, not
        // necessarily the shown page's.
        pb.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showTitle(int position) {
        // Position is zero-based, so page 0 of 3 reads "(1/3)"; with no images only the plain
        // title shows.
        tvTitle.setText(images.isEmpty() ? title : title + " (" + (position + 1) + "/" + images.size() + ")");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its own ImageView, as returned by instantiateItem.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final String path = images.get(position);
            // Before layout the container width is 0, so the longer side of the screen becomes the
            // decode target instead.
            final int maxSide = container.getWidth() > 0 ? Math.max(container.getWidth(), container.getHeight())
                    : Math.max(container.getResources().getDisplayMetrics().widthPixels, container.getResources().getDisplayMetrics().heightPixels);
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // This pass reads only the image dimensions without allocating pixels.
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, bounds);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    int side = Math.max(bounds.outWidth, bounds.outHeight);
                    options.inSampleSize = 1;
                    // The sample size doubles while the side divided by the next power of two
                    // stays at or above maxSide, so the decoded side never drops below the target.
                    // For example, a 4000 px side with a 1080 target gives 2 (2000 px), since 4
                    // would give 1000. An unreadable file reports -1 and skips the loop.
                    while (maxSide > 0 && side / (options.inSampleSize * 2) >= maxSide)
                        options.inSampleSize *= 2;
                    return BitmapFactory.decodeFile(path, options);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    pb.setVisibility(View.GONE);
                    // A failed decode returns null and shows a platform placeholder icon instead.
                    if (bitmap != null)
                        imageView.setImageBitmap(bitmap);
                    else
                        imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                }
            }.execute();
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the ImageView that instantiateItem returned as this position's key object.
            container.removeView((View) object);
        }
    }
}
