/*
 * Lets the user choose a Bluetooth printer, prints a saved receipt image on it, and reads magnetic
 * card data back from it. On start it tries the address saved under "printt" and waits four
 * seconds. If the link is up, it switches to the print layout and runs PrintTask. Otherwise it
 * lists paired devices and waits for a pick, which saves the address and then takes the same path.
 * Two links to the printer are kept: printerConnection carries the bitmap bytes, and printerDriver
 * buffers commands and returns card reads to printHandler. printHandler stores each read in
 * receivedData, which the next print embeds and then clears.
 */
package printer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import welriDex.Toaster;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;

import codec.BluetoothPrinter;
import device.printing.util.BitmapConverter;
import device.printing.util.PrinterCommands;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.UserPagenew;

public class WoosimNewActivity extends BaseActivity implements View.OnClickListener {

	private static final String CHARSET_NAME = "EUC-KR";
	/**
	 * Raw response of the last card read, set by printHandler. While it is non-null, both print
	 * methods add the card number, then reset it to null.
	 */
	private byte[] receivedData;
	/**
	 * Destination for extractPayload. Its first eight bytes become the printed card number. The
	 * longest split in showReceivedData uses 217 of its 300 bytes.
	 */
	private byte[] buffer;
	/**
	 * Buffered command link. Text and commands are appended to it and only go out on sendBuffer,
	 * and card reads come back on printHandler.
	 */
	private BluetoothPrinter printerDriver;
	private CheckBox protocolCheckBox;
	private Button openButton;
	private Button closeButton;
	private Button print2inchButton;
	private Button print3inchButton;
	private Button msr23Button;
	private Button msr123Button;
	private Button cardCancelButton;
	private Button finishButton;
	private EditText line1Edit;
	private EditText line2Edit;
	private EditText line3Edit;

	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	ProgressDialog progressDialog;

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Second link, used only for writing bitmap bytes in sendBytes and for the state checks that
	 * decide whether to print.
	 */
	private PrinterConnection printerConnection = null;
	/**
	 * Address used for every connect. It holds the saved value after onCreate and is replaced by
	 * the address of any device the user picks.
	 */
	private String deviceAddress;


	@Override
	public void onCreate(Bundle savedInstanceState) {


		// The driver and its callback handler are set up before super.onCreate, so they exist
		// before any layout or view code runs.
		buffer = new byte[300];
		printerDriver = new BluetoothPrinter();
		printerDriver.setCallbackHandler(printHandler);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.woosim_device_list);

		// Cancelled is the default result. It changes to OK only once a printer is connected or
		// picked.
		setResult(Activity.RESULT_CANCELED);

		Button scanButton = (Button) findViewById(R.id.button_scan);

		scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startScan();
				v.setVisibility(View.GONE);

			}

		});

		pairedDevicesAdapter = new ArrayAdapter<String>(this, R.layout.woosim_device_name);

		newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.woosim_device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);

		pairedListView.setAdapter(pairedDevicesAdapter);

		pairedListView.setOnItemClickListener(deviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);

		newDevicesListView.setAdapter(newDevicesAdapter);

		newDevicesListView.setOnItemClickListener(deviceClickListener);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		boolean isError = false;
		try {
			// A local with the field's name. An empty or malformed saved value makes
			// getRemoteDevice throw IllegalArgumentException, which sends control to the
			// device-list branch below.
			String deviceAddress = AppHelper.loadValue("printt", "");

			if (printerConnection == null) {
				printerConnection = new PrinterConnection(this, emptyHandler);
			}

			this.deviceAddress = deviceAddress;
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
			printerConnection.connect(device, false);
			// Kept so the delayed runnable can register the receiver on this activity.
			final WoosimNewActivity activity = this;

			// Give the connection time to come up before deciding what to show
			emptyHandler.postDelayed(new Runnable() {

				@Override

				public void run() {

					Log.d("Bluetooth Stat", " ; " + bluetoothAdapter.getState());

					// state 3: connected
					if (printerConnection.getState() == 3) {

						Intent intent = new Intent();

						// Falls back to the saved value whenever the field is empty.
						intent.putExtra(EXTRA_DEVICE_ADDRESS, TextUtils.isEmpty(WoosimNewActivity.this.deviceAddress) ? AppHelper.loadValue("printt", "") : WoosimNewActivity.this.deviceAddress);

						setContentView(R.layout.woosim);

						bindViews();

						setResult(Activity.RESULT_OK, intent);

						// Switching layouts here means bindViews must run before PrintTask,
						// because printing and card results use the views it binds.
						new PrintTask().execute(Environment.getExternalStorageDirectory() + "/PTCSFA/Print Temp/mWPrint_Converted.bmp");

					} else {

						// Same device-list setup as the error branch below, used when the saved
						// printer is not connected after the wait.
						IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_FOUND);

						activity.registerReceiver(discoveryReceiver, filter1);

						IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

						activity.registerReceiver(discoveryReceiver, filter2);

						Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

						if (pairedDevices.size() > 0) {

							findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);

							for (BluetoothDevice device : pairedDevices) {

								pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());

							}

						} else {

							String noDevices = getResources().getText(R.string.none_paired).toString();

							pairedDevicesAdapter.add(noDevices);

						}

					}
				}
			}, 4000);

		} catch (Exception e) {
			Log.d("onCreate wisi", e.getMessage());
			isError = true;
		}

		// Reached when the saved address is unusable or the adapter lookup failed. With no
		// adapter, the receivers are registered but the list stays empty.
		if (isError) {

			IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_FOUND);

			registerReceiver(discoveryReceiver, filter1);

			IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

			registerReceiver(discoveryReceiver, filter2);

			if (bluetoothAdapter == null) {

				return;

			}

			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

			if (pairedDevices.size() > 0) {

				findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);

				for (BluetoothDevice device : pairedDevices) {

					pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());

				}

			} else {

				String noDevices = getResources().getText(R.string.none_paired).toString();

				pairedDevicesAdapter.add(noDevices);

			}

		}

	}

	/**
	 * Given to printerConnection so it has a handler. It also carries the four-second delayed
	 * runnables, which onDestroy cancels.
	 */
	private final Handler emptyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Connection messages are ignored

		}

	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	public synchronized void onResume() {

		super.onResume();

		if (printerConnection != null) {

			// Only a connection in state 0 is restarted. Any other state is left as it is.
			if (printerConnection.getState() == 0) {

				printerConnection.start();

			}

		}

	}

	@Override
	public void onStart() {

		super.onStart();

		Log.i("TAG", "++ ON START ++");

		// Recreates the connection only when it is missing, so the one built in onCreate is
		// reused.
		if (printerConnection == null) {

			printerConnection = new PrinterConnection(this, emptyHandler);

		}

	}

	@Override
	public void onStop() {

		super.onStop();

		if (printerConnection != null) {

			printerConnection.stop();

		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Drops pending delayed checks, so none of them touch views or receivers after
		// destruction.
		emptyHandler.removeCallbacksAndMessages(null);

		if (bluetoothAdapter != null) {

			bluetoothAdapter.cancelDiscovery();

		}

		// The receiver is registered only on the device-list paths. Unregistering one that was
		// never registered throws IllegalArgumentException, which is swallowed here.
		try {

			unregisterReceiver(discoveryReceiver);

		} catch (Exception e) {

		}

	}

	/**
	 * Prints only when printerConnection is already in state 3. Otherwise it just starts a connect
	 * and returns without printing, so a later call is needed, as the Open button does after four
	 * seconds. It runs on PrintTask's background thread or on the main thread from the Open
	 * button.
	 */
	public void connectOrPrint() {

		// The driver (3-inch receipt, card reads and their answers to printHandler) has its own link to
		// the same printer; connect returns at once when it is already connected.
		printerDriver.connect(deviceAddress, false);
		if (printerConnection.getState() == 3) {

			printTwoInch();

		} else {

			try {
				BluetoothDevice device = null;
				device = bluetoothAdapter.getRemoteDevice(deviceAddress);
				// Connect failures, such as an invalid address, are ignored; the next call checks
				// the state again.
				printerConnection.connect(device, false);
			} catch (Exception e) {
			}
		}

	}

	private ArrayAdapter<String> pairedDevicesAdapter;
	private ArrayAdapter<String> newDevicesAdapter;

	private void startScan() {

		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);

		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		// Restarts discovery instead of running two scans at once; results arrive in
		// discoveryReceiver.
		if (bluetoothAdapter.isDiscovering()) {

			bluetoothAdapter.cancelDiscovery();

		}

		bluetoothAdapter.startDiscovery();

	}

	private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {

			// Stops scanning before connecting, since picking a device ends the search.
			bluetoothAdapter.cancelDiscovery();

			String info = ((TextView) v).getText().toString();

			// A MAC address is 17 characters, six hex pairs and five colons. Items such as the
			// "none paired" text fail this check, so clicking them does nothing.
			if (info.length() < 17 || !BluetoothAdapter.checkBluetoothAddress(info.substring(info.length() - 17))) {
				return;
			}

			// The MAC address is the last 17 characters of the item text
			deviceAddress = info.substring(info.length() - 17);
			if (!TextUtils.isEmpty(deviceAddress)) {
				// Saved so the next onCreate tries this printer first.
				AppHelper.saveValue("printt", deviceAddress);
			}
			Intent intent = new Intent();

			intent.putExtra(EXTRA_DEVICE_ADDRESS, TextUtils.isEmpty(deviceAddress) ? AppHelper.loadValue("printt", "") : deviceAddress);

			setContentView(R.layout.woosim);

			bindViews();

			setResult(Activity.RESULT_OK, intent);

			new PrintTask().execute(Environment.getExternalStorageDirectory() + "/PTCSFA/Print Temp/mWPrint_Converted.bmp");

		}

	};

	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Already bonded devices appear in the paired list, so only new ones are added
				// here.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {

					newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());

				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

				setProgressBarIndeterminateVisibility(false);

				setTitle(R.string.select_device);

				// The placeholder is added only when the scan found nothing, and the click
				// listener ignores it.
				if (newDevicesAdapter.getCount() == 0) {

					String noDevices = getResources().getText(R.string.none_found).toString();

					newDevicesAdapter.add(noDevices);

				}

			}

		}

	};

	/**
	 * Shows a blocking dialog while connectOrPrint runs off the main thread, then sets the OK
	 * result.
	 */
	private class PrintTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			connectOrPrint();
			return null;

		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(WoosimNewActivity.this);
			progressDialog.setMessage(getString(R.string.woosim_printing));
			progressDialog.setCancelable(false);
			Toaster.showDialog(progressDialog);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final Void result) {
			progressDialog.dismiss();
			// Reset after printing so the caller gets the address even if the layout path has not
			// set it yet.
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, TextUtils.isEmpty(deviceAddress) ? AppHelper.loadValue("printt", "") : deviceAddress));
			super.onPostExecute(result);
		}
	}

	/**
	 * A null bitmap, for example from an unreadable file, only logs and sends nothing. The bitmap
	 * is converted to printer bytes and wrapped in the begin and end bitmap commands, and the
	 * three parts go out in that order.
	 */
	public void printBitmap(Bitmap bitmapRes) {

		byte[] bitmapBuffer;

		if (bitmapRes == null) {

			Log.e("AG", "resource decoding is failed");

			return;

		}

		// The value "10" selects all-zero conversion arguments. Any other value, including the
		// default "3", passes 384 as the third argument.
		String printerLan = AppHelper.getPreference("pref_printer", "3");

		if (printerLan.equals("10")) {
			bitmapBuffer = BitmapConverter.toPrinterBytes(0, 0, 0, 0, bitmapRes);
		} else {
			bitmapBuffer = BitmapConverter.toPrinterBytes(0, 0, 384, 0, bitmapRes);
		}

		bitmapRes.recycle();

		int height = bitmapRes.getHeight();

		int width = bitmapRes.getWidth();

		sendBytes(PrinterCommands.beginBitmapCommand());
		sendBytes(bitmapBuffer);
		sendBytes(PrinterCommands.endBitmapCommand());

	}


	/**
	 * All bitmap output passes through here. When not in state 3, the bytes are dropped and a
	 * toast is shown. Empty arrays are skipped without writing.
	 */
	private void sendBytes(byte[] b) {
		if (printerConnection.getState() != 3) {

			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();

			return;

		}

		if (b.length > 0) {

			printerConnection.write(b);

		}

	}

	/**
	 * Builds the two-inch print in the driver buffer: reset bytes, the card header when a card was
	 * read, and a newline. The buffer is flushed before the image in mWPrint.jpg is written over
	 * printerConnection. Trailing line feeds and a final byte are then sent through the driver.
	 * Failures are logged, and each try block lets the later steps still run.
	 */
	private void printTwoInch() {
		byte[] command = {0x1B, '@'};
		printerDriver.appendBytes(command, command.length);

		SimpleDateFormat sdfNow;
		sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();

		try {

			if (receivedData != null) {

				// Twenty bytes: payload bytes 0–3 and 4–7 in two groups of four, then fixed
				// separator and filler bytes, then a line feed.
				byte[] printHead = new byte[]{
						buffer[0], buffer[1], buffer[2], buffer[3],
						0x2D,
						buffer[4], buffer[5], buffer[6], buffer[7],
						0x2D,
						0x2A, 0x2A, 0x2A, 0x2A,
						0x2D,
						0x2A, 0x2A, 0x2A, 0x2A,
						0x0A
				};

				printerDriver.appendBytes(printHead, printHead.length);

			}

		} catch (Exception e) {

			e.printStackTrace();

			AppHelper.getErrorLogger().log(e, e.getStackTrace(), "Print woosim WoosimPrinterActivity.Print_2inch1()", 1);

		}


		try {

			command = new byte[]{0x0A};
			printerDriver.appendBytes(command, command.length);

			printerDriver.sendBuffer(true);

			try {

				String imgPath = Environment.getExternalStorageDirectory() + "/PTCSFA/Print Temp/mWPrint.jpg";

				final BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap imgBaseDriver = BitmapFactory.decodeFile(imgPath, options);

				// The image goes over printerConnection rather than the driver, so it does not use
				// the driver buffer.
				printBitmap(imgBaseDriver);

			} catch (Exception e) {


				e.printStackTrace();

				AppHelper.getErrorLogger().log(e, e.getStackTrace(), "Print wooooooooooooooosim WoosimPrinterActivity.Print_2inch()", 1);

			}

			command = new byte[]{0x0A};
			printerDriver.appendBytes(command, command.length);
			printerDriver.appendBytes(command, command.length);

			command = new byte[]{0x0C};
			printerDriver.appendBytes(command, 1);
			printerDriver.sendBuffer(true);

			// Clearing the read means the next print has no card header until another card is
			// read.
			receivedData = null;

		} catch (Exception e) {

			e.printStackTrace();

			AppHelper.getErrorLogger().log(e, e.getStackTrace(), "Print wooooooooooooooosim WoosimPrinterActivity.Print_2inch2()", 1);
		}

	}

	/**
	 * Builds a fixed sample receipt in the driver buffer and sends it in one flush at the end. A
	 * card read since the last print turns the payment line into a credit line with the card
	 * header. Otherwise a cash line is printed.
	 */
	private void printSalesReceipt() {
		byte[] command = {0x1B, '@'};
		printerDriver.appendBytes(command, command.length);

		SimpleDateFormat sdfNow;
		String strDate;
		sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		strDate = sdfNow.format(date);
		printerDriver.appendText(CHARSET_NAME, "      Sales Receipt\r\n\r\n" + "\r\n", 17, true);
		printerDriver.appendText(CHARSET_NAME, " MERCHANT NAME                   woosim coffee" + "\r\n", 0x0, false);
		printerDriver.appendText(CHARSET_NAME, " MASTER                               Jane Doe" + "\r\n", 0x0, false);
		printerDriver.appendText(CHARSET_NAME, " ADDRESS     #100, Sample Building 1st 100," + "\r\n"
				+ "             Example District, Sample City" + "\r\n", 0x0, false);
		printerDriver.appendText(CHARSET_NAME, " HELP DESK      (+00-0)0000-0000" + "\r\n", 0x0, false);
		printerDriver.appendText(CHARSET_NAME, " " + strDate + "\r\n", 0x0, false);
		printerDriver.appendText(CHARSET_NAME, "-----------------------------------------------" + "\r\n", 0x0, false);
		printerDriver.appendText(CHARSET_NAME, " Product            Sale               Price" + "\r\n", 0x0, false);
		printerDriver.appendText(CHARSET_NAME, "-----------------------------------------------" + "\r\n", 0x0, false);
		printerDriver.appendText(CHARSET_NAME, " Cafe mocha           2                7.5$" + "\r\n", 0x0, false);
		printerDriver.appendText(CHARSET_NAME, " Cafe latte           1                7.0$" + "\r\n", 0x0, false);
		printerDriver.appendText(CHARSET_NAME, " Cappuccino           1                7.5$" + "\r\n", 0x0, false);
		printerDriver.appendText(CHARSET_NAME, "-----------------------------------------------" + "\r\n", 0x0, false);
		printerDriver.appendText(CHARSET_NAME, " Total                                29.5$" + "\r\n", 0x0, false);
		printerDriver.appendText(CHARSET_NAME, "-----------------------------------------------" + "\r\n", 0x0, false);

		if (receivedData != null) {

			byte[] print_data = new byte[]{
					buffer[0], buffer[1], buffer[2], buffer[3],
					0x2D,
					buffer[4], buffer[5], buffer[6], buffer[7],
					0x2D,
					0x2A, 0x2A, 0x2A, 0x2A,
					0x2D,
					0x2A, 0x2A, 0x2A, 0x2A,
					0x0A
			};

			printerDriver.appendText(CHARSET_NAME, " Credits                              29.5$" + "\r\n", 0x0, false);
			printerDriver.appendText(CHARSET_NAME, " Credit no.  ", 0x0, false);
			printerDriver.appendBytes(print_data, print_data.length);

		} else {
			printerDriver.appendText(CHARSET_NAME, " Cash                                 29.5$" + "\r\n", 0x0, false);
		}

		byte[] newLine = {0x0A};
		printerDriver.appendBytes(newLine, newLine.length);
		printerDriver.appendText(CHARSET_NAME, " Thank you!" + "\r\n" + "\r\n" + "\r\n", 0x0, true);

		try {
			// A missing or unreadable logo file only logs the IOException, and the receipt
			// continues without the image.
			printerDriver.printImage("/sdcard/images/woosim.bmp");
		} catch (IOException e) {
			e.printStackTrace();
		}

		printerDriver.appendBytes(newLine, newLine.length);
		printerDriver.appendBytes(newLine, newLine.length);

		byte[] cutCommand = {0x0C};
		printerDriver.appendBytes(cutCommand, 1);
		printerDriver.sendBuffer(true);

		// Same rule as the two-inch print: each card read is printed at most once.
		receivedData = null;
	}

	private void closePrinter() {
		printerDriver.disconnect();
		Toast.makeText(this, "CLOSE", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Every branch except the logo and finish buttons clears the three track fields first. After a
	 * card-read command, the fields then show only the answer that printHandler delivers.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_close) {
			closePrinter();
			line1Edit.setText("");
			line2Edit.setText("");
			line3Edit.setText("");
		} else if (v.getId() == R.id.btn_print2inch) {
			printTwoInch();
			line1Edit.setText("");
			line2Edit.setText("");
			line3Edit.setText("");
		} else if (v.getId() == R.id.iv_logo) {
			// A confirmed exit sets the exit flag, opens UserPagenew and closes this screen; "no"
			// just dismisses the dialog.
			Toaster.showDialog(new AlertDialog.Builder(WoosimNewActivity.this).setMessage(getString(R.string.woosim_msg_exit_confirm))
					.setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							AppHelper.setExitRequested(true);
							startActivity(new Intent(getBaseContext(), UserPagenew.class));
							finish();

						}
					}).setNegativeButton(R.string.btnno, null).create());
		} else if (v.getId() == R.id.btn_print3inch) {

			printSalesReceipt();
			line1Edit.setText("");
			line2Edit.setText("");
			line3Edit.setText("");

		} else if (v.getId() == R.id.btn_msr23) {

			line1Edit.setText("");
			line2Edit.setText("");
			line3Edit.setText("");
			// Three command bytes are buffered and sent right away. The card data comes back
			// asynchronously as message 1 on printHandler.
			byte[] msrTrack23 = {0x1B, 'M', 'E'};
			printerDriver.appendBytes(msrTrack23, msrTrack23.length);
			printerDriver.sendBuffer(true);

		} else if (v.getId() == R.id.btn_msr123) {
			line1Edit.setText("");
			line2Edit.setText("");
			line3Edit.setText("");
			byte[] msrTrack123 = {0x1B, 'M', 'F'};
			printerDriver.appendBytes(msrTrack123, msrTrack123.length);
			printerDriver.sendBuffer(true);

		} else if (v.getId() == R.id.btn_cardcancel) {
			line1Edit.setText("");
			line2Edit.setText("");
			line3Edit.setText("");
			printerDriver.cancelMsr();

		} else if (v.getId() == R.id.btn_finish) {

			// Disconnects only the driver link; printerConnection is stopped separately in onStop.
			printerDriver.disconnect();
			finish();

		}

	}

	/**
	 * Must run after setContentView(R.layout.woosim), because every id looked up here belongs to
	 * that layout. Until it runs, the button and edit fields are null, and onClick and
	 * showReceivedData rely on them.
	 */
	private void bindViews() {
		openButton = (Button) findViewById(R.id.btn_open);
		closeButton = (Button) findViewById(R.id.btn_close);

		AppHelper.applyButtonStyle(openButton);

		closeButton.setOnClickListener(this);
		findViewById(R.id.iv_logo).setOnClickListener(this);

		print2inchButton = (Button) findViewById(R.id.btn_print2inch);
		print2inchButton.setOnClickListener(this);

		AppHelper.applyButtonStyle(print2inchButton);

		print3inchButton = (Button) findViewById(R.id.btn_print3inch);
		print3inchButton.setOnClickListener(this);

		msr23Button = (Button) findViewById(R.id.btn_msr23);
		msr23Button.setOnClickListener(this);

		msr123Button = (Button) findViewById(R.id.btn_msr123);
		msr123Button.setOnClickListener(this);

		cardCancelButton = (Button) findViewById(R.id.btn_cardcancel);
		cardCancelButton.setOnClickListener(this);

		finishButton = (Button) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(this);

		protocolCheckBox = (CheckBox) findViewById(R.id.che_protocol);
		protocolCheckBox.setOnClickListener(this);

		line1Edit = (EditText) findViewById(R.id.edit1);
		line1Edit.setOnClickListener(this);

		line2Edit = (EditText) findViewById(R.id.edit2);
		line2Edit.setOnClickListener(this);

		line3Edit = (EditText) findViewById(R.id.edit3);
		line3Edit.setOnClickListener(this);

		// The Open button starts a connect, then calls connectOrPrint four seconds later on the
		// main thread. If the link is up by then it prints, otherwise it tries to connect again.
		openButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {

							BluetoothDevice device = null;
							device = bluetoothAdapter.getRemoteDevice(deviceAddress);
							printerConnection.connect(device, false);

						} catch (Exception e) {

						}

						emptyHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								connectOrPrint();
							}
						}, 4000);

					}
				}
		);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key disconnects the driver before finishing. Returning false for every key
		// leaves other keys to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			printerDriver.disconnect();
			finish();

		}

		return false;

	}

	/**
	 * Handler registered with the driver in onCreate. Message 1 carries a card read as a byte
	 * array in obj. Codes 2 to 5 are only logged, with arg1 included for code 2. Unlisted codes
	 * are ignored.
	 */
	public Handler printHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Log.e("+++Activity+++", "******0x01");
					receivedData = (byte[]) msg.obj;
					// Runs on the handler's thread, which may update the edit fields; they must
					// already be bound by bindViews.
					showReceivedData();
					break;
				case 2:
					Log.e("+++Activity+++", "MSRFAIL: [" + msg.arg1 + "]: ");
					break;
				case 3:
					Log.e("+++Activity+++", "******EOT");
					break;
				case 4:
					Log.e("+++Activity+++", "******ETX");
					break;
				case 5:
					Log.e("+++Activity+++", "******NACK");
					break;
			}
		}
	};

	// Splits the card data into tracks by its total length
	private void showReceivedData() {
		// Track sizes are 76, 37 and 104 bytes. A combined read is identified by its summed
		// length, for example 76 + 37 = 113, 76 + 104 = 180, 37 + 104 = 141 and 76 + 37 + 104 =
		// 217.
		byte[] data1 = new byte[76];
		byte[] data2 = new byte[37];
		byte[] data3 = new byte[104];
		// Copies the payload of the raw response into buffer and returns its length, which selects
		// the branch below.
		int dataLength = printerDriver.extractPayload(receivedData, buffer);

		if (dataLength == 76) {
			String str = new String(buffer, 0, dataLength);
			line1Edit.setText(str);
			line2Edit.setText("No Data");
			line3Edit.setText("No Data");

		} else if (dataLength == 37) {
			String str = new String(buffer, 0, dataLength);
			line1Edit.setText("No Data");
			line2Edit.setText(str);
			line3Edit.setText("No Data");

		} else if (dataLength == 104) {
			String str = new String(buffer, 0, dataLength);
			line1Edit.setText("No Data");
			line2Edit.setText("No Data");
			line3Edit.setText(str);

		} else if (dataLength == 113) {
			Log.e("+++Activitiy+++", "dataLength: " + dataLength);
			// For 113 bytes, indexes 0–75 fill the first track and indexes 76–112 fill the 37-byte
			// second track.
			for (int i = 0, m = 0; i < dataLength; i++) {
				if (i < 76) {
					data1[i] = buffer[i];
				} else {
					data2[m] = buffer[i];
					m++;
				}
			}
			String str1 = new String(data1);
			String str2 = new String(data2);
			line1Edit.setText(str1);
			line2Edit.setText(str2);
			line3Edit.setText("No Data");

		} else if (dataLength == 180) {
			// For 180 bytes, indexes 0–75 go to the first track and 76–179 to the 104-byte third
			// track.
			for (int i = 0, m = 0; i < dataLength; i++) {
				if (i < 76) {
					data1[i] = buffer[i];
				} else {
					data3[m] = buffer[i];
					m++;
				}
			}
			String str1 = new String(data1);
			String str3 = new String(data3);
			line1Edit.setText(str1);
			line2Edit.setText("No Data");
			line3Edit.setText(str3);

		} else if (dataLength == 141) {
			// For 141 bytes, indexes 0–36 go to the second track and 37–140 to the third.
			for (int i = 0, m = 0; i < dataLength; i++) {
				if (i < 37) {
					data2[i] = buffer[i];
				} else {
					data3[m] = buffer[i];
					m++;
				}
			}
			String str2 = new String(data2);
			String str3 = new String(data3);
			line1Edit.setText("No Data");
			line2Edit.setText(str2);
			line3Edit.setText(str3);

		} else if (dataLength == 217) {
			// For 217 bytes, indexes 0–75 form the first track, 76–112 the second and 113–216 the
			// third. Any length not matched above leaves all three fields as they were.
			for (int i = 0, l = 0, m = 0; i < dataLength; i++) {
				if (i < 76) {
					data1[i] = buffer[i];
				} else if (i < 113 && i >= 76) {
					data2[l] = buffer[i];
					l++;
				} else {
					data3[m] = buffer[i];
					m++;
				}
			}
			String str1 = new String(data1);
			String str2 = new String(data2);
			String str3 = new String(data3);
			line1Edit.setText(str1);
			line2Edit.setText(str2);
			line3Edit.setText(str3);
		}
	}

}
