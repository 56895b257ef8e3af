/*
 * Builds and feeds one device tile inside a module group. The constructor searches
 * MainDemoActivity.items for the group's module id, copies the match into device, and
 * createDeviceView picks a view class from its categoryTypeId and adds it to contentView. Later
 * results arrive through onResult: request type 2 turns response items into devices, and
 * applyValues files each child's id and code into one of ten code/key slots chosen by the child's
 * category. checkItemChange then hands a fresh device list straight to the tile when all ten codes
 * are still -1. Otherwise setChildrenValues looks up each filled slot's key in that list and
 * passes the found values to the tile.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvador.net.ValueParser;
import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.view.BaseItemView;

import java.util.ArrayList;

public class DeviceController extends DeviceView {

	/**
	 * Holds a copy of the matching list entry, or the device from a type 1 result; it stays null
	 * when nothing matches, and createDeviceView reads its categoryTypeId, so it must be set
	 * before that call.
	 */
	public Device device;
	/**
	 * Passed to every tile constructor, and cast to MainDemoActivity in onResult to show error
	 * messages.
	 */
	Context context2;
	Fragment fragment;

	/**
	 * Set by createDeviceView and left null for unhandled categories; every use below checks for
	 * null before casting it.
	 */
	public View deviceView;
	public ModuleDisplay group;
	/**
	 * A code of -1 marks a slot as unset. checkItemChange compares all ten codes with -1, while
	 * setChildrenValues reads only the slots whose code is above 0.
	 */
	protected int firstCode = -1;
	protected int secondCode = -1;
	protected int thirdCode = -1;
	protected int fourthCode = -1;
	protected int fifthCode = -1;
	protected int sixthCode = -1;
	protected int seventhCode = -1;
	protected int eighthCode = -1;
	protected int ninthCode = -1;
	protected int tenthCode = -1;
	/**
	 * Matched case-insensitively against each Device.code in setChildrenValues; they start as
	 * null, and equalsIgnoreCase never matches a null argument.
	 */
	protected String firstKey;
	protected String secondKey;
	protected String thirdKey;
	protected String fourthKey;
	protected String fifthKey;
	protected String sixthKey;
	protected String seventhKey;
	protected String eighthKey;
	protected String ninthKey;
	protected String tenthKey;

	public DeviceController(Context context, Fragment fragment, ModuleDisplay group) {
		super(context, fragment, group);
		this.context2 = context;
		this.fragment = fragment;
		this.device = null;
		this.group = group;
		// group and context2 are assigned first because initDevice may reach createDeviceView,
		// which passes both to the tile it builds.
		initDevice(group);
	}

	/**
	 * Returns null for a null handler or null items, and an empty list for empty items; each item
	 * is cast to Device, so any other item type throws ClassCastException.
	 */
	public ArrayList<Device> extractDevices(HawesResponseHandler response) {
		if (response == null) return null;
		ApiResponse response1 = response.getResponse();
		ArrayList<Device> newDevices = null;
		if (response1.items != null) {
			newDevices = new ArrayList<>();
			for (ValueParser item : response1.items) {
				newDevices.add((Device) item);
			}
		}
		return newDevices;
	}

	/**
	 * Clears only the first three slots, setting their keys to "" rather than null.
	 */
	public void refresh() {
		this.firstCode = -1;
		this.secondCode = -1;
		this.thirdCode = -1;
		this.firstKey = "";
		this.secondKey = "";
		this.thirdKey = "";
	}

	public void setFirstValue(int code, String key) {
		this.firstCode = code;
		this.firstKey = key;
	}

	/**
	 * Every matching entry in MainDemoActivity.items builds and attaches another view. With
	 * duplicate ids, device ends up as the last match, and several views are stacked in
	 * contentView.
	 */
	public void initDevice(ModuleDisplay mg) {
		for (Device item : MainDemoActivity.items) {
			if (item.deviceId == mg.moduleInfoId) {
				// device gets a new Device filled by copyFrom rather than the list entry itself.
				this.device = new Device();
				this.device.copyFrom(item);
				this.createDeviceView();
			}
		}
	}

	public void resetFirstCode() {
		this.firstCode = -1;
		this.firstKey = "";
	}

	public void setSecondValue(int code, String key) {
		this.secondCode = code;
		this.secondKey = key;
	}

	public void onGroupChanged(ModuleDisplay group) {

	}

	/**
	 * Files each device into a slot by category: 11 first, 12 second, 13 third, 16 fourth, 25
	 * fifth, 26 sixth, 28 seventh, 29 eighth, 30 ninth, 31 tenth; every other category is skipped.
	 * For example, category 13 with deviceId 42 and code "temp" sets thirdCode 42 and thirdKey
	 * "temp". A later device of the same category overwrites an earlier one. A null list throws
	 * inside the try and is swallowed by the empty catch.
	 */
	public void applyValues(ArrayList<Device> devices) {
		try {
			// An empty list returns early, so the tile is not asked to redraw.
			if (devices.size() < 1) return;
			for (Device device : devices) {
				switch (device.categoryTypeId) {
					case 0: {
						break;
					}
					case 11: {
						this.setFirstValue(device.deviceId, device.code);
						break;
					}
					case 12: {
						this.setSecondValue(device.deviceId, device.code);
						break;
					}
					case 13: {
						this.setThirdValue(device.deviceId, device.code);
						break;
					}
					case 16: {
						this.setFourthValue(device.deviceId, device.code);
						break;
					}
					case 25: {
						this.setFifthValue(device.deviceId, device.code);
						break;
					}
					case 26: {
						this.setSixthValue(device.deviceId, device.code);
						break;
					}
					case 28: {
						this.setSeventhValue(device.deviceId, device.code);
						break;
					}
					case 29: {
						this.setEighthValue(device.deviceId, device.code);
						break;
					}
					case 30: {
						this.setNinthValue(device.deviceId, device.code);
						break;
					}
					case 31: {
						this.setTenthValue(device.deviceId, device.code);
					}
				}
			}

			// Redraws once after all slots are stored; the cast requires the tile to extend
			// BaseItemView.
			if (this.deviceView != null) {
				BaseItemView bis = (BaseItemView) this.deviceView;
				bis.refreshLayout();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Clears keys seven to ten but leaves their codes as they are.
	 */
	public void refreshLayout() {
		this.seventhKey = "";
		this.eighthKey = "";
		this.ninthKey = "";
		this.tenthKey = "";
	}

	@Override
	public void onError(int type) {

	}

	public void setThirdValue(int code, String key) {
		this.thirdCode = code;
		this.thirdKey = key;
	}

	/**
	 * Requires device to be non-null. Categories 27, 9 and 10 first clear some slots and call
	 * onGroupChanged only when HawesSettings holds a user id other than -1 and a non-null name.
	 * Categories 11, 12, 13 and 15 share FanView. Any other category leaves deviceView null, and
	 * nothing is added.
	 */
	public void createDeviceView() {
		switch (this.device.categoryTypeId) {
			case 1: {
				this.deviceView = new SwitchDeviceView(this.context2, this.group, this.device);
				break;
			}
			case 2: {
				this.deviceView = new SocketDeviceView(this.context2, this.group, this.device);
				break;
			}
			case 3: {
				this.deviceView = new DoorDeviceView(this.context2, this.group, this.device);
				break;
			}
			case 4: {
				this.deviceView = new IndicatorView(this.context2, this.group, this.device, this);
				break;
			}
			case 5: {
				this.deviceView = new SplitDeviceView(this.context2, this.group, this.device);
				break;
			}
			case 6: {
				this.deviceView = new DimmerDeviceView(this.context2, this.group, this.device);
				break;
			}
			case 7: {
				this.deviceView = new ShutterDeviceView(this.context2, this.group, this.device);
				break;
			}
			case 27: {
				this.refreshLayout();
				this.deviceView = new RgbDeviceView(this.context2, this.group, this.device);
				if (HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null) {
					this.onGroupChanged(group);
				}
				break;
			}
			case 9: {
				this.refresh();
				this.deviceView = new CentralAcCard(this.context2, this.group, this.device);
				if (HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null) {
					this.onGroupChanged(group);
				}
				break;
			}
			case 10: {
				this.resetFirstCode();
				this.deviceView = new FloorHeatingView(this.context2, this.group, this.device);
				if (HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null) {
					this.onGroupChanged(group);
				}
				break;
			}
			case 11:
			case 12:
			case 13:
			case 15: {
				this.deviceView = new FanView(this.context2, this.group, this.device);
				break;
			}
			case 14: {
				this.deviceView = new DimmerDeviceView2(this.context2, this.group, this.device);
				break;
			}
			case 32: {
				this.deviceView = new WaterHeatingView(this.context2, this.group, this.device);
				break;
			}
			case 35: {
				this.deviceView = new SoundDeviceView(this.context2, this.group, this.device);
				break;
			}
			case 34: {
				this.deviceView = new WaterPumpView(this.context2, this.group, this.device);
				break;
			}
			case 33: {
				this.deviceView = new EngineDeviceView(this.context2, this.group, this.device);
				break;
			}
			default: {
				this.deviceView = null;
			}
		}
		// -1 is MATCH_PARENT, so the tile fills contentView in both directions.
		RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(-1, -1);
		if (this.deviceView != null) {
			this.deviceView.setLayoutParams(rll);
			// The cast requires the inherited contentView to be a RelativeLayout.
			RelativeLayout rl = (RelativeLayout) this.contentView;
			rl.addView(this.deviceView);
		}
	}

	public void setFourthValue(int code, String key) {
		this.fourthCode = code;
		this.fourthKey = key;
	}

	public void setFifthValue(int code, String key) {
		this.fifthCode = code;
		this.fifthKey = key;
	}

	public void setSixthValue(int code, String key) {
		this.sixthCode = code;
		this.sixthKey = key;
	}

	@Override
	protected int getContentResourceId() {
		// Layout id this view hands to DeviceView as its content.
		return R.layout.view_defaultitem;
	}

	public void setSeventhValue(int code, String key) {
		this.seventhCode = code;
		this.seventhKey = key;
	}

	public void setEighthValue(int code, String key) {
		this.eighthCode = code;
		this.eighthKey = key;
	}

	public void setNinthValue(int code, String key) {
		this.ninthCode = code;
		this.ninthKey = key;
	}

	public void setTenthValue(int code, String key) {
		this.tenthCode = code;
		this.tenthKey = key;
	}

	/**
	 * For each slot whose code is above 0, scans the whole list; the last item with a matching
	 * code and a non-empty currentValue wins. Slots one and four are parsed as doubles and
	 * formatted to one decimal along with their unit; for example, "21.46" becomes "21.5". Because
	 * String.format uses the default locale, the decimal mark may be a comma. A non-numeric value
	 * there throws NumberFormatException, and nothing here catches it. The other slots keep their
	 * raw strings, and the second slot only supplies its key as a label.
	 */
	public void setChildrenValues(ArrayList<Device> devices) {
		String detail1 = "";
		String detail2 = "";
		String detail3 = "";
		String detail4 = "";

		String detail5 = "";
		String detail7Val = "";
		String detail6Val = "";
		String detailUnit = "";
		String detail2Key = "";
		String detailVal = "";
		String temperature = "";
		Double tempFloat;

		if (this.firstCode > 0) {
			for (Device item : devices) {
				if (item.code.equalsIgnoreCase(this.firstKey)) {
					if (item.currentValue != null && !item.currentValue.isEmpty()) {
						tempFloat = Double.parseDouble(item.currentValue);
						temperature = String.format("%.1f", tempFloat);
						detailUnit = item.unit;
					}
				}
			}
		}

		if (this.thirdCode > 0) {
			for (Device item : devices) {
				if (item.code.equalsIgnoreCase(this.thirdKey)) {
					if (item.currentValue != null && !item.currentValue.isEmpty()) {
						detailVal = item.currentValue;
					}
				}
			}
		}

		if (this.fourthCode > 0) {
			for (Device item : devices) {
				if (item.code.equalsIgnoreCase(this.fourthKey)) {
					if (item.currentValue != null && !item.currentValue.isEmpty()) {
						tempFloat = Double.parseDouble(item.currentValue);
						detail1 = String.format("%.1f", tempFloat);
						detail2Key = item.unit;
					}
				}
			}
		}

		if (this.fifthCode > 0) {
			for (Device item : devices) {
				if (item.code.equalsIgnoreCase(this.fifthKey)) {
					if (item.currentValue != null && !item.currentValue.isEmpty()) {
						detail2 = item.currentValue;
					}
				}
			}
		}

		if (this.sixthCode > 0) {
			for (Device item : devices) {
				if (item.code.equalsIgnoreCase(this.sixthKey)) {
					if (item.currentValue != null && !item.currentValue.isEmpty()) {
						detail4 = item.currentValue;
					}
				}
			}
		}

		if (this.seventhCode > 0) {
			for (Device item : devices) {
				if (item.code.equalsIgnoreCase(this.seventhKey)) {
					if (item.currentValue != null && !item.currentValue.isEmpty()) {
						detail7Val = item.currentValue;
					}
				}
			}
		}

		if (this.eighthCode > 0) {
			for (Device item : devices) {
				if (item.code.equalsIgnoreCase(this.eighthKey)) {
					if (item.currentValue != null && !item.currentValue.isEmpty()) {
						detail6Val = item.currentValue;
					}
				}
			}
		}

		if (this.ninthCode > 0) {
			for (Device item : devices) {
				if (item.code.equalsIgnoreCase(this.ninthKey)) {
					if (item.currentValue != null && !item.currentValue.isEmpty()) {
						detail5 = item.currentValue;
					}
				}
			}
		}

		if (this.tenthCode > 0) {
			for (Device item : devices) {
				if (item.code.equalsIgnoreCase(this.tenthKey)) {
					if (item.currentValue != null && !item.currentValue.isEmpty()) {
						detail3 = item.currentValue;
					}
				}
			}
		}

		// Category 9 tiles get the temperature, the first two keys, the third value and the unit.
		// Category 10 tiles get the temperature, the first key and the unit. Every other tile gets
		// each slot key paired with its found value, and then sees the full list through its own
		// checkItemChange.
		if (this.deviceView != null && this.device.categoryTypeId == 9) {
			((CentralAcCard) deviceView).setState(temperature, firstKey, secondKey, detailVal, detailUnit);
			((CentralAcCard) deviceView).refreshLayout();

		} else if (this.deviceView != null && this.device.categoryTypeId == 10) {
			((FloorHeatingView) deviceView).bindValues(temperature, firstKey, detailUnit);
			((FloorHeatingView) deviceView).refreshLayout();

		} else if (this.deviceView != null) {
			((BaseItemView) deviceView).bindDetails(detail1, detail2Key,
					fourthKey, detail2, fifthKey, detail4, sixthKey, detailUnit);
			((BaseItemView) this.deviceView).bindValues(
					seventhKey, detail7Val, eighthKey, detail6Val, ninthKey, detail5, tenthKey, detail3);
			BaseItemView bis = (BaseItemView) this.deviceView;
			bis.checkItemChange(devices);
		}
	}

	@Override
	public void checkItemChange(ArrayList<Device> devices) {

		if (this.deviceView != null) {

			// With no slot set, the tile reads the list itself; otherwise setChildrenValues passes
			// values to it and forwards the list only for tiles that are not category 9 or 10.
			if (this.secondCode == -1 &&
					this.thirdCode == -1 &&
					this.firstCode == -1 &&
					this.fourthCode == -1 &&
					this.sixthCode == -1 &&
					this.fifthCode == -1 &&
					this.seventhCode == -1 &&
					this.eighthCode == -1 &&
					this.ninthCode == -1 &&
					this.tenthCode == -1) {
				BaseItemView bis = (BaseItemView) this.deviceView;
				bis.checkItemChange(devices);

				return;
			}
			this.setChildrenValues(devices);
		}
	}

	/**
	 * Request type 1 replaces device and builds its view. Type 2 applies slot values. Any other
	 * type is ignored after the error check.
	 */
	@Override
	public void onResult(Object result, int requestType) {
		if (result == null) return;
		HawesResponseHandler ar = (HawesResponseHandler) result;
		// Showing the error needs the context to be a MainDemoActivity.
		if (ar.hasError()) {
			((MainDemoActivity) context2).showMessage(ar.getErrorMessage());
			return;
		}
		switch (requestType) {
			case 1: {
				// device is replaced outright, not copied, and createDeviceView adds another tile
				// to contentView.
				this.device = DataCache.getFirstDevice(ar);
				this.createDeviceView();
				break;
			}
			case 2: {
				ArrayList<Device> devices = this.extractDevices(ar);
				this.applyValues(devices);
			}
		}
	}
}
