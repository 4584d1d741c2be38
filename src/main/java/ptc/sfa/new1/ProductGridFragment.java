/*
 * Shows products in a RecyclerView grid whose span, page size and item height come from a two-part
 * view-type string such as "2-3", and grows the list in pages fetched with queryProductPage.
 * onCreate loads the first page synchronously, and onCreateView wires the paging buttons and an
 * endless-scroll listener, fills the order totals, builds the adapter and scrolls to
 * ProductActivity2.openCount. The next and previous buttons step by the page size and go through
 * isAllowed. isAllowed scrolls when the position is already loaded and otherwise calls process to
 * fetch more on an I/O thread. process appends the results on the main thread, notifies the
 * adapter of the inserted range and retries the pending scroll.
 */
package ptc.sfa.new1;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import welriDex.PendingOrder;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.Checker;
import ptc.sfa.new1.Classes.OrderFilter;

/**
 * Displays a paged grid of products that loads more items while scrolling.
 */
public class ProductGridFragment extends androidx.fragment.app.Fragment implements Checker {
	/**
	 * Static, like the adapter, layout manager and product list below, so all instances share one
	 * set and each new fragment's onCreate and onCreateView replace them.
	 */
	static RecyclerView productRecycler;
	static BookmarkState gridAdapter;
	static GridLayoutManager gridLayoutManager;
	/**
	 * onCreate fills it with the page at offset 0 and process appends later pages, so its size is
	 * also the offset of the next page.
	 */
	static ArrayList<CartItem> products;
	public TextView priceSumView, itemCountView;
	OrderFilter filterOrders;
	TextView waitView;
	View pagingLayout;
	Button nextButton, prevButton;
	boolean scrolled = false;
	/**
	 * Index into ProductActivity2.viewTypeNames; computeLayout resets it to 0 when the chosen
	 * entry has no dash.
	 */
	int viewType = 1;
	RelativeLayout.LayoutParams itemLayoutParams;
	PendingOrder filterSettings;
	/**
	 * returnMode is set true by computeLayout for the single full-width layout and is passed to
	 * the adapter.
	 */
	boolean showPrice = false, returnMode;
	/**
	 * Second number of the view-type string; it divides panelHeight into item heights.
	 */
	int columnCount = 0;
	boolean loadFullImage = false;
	/**
	 * A savedPosition of 0 means nothing is saved, so paging starts from gridLayoutManager.findFirstVisibleItemPosition().
	 */
	int currentPosition, itemsPerPage, firstVisibleItem, visibleItemCount, totalItemCount, savedPosition = 0;

	/**
	 * Keep track of the total item count for when we need to refresh the content
	 */
	private int previousTotal = 0;

	/**
	 * Is the list loading more data right now?
	 */
	private boolean loading = true;

	/**
	 * The minimum amount of items to have below your current scroll position
	 * before loading more
	 */
	private int visibleThreshold = 2;
	/**
	 * Cleared when a page query returns nothing; after that neither the scroll listener nor
	 * isAllowed asks for more until reload sets it again.
	 */
	private boolean hasMore = true;

	/**
	 * Holds only the most recent page load, since each process call overwrites it.
	 */
	private io.reactivex.disposables.Disposable loadSubscription;

	public ProductGridFragment() {
	}

	/**
	 * Needs the layout manager and products from onCreate, and computeLayout must run first
	 * because it fills itemLayoutParams, returnMode and loadFullImage, which the adapter
	 * constructor reads.
	 */
	private void setupGrid() {
		computeLayout();
		gridAdapter = new BookmarkState(getActivity(), products, itemLayoutParams.height, showPrice, filterOrders, filterSettings, itemCountView, priceSumView, loadFullImage, this, returnMode);
		gridLayoutManager.setItemPrefetchEnabled(false);
		productRecycler.setLayoutManager(gridLayoutManager);
		productRecycler.setAdapter(gridAdapter);
	}

	/**
	 * Worked example: entry "2-3" with panelHeight 900 and viewType 1 on a density-2 screen gives
	 * span 2, itemsPerPage 6, columnCount 3, margin 3 × 2 = 6 px and item height 900 / 3 − 6 =
	 * 294.
	 */
	private void computeLayout() {
		// Only the upper end of viewType is clamped, to the last entry of viewTypeNames.
		String type = ProductActivity2.viewTypeNames.get((Math.min(viewType, ProductActivity2.viewTypeNames.size() - 1)));
		String[] maxColASplit = type.split("-");
		int screenHeight = ProductActivity2.panelHeight;
		// An entry without a dash falls back to "1-1" and persists ViewType "0", which isAllowed
		// also reads.
		if (maxColASplit == null || maxColASplit.length <= 1) {
			viewType = 0;
			maxColASplit = new String[]{"1", "1"};
			AppHelper.putUserString("ViewType", "0");
		}
		columnCount = AppUtils.parseIntOrZero(maxColASplit[1]);
		// A second part of "0" means one full-width row per item with its height taken from its
		// content; itemsPerPage is not set here, so on a fresh fragment it stays 0 and the paging
		// buttons step by one.
		if (maxColASplit[1].equals("0")) {
			itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			returnMode = true;
			gridLayoutManager.setSpanCount(1);
		} else {
			itemsPerPage = AppUtils.parseIntOrZero(maxColASplit[0]) * AppUtils.parseIntOrZero(maxColASplit[1]);
			gridLayoutManager.setSpanCount(AppUtils.parseIntOrZero(maxColASplit[0]));
			int imageHeight;
			if (viewType == 0) {
				loadFullImage = false;
				imageHeight = screenHeight / columnCount;

			} else {
				// Full-size images are loaded unless the pref_image_thumb setting is on.
				loadFullImage = AppHelper.getDefaultBoolean("pref_image_thumb", false) ? false : true;
				// One dip of margin per column, converted to pixels and subtracted from each item
				// height.
				int total_margin = columnCount * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources().getDisplayMetrics());
				imageHeight = (screenHeight / columnCount) - total_margin;
			}
			itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
		}
	}

	@Override
	public boolean isEmpty() {
		// Asks the temporary order table only when some grid item holds focus, clearing that focus
		// first, and returns true when the table has no entries; it also returns true when no item
		// is focused or the check throws.
		boolean check = true;
		try {
			View view = gridLayoutManager.getFocusedChild();
			if (view != null) {
				view.clearFocus();
				return AppHelper.getTempOrderTable().entries == null || AppHelper.getTempOrderTable().entries.size() <= 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			check = true;
		}
		return check;
	}

	public void loadNextPage() {
		// Starts from savedPosition when it is nonzero, else from the first visible item, adds
		// itemsPerPage when it is 1, 3, 4 or 6 and 1 otherwise, then clamps to the last loaded
		// index. Example: savedPosition 0, first visible 4, itemsPerPage 6 and 20 products give
		// 10; with 8 products the result is 7.
		currentPosition = gridLayoutManager.findFirstVisibleItemPosition();
		currentPosition = savedPosition != 0 ? savedPosition : currentPosition;
		int totalCount;
		try {
			totalCount = products.size();
		} catch (Exception ex) {
			// A null list makes size() throw; with this fallback count the target is clamped to at
			// most 1.
			totalCount = 2;
		}
		if (itemsPerPage == 1) {
			currentPosition += 1;
		} else if (itemsPerPage == 4)
			currentPosition += 4;
		else if (itemsPerPage == 3)
			currentPosition += 3;
		else if (itemsPerPage == 6)
			currentPosition += 6;
		else
			currentPosition += 1;
		currentPosition = currentPosition >= totalCount ? totalCount - 1 : currentPosition;
		if (currentPosition < totalCount) {
			// Posted so the scroll happens after pending layout; isAllowed then posts once more.
			productRecycler.post(new Runnable() {
				@Override
				public void run() {
					isAllowed(currentPosition);
				}
			});
		}
		savedPosition = currentPosition;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires a "filterOrders" OrderFilter argument, which both newInstance methods store;
		// without it the next line throws a NullPointerException.
		filterOrders = (OrderFilter) getArguments().getSerializable("filterOrders");
		viewType = filterOrders.viewType;
		filterSettings = filterOrders.returnInfo;
		// Span count 2 is only a starting value that computeLayout replaces.
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		// The first page, at offset 0, is queried synchronously on the calling thread before any
		// view exists.
		products = AppHelper.getProductTable().queryProductPage(filterOrders, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_gridview, container, false);
		pagingLayout = view.findViewById(R.id.lnpaging);
		waitView = (TextView) view.findViewById(R.id.tvWait);
		priceSumView = (TextView) view.findViewById(R.id.txtSumpricep);
		itemCountView = (TextView) view.findViewById(R.id.txtSumItemno);
		// When AppConfig.isOnline is set the totals are hidden but keep their layout space
		// (INVISIBLE, not GONE).
		if (AppConfig.isOnline) {
			itemCountView.setVisibility(View.INVISIBLE);
			priceSumView.setVisibility(View.INVISIBLE);
		} else {
			itemCountView.setVisibility(View.VISIBLE);
			priceSumView.setVisibility(View.VISIBLE);
		}
		nextButton = (Button) view.findViewById(R.id.btnnext);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.getCrashReporterStore().log("btn Next clicked", getClass().getSimpleName() + ".btnnext.setOnClickListener()", "clicked");
				loadNextPage();
			}
		});
		prevButton = (Button) view.findViewById(R.id.btnprev);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.getCrashReporterStore().log("btn Prev clicked", getClass().getSimpleName() + ".btnprev.setOnClickListener()", "clicked");
				loadPreviousPage();
			}
		});
		productRecycler = (RecyclerView) view.findViewById(R.id.rv);
		productRecycler.setPadding(0, 0, 0, 0);
		gridLayoutManager.setItemPrefetchEnabled(false);
		// Endless-scroll listener: loading starts true, and the first scroll that sees more items
		// than previousTotal clears it. When the items left below the visible ones fall within
		// visibleThreshold, the next page is requested from offset totalItemCount. Example: 20
		// items, 6 visible and first visible 12 give 20 − 6 = 14 ≤ 12 + 2, so a load starts, and
		// none starts again until the count exceeds 20.
		productRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				visibleItemCount = productRecycler.getChildCount();
				totalItemCount = gridLayoutManager.getItemCount();
				firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

				if (loading) {
					if (totalItemCount > previousTotal) {
						loading = false;
						previousTotal = totalItemCount;

					}
				}
				if (!loading && (totalItemCount - visibleItemCount)
						<= (firstVisibleItem + visibleThreshold) && hasMore) {
					// End has been reached, load the next chunk
					process(totalItemCount);
					loading = true;
				}

			}

		});
		// setupGrid needs the summary views found above. The grid then scrolls to
		// ProductActivity2.openCount.
		updateSummary();
		setupGrid();
		// When openCount is beyond the loaded items, this triggers page loads until it is reached
		// or the data ends.
		isAllowed(ProductActivity2.openCount);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the pending page query from delivering results after the fragment is destroyed.
		if (loadSubscription != null && !loadSubscription.isDisposed()) {
			loadSubscription.dispose();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void loadPreviousPage() {
		// Mirror of loadNextPage: steps back by itemsPerPage (or 1) from savedPosition or the
		// first visible item and clamps at 0. Reaching 0 also clears the saved position, since a
		// savedPosition of 0 means nothing is saved. The posted runnable scrolls and then focuses
		// the target item if it is already laid out.
		currentPosition = gridLayoutManager.findFirstVisibleItemPosition();
		currentPosition = savedPosition != 0 ? savedPosition : currentPosition;
		if (itemsPerPage == 1) {
			currentPosition = currentPosition - 1;
		} else if (itemsPerPage == 4)
			currentPosition = currentPosition - 4;
		else if (itemsPerPage == 3)
			currentPosition = currentPosition - 3;
		else if (itemsPerPage == 6)
			currentPosition = currentPosition - 6;
		else
			currentPosition = currentPosition - 1;

		currentPosition = currentPosition < 0 ? 0 : currentPosition;

		productRecycler.post(new Runnable() {
			@Override
			public void run() {
				isAllowed(currentPosition);
				View view = gridLayoutManager.findViewByPosition(currentPosition);
				if (view != null)
					view.requestFocus();
			}
		});
		savedPosition = currentPosition;
	}

	public void reload() {
		// Refetches the first page and resets hasMore, loading and previousTotal so the scroll
		// listener pages from the start again; the totals are refreshed first.
		updateSummary();
		products = AppHelper.getProductTable().queryProductPage(filterOrders, 0);
		hasMore = true;
		loading = true;
		previousTotal = 0;
		gridAdapter.notifyDataSetChanged();
	}

	public void updateSummary() {
		// Both labels show the temporary order table's quantity sum and discounted total for the
		// session's computeChecksum().typeCode, and isDrawerMode only switches between the short
		// and long label strings. Any failure, such as views not yet found, is logged instead of
		// thrown.
		try {

			itemCountView.setText(!ProductActivity2.isDrawerMode ? getString(R.string.count_abv) + ": " + String.valueOf(AppHelper.getTempOrderTable().sumQuantityByOrderType(AppHelper.getSession().computeChecksum().typeCode)) : getString(R.string.penumtype) + ": " + String.valueOf(AppHelper.getTempOrderTable().sumQuantityByOrderType(AppHelper.getSession().computeChecksum().typeCode)));
			priceSumView.setText(!ProductActivity2.isDrawerMode ? getString(R.string.price_abv) + ": " + AppUtils.formatDecimal(AppHelper.getTempOrderTable().sumDiscountedTotal(AppHelper.getSession().computeChecksum().typeCode)) : getString(R.string.total_price) + ": " + AppUtils.formatDecimal(AppHelper.getTempOrderTable().sumDiscountedTotal(AppHelper.getSession().computeChecksum().typeCode)));

		} catch (Exception ex) {
			AppHelper.getErrorLogger().log(ex, ex.getStackTrace(), "refreshsum()  productfragmentbycursor", 1);
		}
	}

	public void restoreBookmark() {
		// Scrolls to the number before the first dash of "book_pos" when "bookmarked" is set; a
		// missing or malformed value throws inside the try and is ignored.
		if (AppHelper.getUserBoolean("bookmarked", false)) {
			try {
				String pos[] = AppHelper.getUserString("book_pos", "").split("-");
				isAllowed(Integer.parseInt(pos[0]));
			} catch (Exception ex) {

			}
		}
	}

	public void refreshItem(int selectedPosition) {
		// Refreshes the totals and redraws only the item at selectedPosition; errors are printed,
		// not thrown.
		try {
			updateSummary();
			gridAdapter.notifyItemChanged(selectedPosition);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Stores an OrderFilter of the tag, brand, view type, search text and settings under
	 * "filterOrders", next to the view type, tag, brand, return flag and settings.
	 */
	public static ProductGridFragment newInstance(int idtag, int idBrand, int viewType, String filterOrders, PendingOrder set) {
		// set must not be null, since its checked flag is read.
		ProductGridFragment productFragment = new ProductGridFragment();
		Bundle args = new Bundle();
		args.putInt("Viewtype", viewType);
		args.putInt("idtag", idtag);
		args.putInt("idbrand", idBrand);
		args.putBoolean("Returnmode", set.checked);
		args.putSerializable("set", set);
		// onCreate reads "filterOrders" as an OrderFilter, so the parameters are put into one.
		OrderFilter filter = new OrderFilter();
		filter.tagId = idtag;
		filter.brandId = idBrand;
		filter.viewType = viewType;
		filter.filterOrdersText = filterOrders;
		filter.returnInfo = set;
		args.putSerializable("filterOrders", filter);
		productFragment.setArguments(args);
		return productFragment;
	}

	/**
	 *
	 * @param filterOrders saved order settings
	 * @return a new fragment for the given filter
	 */
	public static ProductGridFragment newInstance(OrderFilter filterOrders) {
		ProductGridFragment productFragment = new ProductGridFragment();
		Bundle args = new Bundle();
		args.putSerializable("filterOrders", filterOrders);
		productFragment.setArguments(args);
		return productFragment;
	}

	/**
	 * @param position product position in grid
	 * @return scrolled
	 */

	//checks if scrolling is allowed then scrolls the recycler accordingly

	@Override
	public boolean isAllowed(final int position) {
		// A position already in products is scrolled to on the next main-loop pass: smoothly when
		// it is within isInRange of the first visible item, otherwise by a jump. A position past
		// the loaded list starts process with the list size as offset and the position as scroll
		// target. finishLoading calls back here, so loading repeats until the target is loaded or
		// a page comes back empty. The returned flag is the one left by an earlier posted scroll,
		// because this one has not run yet.
		final int totalCount = products.size();
		final int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();

		if (position + 1 < totalCount && !AppHelper.getUserString("ViewType", "0").equals("0")) {
			productRecycler.post(new Runnable() {
				@Override
				public void run() {
					if (isInRange(firstVisible, position)) {
						try {
							productRecycler.smoothScrollToPosition(position);
							scrolled = true;
						} catch (Exception ex) {
							scrolled = false;
							ex.printStackTrace();
						}
					} else {
						try {
							productRecycler.scrollToPosition(position);
							scrolled = true;
						} catch (Exception ex) {
							ex.printStackTrace();
							scrolled = false;
						}
					}
				}
			});
		} else if (position < totalCount) {
			productRecycler.post(new Runnable() {
				@Override
				public void run() {
					if (isInRange(firstVisible, position)) {
						try {
							productRecycler.smoothScrollToPosition(position);
							scrolled = true;
						} catch (Exception ex) {
							ex.printStackTrace();
							scrolled = false;
						}
					} else {
						try {
							productRecycler.scrollToPosition(position);
							scrolled = true;
						} catch (Exception ex) {
							ex.printStackTrace();
							scrolled = false;
						}
					}
				}
			});
		} else {
			//load more data
			if (hasMore)
				process(products.size(), position);
		}
		return scrolled;
	}

	/**
	 * calculates the range
	 *
	 * @param firstVisible firstVisible item position
	 * @param position     item position to scroll to
	 * @return true when both positions are at most 10 apart
	 */

	@Override
	public boolean isInRange(int firstVisible, int position) {
		// Example: first visible 3 with position 13 counts as in range, and position 14 does not.
		return Math.abs(firstVisible - position) <= 10;
	}

	@Override
	public void process(final Integer... position) {
		// position[0] is the page offset for queryProductPage, and an optional position[1] is the
		// item to scroll to once the page arrives. The wait label stays visible until
		// finishLoading hides it.
		waitView.setVisibility(View.VISIBLE);
		// The query runs on an RxJava I/O thread and the result is handled on the Android main
		// thread, where products and the adapter are touched.
		loadSubscription = io.reactivex.Observable.fromCallable(new java.util.concurrent.Callable<ArrayList<CartItem>>() {
					@Override
					public ArrayList<CartItem> call() throws Exception {
						return AppHelper.getProductTable().queryProductPage(filterOrders, position[0]);
					}
				})
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.functions.Consumer<ArrayList<CartItem>>() {
					@Override
					public void accept(ArrayList<CartItem> pendingProducts) throws Exception {
						// Size before appending, used by finishLoading as the start of the
						// inserted range.
						totalItemCount = products.size();
						if (pendingProducts != null && pendingProducts.size() != 0) {
							if (pendingProducts != null && pendingProducts.size() > 0)
								products.addAll(pendingProducts);
							finishLoading(position.length != 1 ? position[1] : -1);
						} else {
							// A null or empty page ends paging; finishLoading still runs to hide
							// the wait label and handle the scroll target.
							hasMore = false;
							finishLoading(position.length != 1 ? position[1] : -1);
						}
					}

					private void finishLoading(Integer scrollTo) {
						waitView.setVisibility(View.GONE);
						// Example: 20 items before a 10-item page notify positions 20 to 29, and
						// an empty page notifies a count of 0.
						gridAdapter.notifyItemRangeInserted(totalItemCount, products.size() - totalItemCount);
						totalItemCount = products.size();
						// A pending target re-enters isAllowed, which may fetch yet another page.
						if (scrollTo != -1)
							isAllowed(scrollTo);
					}
				});
	}



}
