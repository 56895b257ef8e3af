/*
 * Edits a news feed entry made of a name, a category and a link, and sends it to the server as a
 * new feed or as an update. onViewCreated wires the views and starts the category fetch as request
 * id 3. When a NewsFeed is passed in the arguments, it also pre-fills the form and switches to
 * update mode. The category field cannot be typed into; it opens a dialog listing the fetched
 * categories, and tapping a row stores that category in selectedFeed. createFeed and updateFeed
 * build the request through buildRequest and start it with ids 1 and 2, and onResult dispatches on
 * that id while showLoading and onSignInDone swap the form and spinner.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.ValueParser;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.NewsFeed;
import com.jalvador.hawes.data.objects.NotificationCategory;

import java.util.ArrayList;

public class NewsFeedFragment extends SignInFragment2 implements RequestListener {

    /**
     * Bundle key under which the caller passes a serialized NewsFeed; whether it is present
     * decides create or update mode.
     */
    public static String FEED_OBJECT_KEY = "FEEDOBJECT";
    LinearLayout contentPane;
    EditText nameInput;
    EditText categoryInput;
    EditText linkInput;
    ProgressBar progressBar;
    /**
     * Categories from the last successful request 3; it starts empty, so the dialog shows no rows
     * until that reply arrives.
     */
    ArrayList<NotificationCategory> feeds;
    /**
     * The category picked in the dialog or rebuilt from editingFeed; buildRequest returns null
     * while this is null.
     */
    NotificationCategory selectedFeed;
    /**
     * True while a request is in flight; onViewCreated reads it so a rebuilt view shows the
     * spinner instead of starting a second category load.
     */
    public boolean loading;
    /**
     * Non-null only when the arguments held a NewsFeed; it selects the update request, the Update
     * menu item and the newsId that is sent.
     */
    NewsFeed editingFeed;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_newnewsfeed;
    }

    /**
     * Returns an empty list, never null, for a null handler or a response with no items. Each item
     * is cast to NotificationCategory, so an item of any other type throws ClassCastException.
     */
    public ArrayList<NotificationCategory> parseFeeds(HawesResponseHandler response){
        if(response == null) return new ArrayList<>();

        ApiResponse resp = response.getResponse();
        if(resp.items != null){
            ArrayList<NotificationCategory> cats = new ArrayList();
            for(ValueParser item : resp.items){
                NotificationCategory notificationCategory = (NotificationCategory) item;
                cats.add(notificationCategory);
            }
            return cats;
        }
        return new ArrayList<>();
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        contentPane = (LinearLayout) view.findViewById(R.id.contentPaneExtra);
        nameInput = (EditText) view.findViewById(R.id.edtName);
        categoryInput = (EditText) view.findViewById(R.id.edtCategoryName);
        linkInput = (EditText) view.findViewById(R.id.edtFeedLink);
        progressBar = (ProgressBar) view.findViewById(R.id.loadingNewsFeedInfo);
        feeds = new ArrayList<>();

        // Below API 14 the field is made non-focusable so a tap goes straight to the click
        // listener; from 14 on it can still take focus, and the focus listener below opens the
        // dialog too.
        if (Build.VERSION.SDK_INT < 14) {
            categoryInput.setFocusableInTouchMode(false);
            categoryInput.setFocusable(false);
        }
        // TYPE_NULL keeps typed input out, so the text changes only through categoryClickListener
        // or the edit pre-fill.
        categoryInput.setInputType(InputType.TYPE_NULL);
        categoryInput.setClickable(true);
        categoryInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });

        categoryInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    showCategoryDialog();
                }
            }
        });

        // Skips the category fetch if one was already running when the view was rebuilt; its reply
        // still arrives through onResult.
        if(loading)
            showLoading();
        else
            loadFeeds();

        if(this.getArguments() != null){
            editingFeed = (NewsFeed) getArguments().getSerializable(FEED_OBJECT_KEY);
            if(editingFeed != null){
                nameInput.setText(editingFeed.name);
                linkInput.setText(editingFeed.feedLink);
                categoryInput.setText(editingFeed.categoryName);

                // Rebuilds the category from the feed's stored id and name, so buildRequest passes
                // without the user reopening the dialog.
                selectedFeed = new NotificationCategory(editingFeed.categoryId, editingFeed.categoryName);
            }
        }
    }

    @Override
    public void prepareMenu(Menu menu){
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        // Create mode shows only Save and edit mode shows only Update; Settings and Add are hidden
        // in both.
        if(editingFeed == null){
            menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
            return;
        }

        menu.findItem(R.id.action_update).setVisible(true).setEnabled(true);
        menu.findItem(R.id.action_save).setVisible(false).setEnabled(false);
    }

    @Override
    public void onResult(Object response, int contextId) {
        if(response == null) return;
        HawesResponseHandler resp = (HawesResponseHandler)response;
        // Error replies restore the form and show the server's message before any id-specific
        // handling.
        if(resp.hasError()){
            onSignInDone();
            if(((MainActivity)getActivity()) != null)
                ((MainActivity)getActivity()).showErrorMessage(resp.getErrorMessage());
            return;
        }

        // contextId is the id given to RequestTask: 1 save, 2 update, 3 category list. On success,
        // cases 1 and 2 go back through BackBut_Clicked and show the saved message.
        switch (contextId){
            case 1:
                onSignInDone();
                if(((MainActivity)getActivity()) != null) {
                    ((MainActivity)getActivity()).BackBut_Clicked(null);
                    ((MainActivity)getActivity()).showMessage(R.string.saved);
                }
                break;
            case 2:
                onSignInDone();
                if(((MainActivity)getActivity()) != null) {
                    ((MainActivity)getActivity()).BackBut_Clicked(null);
                    ((MainActivity)getActivity()).showMessage(R.string.saved);
                }
                break;
            case 3:
                // Replaces the list object, so a dialog that is already open keeps its adapter on
                // the old list; new categories appear the next time the dialog opens.
                feeds = parseFeeds(resp);
                onSignInDone();
                break;
        }
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    @Override
    public void onError(int contextId) {
        // Clears the spinner for any failed request id, including the category fetch, which is not
        // retried.
        onSignInDone();
        loading = false;
        if(((MainActivity)getActivity()) != null)
            ((MainActivity)getActivity()).showMessage(R.string.connectionerror);
    }

    /**
     * The spinner is shown first; the reply comes back through onResult case 3.
     */
    public void loadFeeds(){
        BaseRequest request = ApiRequests.newsFeedCategoriesRequest();
        showLoading();
        RequestTask task = new RequestTask(request, this, 3, true);
        loading = true;
        task.start("");
    }

    /**
     * The last dialog shown; categoryClickListener cancels it after a selection.
     */
    private AlertDialog dialog = null;
    /**
     * Inflates dialog_list and binds a new FeedAdapter over the current feeds list each time; with
     * no categories loaded yet the dialog opens empty.
     */
    public void showCategoryDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.category);
        LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.dialog_list, null);
        builder.setView(dialogView).setCancelable(true);


        FeedAdapter afa = new FeedAdapter(getActivity(), 0, feeds);
        ListView list = (ListView) dialogView.findViewById(R.id.lstItems);
        list.setAdapter(afa);
        afa.notifyDataSetChanged();
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Reads rows from its own list reference and not from ArrayAdapter's storage, which is why
     * getCount and getItem are overridden; the superclass is given no items.
     */
    public class FeedAdapter extends ArrayAdapter {
        private LayoutInflater inflater = null;
        private ArrayList<NotificationCategory> feeds = null;

        public FeedAdapter(Context context, int textViewResourceId,
                           ArrayList<NotificationCategory> feeds) {
            super(context, textViewResourceId);
            this.feeds = feeds;
            inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public NotificationCategory getFeed(int position) {
            return feeds.get(position);

        }

        @Override
        public int getCount() {
            return feeds.size();
        }

        @Override
        public Object getItem(int position) {
            return getFeed(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The category is stored in the row's tag for categoryClickListener to read back. Tag
            // and listener are set again on every bind, so recycled rows never keep a stale
            // category.
            final NotificationCategory feed = getFeed(position);

            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.view_simple, null, true);
            }
            v.setClickable(true);
            v.setTag(feed);
            v.setOnClickListener(categoryClickListener);

            TextView txtName = (TextView) v.findViewById(R.id.txtName);

            txtName.setText(feed.categoryName);
            return v;
        }
    }

    /**
     * One listener for all rows: it stores the tapped category, shows its name in the read-only
     * field and closes the dialog.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotificationCategory cat = (NotificationCategory) v.getTag();
            selectedFeed = cat;
            categoryInput.setText(cat.categoryName);
            if(dialog != null)
                dialog.cancel();
        }
    };

    @Override
    public void onSignInDone() {
        loading = false;
        if(contentPane != null){
            contentPane.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * INVISIBLE hides the form but keeps its space in the layout while the spinner shows.
     */
    public void showLoading(){
        loading = true;
        if(contentPane != null){
            contentPane.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Incomplete fields show missingdataerror and send nothing; otherwise request id 1 is started
     * and handled in onResult case 1.
     */
    public void createFeed(){
        BaseRequest request = buildRequest();
        if(request == null){
            if(((MainActivity)getActivity()) != null)
                ((MainActivity)getActivity()).showMessage(R.string.missingdataerror);
            return;
        }
        showLoading();
        RequestTask task = new RequestTask(request, this, 1, true);
        loading = true;
        task.start("");
    }

    /**
     * Returns null if no category is selected or any trimmed field is empty; for example, a link
     * of three spaces trims to "" and fails. Ids are sent as strings through + "".
     */
    public BaseRequest buildRequest(){
        String name = nameInput.getText().toString().trim();
        String cat = categoryInput.getText().toString().trim();
        String link = linkInput.getText().toString().trim();

        if(selectedFeed == null || name == null || name.length() <= 0 || cat == null || cat.length() <= 0 || link == null || link.length() <= 0)
            return null;

        // The request type follows editingFeed and not the caller, so createFeed in edit mode
        // still sends an update.
        if(editingFeed == null)
            return ApiRequests.saveNewsFeedRequest(name, selectedFeed.categoryId + "", link);
        return ApiRequests.updateNewsFeedRequest(editingFeed.newsId + "", name, selectedFeed.categoryId + "", link);
    }

    /**
     * Same checks as createFeed, but with request id 2.
     */
    public void updateFeed(){

        BaseRequest request = buildRequest();
        if(request == null){
            if(((MainActivity)getActivity()) != null)
                ((MainActivity)getActivity()).showMessage(R.string.missingdataerror);
            return;
        }
        showLoading();
        RequestTask task = new RequestTask(request, this, 2, true);
        loading = true;
        task.start("");
    }
}
