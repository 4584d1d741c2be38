/* Jobs of the products: the catalog, search, grid options, quantities, barcodes and offers, from the app's start. */
package ptc.sfa.new1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CartItem;
import testsupport.AppSession;

/**
 * Every test logs in, downloads and opens the product catalog from a customer's visit screen. It
 * then checks the grid through the fragment's product list, the cards' views and the temporary
 * order table.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
    private AppSession session;
    private Activity products;
    /**
     * Controllers of the screens a test built, destroyed in tearDown; the product screen is put at
     * index 0 so it is torn down before the visit screen that started it.
     */
    private final List<org.robolectric.android.controller.ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        session = AppSession.start();
    }

    @After
    public void tearDown() {
        // the visit's one-second title timer must not outlive the test
        for (org.robolectric.android.controller.ActivityController<?> c : screens) {
            // Pause, stop and destroy are run in lifecycle order for each screen.
            c.pause().stop().destroy();
        }
        session.close();
    }

    /** Logs in, downloads, enters the customer's visit, opens its order page and clicks "new order": the catalog. */
    private Activity openCatalog(int customerId) throws Exception {
        // The download's result is not checked here, unlike in the forms tests.
        assertNotNull(session.login("ali", "ali123"));
        session.download();
        org.robolectric.android.controller.ActivityController<CustomerDashboardActivity> vc = Robolectric.buildActivity(
                CustomerDashboardActivity.class, CustomerDashboardActivity.createIntent(session.app, customerId)).setup();
        screens.add(vc);
        Activity visit = vc.get();
        AppSession.idle(1500);
        ((CustomerDashboardActivity) visit).showOrderFragment();
        AppSession.idle(200);
        visit.findViewById(R.id.btnOrder).performClick();
        AppSession.idle(200);
        // The order button must start ProductActivity2 for a result; that intent carries the order
        // set that the grid and later screens read back.
        Intent started = shadowOf(visit).getNextStartedActivityForResult().intent;
        assertEquals(ProductActivity2.class.getName(), started.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<ProductActivity2> pc = Robolectric.buildActivity(ProductActivity2.class, started).setup();
        screens.add(0, pc);
        products = pc.get();
        AppSession.idle(500);
        return products;
    }

    /** Names of the products the grid holds. */
    private List<String> grid() throws Exception {
        AppSession.idle(300);
        List<String> names = new ArrayList<>();
        // Reads the static product list of ProductGridFragment2 rather than the views, so it shows
        // whatever list that fragment loaded last; the idle first lets a pending load finish.
        for (CartItem c : ProductGridFragment2.products) {
            names.add(c.name);
        }
        return names;
    }

    /** The card of the grid's item at pos (scrolled into view). */
    private View card(int pos) throws Exception {
        RecyclerView rv = products.findViewById(R.id.rv);
        // The explicit measure and layout at 1080 by 1920 make the RecyclerView bind holders;
        // without them the holder lookup gives null and the caller throws.
        rv.scrollToPosition(pos);
        AppSession.idle(200);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks row pos of the drawer's list (the first menu, or the brand/tag/catalog list that replaced it). */
    private void drawerPick(int listId, int pos) throws Exception {
        AppSession.idle(200);
        // Picks on the first menu go back to it first, since an earlier pick may have replaced it
        // with the brand, tag or catalog list.
        if (listId == R.id.lvOrderMenu) {
            backToMainMenu();
        }
        ListView lv = products.findViewById(listId);
        // The row's view is built fresh from the adapter, and the click reaches the list's item
        // listener with that row's id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
        AppSession.idle(300);
    }

    /** Picks an item of the toolbar's options menu. */
    private void menu(int id) throws Exception {
        androidx.appcompat.widget.Toolbar tb = products.findViewById(R.id.toolbar);
        // The item comes from the toolbar's menu and is passed straight to onOptionsItemSelected,
        // without a real tap.
        products.onOptionsItemSelected(tb.getMenu().findItem(id));
        AppSession.idle(300);
    }

    /** Clicks the drawer list's header until the first menu is back. */
    private void backToMainMenu() throws Exception {
        // At most three header clicks; the loop ends as soon as the first menu's list is back in
        // the layout.
        for (int i = 0; i < 3 && products.findViewById(R.id.lvOrderMenu) == null; i++) {
            products.findViewById(R.id.lnheader).performClick();
            AppSession.idle(300);
        }
    }

    @Test
    public void catalogShowsProductsWithPriceVatAndStock() throws Exception {
        openCatalog(1);
        List<String> names = grid();
        // Customer 1's catalog holds six products.
        assertEquals(6, names.size());
        int milk = names.indexOf("شیر کم چرب ۱ لیتری");
        View c = card(milk);
        // The price is shown with thousands separators; the 28,800 beside it is 9% of 320,000.
        assertEquals("320,000", text(c, R.id.txtPrice));
        assertTrue(text(c, R.id.tvTaxAndPrice), text(c, R.id.tvTaxAndPrice).contains("28,800"));
        assertTrue(text(c, R.id.tvInfo), text(c, R.id.tvInfo).contains("240"));
    }

    @Test
    public void drawerMenuAndBrandStripNarrowTheGrid() throws Exception {
        openCatalog(1);
        ListView menu = products.findViewById(R.id.lvOrderMenu);
        // The drawer's first menu has nine rows; the picks below use row 0 favourites, 1 brands, 2
        // tags, 3 catalogs, 5 last order, 6 top offer, 7 discount and 8 all products.
        assertEquals(9, menu.getAdapter().getCount());
        StringBuilder log = new StringBuilder();
        drawerPick(R.id.lvOrderMenu, 0);                       // favourites: none yet
        log.append("fav ").append(grid()).append('\n');
        drawerPick(R.id.lvOrderMenu, 1);                       // brands -> first brand
        drawerPick(R.id.lstbrand, 1);
        log.append("brand ").append(grid()).append('\n');
        backToMainMenu();
        drawerPick(R.id.lvOrderMenu, 2);                       // tags -> first tag
        drawerPick(R.id.lstbrand, 1);
        log.append("tag ").append(grid()).append('\n');
        backToMainMenu();
        drawerPick(R.id.lvOrderMenu, 3);                       // catalogs -> the catalog
        drawerPick(R.id.lstbrand, 0);
        log.append("catalog ").append(grid()).append('\n');
        drawerPick(R.id.lvOrderMenu, 8);                       // all products clears the catalog
        drawerPick(R.id.lvOrderMenu, 5);
        log.append("lastorder ").append(grid()).append('\n');
        drawerPick(R.id.lvOrderMenu, 6);
        log.append("topoffer ").append(grid()).append('\n');
        drawerPick(R.id.lvOrderMenu, 7);
        log.append("discount ").append(grid()).append('\n');
        drawerPick(R.id.lvOrderMenu, 8);
        log.append("all ").append(grid()).append('\n');
        ViewGroup strip = products.findViewById(R.id.llBrand);
        strip.getChildAt(2).performClick();                     // brand strip: second brand
        log.append("strip ").append(grid()).append('\n');
        String[] l = log.toString().split("\n");
        assertEquals("fav []", l[0]);
        assertEquals("brand [شیر کم چرب ۱ لیتری, ماست پرچرب ۹۰۰ گرمی]", l[1]);
        assertEquals("tag [شیر کم چرب ۱ لیتری, نوشابه گازدار ۳۰۰ میلی]", l[2]);
        assertEquals("catalog [شیر کم چرب ۱ لیتری, نوشابه گازدار ۳۰۰ میلی, بیسکویت ساقه طلایی]", l[3]);
        assertEquals("discount [آب معدنی ۱.۵ لیتری]", l[6]);
        // The full grid's line splits into six parts at the five commas between its six names.
        assertEquals(6, l[7].split(",").length);
        assertEquals("strip [آب معدنی ۱.۵ لیتری, نوشابه گازدار ۳۰۰ میلی]", l[8]);
        assertEquals("topoffer [آب معدنی ۱.۵ لیتری, ماست پرچرب ۹۰۰ گرمی, نوشابه گازدار ۳۰۰ میلی]", l[5]);
        assertEquals("lastorder []", l[4]);                    // customer 1 has no earlier order
    }

    @Test
    public void gridMadeFromBrandTagAndSearchTextShowsTheirProducts() throws Exception {
        openCatalog(1);
        // The order set passed to the product screen is reused for the fragments built here.
        welriDex.PendingOrder set = (welriDex.PendingOrder) products.getIntent().getSerializableExtra("set");
        androidx.fragment.app.FragmentManager fm = ((androidx.fragment.app.FragmentActivity) products).getSupportFragmentManager();
        // commitNow attaches the fragment at once; the search text narrows this grid to the one
        // yogurt.
        fm.beginTransaction().replace(R.id.my_fragmentcontainer,
                ProductGridFragment2.newInstanceWithArgs(0, 1, 0, "ماست", set), "p").commitNow();
        assertEquals("[ماست پرچرب ۹۰۰ گرمی]", grid().toString());
        fm.beginTransaction().replace(R.id.my_fragmentcontainer,
                ProductGridFragment.newInstance(0, 1, 0, "", set), "p").commitNow();
        AppSession.idle(300);
        assertEquals(2, ProductGridFragment.products.size());
    }

    @Test
    public void searchByNameInToolbarAndSearchScreen() throws Exception {
        openCatalog(1);
        androidx.appcompat.widget.Toolbar tb = products.findViewById(R.id.toolbar);
        androidx.appcompat.widget.SearchView sv = (androidx.appcompat.widget.SearchView)
                tb.getMenu().findItem(R.id.action_search).getActionView();
        sv.setIconified(false);
        // Submitting the query with true runs the search at once.
        sv.setQuery("ماست", true);
        assertEquals("[ماست پرچرب ۹۰۰ گرمی]", grid().toString());
        // the search screen (setting "pref_product_search")
        android.preference.PreferenceManager.getDefaultSharedPreferences(products).edit().putBoolean("pref_product_search", true).commit();
        // The options menu is rebuilt so that the search-screen item follows the changed setting
        // before it is picked.
        products.invalidateOptionsMenu();
        AppSession.idle(200);
        menu(R.id.action_search2);
        AppSession.idle(200);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(products).getNextStartedActivityForResult();
        assertEquals(ProductSearch.class.getName(), asked.intent.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(ProductSearch.class, asked.intent).setup().get();
        ((android.widget.EditText) search.findViewById(R.id.et)).setText("نوشابه");
        // The idle gives the search screen time to act on the typed text.
        AppSession.idle(500);
        RecyclerView rv = search.findViewById(R.id.rView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals(1, rv.getAdapter().getItemCount());
        // Clicking the only result finishes the search screen; its result is handed back to the
        // product screen, which narrows the grid to that product.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppSession.idle(200);
        assertTrue(search.isFinishing());
        shadowOf(products).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("[نوشابه گازدار ۳۰۰ میلی]", grid().toString());
    }

    @Test
    public void gridOptionsCatalogPagesBookmarkAndFavourite() throws Exception {
        openCatalog(1);
        // catalog-page jump: choose the catalog, then its pages dialog, page 3
        drawerPick(R.id.lvOrderMenu, 3);
        drawerPick(R.id.lstbrand, 0);
        // The catalog's pages dialog lists its pages; picking row 2, page 3, closes the dialog
        // after the grid moves.
        menu(R.id.catalog_pages);
        android.app.Dialog pages = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView pl = pages.findViewById(R.id.list);
        pl.performItemClick(pl.getAdapter().getView(2, null, pl), 2, 2);
        AppSession.idle(1500);
        assertTrue(!pages.isShowing());
        // bookmark the third card, go elsewhere, and come back to it
        View c = card(2);
        // Bookmarking a card stores a user flag saying that a bookmark exists.
        c.findViewById(R.id.iv_bookmark).performClick();
        AppSession.idle(200);
        assertTrue(AppHelper.getUserBoolean("bookmarked", false));
        drawerPick(R.id.lvOrderMenu, 8);
        assertEquals(6, grid().size());
        menu(R.id.bookmark);
        AppSession.idle(1500);
        // The bookmark menu brings back the grid it was taken in, the catalog's three products,
        // rather than the six of all products.
        assertEquals(3, grid().size());
        // favourite toggle: the first card becomes the only favourite
        drawerPick(R.id.lvOrderMenu, 8);
        String first = grid().get(0);
        // After the toggle, the favourites row shows only that first product.
        card(0).findViewById(R.id.iv_fav).performClick();
        AppSession.idle(200);
        drawerPick(R.id.lvOrderMenu, 0);
        assertEquals("[" + first + "]", grid().toString());
        // grid options: sort by article number, view type 2, by brand
        menu(R.id.mnuviewtype);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) d.findViewById(R.id.rdaArtNo)).setChecked(true);
        ((android.widget.CheckBox) d.findViewById(R.id.rdaBrand)).setChecked(true);
        // On accept, the article-number sort is stored as "KartNo" and the second view type, list
        // row 1, as "1", both as user strings.
        ListView types = d.findViewById(R.id.lstShowtype);
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        d.findViewById(R.id.btn_accept).performClick();
        AppSession.idle(300);
        assertEquals("KartNo", AppHelper.getUserString("sortorder", ""));
        assertEquals("1", AppHelper.getUserString("ViewType", ""));
    }

    @Test
    public void bookmarkBringsBackTheGridsViewType() throws Exception {
        openCatalog(1);
        menu(R.id.mnuviewtype);                                 // the second view type, then bookmark a card
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView types = d.findViewById(R.id.lstShowtype);
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        d.findViewById(R.id.btn_accept).performClick();
        AppSession.idle(300);
        card(1).findViewById(R.id.iv_bookmark).performClick();
        AppSession.idle(200);
        ((ViewGroup) products.findViewById(R.id.llBrand)).getChildAt(2).performClick();
        AppSession.idle(300);
        menu(R.id.bookmark);
        AppSession.idle(1500);
        // The bookmark was taken on the full grid, so all six products and view type 1 come back.
        assertEquals(6, grid().size());
        assertEquals(1, ((ProductActivity2) products).filter.viewType);
    }

    @Test
    public void quantitiesOnCardsKeepTheBasketLine() throws Exception {
        // The tax setting is set before the catalog opens so the cards show the price with its
        // tax.
        android.preference.PreferenceManager.getDefaultSharedPreferences(session.app).edit().putBoolean("pref_show_tax", true).commit();
        openCatalog(1);
        int pos = grid().indexOf("ماست پرچرب ۹۰۰ گرمی");
        CartItem item = ProductGridFragment2.products.get(pos);
        // A unitFactor below 1 is taken as 1, so uf is at least 1 for the typed-quantity check.
        int uf = Math.max(1, item.unitFactor);
        View c = card(pos);
        String stockBefore = text(c, R.id.tvInfo);
        c.findViewById(R.id.btn_plus).performClick();
        AppSession.idle(200);
        // The card is looked up again after each change, since the list may rebind or replace its
        // views.
        c = card(pos);
        // one is what a single plus click books, read back by sumPno for the product; two clicks
        // book twice that and a minus click takes one back off.
        int one = AppHelper.getTempOrderTable().sumPno(item.id, 2, item.getPackSizeValue());
        assertTrue(one > 0);
        c.findViewById(R.id.btn_plus).performClick();
        AppSession.idle(200);
        c = card(pos);
        assertEquals(2 * one, AppHelper.getTempOrderTable().sumPno(item.id, 2, item.getPackSizeValue()));
        c.findViewById(R.id.btnMinus).performClick();
        AppSession.idle(200);
        c = card(pos);
        assertEquals(one, AppHelper.getTempOrderTable().sumPno(item.id, 2, item.getPackSizeValue()));
        android.widget.EditText e = c.findViewById(R.id.editProductNo);
        e.setText("5");                                           // typed in packs of the card's unit
        e.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        AppSession.idle(200);
        c = card(pos);
        // The typed 5 is booked as 5 times uf, and the box shows 5 again.
        assertEquals(5 * uf, AppHelper.getTempOrderTable().sumPno(item.id, 2, item.getPackSizeValue()));
        assertEquals("5", text(c, R.id.editProductNo));
        assertTrue(text(c, R.id.tvInfo), !text(c, R.id.tvInfo).equals(stockBefore));
        // 2,250,000 is 5 times the yogurt's price of 450,000 seen in the offers test, and 202,500
        // is 9% of it.
        assertEquals("2,250,000 + مالیات 202,500", text(c, R.id.tvTaxAndPrice));
        // the line stays in the basket when the screen is built again
        products.recreate();
        AppSession.idle(800);
        assertEquals(5 * uf, AppHelper.getTempOrderTable().sumPno(item.id, 2, item.getPackSizeValue()));
    }

    @Test
    public void typedQuantityIsBookedForAProductWithoutPackSize() throws Exception {
        openCatalog(1);
        // a product row whose pack size column is zero, for a salesman (not a delivery user)
        AppHelper.getProductTable().getWritableDatabase().execSQL("update tblProducts set PCsPerPack = 0 where idProduct = 2");
        drawerPick(R.id.lvOrderMenu, 8);                       // all products: the grid reads the rows again
        int pos = grid().indexOf("ماست پرچرب ۹۰۰ گرمی");
        CartItem item = ProductGridFragment2.products.get(pos);
        android.widget.EditText e = card(pos).findViewById(R.id.editProductNo);
        e.setText("5");
        e.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        AppSession.idle(200);
        // With a pack size of 0, the typed 5 is booked as exactly 5.
        assertEquals(5, AppHelper.getTempOrderTable().sumPno(item.id, 2, item.getPackSizeValue()));
        assertEquals("5", text(card(pos), R.id.editProductNo));
    }

    @Test
    public void barcodesAndOffersOfAProduct() throws Exception {
        openCatalog(1);
        int milk = grid().indexOf("شیر کم چرب ۱ لیتری");
        View c = card(milk);
        // The barcode button starts BarcodeList for a result; the milk product has two barcodes.
        c.findViewById(R.id.btnbarcode).performClick();
        Intent asked = shadowOf(products).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeList.class.getName(), asked.getComponent().getClassName());
        Activity bl = Robolectric.buildActivity(BarcodeList.class, asked).setup().get();
        RecyclerView rv = bl.findViewById(R.id.rvBarcodes);
        assertEquals(2, rv.getAdapter().getItemCount());
        int yogurt = grid().indexOf("ماست پرچرب ۹۰۰ گرمی");
        c = card(yogurt);
        // The yogurt card shows its offer label; clicking it opens the offer list with at least
        // one titled row.
        assertEquals(View.VISIBLE, c.findViewById(R.id.tv_offer).getVisibility());
        c.findViewById(R.id.tv_offer).performClick();
        asked = shadowOf(products).getNextStartedActivityForResult().intent;
        assertEquals(NewOfferListActivity.class.getName(), asked.getComponent().getClassName());
        Activity ol = Robolectric.buildActivity(NewOfferListActivity.class, asked).setup().get();
        assertTrue(((ViewGroup) ol.findViewById(R.id.ll_add_view)).getChildCount() > 0);
        assertTrue(text(((ViewGroup) ol.findViewById(R.id.ll_add_view)).getChildAt(0), R.id.tvOfferTitle).length() > 0);
    }

    /** Types qty into the offer row of the unit "عدد" of the product's offers list and accepts; the screen that answered. */
    private Activity takeOffer(String name, int qty) throws Exception {
        // The product's card must show its offer label; the offer list is built from the intent
        // that the click started.
        View c = card(grid().indexOf(name));
        assertEquals(View.VISIBLE, c.findViewById(R.id.tv_offer).getVisibility());
        c.findViewById(R.id.tv_offer).performClick();
        Intent asked = shadowOf(products).getNextStartedActivityForResult().intent;
        Activity ol = Robolectric.buildActivity(NewOfferListActivity.class, asked).setup().get();
        ViewGroup rows = ol.findViewById(R.id.ll_add_view);
        // The count goes into the first row whose detail names the unit; with no such row nothing
        // is typed, and accept is pressed either way.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.tvOfferDetail).contains("عدد")) {
                ((android.widget.EditText) rows.getChildAt(i).findViewById(R.id.etOfferCount)).setText(String.valueOf(qty));
                break;
            }
        }
        ol.findViewById(R.id.fab).performClick();
        AppSession.idle(200);
        // The returned screen is finishing only if the offer was accepted.
        return ol;
    }

    /** The basket lines of a product: "count/offer/discount/price" each. */
    private List<String> lines(int productId) {
        List<String> out = new ArrayList<>();
        // PNo, idOffer, Discount and ProductPrice of each of the product's lines, in order of id;
        // the cursor is closed after the loop.
        android.database.Cursor q = AppHelper.getTempOrderTable().getReadableDatabase().rawQuery(
                "select PNo, idOffer, Discount, ProductPrice from tblTempOrder where PID = ? order by id",
                new String[] {String.valueOf(productId)});
        while (q.moveToNext()) {
            out.add(q.getInt(0) + "/" + q.getInt(1) + "/" + q.getInt(2) + "/" + q.getLong(3));
        }
        q.close();
        return out;
    }

    @Test
    public void offersGiveFreeItemsDiscountOrSpecialPrice() throws Exception {
        openCatalog(1);
        // below the offer's range: refused, nothing stored
        Activity ol = takeOffer("ماست پرچرب ۹۰۰ گرمی", 3);
        // 3 is below the offer's start of 6, so the offer screen stays open and product 2, the
        // yogurt, has no line.
        assertTrue(!ol.isFinishing());
        assertEquals(0, lines(2).size());
        // 12 yogurts with "1 free for each 6, from 6": paid 12 and ((12 - 5) / 6) = 1 free
        ol = takeOffer("ماست پرچرب ۹۰۰ گرمی", 12);
        assertTrue(ol.isFinishing());
        // 12 waters, "each 6: one more at 10% off": 2 more at 10%; 24 sodas, "each 12: one more
        // at the special price 140,000": 2 more at that price
        takeOffer("آب معدنی ۱.۵ لیتری", 12);
        takeOffer("نوشابه گازدار ۳۰۰ میلی", 24);
        // Each line reads count/offer/discount/price: the yogurt has its paid 12 under offer 3 and
        // 1 free at price 0, 12 waters give 12 / 6 = 2 more at 10% discount, and 24 sodas give 24
        // / 12 = 2 more at 140,000.
        assertEquals("[12/3/0/450000, 1/3/0/0]", lines(2).toString());
        assertEquals("[12/4/0/90000, 2/4/10/90000]", lines(3).toString());
        assertEquals("[24/5/0/150000, 2/5/0/140000]", lines(4).toString());
    }

    @Test
    public void quickOrderWithUnits() throws Exception {
        openCatalog(1);
        // The quick order screen gets the order set and product id 2, the yogurt.
        Intent i = new Intent(session.app, welriDex.InstantOrderWithUnitList2.class)
                .putExtra("set", products.getIntent().getSerializableExtra("set")).putExtra("idProduct", 2);
        Activity quick = Robolectric.buildActivity(welriDex.InstantOrderWithUnitList2.class, i).setup().get();
        assertEquals("ماست پرچرب ۹۰۰ گرمی", text(quick.getWindow().getDecorView(), R.id.txtname));
        ViewGroup units = quick.findViewById(R.id.ll);
        for (int u = 0; u < units.getChildCount(); u++) {
            View row = units.getChildAt(u);
            String qty = text(row, R.id.tvUnitName).contains("کارتن") ? "2" : "3";   // 2 cartons of 6, 3 pieces
            ((android.widget.EditText) row.findViewById(R.id.etUnitCount)).setText(qty);
        }
        // The yogurt has two unit rows.
        assertEquals(2, units.getChildCount());
        quick.findViewById(R.id.iv_accept).performClick();
        AppSession.idle(200);
        assertTrue(quick.isFinishing());
        android.database.Cursor q = AppHelper.getTempOrderTable().getReadableDatabase().rawQuery(
                "select sum(PNo) from tblTempOrder where PID = 2", null);
        q.moveToFirst();
        // The booked lines sum to 2 × 6 + 3 = 15 pieces.
        assertEquals(15, q.getInt(0));
        q.close();
        // The search field starts the product search screen for a result.
        quick.findViewById(R.id.txtsearch).performClick();
        assertEquals(ProductSearch.class.getName(), shadowOf(quick).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
