/*
 * Shows a paged grid of products read from the product table through an OrderFilter, with an item
 * count and price summary above it. onCreate must run before onCreateView, because it builds the
 * shared GridLayoutManager and loads the first page, and setupLayout and the adapter depend on
 * both. Later pages load on a background thread in process and are appended to the static products
 * list that the adapter shares. Scrolling, the next and previous buttons and bookmarks all end in
 * isAllowed, which scrolls to a loaded position or fetches another page first. The summary texts
 * come from the temp order table, or from "count----price" strings posted on this fragment's own
 * EventBus.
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import welriDex.PendingOrder;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.Checker;
import ptc.sfa.new1.Classes.OrderFilter;

public class ProductGridFragment2 extends androidx.fragment.app.Fragment implements Checker {
   /**
    * Static, so every instance shares it, and the latest onCreateView replaces it.
    */
   static RecyclerView recyclerView;
   public TextView itemCountText;
   public TextView priceText;
   /**
    * Handle of the most recent background page query, disposed in onDestroy so a late result does
    * not reach the views.
    */
   io.reactivex.disposables.Disposable loadSubscription;
   View pagingLayout;
   Button nextButton;
   Button prevButton;
   RelativeLayout.LayoutParams itemLayoutParams;
   OrderFilter filterOrders;

   /**
    * Set by setupLayout to rows times columns of the view type. The full-width case returns before
    * setting it, so there it keeps 0 or an earlier value, and paging then uses
    * computeJumpPosition.
    */
   int spanCount;
   TextView waitText;
   int childCount;
   /**
    * Used by process both as the query offset and as the first index of the range it reports
    * inserted, so it must equal the list size before each append.
    */
   int totalItemCount;
   /**
    * A private bus, not the default one, so only posts made to this instance reach changeSumText;
    * registered in onStart and unregistered in onDestroy.
    */
   EventBus eventBus = new EventBus();
   PendingOrder settings;
   int viewType = 1;
   boolean showSummary = false;
   boolean fullWidth;
   boolean showImages;
   int columns = 0;
   /**
    * isAllowed returns this at once, while its own posted runnable runs later, so the returned
    * value comes from an earlier scroll.
    */
   boolean scrolledToItem = false;

   int currentPosition;

   /**
    * Shared with the adapter, which receives this same list; process appends pages to it in place,
    * and reloadProducts replaces it.
    */
   static ArrayList<CartItem> products;
   static ProductGridAdapter productAdapter;
   int firstVisiblePosition;

   /**
    * onCreate reads only the "filterOrders" key, so the filter alone is enough.
    */
   public static ProductGridFragment2 newInstance(OrderFilter filterOption) {
      ProductGridFragment2 fragment = new ProductGridFragment2();
      Bundle args = new Bundle();
      args.putSerializable("filterOrders", filterOption);
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * set must not be null, since set.checked is read before anything else is stored.
    */
   public static ProductGridFragment2 newInstanceWithArgs(int idtag, int idbrand, int viewtype, String filterOption, PendingOrder set) {
      ProductGridFragment2 fragment = new ProductGridFragment2();
      Bundle args = new Bundle();
      args.putInt("Viewtype", viewtype);
      args.putInt("idtag", idtag);
      args.putInt("idbrand", idbrand);
      args.putBoolean("Returnmode", set.checked);
      args.putSerializable("set", set);
      // onCreate reads "filterOrders" as an OrderFilter, so the parameters are put into one.
      OrderFilter filter = new OrderFilter();
      filter.tagId = idtag;
      filter.brandId = idbrand;
      filter.viewType = viewtype;
      filter.filterOrdersText = filterOption;
      filter.returnInfo = set;
      args.putSerializable("filterOrders", filter);
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * Any exception, such as one thrown while the adapter is not built yet, is printed and
    * swallowed.
    */
   public void updateAt(int index0) {
      try {
         refreshSummary();
         productAdapter.notifyItemChanged(index0);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Created in onCreate with two spans; setupLayout then sets the real span count.
    */
   static GridLayoutManager gridLayoutManager;

   /**
    * Item count seen when the last page arrived; the scroll listener only clears loading once the
    * count grows past it.
    */
   private int lastTotalItemCount = 0;
   private boolean loading = true;
   private int visibleThreshold = 2;
   /**
    * Becomes false once a page query returns nothing, which ends paging until reloadProducts.
    */
   private boolean hasMore = true;
   int categoryId;


   /**
    * setupLayout must run first, because it fills itemLayoutParams, showImages and fullWidth,
    * which are passed to the adapter.
    */
   private void setupAdapters() {
      setupLayout();

      productAdapter = new ProductGridAdapter(getActivity(), products, itemLayoutParams.height, filterOrders, settings, showImages, this, eventBus, fullWidth);
      new ProductListAdapter(getActivity(), products, itemLayoutParams.height, showSummary, filterOrders, settings, itemCountText, priceText, showImages, this, fullWidth);
      gridLayoutManager.setItemPrefetchEnabled(false);
      recyclerView.setLayoutManager(gridLayoutManager);
      recyclerView.setAdapter(productAdapter);
   }

   private void scrollToTop() {
      try {
         recyclerView.scrollToPosition(0);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }


   private void setupLayout() {
      // viewType is capped at the last index. Each entry is read as "rows-columns", for example
      // "2-3" gives spanCount 6, two grid spans and three columns.
      String viewTypeSetup[] = ProductActivity2.viewTypeNames.get(Math.min(viewType, ProductActivity2.viewTypeNames.size() - 1)).split("-");

      int viewWidth = getResources().getDisplayMetrics().widthPixels;
      // An entry with no dash falls back to one row and one column, and view type 0 is saved for
      // the user.
      if (viewTypeSetup == null || viewTypeSetup.length <= 1) {
         viewTypeSetup = new String[]{"1", "1"};
         viewType = 0;
         AppHelper.putUserString("ViewType", "0");
      }
      columns = AppUtils.parseIntOrZero(viewTypeSetup[1]);
      // A column part of "0" means full-width rows of natural height with images, in a single
      // span.
      if (viewTypeSetup[1].equals("0")) {
         itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         showImages = true;
         fullWidth = true;
         gridLayoutManager.setSpanCount(1);

         return;
      }

      spanCount = AppUtils.parseIntOrZero(viewTypeSetup[0]) * AppUtils.parseIntOrZero(viewTypeSetup[1]);
      gridLayoutManager.setSpanCount(AppUtils.parseIntOrZero(viewTypeSetup[0]));

      int size;
      if (viewType == 0) {
         showImages = false;
         size = viewWidth / columns;
      } else {
         // Images are shown unless the pref_image_thumb preference is true.
         showImages = AppHelper.getDefaultBoolean("pref_image_thumb", false) ? false : true;
         // Example: width 1080 px, 3 dp = 9 px, three columns gives 360 - 27 = 333 px per item
         // height.
         size = (viewWidth / columns) - (columns * ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getActivity().getResources().getDisplayMetrics())));
      }
      itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
   }

   public void loadNextPage() {
      // -1 means nothing is laid out; a last position of 0 also falls back to the first visible
      // one.
      currentPosition = gridLayoutManager.findLastVisibleItemPosition();
      if (currentPosition == 0 || currentPosition == -1) {
         currentPosition = gridLayoutManager.findFirstVisibleItemPosition();
      }

      // Kept at 2 if reading the list size throws.
      int size = 2;
      try {
         size = products.size();
      } catch (Exception ignored) {

      }

      // Moves ahead by spanCount for 1, 3, 4 and 6; for example spanCount 6 and last visible 10
      // give 16.
      if (spanCount == 1) {
         currentPosition += 1;
      } else if (spanCount == 4) {
         currentPosition += 4;
      } else if (spanCount == 3) {
         currentPosition += 3;
      } else if (spanCount == 6) {
         currentPosition += 6;
      } else if (spanCount == 0) {
         currentPosition = computeJumpPosition(true);
      } else {
         currentPosition += 1;
      }

      // Clamped to the last loaded item, so the next button never asks for a page load.
      if (currentPosition >= size) currentPosition = size - 1;

      // Posted so the scroll runs after pending layout work.
      if (currentPosition < size) recyclerView.post(new Runnable() {
         @Override
         public void run() {
            isAllowed(currentPosition);
         }
      });
   }

   @Subscribe
   public void changeSumText(String msg) {
      String arz[] = msg.split("----");
      if (arz == null || arz.length != 2) return;
      itemCountText.setText(arz[0]);
      priceText.setText(arz[1]);
   }

   @Override
   public boolean isEmpty() {
      try {
         View v = gridLayoutManager.getFocusedChild();
         if (v != null) {
            v.clearFocus();
            return !(AppHelper.getTempOrderTable().entries != null && AppHelper.getTempOrderTable().entries.size() > 0);
         }
      } catch (Exception e) {
         e.printStackTrace();
         return true;
      }
      return true;
   }


   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The arguments must hold an OrderFilter whose returnInfo and its data are not null, or this
      // throws.
      filterOrders = (OrderFilter) getArguments().getSerializable("filterOrders");
      viewType = filterOrders.viewType;


      settings = filterOrders.returnInfo;
      categoryId = settings.data.code;

      gridLayoutManager = new GridLayoutManager(getActivity(), 2);
      // First page, offset 0; setFilter loads it again once the view exists.
      products = AppHelper.getProductTable().queryProductPage(filterOrders, 0);

   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      View layoutView = inflater.inflate(R.layout.product_gridview, container, false);
      pagingLayout = layoutView.findViewById(R.id.lnpaging);
      waitText = (TextView) layoutView.findViewById(R.id.tvWait);
      priceText = (TextView) layoutView.findViewById(R.id.txtSumpricep);
      itemCountText = (TextView) layoutView.findViewById(R.id.txtSumItemno);

      // The summary texts are hidden when online, though refreshSummary still fills them.
      if (AppConfig.isOnline) {
         itemCountText.setVisibility(View.INVISIBLE);
         priceText.setVisibility(View.INVISIBLE);
      } else {
         itemCountText.setVisibility(View.VISIBLE);
         priceText.setVisibility(View.VISIBLE);

      }
      nextButton = (Button) layoutView.findViewById(R.id.btnnext);
      nextButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            AppHelper.getLogger().log("btn Next clicked", getClass().getSimpleName() + ".btnnext.setOnClickListener()", "clicked");
            loadNextPage();
         }
      });

      prevButton = (Button) layoutView.findViewById(R.id.btnprev);
      prevButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            AppHelper.getLogger().log("btn Prev clicked", getClass().getSimpleName() + ".btnprev.setOnClickListener()", "clicked");
            loadPrevPage();
         }
      });
      recyclerView = (RecyclerView) layoutView.findViewById(R.id.rv);
      if (!AppHelper.getDefaultBoolean("pref_brands_in_products", true) || (AppHelper.getDefaultBoolean("pref_brands_in_products", true) && AppHelper.getDefaultString("pref_brands_in_products_type", "0").equals("1"))) {
         //perferference sabt shode ast ke brand ra neshan ham bedahad ya faghad IN TAR migirad va brand RA nadarim
         recyclerView.setPadding(0, 0, 0, 0);
      }

      gridLayoutManager.setItemPrefetchEnabled(false);
      // loads the next page when the end of the list comes near
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            childCount = ProductGridFragment2.recyclerView.getChildCount();
            totalItemCount = gridLayoutManager.getItemCount();
            firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
            // loading stays true until the adapter count grows, that is until the requested page
            // has arrived, so one scroll cannot request the same page twice.
            if (loading) {
               if (totalItemCount > lastTotalItemCount) {
                  loading = false;
                  lastTotalItemCount = totalItemCount;
               }
            }

            // Example: 40 items, 12 children, first visible 27 gives 28 <= 29, so the next page is
            // fetched at offset 40.
            if (!loading && (totalItemCount - childCount) <= (firstVisiblePosition + visibleThreshold)) {
               if (hasMore && products.size() > 1) {
                  process(totalItemCount);//do not change this
                  loading = true;
               }
            }
         }
      });
      // Order matters: setupAdapters builds productAdapter, which setFilter needs before it
      // reloads products and scrolls to the top.
      refreshSummary();
      setupAdapters();
      setFilter(filterOrders);
      return layoutView;
   }


   @Override
   public void onDestroy() {
      super.onDestroy();
      // Unregistering here rather than in onStop keeps the bus registered while the fragment is
      // stopped.
      if (eventBus.isRegistered(this)) eventBus.unregister(this);
      if (loadSubscription != null && !loadSubscription.isDisposed()) loadSubscription.dispose();
   }


   @Override
   public void onSaveInstanceState(Bundle outstate) {
      super.onSaveInstanceState(outstate);
   }

   @Override
   public void onStart() {
      super.onStart();
      if (!eventBus.isRegistered(this)) eventBus.register(this);
   }

   public void loadPrevPage() {
      // Mirrors loadNextPage, moving back by spanCount; for example spanCount 4 and last visible 9
      // give 5.
      currentPosition = gridLayoutManager.findLastVisibleItemPosition();

      if (currentPosition == 0 || currentPosition == -1) {
         currentPosition = gridLayoutManager.findFirstVisibleItemPosition();
      }
      if (spanCount == 1) {
         currentPosition -= 1;

      } else if (spanCount == 4) {
         currentPosition -= 4;
      } else if (spanCount == 3) {
         currentPosition -= 3;
      } else if (spanCount == 6) {
         currentPosition -= 6;
      } else if (spanCount == 0) {
         currentPosition = computeJumpPosition(false);
      } else {
         currentPosition -= 1;
      }

      // Only the lower bound is clamped; positions past the end are handled by isAllowed.
      if (currentPosition < 0) currentPosition = 0;

      recyclerView.post(new Runnable() {
         @Override
         public void run() {
            isAllowed(currentPosition);
         }
      });
   }

   /**
    * Reloads page 0 and resets paging state so the scroll listener starts over. totalItemCount is
    * set to the new size so later appends start at its end.
    */
   public void reloadProducts() {
      refreshSummary();
      products = AppHelper.getProductTable().queryProductPage(filterOrders, 0);
      hasMore = true;
      loading = true;
      lastTotalItemCount = 0;
      totalItemCount = products.size();
      productAdapter.setProducts(products);
   }

   /**
    * Both figures come from the temp order table for the order type given by the session's
    * computeChecksum; isDrawerMode only chooses the label text. Failures are logged, not thrown.
    */
   public void refreshSummary() {
      try {
         itemCountText.setText(ProductActivity2.isDrawerMode ? getString(R.string.penumtype) + ": " + String.valueOf(AppHelper.getTempOrderTable().sumQuantityByOrderType(AppHelper.getSession().computeChecksum().typeCode)) : getString(R.string.count_abv) + ": " + String.valueOf(AppHelper.getTempOrderTable().sumQuantityByOrderType(AppHelper.getSession().computeChecksum().typeCode)));
         priceText.setText(ProductActivity2.isDrawerMode ? getString(R.string.total_price) + ": " + AppUtils.formatDecimal(AppHelper.getTempOrderTable().sumDiscountedTotal(AppHelper.getSession().computeChecksum().typeCode)) : getString(R.string.price_abv) + ": " + AppUtils.formatDecimal(AppHelper.getTempOrderTable().sumDiscountedTotal(AppHelper.getSession().computeChecksum().typeCode)));
      } catch (Exception e) {
         AppHelper.getErrorLogger().logError(e, e.getStackTrace(), "refreshsum()  productfragmentbycursor", 1);
      }
   }

   public void restoreBookmark() {
      if (AppHelper.getUserBoolean("bookmarked", false)) {
         try {
            // Takes the part of "book_pos" before the first dash as the item index; a missing or
            // non-numeric value throws and is caught below.
            int indexs = Integer.parseInt(AppHelper.getUserString("book_pos", "").split("-")[0]);
            isAllowed(indexs);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   //why grab a negative value by this??
   private int computeJumpPosition(boolean forward) {
      // Example: first completely visible 4, last visible 11 gives a span of 7, so forward returns
      // 18 and backward returns -3, which loadPrevPage raises to 0.
      int first = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
      int last = gridLayoutManager.findLastVisibleItemPosition();
      int visibleCount = last - first;
      if (forward) {
         return last + visibleCount;
      } else {
         return first - visibleCount;
      }
   }

   public void setFilter(OrderFilter filterOption) {
      // Requires productAdapter, so it can only run after setupAdapters.
      filterOrders = filterOption;
      productAdapter.setFilterOrders(this.filterOrders);
      reloadProducts();
      scrollToTop();
   }


   @Override
   public boolean isAllowed(int position) {
      // Both branches scroll for any position below the list size; the stored "ViewType" only
      // decides which branch handles the last item.
      int max = products.size();
      int current = gridLayoutManager.findFirstVisibleItemPosition();
      if (position + 1 < max && !AppHelper.getUserString("ViewType", "0").equals("0")) {
         recyclerView.post(new Runnable() {
            @Override
            public void run() {
               // Positions within ten items of the first visible one are scrolled to smoothly, and
               // farther ones are jumped to at once; for example from 5, item 14 scrolls smoothly
               // and item 40 jumps.
               if (isInRange(current, position)) {
                  try {
                     recyclerView.smoothScrollToPosition(position);
                     scrolledToItem = true;
                  } catch (Exception e) {
                     scrolledToItem = false;
                     e.printStackTrace();
                  }
               } else {
                  try {
                     recyclerView.scrollToPosition(position);
                     scrolledToItem = true;
                  } catch (Exception e) {
                     e.printStackTrace();
                     scrolledToItem = false;
                  }
               }
            }
         });
      } else {
         if (position < max) {
            recyclerView.post(new Runnable() {
               @Override
               public void run() {
                  if (isInRange(current, position)) {
                     try {
                        recyclerView.smoothScrollToPosition(position);
                        scrolledToItem = true;
                     } catch (Exception e) {
                        e.printStackTrace();
                        scrolledToItem = false;
                     }
                  } else {


                     try {
                        recyclerView.scrollToPosition(position);
                        scrolledToItem = true;
                     } catch (Exception e) {
                        e.printStackTrace();
                        scrolledToItem = false;
                     }
                  }
               }
            });
         } else {
            // The position is not loaded yet, so the next page is fetched and afterLoad calls
            // isAllowed again with the same position. An empty page clears hasMore, which ends the
            // retries.
            if (hasMore) {
               process(totalItemCount, position);//do not change this
            }
         }
      }
      return scrolledToItem;
   }

   @Override
   public boolean isInRange(int current, int position) {
      // True when both positions are at most ten items apart, in either direction.
      return Math.abs(current - position) <= 10;
   }

   @Override
   public void process(Integer... args) {
      waitText.setVisibility(View.VISIBLE);
      loadSubscription = io.reactivex.Observable.fromCallable(new java.util.concurrent.Callable<ArrayList<CartItem>>() {
         @Override
         public ArrayList<CartItem> call() throws Exception {
            return AppHelper.getProductTable().queryProductPage(filterOrders, args[0]);
         }
      }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<ArrayList<CartItem>>() {
         @Override
         public void accept(ArrayList<CartItem> cartItems) throws Exception {
            if ((cartItems == null || cartItems.size() == 0)) {
               // An empty result ends paging, but afterLoad still hides the wait text and reports
               // the range.
               hasMore = false;
               afterLoad(args.length != 1 ? args[1] : -1);
            } else {
               if (cartItems != null && cartItems.size() > 0) {
                  products.addAll(cartItems);
               }
               afterLoad(args.length != 1 ? args[1] : -1);

            }
         }

         private void afterLoad(Integer index) {
            waitText.setVisibility(View.GONE);
            // Reports only the appended range, for example 40 items plus a page of 20 inserts
            // 40..59, and totalItemCount becomes 60.
            productAdapter.notifyItemRangeInserted(totalItemCount, products.size() - totalItemCount);
            totalItemCount = products.size();

            if (index != -1) {
               isAllowed(index);
            }
         }
      });
   }


}
