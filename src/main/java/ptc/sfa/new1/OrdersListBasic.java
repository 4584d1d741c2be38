/*
 * Order list fragment for one customer: newInstance puts the customer id in the arguments under
 * "idcus", and loadAdapter fetches that customer's orders from the return store, bounded by the
 * tvT1 and tvT2 preference values, and shows them through an OrderRVAdapter.
 */
package ptc.sfa.new1;

import android.os.Bundle;

import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.orders.OrderRVAdapter;

/**
 * Order list of a customer.
 */
public class OrdersListBasic extends OrdersList {

    public static OrdersListBasic newInstance(int idcus) {
        OrdersListBasic fragment = new OrdersListBasic();
        Bundle args = new Bundle();
         args.putInt("idcus",idcus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadAdapter() {
        String t1=AppHelper.getStringPref("tvT1",null);
        String t2=AppHelper.getStringPref("tvT2",null);
         orders= AppHelper.getReturnStore().getOrders(customerId,t1,t2,"0");
         adapter =new OrderRVAdapter(getActivity(),orders,rView);
        if(rView!=null && adapter!=null) {
            rView.setAdapter(adapter);
        }
    }

}
