/*
 * Shows a list of news feeds fetched from the API and switches between a progress bar and the list
 * while requests run. loadNews sends request id 1 and loadNewsItem sends the request built by
 * ApiRequests.deleteNewsFeedRequest with id 2. Both replies arrive at onResult, which turns the
 * response items into NewsFeed objects, rebuilds the adapter and hides the progress bar. The
 * loading flag is shared: showLoading sets it, onSignInDone and onError clear it, and
 * onViewCreated reads it to choose between showing the progress bar again and starting a new
 * fetch.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.NewsAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.NewsFeed;
import com.jalvador.hawes.data.objects.ApiResponse;

import java.util.ArrayList;

public class NewsFragment extends SignInFragment2 implements RequestListener {
    ListView newsList;
    TextView newsLabel;
    ProgressBar loadingBar;
    NewsAdapter adapter;
    /**
     * True from the start of a request until onSignInDone or onError runs; onViewCreated reads it
     * so a rebuilt view does not send a second request.
     */
    public boolean loading;
    ArrayList<NewsFeed> news;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_news;
    }

    /**
     * Returns an empty list for a null handler or a response whose items are null; otherwise each
     * ValueParser in items is cast to NewsFeed, so the handler must have parsed them as NewsFeed
     * or a ClassCastException is thrown.
     */
    public ArrayList<NewsFeed> parseNews(HawesResponseHandler aResponse){
        if (aResponse == null) return new ArrayList<>();
        ApiResponse aGateways = aResponse.getResponse();
        if(aGateways.items != null){
            ArrayList<NewsFeed> rGateways = new ArrayList<>();
            for(ValueParser vp : aGateways.items){
                rGateways.add((NewsFeed) vp);
            }
            return rGateways;
        }else{
            return new ArrayList<>();
        }
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        loadingBar = (ProgressBar)view.findViewById(R.id.loadingNews);
        newsList = (ListView)view.findViewById(R.id.newslistView);
        newsLabel = (TextView)view.findViewById(R.id.newslabel);
        // A request still running when the view is rebuilt only gets its progress bar back; its
        // reply still reaches onResult later.
        if(loading){
            showLoading();
        }else{
            loadNews();
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
    }

    /**
     * Sends the delete request under id 2, whose successful reply is parsed as a fresh feed list
     * and followed by the deleted message.
     */
    public void loadNewsItem(NewsFeed feed){
        showLoading();
        BaseRequest rq = ApiRequests.deleteNewsFeedRequest(feed);
        RequestTask rt = new RequestTask(rq, this, 2, true);
        loading = true;
        rt.start("");
    }

    @Override
    public void onResult(Object result, int reqID) {
        // A null result is ignored, so the progress bar and the loading flag stay as they are.
        if (result != null) {
            if(((HawesResponseHandler) result).hasError()){
                // An error from either request ends the loading state before the handler's message
                // is shown.
                onSignInDone();
                if(((MainActivity) getActivity()) != null) {
                    ((MainActivity) getActivity()).showErrorMessage(((HawesResponseHandler) result).getErrorMessage());
                }
            }else {
                // The id says which call sent the request: 1 from loadNews, 2 from loadNewsItem;
                // any other id returns with nothing changed.
                switch (reqID) {
                    case 1:
                        news = parseNews(((HawesResponseHandler) result));
                        updateAdapter();
                        onSignInDone();
                        break;
                    case 2:
                        news = parseNews(((HawesResponseHandler) result));
                        updateAdapter();
                        onSignInDone();
                        if(((MainActivity) getActivity()) != null) {
                            ((MainActivity) getActivity()).showMessage(R.string.deleted);
                        }
                        break;
                    default: return;
                }
            }
        }
    }

    @Override
    public int getPaneId() {
        return R.string.news;
    }

    @Override
    public int getContentPaneId() {
        return R.id.newscontentPane;
    }

    @Override
    public void onError(int reqID) {
        onSignInDone();
        loading = false;
        if(((MainActivity) getActivity()) != null) {
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
        }
    }

    public void loadNews(){
        showLoading();
        BaseRequest rq = ApiRequests.newsFeedsRequest();
        RequestTask rt = new RequestTask(rq, this, 1, true);
        loading = true;
        rt.start("");
    }

    public void showLoading(){
        loading = true;
        // Before onViewCreated the views are null, so only the flag is set; onViewCreated then
        // calls this again because loading is true.
        if(newsList != null){
            newsList.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if(newsList != null){
            newsList.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Builds a new adapter for each result rather than updating the old one, and skips the work
     * when the fragment is detached or its activity is finishing; newsList must already be set by
     * onViewCreated.
     */
    public void updateAdapter(){
        if (news != null) {
            if(getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    adapter = new NewsAdapter(getActivity(), news);
                    newsList.setAdapter(adapter);
                }
            }
        }
    }
}
