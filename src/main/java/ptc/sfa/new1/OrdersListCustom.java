/*
 * Same order list as OrdersListBasic, but the query also passes AppHelper.isAdminUser() and the
 * adapter is built with an extra true flag. The adapter is attached only when both the recycler
 * view and the adapter are non-null, while the orders and adapter fields are replaced either way.
 */
package ptc.sfa.new1;

import android.os.Bundle;

import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.orders.OrderRVAdapter;

/**
 * Order list of a customer, loaded with the admin flag.
 */
public class OrdersListCustom extends OrdersList {

    public static OrdersListCustom newInstance(int idcus) {
        OrdersListCustom fragment = new OrdersListCustom();
        Bundle args = new Bundle();
         args.putInt("idcus",idcus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadAdapter() {
        String t1=AppHelper.getStringPref("tvT1",null);
        String t2=AppHelper.getStringPref("tvT2",null);
         orders= AppHelper.getReturnStore().getOrders(customerId,t1,t2,"0", AppHelper.isAdminUser());
         adapter =new OrderRVAdapter(getActivity(),orders,rView, true);
        if(rView!=null && adapter!=null) {
            rView.setAdapter(adapter);
        }


    }
}
