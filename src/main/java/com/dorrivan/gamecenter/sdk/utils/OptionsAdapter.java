/*
 * Turns the account list kept in DataUtil into list rows. The count and names are read from
 * DataUtil on every call, not copied, so the rows follow its current contents. Row clicks and
 * deletes reach the OptionsListener by position.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The saved accounts, newest first as DataUtil indexes them. A row click picks the account; its
 * delete button removes it from DataUtil.
 */
public class OptionsAdapter extends BaseAdapter {
	private Context mContext;
	private OptionsListener mListener;

	public OptionsAdapter(Context context, OptionsListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return DataUtil.getAllUserNumber();
	}

	@Override
	public Object getItem(int position) {
		return DataUtil.getUserName(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Row views are inflated once and then reused; the holder in the tag spares the three
			// lookups on recycled rows.
			convertView = LayoutInflater.from(mContext).inflate(ResourceUtil.getlayout("dyb_user_sdk_option_item"), null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(ResourceUtil.getid("dyb_item_text"));
			holder.btnView = (Button) convertView.findViewById(ResourceUtil.getid("dyb_item_del"));
			holder.layoutView = (RelativeLayout) convertView.findViewById(ResourceUtil.getid("dyb_listitem_relativeLayout"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(DataUtil.getUserName(position));
		// Listeners are set again on every bind because a recycled row may last have shown another
		// position.
		holder.layoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClickItem(position);
			}
		});
		holder.btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removed before notifyDataSetChanged so the refreshed count is already one
				// smaller; the listener still gets the removed index, which may now hold another
				// account.
				DataUtil.removeUserData(position);
				notifyDataSetChanged();
				mListener.onDeleteItem(position);
			}
		});
		return convertView;
	}
}
