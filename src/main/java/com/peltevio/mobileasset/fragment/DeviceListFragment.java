/*
 * Shows the Bluetooth devices already paired with this one and the devices found by a scan in two
 * lists, and passes the tapped device back to the host activity as its result before finishing it.
 * onCreate restores saved lists and flags. If the adapter is off, it also turns it on, locks the
 * screen orientation and starts a timer task that fills the paired list once the adapter reports
 * enabled. onViewCreated binds both ListViews to adapters that wrap the shared ArrayLists and
 * registers a receiver that appends unbonded found devices to newDevices. onDestroy cancels
 * discovery, unregisters the receiver and stops the timer.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.adapter.AdapterCompliant;
import com.peltevio.mobileasset.adapter.DeviceListAdapter;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceListFragment extends BaseFragment {
    private static final String TAG = "DeviceListFragment";

    public static final String EXTRA_SELECTED_DEVICE = "selectedDevice";

    public static final String STATE_NEW_DEVICES = "newDevices";
    public static final String STATE_PAIRED_DEVICES = "pairedDevices";
    public static final String STATE_DISCOVERY_IN_PROGRESS = "discoveryInProgress";
    /**
     * These keys are written in onSaveInstanceState and read back in onCreate, so both sides must
     * keep using the same constants.
     */
    public static final String STATE_DEVICE_DISCOVERY_START_ATTEMPTED = "discoveryDiscoveryStartAttempted";

    ViewGroup pairedDeviceLayout;
    ViewGroup newDeviceLayout;

    ListView pairedDeviceList;
    ListView newDeviceList;
    /**
     * The new-device adapter wraps this same newDevices list, so the receiver adds to it in place
     * and calls notifyDataSetChanged. pairedDevices is instead replaced with a new list, so the
     * paired list needs a fresh adapter each time.
     */
    ArrayList<BluetoothDevice> pairedDevices;
    ArrayList<BluetoothDevice> newDevices;
    /**
     * Set true by the scan menu item and false on ACTION_DISCOVERY_FINISHED; after recreation,
     * onActivityCreated restarts discovery while it is still true.
     */
    private boolean discoveryInProgress;
    /**
     * Stays false until the scan item is first tapped, and while it is false onViewCreated hides
     * the new-device section.
     */
    private boolean deviceDiscoveryStartAttempted;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Only created when Bluetooth was off in onCreate; otherwise it stays null, which is why
     * onDestroy checks it.
     */
    private Timer pairedDeviceListPopulatorTimer;

    public static Fragment newFragment(Bundle args) {
        Fragment fragment = new DeviceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     等待蓝牙开启后读取已配对设备并设置"已配对列表"，然后取消自身；由定时器在500毫秒后首次执行，之后每200毫秒重复一次。
     */
    private TimerTask pairedDeviceListPopulatorTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread and does nothing until the adapter reports enabled, so each
            // 200 ms tick is just a poll.
            if (bluetoothAdapter.isEnabled()) {
                pairedDevices = new ArrayList<>(bluetoothAdapter.getBondedDevices());

                // The orientation unlock and the adapter swap go through the handler rather than
                // running on the timer thread.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        setAdapterForPairedDeviceList();
                    }
                });
                // Cancelling both the task and its timer stops the polling after the first
                // success; onDestroy cancels them too, in case Bluetooth never turns on.
                cancel();
                pairedDeviceListPopulatorTimer.cancel();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getHandler();

        // A non-null bundle means recreation: the restored lists are kept, and onViewCreated skips
        // reloading them.
        if (savedInstanceState != null) {
            pairedDevices = savedInstanceState.getParcelableArrayList(STATE_PAIRED_DEVICES);
            newDevices = savedInstanceState.getParcelableArrayList(STATE_NEW_DEVICES);

            discoveryInProgress = savedInstanceState.getBoolean(STATE_DISCOVERY_IN_PROGRESS);
            deviceDiscoveryStartAttempted = savedInstanceState.getBoolean(STATE_DEVICE_DISCOVERY_START_ATTEMPTED);
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() returns before the adapter is actually on, which is why the paired list is
        // filled later by polling instead of being read here.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();

            //蓝牙开启期间锁定当前屏幕方向，待已配对列表设置后再解除。
            getActivity().setRequestedOrientation(getResources().getConfiguration().orientation);

            pairedDeviceListPopulatorTimer = new Timer();
            pairedDeviceListPopulatorTimer.schedule(pairedDeviceListPopulatorTask, 500, 200);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        return view;
    }

    /**
     * 已配对列表对象设置和新设备列表对象设置等
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.v(TAG, "onViewCreated()");
        // Decides whether the lists are rebuilt from the adapter or kept from the restored state.
        final boolean fragmentRecreated = savedInstanceState != null;
        Logger.debug(TAG, "fragmentRecreated = " + fragmentRecreated);

        pairedDeviceLayout = (ViewGroup) view.findViewById(R.id.paired_device_layout);
        newDeviceLayout = (ViewGroup) view.findViewById(R.id.new_device_layout);
        pairedDeviceList = (ListView) view.findViewById(R.id.paired_device_list);
        newDeviceList = (ListView) view.findViewById(R.id.new_device_list);

        Context context = getActivity();

        TextView emptyView = new TextView(context);
        emptyView.setText(getString("no_paired_device_exist"));
        // The ListView shows this view when its adapter reports zero items.
        pairedDeviceList.setEmptyView(emptyView);

        emptyView = new TextView(context);
        emptyView.setText(getString("no_new_devices_found"));
        newDeviceList.setEmptyView(emptyView);

        // On first creation the bonded devices are read now; if Bluetooth is still turning on this
        // can be empty, and the timer task later replaces the list.
        if (!fragmentRecreated) {
            pairedDevices = new ArrayList<BluetoothDevice>(bluetoothAdapter.getBondedDevices());
            newDevices = new ArrayList<BluetoothDevice>();
        }

        // The new-device section stays hidden until a scan has been requested, including across
        // recreation.
        if (!deviceDiscoveryStartAttempted) {
            newDeviceLayout.setVisibility(View.GONE);
        }

        // Called here and again from the timer task whenever pairedDevices is reassigned.
        setAdapterForPairedDeviceList();

        DeviceListAdapter adapter = new DeviceListAdapter(new DeviceListAdapterCompliant(newDevices));
        newDeviceList.setAdapter(adapter);
        newDeviceList.setOnItemClickListener(new ItemClickListener());

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered on every view creation and unregistered only in onDestroy.
        getActivity().registerReceiver(deviceSearchResultReceiver, filter);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A new adapter is needed because the previous one still holds the old list object.
     */
    private void setAdapterForPairedDeviceList() {
        DeviceListAdapter adapter = new DeviceListAdapter(new DeviceListAdapterCompliant(pairedDevices));
        pairedDeviceList.setAdapter(adapter);
        pairedDeviceList.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * BluetoothDevice is Parcelable, so both lists can go into the bundle as they are.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(STATE_PAIRED_DEVICES, pairedDevices);
        outState.putParcelableArrayList(STATE_NEW_DEVICES, newDevices);
        outState.putBoolean(STATE_DISCOVERY_IN_PROGRESS, discoveryInProgress);
        outState.putBoolean(STATE_DEVICE_DISCOVERY_START_ATTEMPTED, deviceDiscoveryStartAttempted);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.device_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.bluetooth_scan_menu:
                Activity activity = getActivity();
                // Setting this flag keeps the new-device section visible after recreation.
                deviceDiscoveryStartAttempted = true;
                discoveryInProgress = true;
                activity.setProgressBarIndeterminateVisibility(true);
                newDeviceLayout.setVisibility(View.VISIBLE);
                // An ongoing scan is cancelled first, so each tap starts a fresh discovery.
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                bluetoothAdapter.startDiscovery();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.v(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // Resumes a scan that was running when state was saved; otherwise the progress indicator
        // is cleared.
        if (discoveryInProgress) {
            bluetoothAdapter.startDiscovery();
            getActivity().setProgressBarIndeterminateVisibility(true);
        } else {
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered here; if onViewCreated never ran it was never registered.
        bluetoothAdapter.cancelDiscovery();
        getActivity().unregisterReceiver(deviceSearchResultReceiver);
        pairedDeviceListPopulatorTask.cancel();
        if (pairedDeviceListPopulatorTimer != null) {
            pairedDeviceListPopulatorTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public Object getFragmentData(Object obj) {
        // Provides no data to callers.
        return null;
    }

    @Override
    public void clearScreen() {
    }

    private final BroadcastReceiver deviceSearchResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The same device can be reported several times in one scan. Bonded devices are
            // skipped because they already appear in the paired list.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    DeviceListAdapter adapter = (DeviceListAdapter) newDeviceList.getAdapter();
                    // BluetoothDevice equality compares hardware addresses, so a repeated report
                    // of one device is added only once.
                    if (!adapter.getItemList().contains(bluetoothDevice)) {
                        newDevices.add(bluetoothDevice);
                        adapter.notifyDataSetChanged();
                    }
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Activity activity = getActivity();
                activity.setProgressBarIndeterminateVisibility(false);
                discoveryInProgress = false;
                // The toast appears only when a finished scan leaves the new list empty, for
                // example zero devices after a full scan.
                if (newDevices.size() == 0) {
                    Utils.displayToast(activity, getString("toast_no_device_found"));
                }
            }
        }
    };


    /**
     设备列表数据适配器封装类
     */
    class DeviceListAdapterCompliant implements AdapterCompliant {
        /**
         * Keeps a reference to the caller's list rather than a copy, so changes to that list show
         * up in the adapter.
         */
        ArrayList<BluetoothDevice> devices;

        public DeviceListAdapterCompliant(ArrayList<BluetoothDevice> devices) {
            this.devices = devices;
        }

        @Override
        public Context getContext() {
            // The host activity serves as the adapter's context.
            return getActivity();
        }

        @Override
        public ArrayList<BluetoothDevice> getItemList() {
            return devices;
        }

        @Override
        public int getLayoutResId() {
            // Row layout used for each device entry in both lists.
            return R.layout.litem_device_list;
        }
    }

    /**
     已配对列表和新设备列表的点击事件监听器封装类
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Both lists share this listener class, so the item is read from whichever adapter was
            // tapped.
            BluetoothDevice device = (BluetoothDevice) adapterView.getAdapter().getItem(i);
            Logger.i(TAG, "Selected device [" + device.getName() + ", macAddress = " + device.getAddress() + "]");
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SELECTED_DEVICE, device);
            Activity activity = getActivity();
            // The caller receives RESULT_OK with the device under EXTRA_SELECTED_DEVICE, and
            // finish() returns control to it.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

}
