/*
 * Untitled dialog that lists cursor rows through a SearchCursorAdapter and passes every edit of
 * its search box to the caller's TextWatcher. Tapping a row writes that row's label into the
 * caller's result view as text and its id as the tag, then closes the dialog. setCursor swaps in a
 * new adapter, so a caller can refresh the list with a fresh cursor, for example from the watcher.
 */
package welriDex;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ptc.sfa.enterprise.R;

public class SearchListDialog extends Dialog {
	public ListView listView;
	public EditText searchInput;
	public TextView titleView;
	
	public SearchListDialog(Context context, Cursor c, TextWatcher textWatcher, final TextView resultView) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_searchview);
		WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().windowAnimations = R.style.dialogfromtop;
		listView = (ListView) findViewById(R.id.lst);
		titleView = (TextView) findViewById(R.id.txttitle);
		searchInput = (EditText) findViewById(R.id.txtsearch);
		searchInput.addTextChangedListener(textWatcher);
		// setCursor uses listView, so the view lookups above must run first.
		setCursor(c);
        listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				 if (resultView != null) {
	            	 // Label and id come from the adapter's getters, which read the cursor's
	            	 // current row; getItem moves the cursor to the clicked one first.
	            	 // resultView may be null, and then only dismiss runs.
	            	 listView.getAdapter().getItem(position);
	            	 resultView.setText(((SearchCursorAdapter)listView.getAdapter()).getLabel());
	            	 resultView.setTag(((SearchCursorAdapter)listView.getAdapter()).getId());
				 }
	            // A failing dismiss is printed and swallowed, so it does not propagate out of the
	            // click handler.
	            try {					 	
					dismiss();
					
				}
	            catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});
	}

	/**
	 * Each call wraps c in a new SearchCursorAdapter and replaces the list's adapter. The click
	 * handler casts whichever adapter is current, so it must stay a SearchCursorAdapter.
	 */
	public void setCursor(Cursor c) {
		SearchCursorAdapter adp = new SearchCursorAdapter(getContext(), c);
		listView.setAdapter(adp);
	}

}
