/*
 * Binds booking-history items to the list_item layout. Each row shows the booking number, pickup
 * and drop addresses, date and status, plus a rating bar. View lookups are cached in a holder
 * stored as the row's tag, so recycled rows skip findViewById.
 */
package info.synergy.custapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import info.synergy.custapp.R;
import info.synergy.custapp.RowItemhist;

import java.util.List;

public class CustomListViewAdapterhistory extends ArrayAdapter<RowItemhist> {
	Context context;

	public CustomListViewAdapterhistory(Context context, int resourceId,
			List<RowItemhist> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/* private view holder class */
	private class ViewHolder {
		TextView txtDesc;
		TextView txtTitle;
		TextView txtspeed;
		TextView txtdate;
		TextView textstatus;
		RatingBar job_rating;

	}

	/**
	 * Every field of the row item is rebound on each call, so a recycled row shows nothing from
	 * the item it held before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		RowItemhist rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.txtDesc = (TextView) convertView
					.findViewById(R.id.textViewBookingno);
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.textViewPickupaddress);
			holder.txtspeed = (TextView) convertView
					.findViewById(R.id.textViewdropaddress);
			holder.txtdate = (TextView) convertView
					.findViewById(R.id.textViewdatetime);
			holder.textstatus = (TextView) convertView
					.findViewById(R.id.textViewbookingstatus);
			holder.job_rating = (RatingBar) convertView
					.findViewById(R.id.ratingBar_job);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.txtDesc.setText(rowItem.getTitle());
		holder.txtTitle.setText(rowItem.getDesc());
		holder.txtspeed.setText(rowItem.getSpeed());
		holder.txtdate.setText(rowItem.getTime());
		holder.textstatus.setText(rowItem.getstatus());
		// getRate() must return a numeric string; null or non-numeric text makes parseFloat throw
		// while the row is being built.
		holder.job_rating.setRating(Float.parseFloat(rowItem.getRate()));

		// A status containing "Cancelled" hides the bar with INVISIBLE rather than GONE, so the
		// row keeps its height.
		if (rowItem.getstatus().contains("Cancelled")) {
			holder.job_rating.setVisibility(View.INVISIBLE);

		} else {
			// recycled rows may still carry a hidden rating bar
			holder.job_rating.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
