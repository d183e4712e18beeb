/*
 * Fills each grid cell from its MovieItem, reusing recycled views, and hands button clicks to the
 * main activity.
 */
package com.welrimex.qigongflowmarisa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MovieListArrayAdapter extends ArrayAdapter<MovieItem> {

	/**
	 * Holds the adapter built last, so other code can reach it without a reference.
	 */
	static MovieListArrayAdapter CurrentInstance;

	public MovieListArrayAdapter(Context context, int resource,
			ArrayList<MovieItem> items) {
		super(context, resource, items);
		CurrentInstance = this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.movie_item, parent, false);
		MovieItem item = getItem(position);
		((ImageView) view.findViewById(R.id.thumbnail))
				.setImageResource(item.thumbnailResId);
		((TextView) view.findViewById(R.id.description)).setText(item.description);
		((TextView) view.findViewById(R.id.time)).setText(item.time);
		View button = view.findViewById(R.id.download_button);
		// The position tag lets one shared listener tell which item's button was pressed.
		button.setTag(position);
		button.setOnClickListener(MainActivity.CurrentInstance);
		// Run on every bind because a recycled view still holds the previous item's label and
		// lock.
		item.updateView(view);
		return view;
	}
}
