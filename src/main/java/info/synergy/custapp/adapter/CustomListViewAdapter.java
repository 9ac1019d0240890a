/*
 * Fills the booking-status row layout with a `RowItem`'s title, description, speed and time
 * fields, one row per list position. Rows are reused: a new layout is inflated only when the list
 * offers no recycled view. The `ViewHolder` stored in the view's tag caches the four `TextView`
 * lookups. Each call then overwrites all four texts with the item at that position.
 */
package info.synergy.custapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.synergy.custapp.R;
import info.synergy.custapp.RowItem;

import java.util.List;

public class CustomListViewAdapter extends ArrayAdapter<RowItem> {
	/**
	 * Used only to obtain the layout inflater in `getView`.
	 */
	Context context;

	public CustomListViewAdapter(Context context, int resourceId,
			List<RowItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/* private view holder class */
	private class ViewHolder {
		TextView txtTitle;
		TextView txtDesc;
		TextView txtspeed;
		TextView txtdate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		RowItem rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only a fresh row is inflated and given a holder; a recycled row brings its holder in its
		// tag, saving four `findViewById` calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookingstatus, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.bookingno);
			holder.txtDesc = (TextView) convertView
					.findViewById(R.id.pikadd);
			holder.txtspeed = (TextView) convertView
					.findViewById(R.id.dropadd);
			holder.txtdate = (TextView) convertView
					.findViewById(R.id.datetime2);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// All four fields are set every time because a recycled row still shows the previous
		// item's text.
		holder.txtTitle.setText(rowItem.getTitle());
		holder.txtDesc.setText(rowItem.getDesc());
		holder.txtspeed.setText(rowItem.getSpeed());
		holder.txtdate.setText(rowItem.getTime());

		return convertView;
	}
}
