/*
 * Binds a list of WifiEntity items to rows of the list_item_wifi layout, one row per entity.
 * getView inflates a row or reuses one, sets the name text, and shows the meta line only for
 * supported entries. It then picks the row icon through getImageResourceId from the entity's
 * signal strength and security code. Count and item lookups read the list field set in the
 * constructor.
 */
package com.ixterio.android.adapter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixterio.android.R;
import com.ixterio.android.entity.WifiEntity;
import com.ixterio.android.util.WifiUtil;

import java.util.List;

/**
* Description <br>
* 	[列出wifi的数组的Adapert,继承自ArryAdapter]
*/
public class MyArrayAdapter extends ArrayAdapter<WifiEntity> {
	Context ctx;
	public int getCount() {
		return list.size();
	}
	public WifiEntity getItem(int position) {
		return list.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Holds the constructor's list, and getCount and getItem index it directly, so a position
	 * outside 0 to size-1 throws from List.get.
	 */
	List<WifiEntity> list;

	public MyArrayAdapter(Context context, int textViewResourceId,
			List<WifiEntity> objects) {
		super(context, textViewResourceId, objects);

		ctx = context;
		list = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView may be a row already used for another entity, so every view property below
		// is set on each call.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.list_item_wifi, null);
		}

		WifiEntity entity = getItem(position);

		TextView wifiName = (TextView) view.findViewById(R.id.wifi_name);
		ImageView wifiIcon = (ImageView) view.findViewById(R.id.wifi_icon);
		TextView wifiMeta = (TextView) view.findViewById(R.id.wifi_meta);

		// Visibility is written in both branches; otherwise a recycled row could keep the meta
		// line from an earlier supported entry.
		if (entity.supported) {
			wifiMeta.setVisibility(View.VISIBLE);
		}
		else {
			wifiMeta.setVisibility(View.GONE);
		}

		String wifiNameString = entity.SSID;
		wifiName.setText(wifiNameString);

		// With 4 levels the signal strength maps into 0 to 3, the same range the switch cases in
		// getImageResourceId cover.
		int signalLevel = WifiManager.calculateSignalLevel(entity.level, 4);
		int security = WifiUtil.getScanResultSecurity(entity.capabilities);
		wifiIcon.setImageResource(getImageResourceId(wifiNameString, security, signalLevel));

		return view;
	}

	/*
	 * 根据信号质量和安全类型确定显示图标
	 */
	private int getImageResourceId(String ssid, int security, int level) {
		// Security code 0 selects the wifi_g icons and any other code selects the wifi_ icons; a
		// level outside 0 to 3 falls to the default, which is the level 0 icon of the same set.
		// For example, security 2 and level 3 give wifi_3.
		int resId = R.drawable.wifi_g0;

		if (security == 0) {
			switch (level) {
				case 0:
					resId = R.drawable.wifi_g0;
					break;
				case 1:
					resId = R.drawable.wifi_g1;
					break;
				case 2:
					resId = R.drawable.wifi_g2;
					break;
				case 3:
					resId = R.drawable.wifi_g3;
					break;
				default:
					resId = R.drawable.wifi_g0;
					break;
			}
		}
		else {
			switch (level) {
				case 0:
					resId = R.drawable.wifi_0;
					break;
				case 1:
					resId = R.drawable.wifi_1;
					break;
				case 2:
					resId = R.drawable.wifi_2;
					break;
				case 3:
					resId = R.drawable.wifi_3;
					break;
				default:
					resId = R.drawable.wifi_0;
					break;
			}
		}

		return resId;
	}
}
