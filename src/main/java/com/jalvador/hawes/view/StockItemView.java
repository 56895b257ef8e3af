/*
 * Shows a stock quote tile with a value and a colored percent change, fetched once when the view
 * is built. The constructor inflates the layout into the base class's content view, sets the name
 * and the change-text style, starts loadQuote and renders the current fields. When the request
 * with id 1 returns a non-null result, parseQuote reads the numbers into value and changePercent
 * and updateViews redraws them. Errors are ignored and leave the numbers already shown.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.BaseRequest;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesSettings;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockItemView extends GridItemView implements RequestListener {

	ModuleDisplay stock = null;

	TextView nameView = null;
	TextView changeView = null;
	TextView valueView = null;
	double value = 0;
	double changePercent = 0;

	private View rootView;
	RelativeLayout innerView;
	
	public StockItemView(Context context, Fragment fragment, ModuleDisplay stock) {
		super(context, fragment, stock);

		this.stock = stock;

		// build the custom view
		rootView = inflate(context, R.layout.view_stock, null);
		nameView = (TextView) rootView.findViewById(R.id.stocknameview);
		valueView = (TextView) rootView.findViewById(R.id.stockview_value);
		changeView = (TextView) rootView.findViewById(R.id.stockchangeview);
		
		innerView = (RelativeLayout) rootView.findViewById(R.id.innerview);
		innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.darkgrey)));
		
		// Falls back to infoExtra, the same string that loadQuote passes to stockQuoteRequest.
		if (stock.infoName != null && !stock.infoName.isEmpty())
			nameView.setText(stock.infoName);
		else
			nameView.setText(stock.infoExtra);

		// Only the change text follows the background and bold settings; the name and value keep
		// their layout style.
		if (HawesSettings.isModuleTextBackgrounds()) {
			changeView.setBackgroundColor(this.getResources().getColor(R.color.command_black));
		}
		else {
			changeView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		}
		
		if (HawesSettings.isModuleTextBold()) {
			changeView.setTypeface(null, Typeface.BOLD);
		}
		else {
			changeView.setTypeface(null, Typeface.NORMAL);
		}
		
		
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		((RelativeLayout) this.contentView).addView(rootView);

		// load the module
		loadQuote();
		// Until a quote arrives, this draws the field defaults, "0.0" and "0.0%".
		updateViews();
	}

	@Override
	protected int getContentResourceId() {
		
		return R.layout.view_defaultitem;
	}

	public void loadQuote() {
		BaseRequest request = ApiRequests.stockQuoteRequest(stock.infoExtra);
		request.rawResponse = true;
		request.readTimeout = 3500;
		request.connectTimeout = 3500;
		new RequestTask(request, this, 1, true).start("");
	}

	@Override
	public void onResult(Object object, int requestId) {
		if (object == null)
			return;

		switch (requestId) {
		case 1: {
			parseQuote(object.toString());
			updateViews();
			break;
		}
		}
	}

	public void parseQuote(String quote) {
		// Both numbers are reset first, so a null or unparseable quote shows 0. If "l" parses but
		// "cp" fails, value keeps the parsed price and changePercent stays 0.
		value = 0;
		changePercent = 0;

		if (quote == null)
			return;

		// strip the leading comment marker before parsing
		if (quote.startsWith("//"))
			quote = quote.substring(2);

		try {
			JSONArray array = new JSONArray(quote);
			JSONObject object = array.getJSONObject(0);

			// The English number format accepts grouping commas, so "1,234.50" parses to 1234.5;
			// any JSON or parse failure lands in the empty catch.
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
			Number n = nf.parse(object.getString("l"));
			value = n.doubleValue();
			Number c = nf.parse(object.getString("cp"));
			changePercent = c.doubleValue();
		} catch (Exception e) {
		}
	}

	public void updateViews() {

		// Concatenation prints the double as is, so 1234.5 shows as "1234.5" and 0 as "0.0".
		valueView.setText("" + value);

		// A zero change uses the positive color.
		if (changePercent >= 0) {
			changeView.setTextColor(getResources().getColor(R.color.stock_delta_positif));
		} else {
			changeView.setTextColor(getResources().getColor(R.color.stock_delta_negatif));
		}

		// For example, -1.25 is shown as "-1.25%" in the negative color.
		changeView.setText(changePercent + "%");
	}
	
	@Override
	public void onError(int requestId) {
	}
}
