/*
 * Shows the contact list fetched from the server and lets the user narrow it by typing in a search
 * field. onViewCreated wires the search field, then either keeps the spinner up for a request that
 * is already pending or starts loadContacts. loadContacts and deleteContact both send a
 * RequestTask with this fragment as listener, tagged 1 or 2. onResult turns the reply into
 * ContactData, rebuilds the adapter and hides the spinner. The loading flag and the
 * showLoading/onSignInDone pair keep the list and progress bar visibility in step, and onError
 * clears the flag and shows a connection message.
 */
package com.jalvador.hawes.fragments2;

import com.jalvador.core.fragments.AbstractFragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.ContactAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.ContactData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class ContactsFragment extends AbstractFragment implements RequestListener
{
    /**
     * Last contact list received; updateList turns a null list into an empty one before building
     * the adapter.
     */
    ArrayList<ContactData> items;
    ContactAdapter adapter;
    ListView listView;
    /**
     * True from the moment a request is sent until onSignInDone or onError. onViewCreated reads it
     * so that a view rebuilt while a request is pending shows the spinner instead of sending a
     * second request.
     */
    public boolean loading;
    ProgressBar progressBar;
    public static String navigationModeKey = "NAVIGATIONMODE";
	public static String newItemInfoKey = "NEWITEMINFO";
    private EditText searchField = null;
	
    private void filterList(String searchString)
	{
		// Does nothing until updateList has created an adapter, so typing before the first reply
		// has no effect on the list.
		if(adapter != null && adapter.getFilter() != null)
		{
			adapter.getFilter().filter(searchString);
            // The list is forced visible because filtering may run while showLoading has hidden
            // it.
            listView.setVisibility(View.VISIBLE);
		}
		
	}
	
    @Override
    public int getLayoutId ()
    {
        return R.layout.fragment_hawescontact;
    }

    /**
     * Returns null for a null result or a reply with no items; otherwise casts each parsed item to
     * ContactData in reply order, so the reply must hold only contact entries.
     */
    public ArrayList<ContactData> toContactList(ApiResult result)
    {
        if(result == null) return null;

        ApiResponse res = result.getResponse();

        ArrayList<ContactData> resultList = null;

        if(res.items != null)
        {
            resultList = new ArrayList<>();

            for(ValueParser vp : res.items)
            {
                resultList.add((ContactData) vp);
            }
        }
        return resultList;
    }
    
	@Override
    public void onViewCreated(Bundle args, View view)
    {
        progressBar = (ProgressBar)view.findViewById(R.id.loadingContacts);
        listView = (ListView)view.findViewById(R.id.contactslistView);
        searchField = (EditText) view.findViewById(R.id.edtContactSrch);

        // Filtering runs on every change of the text through onTextChanged; the before and after
        // callbacks are left empty.
        searchField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence searchString, int arg1, int arg2, int arg3)
            {
                filterList(searchString.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence searchString, int arg1, int arg2, int arg3)
            {
            }

            @Override
            public void afterTextChanged(Editable searchString)
            {
            }
        });
        
        // A pending request only needs its spinner restored; its reply still arrives at onResult.
        if(loading)
        {
            showLoading();
        }
        else
        {
            loadContacts();
        }
    }
	
	@Override
	public void prepareMenu(Menu menu)
    {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
    }

    /**
     * Sent with request id 2; onResult rebuilds the list from this reply, so the delete reply is
     * expected to carry the remaining contacts.
     */
    public void deleteContact(ContactData contactData)
    {
        showLoading();
        BaseRequest request = ApiRequests.deleteContact(contactData.contactId);
        RequestTask rt = new RequestTask(request, this, 2, true);
        loading = true;
        rt.start("");
    }
    
    @Override
    public void onResult (Object result, int reqId)
    {
        // A null result returns before onSignInDone, so the spinner stays up and loading stays
        // true.
        if(result == null) return;

        ApiResult r = (ApiResult)result;

        if(r.hasError())
        {
            // When the fragment is detached, getActivity is null and the method stops here,
            // leaving loading set.
            if(((MainActivity) getActivity()) == null) return;

            ((MainActivity) getActivity()).showErrorMessage(r.getErrorMessage());
            onSignInDone();
            return;
        }

        // Id 1 comes from loadContacts and id 2 from deleteContact; both replace the list, and
        // only a delete also shows a confirmation message.
        switch(reqId)
        {
            case 1:
                items = toContactList(r);
                updateList();
                onSignInDone();
                break;
            case 2:
                items = toContactList(r);
                updateList();
                onSignInDone();
                if(((MainActivity) getActivity()) == null) return;
                ((MainActivity) getActivity()).showMessage(R.string.deleted);
                break;
        }
    }

    @Override
    public int getPaneId()
    {
        return R.string.contacts;
    }

    @Override
    public int getContentPaneId()
    {
        return R.id.contentPane;
    }

    @Override
    public void onError (int reqId)
    {
        // Clears the spinner before the activity check, so the view is restored even when no
        // message can be shown.
        onSignInDone();
        loading = false;
        if(((MainActivity) getActivity()) == null) return;
        ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
    }

    public void loadContacts()
    {
        showLoading();
    	BaseRequest request = ApiRequests.contactsRequest();
        RequestTask rt = new RequestTask(request, this, 1, true);
        loading = true;
        rt.start("");
    }
    
    /**
     * Sets the flag even before the view exists; the views are only toggled once onViewCreated has
     * found the list.
     */
    public void showLoading()
    {
        loading = true;
        if(listView != null)
        {
            listView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onSignInDone ()
    {
        loading = false;
        if(listView != null)
        {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
    
    @Override
    public Context getContext ()
    {
        // Returns null once the fragment is detached from its activity.
        return getActivity();
    }
    
    public void updateList()
    {
    	// Lets an empty reply still install an adapter, which clears the rows shown before.
    	if(items == null) items = new ArrayList<ContactData>();
        if(items == null || getActivity() == null || getActivity().isFinishing()) return;

        // A new adapter is built on every update, so any filter state on the old one is lost.
        adapter = new ContactAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        // Reapplies the current search text to the new adapter; with "an" typed, a reload still
        // shows only rows matching "an".
        if ((searchField != null) && (!searchField.getText().toString().isEmpty())) {
            filterList(searchField.getText().toString());
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onStart ()
    {
        super.onStart();
    }
    
}
