/*
 * Shows the saved report definitions, each a DateRangeFilter, in a list that is reloaded from
 * AppHelper.reports() each time the activity starts. Tapping a row opens GeneralReport with that
 * filter under "data". The context menu's delete item removes a report by its customerId and then
 * reloads the list.
 */
package ptc.sfa.new1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.base.BaseActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.DateRangeFilter;

public class Reportlist extends BaseActivity {
	ListView listView;
	ReportListAdapter listAdapter;

	/**
	 * A new adapter over a fresh list replaces the old one. The click and delete handlers
	 * therefore index the same list the rows were drawn from.
	 */
	private void reloadList() {
		listAdapter = new ReportListAdapter(AppHelper.reports().computeChecksum());
		listView.setAdapter(listAdapter);

	}

	public class ReportListAdapter extends BaseAdapter {


		public ArrayList<DateRangeFilter> items = null;

		public ReportListAdapter(ArrayList<DateRangeFilter> list) {
			this.items = list;


		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) Reportlist.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.report_row, parent, false);
			}

			// Even positions get list_row_1 and odd ones list_row_2. The colour is set on every
			// call because a recycled row still carries its previous colour.
			if (position % 2 == 0)
				row.setBackgroundColor(Reportlist.this.getApplicationContext().getResources().getColor(R.color.list_row_1));
			else
				row.setBackgroundColor(Reportlist.this.getApplicationContext().getResources().getColor(R.color.list_row_2));

			DateRangeFilter item = items.get(position);

			if(item != null)
				((TextView) row.findViewById(R.id.txtName)).setText(item.keyword);

			return row;
		}


	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.itmdelete:


				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

				// info.position is the long-pressed row, used as an index into the adapter's
				// current list. The report is deleted by its customerId, the same id that
				// ReportGenerator keeps.
				DateRangeFilter model = listAdapter.items.get(info.position);

				AppHelper.reports().deleteReport(model.customerId);

				reloadList();
				break;


		}




		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_list);

		listView = (ListView) findViewById(R.id.lst);


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(getApplicationContext(), GeneralReport.class);
				Bundle extras1 = new Bundle();
				extras1.putSerializable("data", listAdapter.items.get(position));
				intent.putExtras(extras1);
				startActivity(intent);


			}
		});
		registerForContextMenu(listView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);

		super.onCreateContextMenu(menu, v, menuInfo);
	}


	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.hold, R.anim.slide_out_button);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


	}

	@Override
	protected void onStart() {

		// Reloading here means reports saved or deleted on screens opened from this one appear
		// when the user comes back.
		reloadList();
		super.onStart();
	}


}
