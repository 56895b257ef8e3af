/*
 * Renders each device as a list row with a name and up to three tappable coloured cells, chosen by
 * the device's categoryTypeId, and turns taps into text commands of the form "1|code|ACTION". The
 * full list passed in stays in devices, while a separate visibleDevices list, replaced by
 * DeviceFilter, backs getCount, getItem and getView. A tap either opens PasscodeActivity carrying
 * the command and the device passcode, or builds a request through ApiRequests.sendCommandRequest
 * and hands it to the OfflineFragment currently shown by the hosting MainActivity or
 * SignInActivity. buildOnCommand and buildOffCommand map each category to the command of the
 * right-hand and middle cell.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.core.ui.BaseActivity;
import com.jalvador.net.BaseRequest;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.PasscodeActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.SignInActivity;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.fragments2.OfflineFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Raw ArrayAdapter; getCount and getItem are overridden so rows come from visibleDevices rather
 * than from the list held by the superclass.
 */
public class OfflineDeviceAdapter extends ArrayAdapter {
    /**
     * Unfiltered source list, the same object given to the ArrayAdapter constructor; DeviceFilter
     * scans it on every filter pass.
     */
    private ArrayList<Device> devices;
    private Filter filter = null;

    /**
     * Rows currently shown. It starts as a copy, so adding to or removing from devices only shows
     * up after the filter runs again.
     */
    private ArrayList<Device> visibleDevices = null;

    /**
     * Kept as the hosting activity; the click handlers cast it to MainActivity, SignInActivity or
     * BaseActivity, so the adapter has to be built with an activity context of one of those types,
     * not an application context.
     */
    private Context context;

    public OfflineDeviceAdapter(Context context, ArrayList<Device> devices) {
        super(context, R.layout.listitem_offlinedevice, devices);
        this.devices = devices;
        this.context = context;
        // Starts with every device visible, so the list shows all rows before any filter call.
        visibleDevices = new ArrayList<>(this.devices);
        // One filter instance is created here and returned by every getFilter call.
        filter = new DeviceFilter();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Called for each visible row; convertView is a recycled row when the list has one, so every
     * piece of state below is set again on each bind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.listitem_offlinedevice, parent, false);
        }
        rowView.setClickable(true);
        // Position indexes the filtered list, not devices; with a query active, position 0 is the
        // first match.
        final Device device = getDevice(position);
        // getDevice returns null past the end of visibleDevices, in which case the row is returned
        // with whatever content it already had.
        if (device != null) {
            TextView rowTextView = (TextView) rowView.findViewById(R.id.rowTextView);

            ImageView typeIcon1 = (ImageView) rowView.findViewById(R.id.devicetype1);
            RelativeLayout color1 = (RelativeLayout) rowView.findViewById(R.id.devicecolor1);

            ImageView typeIcon2 = (ImageView) rowView.findViewById(R.id.devicetype2);
            RelativeLayout color2 = (RelativeLayout) rowView.findViewById(R.id.devicecolor2);

            ImageView typeIcon3 = (ImageView) rowView.findViewById(R.id.devicetype3);
            RelativeLayout color3 = (RelativeLayout) rowView.findViewById(R.id.devicecolor3);

            rowTextView.setText(device.name);
            // All three cells are hidden first so a recycled row that showed a shutter's three
            // cells does not keep them for another device; category types not matched below, such
            // as 43, end up with no visible cell.
            color1.setVisibility(View.INVISIBLE);
            color2.setVisibility(View.INVISIBLE);
            color3.setVisibility(View.INVISIBLE);

            // Two-cell layout used by most categories: the middle cell gets the off colour and the
            // right cell the on colour with the same icon, matching buildOffCommand and
            // buildOnCommand.
            if (device.categoryTypeId == 1 || device.categoryTypeId == 6 || device.categoryTypeId == 27) {
                color2.setVisibility(View.VISIBLE);
                color3.setVisibility(View.VISIBLE);
                color3.setBackgroundColor(getContext().getResources().getColor(R.color.template_yellow_on));
                typeIcon2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.switchbulb));
                color2.setBackgroundColor(getContext().getResources().getColor(R.color.template_yellow_off));
                typeIcon3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.switchbulb));
            } else if (device.categoryTypeId == 15) {
                color2.setVisibility(View.VISIBLE);
                color3.setVisibility(View.VISIBLE);
                color3.setBackgroundColor(getContext().getResources().getColor(R.color.template_fan_on));
                typeIcon2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_fan));
                color2.setBackgroundColor(getContext().getResources().getColor(R.color.template_fan_off));
                typeIcon3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_fan));
            } else if (device.categoryTypeId == 3) {
                color3.setVisibility(View.VISIBLE);
                color3.setBackgroundColor(getContext().getResources().getColor(R.color.template_door));
                typeIcon3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lock));
            } else if (device.categoryTypeId == 2 || device.categoryTypeId == 14) {
                color2.setVisibility(View.VISIBLE);
                color3.setVisibility(View.VISIBLE);
                color3.setBackgroundColor(getContext().getResources().getColor(R.color.template_outlet_on));
                typeIcon2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.socket));
                color2.setBackgroundColor(getContext().getResources().getColor(R.color.template_outlet_off));
                typeIcon3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.socket));
            } else if (device.categoryTypeId == 32) {
                color2.setVisibility(View.VISIBLE);
                color3.setVisibility(View.VISIBLE);
                color3.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
                typeIcon2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_water_heating));
                color2.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_off));
                typeIcon3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_water_heating));
            } else if (device.categoryTypeId == 5) {
                color2.setVisibility(View.VISIBLE);
                color3.setVisibility(View.VISIBLE);
                color3.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
                typeIcon2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_ac));
                color2.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_off));
                typeIcon3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_ac));
            } else if (device.categoryTypeId == 9) {
                color2.setVisibility(View.VISIBLE);
                color3.setVisibility(View.VISIBLE);
                color3.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_on));
                typeIcon2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ac_central));
                color2.setBackgroundColor(getContext().getResources().getColor(R.color.template_split_off));
                typeIcon3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ac_central));
            } else if (device.categoryTypeId == 10) {
                color2.setVisibility(View.VISIBLE);
                color3.setVisibility(View.VISIBLE);
                color3.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_on));
                typeIcon2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_floor_heating));
                color2.setBackgroundColor(getContext().getResources().getColor(R.color.template_wh_off));
                typeIcon3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_floor_heating));
            } else if (device.categoryTypeId == 33) {
                color2.setVisibility(View.VISIBLE);
                color3.setVisibility(View.VISIBLE);
                color3.setBackgroundColor(getContext().getResources().getColor(R.color.template_engine_on));
                typeIcon2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_engine));
                color2.setBackgroundColor(getContext().getResources().getColor(R.color.template_engine_off));
                typeIcon3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_engine));
            } else if (device.categoryTypeId == 34) {
                color2.setVisibility(View.VISIBLE);
                color3.setVisibility(View.VISIBLE);
                color3.setBackgroundColor(getContext().getResources().getColor(R.color.template_wp_on));
                typeIcon2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_water_pump));
                color2.setBackgroundColor(getContext().getResources().getColor(R.color.template_wp_off));
                typeIcon3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_water_pump));
            } else if (device.categoryTypeId == 35) {
                color2.setVisibility(View.VISIBLE);
                color3.setVisibility(View.VISIBLE);
                color3.setBackgroundColor(getContext().getResources().getColor(R.color.template_sound_on));
                typeIcon2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_sound));
                color2.setBackgroundColor(getContext().getResources().getColor(R.color.template_sound_off));
                typeIcon3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_sound));
            } else if (device.categoryTypeId == 7) {
                color1.setVisibility(View.VISIBLE);
                color2.setVisibility(View.VISIBLE);
                color3.setVisibility(View.VISIBLE);
                color1.setBackgroundColor(getContext().getResources().getColor(R.color.template_shutter));
                typeIcon1.setImageDrawable(getContext().getResources().getDrawable(R.drawable.up));
                color2.setBackgroundColor(getContext().getResources().getColor(R.color.template_shutter));
                typeIcon2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.stop));
                color3.setBackgroundColor(getContext().getResources().getColor(R.color.template_shutter));
                typeIcon3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.down));
            } else if (device.categoryTypeId == 42) {
                color3.setVisibility(View.VISIBLE);
                color3.setBackgroundColor(getContext().getResources().getColor(R.color.template_scenario));
                typeIcon3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_scene));
            }

            // Listeners are attached again on every bind, replacing those of the row's previous
            // device, and capture this row's device.
            color1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only shutters (7) send anything from the left cell; for every other category
                    // the click does nothing.
                    if (device.categoryTypeId == 7) {
                        // With a passcode the command is not sent here; PasscodeActivity receives
                        // the command string, device code and expected passcode as extras under
                        // the "offline" case.
                        if (device.requirePasscode) {
                            Intent intent;
                            intent = new Intent(context, PasscodeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra(PasscodeActivity.EXTRA_CASE, "offline");
                            intent.putExtra(PasscodeActivity.EXTRA_DEVICE_CODE, device.code);
                            // For a shutter with code "A1" this carries "1|A1|UP".
                            intent.putExtra(PasscodeActivity.EXTRA_COMMAND, "1|" + device.code + "|UP");
                            intent.putExtra(PasscodeActivity.EXTRA_PASSCODE, device.passcode);
                            // The cast to BaseActivity cancels the transition animation, which
                            // together with FLAG_ACTIVITY_NO_ANIMATION opens the passcode screen
                            // without animation.
                            context.startActivity(intent);
                            ((BaseActivity) context).overridePendingTransition(0, 0);
                        } else {
                            // Without a passcode the request goes to the fragment shown by the
                            // host: MainActivity exposes it as currentFragment, any other host is
                            // treated as SignInActivity with getCurrentFragment, and that fragment
                            // must be an OfflineFragment at click time.
                            if (OfflineDeviceAdapter.this.context instanceof MainActivity) {
                                ((OfflineFragment) ((MainActivity) OfflineDeviceAdapter.this.context).currentFragment()).
                                        executeRequest(ApiRequests.sendCommandRequest("1|" + device.code + "|UP", "", context));
                            } else {
                                ((OfflineFragment) ((SignInActivity) OfflineDeviceAdapter.this.context).getCurrentFragment()).
                                        executeRequest(ApiRequests.sendCommandRequest("1|" + device.code + "|UP", "", context));
                            }
                        }
                    }
                }
            });

            color2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every category checks the passcode when requirePasscode is set.
                    if (device.requirePasscode) {
                        Intent intent;
                        intent = new Intent(context, PasscodeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra(PasscodeActivity.EXTRA_CASE, "offline");
                        intent.putExtra(PasscodeActivity.EXTRA_DEVICE_CODE, device.code);
                        // The passcode path builds its command inline and mirrors buildOffCommand
                        // for the categories listed there: 3 and 42 send ON, 7 sends STOP,
                        // anything else OFF; a scene with code "D4" gets "1|D4|ON".
                        if(device.categoryTypeId == 3 || device.categoryTypeId == 42) intent.putExtra(PasscodeActivity.EXTRA_COMMAND, "1|" + device.code + "|ON");
                        else if(device.categoryTypeId == 7) intent.putExtra(PasscodeActivity.EXTRA_COMMAND, "1|" + device.code + "|STOP");
                        else intent.putExtra(PasscodeActivity.EXTRA_COMMAND, "1|" + device.code + "|OFF");
                        intent.putExtra(PasscodeActivity.EXTRA_PASSCODE, device.passcode);
                        context.startActivity(intent);
                        ((BaseActivity) context).overridePendingTransition(0, 0);
                    } else {
                        // buildOffCommand returns null for category types it does not list, and
                        // that null is passed to executeRequest as is.
                        if (OfflineDeviceAdapter.this.context instanceof MainActivity) {
                            ((OfflineFragment) ((MainActivity) OfflineDeviceAdapter.this.context).currentFragment()).
                                    executeRequest(buildOffCommand(device));
                        } else {
                            ((OfflineFragment) ((SignInActivity) OfflineDeviceAdapter.this.context).getCurrentFragment()).
                                    executeRequest(buildOffCommand(device));
                        }
                    }
                }
            });

            color3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (device.requirePasscode) {
                        Intent intent;
                        intent = new Intent(context, PasscodeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra(PasscodeActivity.EXTRA_CASE, "offline");
                        intent.putExtra(PasscodeActivity.EXTRA_DEVICE_CODE, device.code);
                        // Mirrors buildOnCommand: 7 sends DOWN, 6 and 14 send the value 100,
                        // anything else ON; category 14 with code "S2" gives "1|S2|100".
                        if(device.categoryTypeId == 7) intent.putExtra(PasscodeActivity.EXTRA_COMMAND, "1|" + device.code + "|DOWN");
                        else if(device.categoryTypeId == 6 || device.categoryTypeId == 14) intent.putExtra(PasscodeActivity.EXTRA_COMMAND, "1|" + device.code + "|100");
                        else intent.putExtra(PasscodeActivity.EXTRA_COMMAND, "1|" + device.code + "|ON");
                        intent.putExtra(PasscodeActivity.EXTRA_PASSCODE, device.passcode);
                        context.startActivity(intent);
                        ((BaseActivity) context).overridePendingTransition(0, 0);
                    } else {
                        // Same host lookup as the other cells, with the request built by
                        // buildOnCommand.
                        if (OfflineDeviceAdapter.this.context instanceof MainActivity) {
                            ((OfflineFragment) ((MainActivity) OfflineDeviceAdapter.this.context).currentFragment()).
                                    executeRequest(buildOnCommand(device));
                        } else {
                            ((OfflineFragment) ((SignInActivity) OfflineDeviceAdapter.this.context).getCurrentFragment()).
                                    executeRequest(buildOnCommand(device));
                        }
                    }
                }
            });

        }

        // The row is returned even when no device exists for the position.
        return rowView;
    }

    // Command sent by the right-hand button; null for category types without one
    public BaseRequest buildOnCommand(Device device) {
        // Grouped by the action sent: 6 and 14 send "100", 7 sends DOWN, and every other listed
        // type, including 43 which getView gives no visible cell, sends ON. For code "F9" and type
        // 15 the result is a request for "1|F9|ON".
        switch (device.categoryTypeId) {
            case 6:
                return ApiRequests.sendCommandRequest("1|" + device.code + "|100", "", context);
            case 3:
            case 2:
            case 35:
                return ApiRequests.sendCommandRequest("1|" + device.code + "|ON", "", context);
            case 14:
            return ApiRequests.sendCommandRequest("1|" + device.code + "|100", "", context);
            case 15:
            case 1:
            case 27:
            case 32:
            case 5:
            case 9:
            case 10:
            case 34:
            case 33:
            case 43:
                return ApiRequests.sendCommandRequest("1|" + device.code + "|ON", "", context);
            case 7:
                return ApiRequests.sendCommandRequest("1|" + device.code + "|DOWN", "", context);
            case 42:
                return ApiRequests.sendCommandRequest("1|" + device.code + "|ON", "", context);
            // Unlisted types produce no request, and the click handler receives null.
            default:
                return null;
        }
    }

    // Command sent by the middle button; null for category types without one
    public BaseRequest buildOffCommand(Device device) {
        // Lock (3) and scene (42) get ON here, the same as buildOnCommand; shutters (7) get STOP
        // and the remaining listed types OFF. Types not listed fall through to null.
        switch (device.categoryTypeId) {
            case 6:
                return ApiRequests.sendCommandRequest("1|" + device.code + "|OFF", "", context);
            case 3:
                return ApiRequests.sendCommandRequest("1|" + device.code + "|ON", "", context);
            case 2:
            case 35:
                return ApiRequests.sendCommandRequest("1|" + device.code + "|OFF", "", context);
            case 14:
                return ApiRequests.sendCommandRequest("1|" + device.code + "|OFF", "", context);
            case 15:
            case 1:
            case 27:
            case 32:
            case 5:
            case 9:
            case 10:
            case 34:
            case 33:
            case 43:
                return ApiRequests.sendCommandRequest("1|" + device.code + "|OFF", "", context);
            case 7:
                return ApiRequests.sendCommandRequest("1|" + device.code + "|STOP", "", context);
            case 42:
                return ApiRequests.sendCommandRequest("1|" + device.code + "|ON", "", context);
            default:
                return null;
        }
    }

    /**
     * Returns null when visibleDevices is null or position is at or past its end; a negative
     * position still reaches ArrayList.get and throws IndexOutOfBoundsException.
     */
    public Device getDevice(int position) {
        if(visibleDevices != null && position < visibleDevices.size()) return visibleDevices.get(position);
        return null;
    }

    /**
     * Counts only the filtered rows, so the list asks getView for exactly visibleDevices.size()
     * positions.
     */
    @Override
    public int getCount() {
        return visibleDevices.size();
    }

    /**
     * Routes through getDevice so item lookups use the same filtered list and index as getView.
     */
    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread, so visibleDevices is replaced only on the main thread.
     */
    private class DeviceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query takes the else branch and restores the full list.
            if (charSequence != null && charSequence.length() != 0 && !charSequence.toString().isEmpty()) {
                ArrayList<Device> filteredDevices = new ArrayList<>();
                for (int i = 0; i < devices.size(); i++) {
                    Device device = devices.get(i);
                    // Case-insensitive substring match on the name with Locale.US lowercasing,
                    // keeping the order of devices; query "lamp" keeps "Kitchen Lamp" and "LAMP 2"
                    // but not "Lights".
                    if (device.name.toLowerCase(Locale.US).contains(charSequence.toString().toLowerCase(Locale.US))) {
                        filteredDevices.add(device);
                    }
                }
                filterResults.values = filteredDevices;
                filterResults.count = filteredDevices.size();
            } else {
                // A new list rather than devices itself, so visibleDevices and devices stay
                // separate objects.
                ArrayList<Device> filteredDevices = new ArrayList<>(devices);
                filterResults.values = filteredDevices;
                filterResults.count = filteredDevices.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Unchecked cast; performFiltering sets values to an ArrayList<Device> in both of its
            // branches.
            visibleDevices = (ArrayList<Device>) filterResults.values;
            // Redraws the list so getCount and getView read the new visibleDevices.
            notifyDataSetChanged();
        }
    }
}
