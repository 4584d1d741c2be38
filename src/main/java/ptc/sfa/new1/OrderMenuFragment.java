package ptc.sfa.new1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActionCallback;
import ptc.sfa.new1.Classes.MenuAction;

/**
 * First page of the product screen's drawer menu: favourites, brands, tags, catalogs, the
 * customer's MSL tag, last-order items, top offers, customer discounts and all products. A tap
 * reports the matching MenuAction code to the host activity, which must implement ActionCallback.
 */
public class OrderMenuFragment extends Fragment {

    /** Menu entries in display order, with their titles. */
    static final MenuAction[] ACTIONS = {
            MenuAction.favClick, MenuAction.allBrandsClick, MenuAction.allTagsClick,
            MenuAction.allCatalogsClick, MenuAction.MSLClick, MenuAction.lastOrderClick,
            MenuAction.TopOfferClick, MenuAction.customerProductDiscount, MenuAction.allProducts};
    static final int[] TITLES = {
            R.string.d2_menu_favorites, R.string.d2_menu_brands, R.string.d2_menu_tags,
            R.string.d2_menu_catalogs, R.string.d2_menu_msl, R.string.d2_menu_last_order,
            R.string.d2_menu_top_offers, R.string.d2_menu_customer_discounts, R.string.d2_menu_all_products};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d2_order_menu, container, false);
        ListView list = view.findViewById(R.id.lvOrderMenu);
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (getActivity() instanceof ActionCallback) {
                    ((ActionCallback) getActivity()).onAction(ACTIONS[position].getCode(), titles[position], "");
                }
            }
        });
        return view;
    }
}
