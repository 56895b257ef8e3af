/*
 * Displays a stock quote tile: the symbol taken from the module's infoExtra, the last price and
 * the percent change, colored by its sign. refresh passes a quote request to RequestTask with tag
 * 1 and this view as the listener. onResult then parses the body and renders it. The constructor
 * calls render right after refresh, so the tile shows zero values until a result arrives.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockView extends DeviceView implements RequestListener {
    ModuleDisplay item = null;
    TextView nameView = null;
    TextView changeView = null;
    TextView valueView = null;
    double value = 0;
    double changePercent = 0;
    private View root;
    RelativeLayout innerView;

    /**
     * Builds the tile inside contentView, which comes from the DeviceView base class, rather than
     * adding it to this view directly.
     */
    public StockView(Context context, Fragment context2, ModuleDisplay module) {
        super(context, context2, module);
        this.item = module;

        root = inflate(context, R.layout.view_stock, null);

        nameView = (TextView) root.findViewById(R.id.stocknameview);
        valueView = (TextView) root.findViewById(R.id.stockview_value);
        changeView = (TextView) root.findViewById(R.id.stockchangeview);
        innerView = (RelativeLayout) root.findViewById(R.id.innerview);
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.darkgrey)));

        nameView.setText(item.infoExtra);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(lp);
        ((RelativeLayout) contentView).addView(root);
        refresh();

        render();
    }


    public void refresh() {
        // The symbol in infoExtra is both the label and the request parameter.
        BaseRequest request = ApiRequests.stockQuoteRequest(item.infoExtra);
        request.allowRedirects = true;
        request.readTimeout = 3500;
        request.connectTimeout = 3500;
        new RequestTask(request, this, 1, true).start("");
    }

    @Override
    public void onResult(Object result, int tag) {
        // Null results and other tags are ignored, so the previous numbers stay on screen.
        if (result != null) {
            switch (tag) {
                case 1:
                    parseQuote(result.toString());
                    render();
                    break;
            }
        }

    }

    @Override
    public void onError(int tag) {

    }

    /**
     * Clears both numbers first, so a body that fails to parse renders as 0. A leading "//" is
     * stripped before the text is read as a JSON array. The first element's "l" and "cp" string
     * fields give the price and the percent change. English number format parses grouped values,
     * so "1,234.5" becomes 1234.5.
     */
    public void parseQuote(String result) {
        value = 0;
        changePercent = 0;
        if (result != null) {
            String outter = result;
            if (outter.startsWith("//"))
                outter = outter.substring(2);

            try {
                JSONArray array = new JSONArray(outter);
                JSONObject jsonObject = array.getJSONObject(0);
                NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
                value = format.parse(jsonObject.getString("l")).doubleValue();
                changePercent = format.parse(jsonObject.getString("cp")).doubleValue();
            } catch (Exception e) {
            }
        }
    }


    public void render() {
        // Uses Java's default double conversion, so 12.5 shows as "12.5" and 0 as "0.0".
        valueView.setText(value + "");
        // A change of exactly zero takes the positive color.
        if (changePercent >= 0)
            changeView.setTextColor(getResources().getColor(R.color.stock_delta_positif));
        else
            changeView.setTextColor(getResources().getColor(R.color.stock_delta_negatif));
        changeView.setText(changePercent + "%");
    }


    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }
}
