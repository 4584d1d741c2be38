/*
 * Builds one level of the product menu as a ListView of brands, catalogs or tags, with a header
 * that leads back up. onCreate picks the data from parentId and from currentId, which holds a
 * MenuAction code. onCreateView then picks the matching setup method, which wires the header and
 * row clicks and attaches an adapter. Every click is forwarded to the host activity as a
 * MenuAction code plus two strings, so the host must implement ActionCallback. selectedId and
 * selectedView hold the single highlighted row shared by all list types.
 */
package ptc.sfa.new1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActionCallback;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.Brand;
import ptc.sfa.new1.Classes.Catalog;
import ptc.sfa.new1.Classes.MenuAction;
import ptc.sfa.new1.Classes.NamedId;

public class ProductMenuFragment extends androidx.fragment.app.Fragment {
	ArrayList<Brand> brands;
	/**
	 * Id of the highlighted row: read from the arguments, changed on each click, and compared by
	 * BrandListAdapter when it draws rows.
	 */
	public int selectedId;
	ArrayList<Catalog> catalogs;
	/**
	 * 0 means a top-level list chosen by currentId, -1 means a tag list with counts for currentId,
	 * and any other value is the brand or tag id that filters the list.
	 */
	int parentId;
	int currentId;
	TextView parentLabel;
	ArrayList<NamedId> tags;
	String parentName;
	String currentName;
	ListView listView;
	LinearLayout header;
	ArrayList<NamedId> secondaryTags;
	public boolean isChildMenu;
	/**
	 * Row currently painted tcw; a click repaints it with brandselector before the new row takes
	 * over, so at most one row stays highlighted.
	 */
	View selectedView;
	int selectedIndex=0;


	public static ProductMenuFragment newInstance(String parentName, String currentName, int parentId,
			int currentId, int selected) {
		ProductMenuFragment fragment = new ProductMenuFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ParentName", parentName);
		bundle.putString("CurrentName", currentName);
		bundle.putInt("Selectedid", selected);
		bundle.putInt("Currentid", currentId);
		bundle.putInt("ParentId", parentId);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void logMarker(){
		Log.d("we did it","we did it");
	}

	private void setupCatalogList() {
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ActionCallback) getActivity()).onAction(
						MenuAction.backToMain.getCode(), "", "");
			}
		});
		// This is the Classes TagAdapter, not the same-package TagAdapter used by setupTagList.
		ptc.sfa.new1.Classes.TagAdapter adapter = new ptc.sfa.new1.Classes.TagAdapter(getActivity(), catalogs);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectedId = catalogs.get(position).id;
				if (selectedView != null) {
					selectedView.setBackgroundResource(R.drawable.brandselector);
				}
				selectedView = view;
				selectedView.setBackgroundResource(R.color.tcw);
				((ActionCallback) getActivity()).onAction(
						MenuAction.catalogClick.getCode(), String.valueOf(id),
						   catalogs.get(position).name);
			}
		});

		listView.setAdapter(adapter);

	}

	private void setupBrandList() {
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ActionCallback) getActivity()).onAction(
						MenuAction.backToMain.getCode(), "", "");

			}
		});

		BrandListAdapter adapter = new BrandListAdapter(brands);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectedId = brands.get(position).id;
				if (selectedView != null) {
					selectedView.setBackgroundResource(R.drawable.brandselector);
				}
				selectedView = view;
				selectedView.setBackgroundResource(R.color.tcw);
				// Brands reached from a tag send the tag id from parentId and the brand id;
				// otherwise the row id from the adapter is sent.
				if (currentId == MenuAction.tagClick.getCode()) {
					((ActionCallback) getActivity())
							.onAction(
									MenuAction.brandByTagClick.getCode(),
									String.valueOf(parentId), String.valueOf(selectedId));
				} else {
					// an id of 0 stands for all products
					if (selectedId != 0)
						((ActionCallback) getActivity()).onAction(MenuAction.brandClick.getCode(),
								String.valueOf(id), brands.get(position).name);
					else {
						((ActionCallback) getActivity())
								.onAction(MenuAction.allProducts.getCode(),
										String.valueOf(id), "");
					}
				}
			}
		});
		listView.setAdapter(adapter);
	}


	/**
	 * selectedPos is compared with brand ids, not positions; if none matches, selectedIndex ends
	 * at brands.size().
	 */
	public void scrollToSelected(int selectedPos){
		if(brands!=null){
			for (selectedIndex = 0; selectedIndex < brands.size(); selectedIndex++) {
				if(brands.get(selectedIndex).id == selectedPos){
					break;
				}
			}

			// Delayed by 100 ms so the list has laid out its rows before selection and focus;
			// getChildAt can return null, which is checked.
			listView.postDelayed(new Runnable() {
				public void run() {
					listView.setSelection(selectedIndex);
					View child = listView.getChildAt(selectedIndex);
					if (child != null) {
						child.requestFocus();
					}
				}
			}, 100);
		}
	}

	public void setupTagList() {

		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In a brand's tag list the header steps back to the tag level; everywhere else it
				// returns to the main menu.
				if (currentId == MenuAction.brandClick.getCode()) {
					((ActionCallback) getActivity()).onAction(
							MenuAction.backTag.getCode(), "", "");
				} else {
					((ActionCallback) getActivity()).onAction(
							MenuAction.backToMain.getCode(), "", "");
				}

			}
		});
		TagAdapter adapter = new TagAdapter(getActivity(), tags);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectedId = tags.get(position).id;
				if (selectedView != null) {
					selectedView.setBackgroundResource(R.drawable.brandselector);
				}
				selectedView = view;
				selectedView.setBackgroundResource(R.color.tcw);
				// A tag inside a brand sends only its id; a top-level tag also sends its name.
				if (currentId == MenuAction.brandClick.getCode()) {
					((ActionCallback) getActivity()).onAction(MenuAction.tagByBrandClick.getCode(),String.valueOf(id),"");

				} else {
					((ActionCallback) getActivity()).onAction(MenuAction.tagClick.getCode(),String.valueOf(id),tags.get(position).name);
				}

			}
		});

		listView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isChildMenu = false;
		parentName = getArguments().getString("ParentName");
		currentName = getArguments().getString("CurrentName");
		currentId = getArguments().getInt("Currentid");
		parentId = getArguments().getInt("ParentId");
		// tags starts empty so setupTagList always has a list, while brands and catalogs stay null
		// unless a branch below loads them.
		tags = new ArrayList<NamedId>();
		// The top level loads the whole list named by currentId. With parentId -1 this is a child
		// menu of tags counted for currentId. Otherwise brandClick loads the tags of brand
		// parentId and tagClick loads the brands of tag parentId.
		if (parentId == 0) {
			if (currentId == MenuAction.allBrandsClick.getCode()) {
				brands = AppHelper.getBrandDao().computeChecksum();
			}else if (currentId == MenuAction.allCatalogsClick.getCode()) {
				catalogs = AppHelper.getCatalogTable().computeChecksum();
			}else if (currentId == MenuAction.allTagsClick.getCode()) {
				tags = AppHelper.getTagTable().verifyChecksum();
			}
		} else if (parentId == -1) {
			tags = AppHelper.getTagTable().getTagsWithProductCount(currentId);
			isChildMenu = true;
		} else {
			if (currentId == MenuAction.brandClick.getCode()) {
				// get tags
				tags = AppHelper.getTagTable().getMaxVersion(parentId + "");
			} else if (currentId == MenuAction.tagClick.getCode()) {
				// get brands
				brands = AppHelper.getBrandDao().getBrandsByTagId(parentId);
			}
		}
		selectedId = getArguments().getInt("Selectedid");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.tag_menu, container, false);
		header = (LinearLayout) root.findViewById(R.id.lnheader);
		TextView txtCurrent = (TextView) root.findViewById(R.id.txtCurrent);
		parentLabel = (TextView) root.findViewById(R.id.txtparent);
		txtCurrent.setText(currentName);
		parentLabel.setText(parentName);
		listView = (ListView) root.findViewById(R.id.lstbrand);
		// parentId -1 is used only when currentId matches none of the codes above; with no match
		// at all, no adapter is set and the list stays empty.
		if (currentId == MenuAction.brandClick.getCode()) {
			setupTagList();
		} else if (currentId == MenuAction.allBrandsClick.getCode()) {
			setupBrandList();
		} else if (currentId == MenuAction.allCatalogsClick.getCode()) {
			setupCatalogList();
		} else if (currentId == MenuAction.tagByBrandClick.getCode()) {
			setupTagList();
		} else if (currentId == MenuAction.tagClick.getCode()) {
			setupBrandList();
		} else if (currentId == MenuAction.brandByTagClick.getCode()) {
			setupBrandList();
		} else if (currentId == MenuAction.allTagsClick.getCode()) {
			setupTagList();
		} else if (parentId == -1) {
			setupTagList();
		}
		return root;
	}

	/**
	 * Inflates a new row on every getView call; getItem returns null, so clicks identify rows
	 * through getItemId, which returns the brand id.
	 */
	class BrandListAdapter extends BaseAdapter {

		ArrayList<Brand> items;

		public BrandListAdapter(ArrayList<Brand> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list, as when onCreate loaded no brands, counts as zero rows.
			try {
				return items.size();
			} catch (Exception ex) {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.product_brand_layout, parent,
					false);
			Brand item = items.get(position);
			ImageView imgView = (ImageView) view
					.findViewById(R.id.imgBrandLogo);
			TextView brandname = (TextView) view
					.findViewById(R.id.txtBrandName);
			TextView noOfProducts = (TextView) view
					.findViewById(R.id.txtproductcount);


			// A count of 12 shows as "(12)".
			noOfProducts.setText("(" + String.valueOf(item.productCount) + ")");
			// first pass reads only the bounds to pick a sample size for a 40x40 logo
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;
			try {
				// No image name leaves the logo blank; an unreadable file is logged, and the row
				// still shows its name and count.
				if (!TextUtils.isEmpty(item.imageName)) {
					try (FileInputStream boundsIn = new FileInputStream(AppConfig.getImagesPath() + item.imageName)) {
						BitmapFactory.decodeStream(boundsIn, null, bmpFactoryOptions);
					}
					bmpFactoryOptions.inSampleSize = AppUtils.calculateInSampleSize(bmpFactoryOptions, 40, 40);
					bmpFactoryOptions.inJustDecodeBounds = false;
					// The file is opened a second time because the bounds pass has already
					// consumed the first stream.
					try (FileInputStream photoIn = new FileInputStream(AppConfig.getImagesPath() + item.imageName)) {
						Bitmap photo = BitmapFactory.decodeStream(photoIn, null, bmpFactoryOptions);
						imgView.setImageBitmap(photo);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			brandname.setText(item.name);
			// The selected row is recorded as selectedView so the next click can restore its
			// background.
			if (item.id == selectedId) {
				view.setBackgroundResource(R.color.tcw);
				selectedView = view;
			} else {
				view.setBackgroundResource(R.drawable.brandselector);
			}
			return view;
		}

	}
}
