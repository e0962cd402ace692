/*
 * Lets the user pick a Bluetooth device from two lists and returns the chosen address to the
 * caller. Bonded devices are filled once in onCreate; devices found by a scan are filled by the
 * ACTION_FOUND receiver. Both lists share one click listener, which stops discovery and finishes
 * with RESULT_OK. onDestroy stops discovery and unregisters the receiver.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

// 블루투스 기기 선택 : 고른 기기의 주소를 EXTRA_DEVICE_ADDRESS 로 돌려준다
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mNewDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Set first, so leaving with back returns RESULT_CANCELED with no address.
		setResult(Activity.RESULT_CANCELED);

		ArrayAdapter<String> paired = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView lv = (ListView) findViewById(R.id.paired_devices);
		lv.setAdapter(paired);
		lv.setOnItemClickListener(mDeviceClick);
		lv = (ListView) findViewById(R.id.new_devices);
		lv.setAdapter(mNewDevices);
		lv.setOnItemClickListener(mDeviceClick);

		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new scan clears earlier finds and restarts discovery if one is already
				// running.
				mNewDevices.clear();
				if (mBtAdapter.isDiscovering())
					mBtAdapter.cancelDiscovery();
				mBtAdapter.startDiscovery();
			}
		});

		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// Each row is name, newline, address. A device with no name gives the text null before the
		// newline, and the click handler ignores that part.
		for (BluetoothDevice device : mBtAdapter.getBondedDevices())
			paired.add(device.getName() + "\n" + device.getAddress());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null)
			mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	// 행의 마지막 17글자가 기기 주소이다
	private final AdapterView.OnItemClickListener mDeviceClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			mBtAdapter.cancelDiscovery();
			String info = ((TextView) v).getText().toString();
			Intent intent = new Intent();
			// A Bluetooth address is 17 characters, for example 00:11:22:33:44:55, so the tail of
			// the row is the address whatever the name is.
			intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Bonded devices are already in the paired list, so they are skipped here.
			if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED)
				mNewDevices.add(device.getName() + "\n" + device.getAddress());
		}
	};
}
