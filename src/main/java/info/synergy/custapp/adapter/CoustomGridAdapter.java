/*
 * Binds a list of Rowitemoffer items to the offerbox layout. Each item's title, description, speed
 * and time go into four text views, all set in one font loaded from the app's assets. Recycled
 * rows reuse the view lookups stored in their tag.
 */
package info.synergy.custapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.synergy.custapp.R;

import java.util.List;

public class CoustomGridAdapter extends ArrayAdapter<Rowitemoffer> {
	Context context;
	/**
	 * Set only when a new row is inflated; rows that are rebound reuse whatever font was loaded
	 * last.
	 */
	Typeface type;

	public CoustomGridAdapter(Context context, int resourceId,
			List<Rowitemoffer> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	private class ViewHolder {
		TextView txtcode;
		TextView txtrate;
		TextView txtoff;
		TextView txtpromo;

	}

	/**
	 * The font is loaded once per inflated view, not once per bind. The four findViewById lookups
	 * are stored through setTag, so recycled rows skip them.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Rowitemoffer rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.offerbox, null);
			holder = new ViewHolder();
			type = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTStd-Lt_5.otf");

			holder.txtrate = (TextView) convertView
					.findViewById(R.id.textView_offervalue);
			holder.txtcode = (TextView) convertView
					.findViewById(R.id.textView_promovalue);
			holder.txtoff = (TextView) convertView
					.findViewById(R.id.textView_off);
			holder.txtpromo = (TextView) convertView
					.findViewById(R.id.textView_promotext);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// The title goes to the offer value view and the description to the promo value view;
		// speed and time fill the other two views.
		holder.txtrate.setText(rowItem.getTitle());
		holder.txtcode.setText(rowItem.getDesc());
		holder.txtoff.setText(rowItem.getSpeed());
		holder.txtpromo.setText(rowItem.getTime());
		holder.txtrate.setTypeface(type);
		holder.txtcode.setTypeface(type);
		holder.txtoff.setTypeface(type);
		holder.txtpromo.setTypeface(type);

		return convertView;
	}
}
