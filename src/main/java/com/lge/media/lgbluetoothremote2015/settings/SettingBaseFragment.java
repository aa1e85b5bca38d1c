/*
 * Base for settings screens that show a plain list of strings. A subclass fills mSettingList, for
 * example from a string-array resource. onCreateView then inflates the list layout, builds an
 * adapter over that same list, sends item clicks back to this fragment and sets the action bar
 * title from getTitle. The footer and empty-view hooks and onItemClick do nothing here unless a
 * subclass overrides them.
 */
package com.lge.media.lgbluetoothremote2015.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;

import java.util.ArrayList;

public abstract class SettingBaseFragment extends MediaFragment implements
		AdapterView.OnItemClickListener {

	protected ArrayAdapter mSettingAdapter = null;
	protected ListView mSettingListView = null;
	protected ArrayList<String> mSettingList = new ArrayList<String>();

	protected TextView mFooterTextView = null;
	protected FrameLayout mFooterLayout = null;

	private static final int NO_RESOURCE = -1;
	private View mView = null;

	/**
	 * Appends to the list without clearing it, so calling it twice shows each entry twice. Items
	 * added after the adapter exists are not shown until the adapter is told of the change.
	 */
	protected void initArrayData(int res) {
		String[] items = getResources().getStringArray(res);
		for (String item : items) {
			mSettingList.add(item);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_settingbase_list, container,
				false);

		View footerView = inflater.inflate(R.layout.footer_setting_description,
				container, false);
		// The footer is meant for a ListView, so it gets AbsListView layout parameters instead of
		// those taken from the container.
		footerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		mSettingListView = (ListView) mView.findViewById(android.R.id.list);

		mFooterLayout = (FrameLayout) footerView
				.findViewById(R.id.layout_footer);
		mFooterTextView = (TextView) footerView
				.findViewById(R.id.footer_description);

		// The adapter must exist before setAdapter below. Passing NO_RESOURCE leaves the
		// description text untouched, and the footer is only added if a subclass overrides
		// setFooterView.
		createAdapter(mView);
		setDescriptionView(NO_RESOURCE);
		setFooterView(footerView);
		mSettingListView.setAdapter(mSettingAdapter);
		mSettingListView.setOnItemClickListener(this);

		setEmptyView(mView);
		setActionBarTitle(getTitle());

		return mView;
	}

	abstract protected String getTitle();

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

	}

	public void createAdapter(View view) {
		mSettingAdapter = new ArrayAdapter<String>(mActivityReference.get(),
				R.layout.item_normal_list, mSettingList) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				String itemText = null;

				// A recycled row is reused when one is given; otherwise a fresh row is inflated.
				// Either way its text is reset from mSettingList at this position.
				if (convertView == null) {
					convertView = ((LayoutInflater) ((MediaActivity) mActivityReference
							.get())
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.item_normal_list, null);
				}

				TextView titleTextView = (TextView) convertView
						.findViewById(R.id.update_title);

				itemText = mSettingList.get(position);

				titleTextView.setText(itemText);
				return convertView;
			}
		};
	}

	protected void setEmptyView(View view) {
	}

	protected void setFooterView(View view) {
	}

	/**
	 * Needs mView, so it only works once onCreateView has inflated the layout; a layout without
	 * the description view is skipped.
	 */
	protected void setDescriptionView(int stringResource) {
		if (stringResource != NO_RESOURCE) {
			TextView descriptionText = (TextView) mView
					.findViewById(R.id.setting_description_text);
			if (descriptionText != null)
				descriptionText.setText(mActivityReference.get()
						.getResources().getString(stringResource));
		}
	}

}
