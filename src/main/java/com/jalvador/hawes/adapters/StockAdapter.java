/*
 * Shows rows backed by String arrays, where index 1 is the shown name and indexes 0 and 1 are both
 * passed on when a row is tapped. A view holder kept in each row's tag saves repeated findViewById
 * calls on recycled rows. Taps go to the ModuleDetailFragment that MainActivity currently shows,
 * so the context must be a MainActivity with that fragment in front.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.fragments2.ModuleDetailFragment;

import java.util.ArrayList;

public class StockAdapter extends ArrayAdapter<String[]> {

	private Filter filter = null;

	private Context context;
	private ArrayList<String[]> stocks;
	private ModuleDisplay account;

	/**
	 * Holds the row's name TextView; one instance lives in each row's tag.
	 */
	public static class StockViewHolder {
		TextView stockName;
	}

	public StockAdapter(Context context, ArrayList<String[]> users,
			ModuleDisplay account) {

		super(context, R.layout.listitem_stock, users);
		this.stocks = users;
		this.context = context;
		this.account = account;
	}

	public String[] getStock(int index) {
		return stocks.get(index);
	}

	/**
	 * Counts the stored list directly; it is the same list handed to ArrayAdapter.
	 */
	@Override
	public int getCount() {
		return stocks.size();
	}

	@Override
	public String[] getItem(int index) {
		return getStock(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		StockViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_stock, parent,
					false);
			holder = new StockViewHolder();
			convertView.setTag(holder);
			holder.stockName = (TextView) convertView
					.findViewById(R.id.stockname);

			convertView.setClickable(true);

		} else {
			// Recycled rows reuse the holder from their tag, which relies on every convertView
			// having been inflated by this adapter.
			holder = (StockViewHolder) convertView.getTag();
		}

		final String[] stock = getStock(position);
		((MainActivity) context).currentFragment();
		// Each entry needs at least two elements; a shorter array throws
		// ArrayIndexOutOfBoundsException here.
		holder.stockName.setText(stock[1]);

		// The listener is replaced on each bind so a recycled row reports its current stock's
		// index 0 and index 1 values.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ModuleDetailFragment) ((MainActivity) context)
						.currentFragment()).selectStock(stock[0],  stock[1]);
			}

		});

		return convertView;
	}

}
