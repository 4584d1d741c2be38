/*
 * Lists settlement receive items awaiting delivery, lets the user pick rows, and confirms delivery
 * by sending a payment summary through a scanner app. loadItems fills items from the receive store
 * and builds one row per item. checkStates holds the selection by row index; row listeners,
 * select-all, buildPaymentSummary, the scanner launch and onActivityResult all share it, and it
 * survives recreation through the saved bundle. Accepting builds a summary and starts a scanner.
 * onActivityResult marks the selected items delivered only when the scanned company id and "items"
 * object match a freshly built summary. checkStates must exist and bindViews must run before
 * loadItems.
 */
package ptc.sfa.new1.tasvieh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import welriDex.Toaster;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.ApkDownloadTask;
import ptc.sfa.new1.Classes.DeliveryConfirmReceiver;

public class DeliverTasviehClientActivity extends BaseActivity
{

	/**
	 * Undelivered items come first, so their indexes line up with checkStates; delivered
	 * other-payment items, when shown, are appended after them.
	 */
	ArrayList<TasviehHeader2> items;
	/**
	 * checkAllItems seeds new selection flags and mirrors the select-all box; checkUnDelivered set
	 * to true hides the delivered other-payment items.
	 */
	public boolean checkAllItems = true, checkUnDelivered=false;
	CheckBox selectAllCheckBox, unDeliveredCheckBox;
	LinearLayout itemsLayout;
	/**
	 * Restored from the bundle and applied once rows are loaded.
	 */
	int scrollY = 0;
	ProgressDialog progressDialog;
	TextView titleView;
	/**
	 * Used both for the package launch and for the generic scan intent; the result is read from
	 * the "SCAN_RESULT" extra.
	 */
	public static final int REQUEST_SCAN = 120;
	/**
	 * Results under this code are read from the "result_" extra instead.
	 */
	public static final int REQUEST_SCAN_ALT = 121;
	/**
	 * Number of undelivered items from the last load; it sizes a freshly built checkStates.
	 */
	int itemCount = 0;
	BroadcastReceiver actionReceiver;
	/**
	 * One selection flag per row index, sent to the scanner app as an extra and saved across
	 * recreation.
	 */
	ArrayList<Boolean> checkStates;

	/**
	 * Clears the layout and inflates rows in list order, so layout child i always shows items
	 * index i, which setAllChecked relies on.
	 */
	private void refreshRows(boolean all)
	{
		itemsLayout.removeAllViews();
		for (int i = 0; i < items.size(); i++)
		{
			View row = createRowView(i);
			itemsLayout.addView(row);
		}
	}

	/**
	 * Writes each flag and the matching row toggle by child index. A row that cannot be found is
	 * logged and the loop continues. Setting a toggle also fires its row listener, which stores
	 * the same value again.
	 */
	private void setAllChecked(boolean check)
	{
		for (int i = 0; i < checkStates.size(); i++)
		{
			checkStates.set(i, check);
			try
			{
				ToggleButton toggle = itemsLayout.getChildAt(i)
						.findViewById(R.id.root_layer).findViewById(R.id.tb);
				toggle.setChecked(check);
			}catch (Exception ignore)
			{
				ignore.printStackTrace();
			}
		}
	}

	/**
	 * True when at least one flag is set; with no flags, including an empty list, it shows an
	 * error toast and returns false.
	 */
	private boolean validateSelection()
	{
		boolean state = false;
		for (int i = 0; i < checkStates.size(); i++)
		{
			if (checkStates.get(i))
				state = true;
		}
		if(!state)
			Toaster.makeText(getBaseContext(),getString(R.string.t_err_select_at_least_onr_row)
					,Toast.LENGTH_SHORT,-1).show();
		return state;
	}
	private void bindViews()
	{
		itemsLayout = (LinearLayout) findViewById(R.id.ll_items);
		selectAllCheckBox = (CheckBox) findViewById(R.id.cb_select_all);
		unDeliveredCheckBox = (CheckBox) findViewById(R.id.cb_unDelivered);
	}

	private void loadItems()
	{
		// A new list on each call, so reloading from the undelivered box or the Continue button
		// never duplicates items.
		items = new ArrayList<TasviehHeader2>();
		items.addAll(AppHelper.getTasviehReceiveStore().getUndeliveredItems());
		itemCount = items.size();
		selectAllCheckBox.setChecked(checkAllItems);
		unDeliveredCheckBox.setChecked(checkUnDelivered);

		// Flags are only built when the list is empty, so flags restored from the bundle or kept
		// from an earlier load survive. Example: 3 undelivered items with checkAllItems true give
		// [true, true, true].
		if (checkStates.size() == 0)
		{
			for (int i = 0; i < itemCount; i++)
			{
				if (checkAllItems)
				{
					checkStates.add(true);
				}
				else
				{
					checkStates.add(false);
				}
			}
		}

		try
		{
			// Falls back to the top when the saved offset cannot be applied.
			findViewById(R.id.sv).scrollTo(0, scrollY);
		}catch (Exception e)
		{
			e.printStackTrace();
			findViewById(R.id.sv).scrollTo(0, 0);
		}

		// Appended only after the flags were sized from the undelivered count, so these rows get
		// indexes past the flags built in this call.
		if(!checkUnDelivered)
			items.addAll(AppHelper.getTasviehReceiveStore().getDeliveredOtherPayment());

		if (items != null && items.size() > 0)
		{
			refreshRows(checkAllItems);
		}
		else
		{
			// The toast is shown first, and the screen closes 300 ms later when there is nothing
			// to deliver.
			Toaster.makeText(getBaseContext(),getString(R.string.t_err_empty_tasvieh_for_delivery)
					,Toast.LENGTH_SHORT,-1).show();

			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					finish();
				}
			}, 300);
		}

		// Registered on every load; setOnClickListener replaces the earlier listener rather than
		// adding one.
		selectAllCheckBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (selectAllCheckBox.isChecked())
				{
					checkAllItems = true;
					setAllChecked(true);
				}
				else
				{
					checkAllItems = false;
					setAllChecked(false);
				}
			}
		});

		unDeliveredCheckBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Reloads the list but keeps checkStates, so existing selections are not reset.
				checkUnDelivered=unDeliveredCheckBox.isChecked();
				loadItems();
			}
		});

		// Pushes the all-selected state onto the newly inflated toggles.
		if (checkAllItems)
		{
			setAllChecked(true);
		}
	}

	/**
	 * The title goes into a custom TextView inside the toolbar; setTitle below sends later title
	 * changes to the same view.
	 */
	private void setupToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView= (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
		titleView.setText(R.string.title_delivery_give);
		setSupportActionBar(toolbar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deliver_tasvieh_client_activity);
		AppHelper.applyTasviehFonts();
		setupToolbar();

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
		// Listens for the "actionn" broadcast until onDestroy unregisters it.
		actionReceiver = new DeliveryConfirmReceiver();
		IntentFilter filter = new IntentFilter("actionn");
		registerReceiver(actionReceiver, filter);

		// Created before the restore step so loadItems always has a list, even on a fresh start.
		checkStates = new ArrayList<Boolean>();

		if (savedInstanceState != null)
		{
			checkAllItems = savedInstanceState.getBoolean("checkAllItems");
			checkUnDelivered = savedInstanceState.getBoolean("checkUnDelivered");
			// Replaces the empty list with the saved flags, which loadItems then keeps.
			checkStates = (ArrayList<Boolean>) savedInstanceState.getSerializable("checks");
			scrollY = savedInstanceState.getInt("sv_y");
		}

		// Views must be bound first because loadItems reads the layout and both checkboxes.
		bindViews();
		loadItems();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Ids handled in onOptionsItemSelected: 1111 accepts, 1118 shows the summary, 0 switches
		// to the manager screen, and 1119 opens help. Order values put help first and accept last.
		menu.add(Menu.NONE, 1111, 10000, R.string.accept)
				.setIcon(R.drawable.ic_done_24dp_w)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 1118, 100, getString(R.string.menu_calculate))
				.setIcon(R.drawable.ic_calculator_w)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 0, 100, getString(R.string.title_delivery_get))
				.setIcon(R.drawable.ic_autorenew_24dp_w)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 1119, 0, getString(R.string.Help))
				.setIcon(R.drawable.ic_help_24dp_w)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Guarded because unregistering a receiver that is not registered throws.
			unregisterReceiver(actionReceiver);
		}catch (Exception ignore)
		{
			ignore.printStackTrace();
		}
	}

	@Override
	public void setTitle(@StringRes int titleId)
	{
		if (titleView != null)
		{
			titleView.setText(titleId);
		}
	}

	/**
	 * Counts and totals the checked rows per payment type key from the invoice store. It writes
	 * "<key>-amount" and "<key>-price" for every key except discount ones. Example: keys [csh,
	 * chk, pos] with two checked cash items priced 100 and 50 give csh-amount 2 and csh-price 150
	 * at the configured scale, with chk and pos at 0.
	 */
	public JSONObject buildPaymentSummary()
	{
		JSONObject summary = new JSONObject();

		ArrayList<String> types = AppHelper.getInvoiceStore().getPaymentTypeKeys();
		ArrayList<Integer> counts = new ArrayList<>();
		ArrayList<BigDecimal> prices = new ArrayList<>();

		// Every key starts at zero, so types with no checked rows still appear in the summary.
		for (int i = 0; i < types.size(); i++)
		{
			counts.add(0);
			prices.add(BigDecimal.ZERO);
		}

		int cashStatus = AppHelper.getInvoiceStore().getCashTypeId();
		int posStatus = AppHelper.getInvoiceStore().getPosTypeId();
		int chequeStatus = AppHelper.getInvoiceStore().getChequeTypeId();
		AppHelper.getInvoiceStore().getDiscountTypeId();

		// Shared across iterations; each branch sets it before use.
		int index = 0;

		for (int i = 0; i < checkStates.size(); i++)
		{

			if (checkStates.get(i))
			{
				if (items.get(i).paymentType == cashStatus)
				{
					// The cash total goes under "csh" when that key exists, otherwise under
					// "cash"; cheque does the same with "chk" and "cheque".
					if (types.contains("csh"))
						index = types.indexOf("csh");
					else if (types.contains("cash"))
						index = types.indexOf("cash");
					counts.set(index, counts.get(index) + 1);
					prices.set(index, prices.get(index).add(items.get(i).price));
				}
				else if (items.get(i).paymentType == chequeStatus)
				{
					if (types.contains("chk"))
						index = types.indexOf("chk");
					else if (types.contains("cheque"))
						index = types.indexOf("cheque");
					counts.set(index, counts.get(index) + 1);
					prices.set(index, prices.get(index).add(items.get(i).price));
				}
				else if (items.get(i).paymentType == posStatus)
				{
					// Requires a "pos" key; indexOf returns -1 without one, and the set call then
					// throws.
					index = types.indexOf("pos");
					counts.set(index, counts.get(index) + 1);
					prices.set(index, prices.get(index).add(items.get(i).price));
				}
			}
		}
		try
		{
			for (int i = 0; i < types.size(); i++)
			{
				// Prices are stored as strings rounded to AppConfig2.priceScale with
				// AppConstants.roundingMode. The scanned result must match these exact strings.
				if(!types.get(i).equals("dsc") && !types.get(i).equals("discount"))
				{
					summary.put(types.get(i) + "-amount", counts.get(i));
					summary.put(types.get(i) + "-price", prices.get(i)
							.setScale(AppConfig2.priceScale, AppConstants.roundingMode).toString());

				}
			}
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
		return summary;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			// When the selection is valid but the scanner package cannot be launched, the thrown
			// exception leads to the generic scan intent. An invalid selection does nothing beyond
			// the toast.
			case 1111:
				try
				{
					if(validateSelection() && !launchBarcodeScanner(this, "ptc.barcode", buildPaymentSummary()))
						throw new ActivityNotFoundException();
				}catch (Exception e)
				{
					e.printStackTrace();
					try
					{
						//start qr reader
						Intent intent = new Intent("com.google.zxing.client.android.SCAN");
						intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
						startActivityForResult(intent, REQUEST_SCAN);
					}catch (Exception ex)
					{
						ex.printStackTrace();

						//ask user to install qr reader 
						try
						{
							// Reached when no app handles the scan intent and
							// startActivityForResult throws.
							showInstallScannerDialog();
						}catch (Exception exc)
						{
							exc.printStackTrace();
						}
					}
				}

				break;
			case 0:
				// The manager screen replaces this one.
				startActivity(new Intent(this, DeliverTasviehManagerActivity.class));
				finish();
				break;

			case 1118:
				// Builds a text report from the summary. For cheque, cash and discount, the short
				// key is tried first and the long key only when the short one is missing or zero.
				// Example: {"csh-amount":2,"csh-price":"150"} yields only a cash section with
				// count 2 and the formatted price.
				if (validateSelection())
				{
					JSONObject jsonObject=buildPaymentSummary();
					String msg="";
					try
					{
						if (jsonObject.has("chk-amount") && jsonObject.getInt("chk-amount")>0)
						{
							msg=getString(R.string.cheque)+":\n     "
									+getString(R.string.count)+": "+jsonObject.getInt("chk-amount");
								
							if(jsonObject.has("chk-price"))
								msg+="\n     "
										+getString(R.string.price)+": "+
										AppUtils.formatNumberText(jsonObject.getString("chk-price"))+"\n\n";

						}
						else if (jsonObject.has("cheque-amount") && jsonObject.getInt("cheque-amount")>0)
						{
							msg=getString(R.string.cheque)+":\n     "
									+getString(R.string.count)+": "+jsonObject.getInt("cheque-amount");
								
							if(jsonObject.has("cheque-price"))
								msg+="\n     "
										+getString(R.string.price)+": "+
									AppUtils.formatNumberText(jsonObject.getString("cheque-price"))+"\n\n";

						}
						
						if (jsonObject.has("csh-amount") && jsonObject.getInt("csh-amount")>0)
						{
							msg+=getString(R.string.cash)+":\n     "
									+getString(R.string.count)+": "+jsonObject.getInt("csh-amount");
								
							if(jsonObject.has("csh-price"))
								msg+="\n     "
										+getString(R.string.price)+": "+
										AppUtils.formatNumberText(jsonObject.getString("csh-price"))+"\n\n";

						}
						else if (jsonObject.has("cash-amount") && jsonObject.getInt("cash-amount")>0)
						{
							msg+=getString(R.string.cash)+":\n     "
									+getString(R.string.count)+": "+jsonObject.getInt("cash-amount");
								
							if(jsonObject.has("cash-price"))
								msg+="\n     "
										+getString(R.string.price)+": "+
										AppUtils.formatNumberText(jsonObject.getString("cash-price"))+"\n\n";

						}

						if (jsonObject.has("pos-amount") && jsonObject.getInt("pos-amount")>0)
						{
							msg+=getString(R.string.pos)+":\n     "
									+getString(R.string.count)+": "+jsonObject.getInt("pos-amount");
								
							if(jsonObject.has("pos-price"))
								msg+="\n     "
										+getString(R.string.price)+": "+
										AppUtils.formatNumberText(jsonObject.getString("pos-price"))+"\n\n";

						}
						
						if (jsonObject.has("dsc-amount") && jsonObject.getInt("dsc-amount")>0)
						{
							msg+=getString(R.string.discount)+":\n     "
									+getString(R.string.count)+": "+jsonObject.getInt("dsc-amount");
								
							if(jsonObject.has("dsc-price"))
								msg+="\n     "
										+getString(R.string.price)+": "+
										AppUtils.formatNumberText(jsonObject.getString("dsc-price"))+"\n";

						}
						else if (jsonObject.has("discount-amount") && jsonObject.getInt("discount-amount")>0)
						{
							msg+=getString(R.string.discount)+":\n     "
									+getString(R.string.count)+": "+jsonObject.getInt("discount-amount");
								
							if(jsonObject.has("discount-price"))
								msg+="\n     "
										+getString(R.string.price)+": "+
										AppUtils.formatNumberText(jsonObject.getString("discount-price"))+"\n";

						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					// Shown only when at least one section was added.
					if(!TextUtils.isEmpty(msg) && msg.trim().length() != 0)
						Toaster.showMessage(this,msg);
				}
				break;

			case 1119:
				// show help
				startActivity(new Intent(this,TasviehHelpActivity.class).putExtra("type",2));
				break;
		}
		// Every id, handled or not, still reaches the base implementation.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the same keys that onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("checkAllItems", checkAllItems);
		outState.putBoolean("checkUnDelivered", checkUnDelivered);
		// The offset is read from the scroll view at save time, not from scrollY.
		outState.putInt("sv_y", findViewById(R.id.sv).getScrollY());
		outState.putSerializable("checks", checkStates);
	}

	void setToolbarTitle(String message)
	{
		if (titleView != null)
		{
			titleView.setText(message);
		}
	}

	/**
	 * Starts the given package's launcher activity for a result, passing the summary JSON, the
	 * selection flags and type 0. It returns false with a toast when the package has no launch
	 * intent.
	 */
	public boolean launchBarcodeScanner(Activity context, String appPackage, JSONObject json)
	{

		Intent intent = null;
		PackageManager pm = context.getPackageManager();
		intent = pm.getLaunchIntentForPackage(appPackage);

		if (intent == null)
		{
			Toaster.makeText(context,getString(R.string.t_err_qr_reader_not_installed),
					Toast.LENGTH_SHORT,-1).show();
			return false;
		}
		intent.putExtra("json", json.toString());
		intent.putExtra("checks", checkStates);
		intent.putExtra("type", 0);

		// A result cannot come back to an activity started in a new task, so that flag is cleared
		// before starting for a result.
		intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		context.startActivityForResult(intent, REQUEST_SCAN);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
        switch (requestCode)
        {
			// first scanner
            case REQUEST_SCAN:
                if (intent != null && resultCode == RESULT_OK)
                {
                    // The payload must be a JSON object holding "com-id", "items" and
                    // "user-delivered".
                    String contents = intent.getExtras().getString("SCAN_RESULT");
                    JSONObject jsonObject = new JSONObject();
                    if (contents != null)
                    {
                        try
                        {
                            jsonObject = new JSONObject(contents);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            jsonObject = null;
                        }
                        if(jsonObject != null)
                        {
                            // Defaults to "0" when "com-id" is missing; delivery continues only
                            // when the value equals the session's company id.
                            String companyId = "0";
                            try
                            {
								companyId = jsonObject.getString("com-id");
                            }
                            catch (JSONException e)
                            {
								e.printStackTrace();
							}
                            if (companyId.equals(AppHelper.getSessionStore().getCompanyId()))
                            {
                                JSONObject currentAmount = buildPaymentSummary();

                                // Both sides are parsed with Gson so they can be compared as JSON
                                // trees. "items" must carry the same keys and values as the
                                // current summary; for example, "csh-price" "150" and "150.00" do
                                // not match.
                                JsonParser jsonParser = new JsonParser();
                                JsonElement amount = jsonParser.parse(currentAmount.toString());
                                // Stays null when "items" is missing, so the comparison fails and
                                // an error message is shown.
                                JsonElement qrAmount = null;
								try
								{
									qrAmount = jsonParser.parse(jsonObject.get("items").toString());
								}
								catch (JsonSyntaxException e)
								{
									e.printStackTrace();
								}catch (JSONException e)
								{
									e.printStackTrace();
								}

                                if (amount.equals(qrAmount))
                                {
                                    try
                                    {
                                        // Read before the loop, so a missing "user-delivered"
                                        // marks nothing; otherwise it is stored as the delivery
                                        // date for every checked row.
                                        int selectedDate = jsonObject.getInt("user-delivered");
                                        int itemCount = 0;
                                        for (int i = 0; i < checkStates.size(); i++)
                                        {
                                            if (checkStates.get(i))
                                            {
                                                itemCount++;
                                                AppHelper.getTasviehReceiveStore()
														.setDelivered(items.get(i).idTasviehRecieveItem, true, selectedDate);
                                            }
                                        }

                                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                        builder.setMessage(String.format(Locale.US,
												getString(R.string.msg_delivered_successFully),
												itemCount))
                                                .setNeutralButton(R.string.btnContinue, new android.content.DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        // Clearing the flags lets loadItems rebuild them
                                                        // from checkAllItems for the items that remain.
                                                        checkStates.clear();
                                                        loadItems();
                                                    }
                                                }).setNegativeButton(R.string.btnexit, new android.content.DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                finish();
                                            }
                                        });

                                        Toaster.showDialog(builder.create());

                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                        Toaster.showMessage(this, getString(R.string.msg_delivered_successFully_error));
                                    }
                                }
                                else
                                {
                                    Toaster.showMessage(this, getString(R.string.msg_delivered_successFully_error));
                                }
                            }
                            else
                                Toaster.showMessage(this, getString(R.string.msg_err_del_company_error));
                        }
                        else
                        {
                            Toaster.showMessage(this, getString(R.string.msg_delivered_successFully_error));
                        }
                    }
                    else
                    {
                        Toaster.showMessage(this, getString(R.string.t_error));
                    }
                }
                break;
			case REQUEST_SCAN_ALT:
				if (intent != null && resultCode == RESULT_OK)
				{
					// Same checks as REQUEST_SCAN, but the payload comes from "result_" and the
					// Continue button leaves the list as it is.
					String contents = intent.getExtras().getString("result_");
					JSONObject jsonObject = new JSONObject();
					if (contents != null)
					{
						try
						{
							jsonObject = new JSONObject(contents);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							jsonObject = null;
						}
						if(jsonObject != null)
						{
							String companyId = "0";
							try
							{
								companyId = jsonObject.getString("com-id");
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							if (companyId.equals(AppHelper.getSessionStore().getCompanyId()))
							{
								JSONObject currentAmount = buildPaymentSummary();

								JsonParser jsonParser = new JsonParser();
								JsonElement amount = jsonParser.parse(currentAmount.toString());
								JsonElement qrAmount = null;
								try
								{
									qrAmount = jsonParser.parse(jsonObject.get("items").toString());
								}
								catch (JsonSyntaxException e)
								{
									e.printStackTrace();
								}catch (JSONException e)
								{
									e.printStackTrace();
								}

								if (amount.equals(qrAmount))
								{
									try
									{
										int selectedDate = jsonObject.getInt("user-delivered");
										int itemCount = 0;
										for (int i = 0; i < checkStates.size(); i++)
										{
											if (checkStates.get(i))
											{
												itemCount++;
												AppHelper.getTasviehReceiveStore()
														.setDelivered(items.get(i).idTasviehRecieveItem, true, selectedDate);
											}
										}

										AlertDialog.Builder builder = new AlertDialog.Builder(this);
										builder.setMessage(String.format(Locale.US,
												getString(R.string.msg_delivered_successFully),
												itemCount))
												.setNeutralButton(R.string.btnContinue, new android.content.DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(DialogInterface dialog, int which)
													{
													}
												}).setNegativeButton(R.string.btnexit, new android.content.DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												finish();
											}
										});

										Toaster.showDialog(builder.create());

									}
									catch (JSONException e)
									{
										e.printStackTrace();
										Toaster.showMessage(this, getString(R.string.msg_delivered_successFully_error));
									}
								}
							}
							else
								Toaster.showMessage(this, getString(R.string.msg_err_del_company_error));
						}
						else
						{
							Toaster.showMessage(this, getString(R.string.msg_delivered_successFully_error));
						}
					}
					else
					{
						Toaster.showMessage(this, getString(R.string.t_error));
					}
				}
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
	}

	/**
	 * Offers three choices: download the scanner package with a progress dialog, open the store
	 * page for the scanner, or cancel.
	 */
	private void showInstallScannerDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Please install \"Barcode scanner\"")
				.setPositiveButton("Vendor Servers", new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The dialog cannot be cancelled until back is pressed. The key listener
						// then makes it cancelable and cancels the task, and returning false lets
						// the dialog also handle the back press.
						progressDialog = new ProgressDialog(DeliverTasviehClientActivity.this);
						progressDialog.setMessage(getString(R.string.downloading_application));
						progressDialog.setIndeterminate(true);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setCancelable(false);
						final ApkDownloadTask apkTask =
								new ApkDownloadTask(DeliverTasviehClientActivity.this, progressDialog);
						// handling key event to cancel task on back pressed
						progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
						{
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
							{
								if (keyCode == KeyEvent.KEYCODE_BACK)
								{
									progressDialog.setCancelable(true);
									apkTask.cancel(true);
								}
								return false;
							}
						});
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								// Cancels the download however the dialog is cancelled.
								apkTask.cancel(true);
							}
						});
						apkTask.execute("https://test.apps.example/apkManager/barcode_scanner.apk");
					}
				}).setNeutralButton("Markets", new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					// Opening the store link throws when no app handles it, which shows the
					// no-market toast.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
					startActivity(intent);
				}catch (Exception e)
				{
					Toaster.makeText(getBaseContext(),getString(R.string.t_err_no_market),Toast.LENGTH_SHORT
					,-1).show();
					e.printStackTrace();
				}
			}
		})
				.setNegativeButton("Cancel", null);
		AlertDialog dialog = builder.create();
		Toaster.showDialog(dialog);
	}

	/**
	 * Builds one row. Undelivered items get a toggle bound to checkStates at index i and click
	 * handlers. Delivered items hide the toggle and lose all click handling, so their index never
	 * reads or writes checkStates.
	 */
	private View createRowView(int i)
	{
		View child = LayoutInflater.from(getBaseContext()).inflate(R.layout
			.deliver_tasvieh_client_row, null);

		ToggleButton toggle = (ToggleButton) child.findViewById(R.id.tb);
		TextView price = (TextView) child.findViewById(R.id.tv_price);
		TextView customer = (TextView) child.findViewById(R.id.tv_customer_name);
		TextView type = (TextView) child.findViewById(R.id.tv_type);
		TextView desc = (TextView) child.findViewById(R.id.tv_desc);
		TextView stat = (TextView) child.findViewById(R.id.tv_stat);
		String descText = "";
		if(!items.get(i).isDelivered)
		{
			toggle.setChecked(checkStates.get(i));
		}

		price.setText(AppUtils.formatNumberText(items.get(i).price.toString()));
		// Looks up the customer twice and shows a fixed fallback label when the name is null.
		customer.setText(AppHelper.getOrderFieldStore().getCustomerName(customerOf(items.get(i))) != null ?
				AppHelper.getOrderFieldStore().getCustomerName(customerOf(items.get(i))) : "نامشخص");

		// The status view is visible only for delivered items.
		stat.setVisibility(items.get(i).isDelivered ? View.VISIBLE : View.GONE);

		// gets description
		if (items.get(i).description != null && !TextUtils.isEmpty(items.get(i).description))
		{
			descText = descText + getString(R.string.description) +
					": " + items.get(i).description + "\n";
		}
		// The description line appears only when the description is non-empty; the payment date
		// line always appears.
		descText = descText + getString(R.string.ras_paid)+": " + AppHelper.imageLoader
				.formatDate(items.get(i).rasDate);

		desc.setText(descText);
		type.setText(AppHelper.getInvoiceStore().getTypeTitle((items.get(i).paymentType)));
		if(!items.get(i).isDelivered)
		{
			toggle.
					setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked)
						{
							// Unchecking any row also clears select-all, so the box stays true
							// only while nothing has been unchecked.
							checkStates.set(i, isChecked);
							if (!isChecked)
							{
								checkAllItems = false;
								selectAllCheckBox.setChecked(false);
							}
						}
					});
			child.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Flips the flag first, then the toggle; the toggle's listener then stores the
					// same value again.
					checkStates.set(i, !checkStates.get(i));
					toggle.setChecked(checkStates.get(i));
					if (!checkStates.get(i))
					{
						checkAllItems = false;
						selectAllCheckBox.setChecked(false);
					}
				}
			});
		}
		else
		{
			toggle.setEnabled(false);
			toggle.setVisibility(View.GONE);
			toggle.setOnClickListener(null);
			child.setClickable(false);
			child.setFocusable(false);
			child.setFocusableInTouchMode(false);
			child.setOnClickListener(null);
		}
		return child;
    }

	/** The customer of a receive item: the customer of its settlement header, or 0. */
	private int customerOf(TasviehHeader2 item) {
		ArrayList<TasviehHeader> headers = AppHelper.getTasviehHeader().getById(item.idTasviehHeader);
		// Uses the first header when the id returns several.
		return headers.isEmpty() ? 0 : headers.get(0).idCustomer;
	}
}
