/*
 * Grid tile that shows up to three news titles with descriptions, fetched with one request built
 * from the module's infoExtra. The constructor inflates the layout, decides from the module height
 * whether descriptions show, and starts loadNews with this view as listener. onResult passes a
 * type 1 answer to onNewsLoaded, which keeps the first three items in newsItems, and then to
 * bindNews, which writes them into three fixed title and description slots.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.TitleDescription;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;
import java.util.Iterator;

public class NewsView extends GridItemView implements RequestListener {
    /**
     * Null until the first answer with items; holds at most three entries.
     */
    ArrayList<TitleDescription> newsItems;
    /**
     * Module settings: infoExtra is the request source and height decides whether descriptions
     * show.
     */
    com.jalvador.hawes.data.objects.ModuleDisplay item8 = null;
    TextView titleView1 = null;
    TextView titleView2 = null;
    TextView titleView3 = null;
    TextView descView1 = null;
    TextView descView2 = null;
    TextView descView3 = null;
    private View rootView;

    public NewsView(Context context, Fragment parentFragment,
            com.jalvador.hawes.data.objects.ModuleDisplay args) {
        super(context, parentFragment, args);
        item8 = args;
        rootView = inflate(context, R.layout.view_news, null);
        titleView1 = (TextView) rootView.findViewById(R.id.newstitleview1);
        titleView2 = (TextView) rootView.findViewById(R.id.newstitleview2);
        titleView3 = (TextView) rootView.findViewById(R.id.newstitleview3);
        descView1 = (TextView) rootView.findViewById(R.id.descview1);
        descView2 = (TextView) rootView.findViewById(R.id.descview2);
        descView3 = (TextView) rootView.findViewById(R.id.descview3);
        // A tile one unit high shows titles only; two or more also shows the descriptions.
        if (item8.height >= 2) {
            descView1.setVisibility(View.VISIBLE);
            descView2.setVisibility(View.VISIBLE);
            descView3.setVisibility(View.VISIBLE);
        } else {
            descView1.setVisibility(View.GONE);
            descView2.setVisibility(View.GONE);
            descView3.setVisibility(View.GONE);
        }
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout) contentView).addView(rootView);

        // The only call to loadNews in this class, so the news is fetched once per view.
        loadNews();
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }

    public void loadNews() {

        // Request type 1 is the only type onResult handles.
        BaseRequest request = ApiRequests.plainRequest(item8.infoExtra);
        RequestTask task = new RequestTask(request, this,
                1, true);
        task.start("");

    }

    /**
     * Copies at most three items from the answer. A null handler, or an answer without items,
     * leaves newsItems as it was; each item must be a TitleDescription or the cast throws.
     */
    public void onNewsLoaded(HawesResponseHandler handler) {
        if (handler == null) {
            return;
        }
        ApiResponse resp = handler.getResponse();
        if (resp.items != null) {
            newsItems = new ArrayList<TitleDescription>();
            Iterator<ValueParser> it = resp.items.iterator();
            int counter = 0;
            // keep at most the first three entries
            while (it.hasNext()) {
                newsItems.add((TitleDescription) it.next());
                counter++;
                if (counter >= 3)
                    break;
            }

        }

    }

    /**
     * Failed requests change nothing; the slots keep their text.
     */
    @Override
    public void onError(int arg0) {


    }

    /**
     * Other request types are ignored; bindNews runs after onNewsLoaded so it sees the new list.
     */
    @Override
    public void onResult(Object resultt, int requestType) {
        if (resultt != null) {
            HawesResponseHandler result = (HawesResponseHandler) resultt;
            switch (requestType) {
                case 1:
                    onNewsLoaded(result);
                    bindNews();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Shows up to three entries. Slots without an entry, or all slots when newsItems is still
     * null, keep their old text.
     */
    public void bindNews() {
        if (newsItems == null)
            return;
        if (newsItems.size() > 0) {
            titleView1.setText(newsItems.get(0).title);
            descView1.setText(newsItems.get(0).description);
        }

        if (newsItems.size() > 1) {
            titleView2.setText(newsItems.get(1).title);
            descView2.setText(newsItems.get(1).description);
        }

        if (newsItems.size() > 2) {
            titleView3.setText(newsItems.get(2).title);
            descView3.setText(newsItems.get(2).description);
        }
    }

}
