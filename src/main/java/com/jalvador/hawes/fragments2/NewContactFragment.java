/*
 * Form for creating a contact, or for editing one passed in the arguments under CONTACT_OBJECT,
 * which also prefills the fields. buildContact checks the fields and picks a create or an update
 * request depending on whether a contact was passed; prepareMenu shows save for a new contact and
 * update for an existing one. saveContact and updateContact differ only in sending id 1 or 2, and
 * onResult treats both ids alike: on success it goes back with a saved toast, on error it shows
 * the server's message.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ContactData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

public class NewContactFragment extends SignInFragment2 implements RequestListener {

    RelativeLayout contentPane;
    ProgressBar loadingBar;

    public EditText nameField;
    public EditText phoneField;
    public EditText emailField;
    public EditText descriptionField;
    private AlertDialog dialog = null;
    public boolean loading;
    public static String CONTACT_OBJECT = "CONTACTOBJECT";
    public ContactData contact;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_newcontact;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        nameField  = (EditText) v.findViewById(R.id.edtName);
        phoneField = (EditText) v.findViewById(R.id.edtPhone);
        emailField = (EditText) v.findViewById(R.id.edtEMail);
        descriptionField = (EditText) v.findViewById(R.id.edtDescription);
        contentPane = (RelativeLayout) v.findViewById(R.id.contentPane);
        loadingBar = ((ProgressBar) v.findViewById(R.id.loadingContacts));

        // Without arguments contact stays null and the form starts empty.
        if((getArguments()!= null))
        {
            contact = (ContactData) getArguments().getSerializable(CONTACT_OBJECT);
        }

        if(contact!=null){
            nameField.setText(contact.contactName);
            phoneField.setText(contact.contactPhone1);
            descriptionField.setText(contact.contactDescription);
            emailField.setText(contact.contactEmail);
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem( R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem( R.id.action_add).setVisible(false).setEnabled(false);

        // A new contact shows only save and an existing one only update, so each case has one
        // submit action.
        if(contact==null){
            menu.findItem( R.id.action_update).setVisible(false).setEnabled(false);
            menu.findItem( R.id.action_save).setVisible(true).setEnabled(true);
        }else{
            menu.findItem( R.id.action_update).setVisible(true).setEnabled(true);
            menu.findItem( R.id.action_save).setVisible(false).setEnabled(false);
        }
    }

    @Override
    public void onResult(Object result, int requestId) {

        if (result == null ) return;

        // Every non-null result is cast to HawesResponseHandler; a null one is ignored and the
        // form stays hidden if loading.
        HawesResponseHandler response = (HawesResponseHandler) result;

        // An error shows the error message; otherwise the view goes back with "saved".
        if (response.hasError()) {
            onSignInDone();

            if (getActivity() == null) {
                return;
            }
            ((MainActivity) getActivity()).showMessage(response.getErrorMessage());

            return;
        }

        // Ids 1 and 2 both end the same way: form shown again, back navigation, saved toast.
        switch (requestId) {
            case  1:
                onSignInDone();
                if ( getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).onBackPressed();
                ((MainActivity) getActivity()).showToast(R.string.saved);

                break;
            case  2:
                onSignInDone();
                if ( getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).onBackPressed();
                ((MainActivity) getActivity()).showToast(R.string.saved);

        }
    }

    @Override
    public int getPaneId() {
        return R.string.contacts;
    }
    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }
    @Override
    public void onError(int errorId) {
        onSignInDone();
        loading = false;
        if (getActivity() == null) {
            return;
        }
        ((MainActivity)getActivity()).showToast(R.string.connectionerror);
    }

    /**
     * contentPane is null before onViewCreated, so only the flag changes then.
     */
    public void showLoading()
    {
        loading = true;
        if(contentPane != null) {
            contentPane.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    public void saveContact() {
        BaseRequest r = buildContact();
        if (r == null) {
            if (getActivity() != null) {
                ((MainActivity)getActivity()).showToast(R.string.missingdataerror) ;
            }
            return;
        }

        // The keyboard is hidden before the form disappears behind the progress bar.
        if (getActivity() != null) {
            ((MainActivity)getActivity()).hideKeyboard();
        }
        showLoading();

        RequestTask rt = new RequestTask(r, this, 1, true);
        loading = true;
        rt.start("");
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if(contentPane != null) {
            contentPane.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {

        return getActivity();
    }

    /**
     * Name, phone and description must be non-empty after trimming, email may be empty; for
     * example name "Ann" with an empty phone returns null and the caller shows the missing-data
     * toast.
     */
    public BaseRequest buildContact() {
        String name = nameField.getText().toString().trim();
        String phone = phoneField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String description = descriptionField.getText().toString().trim();

        if (name == null || name.length() <= 0) return null;
        if (phone == null || phone.length() <= 0) return null;
        if (description == null || description.length() <= 0) return null;

        // The update request carries the stored second phone number unchanged, as the form has no
        // field for it.
        if(contact==null)
            return ApiRequests.saveContactRequest(name,phone, email, description);
        else
            return ApiRequests.updateContactRequest(contact.contactId,name,phone,contact.contactPhone2,email,description);
    }

    /**
     * Same checks and flow as saveContact, but the reply arrives under request id 2.
     */
    public void updateContact(){
        BaseRequest r = buildContact();
        if (r == null) {
            if (getActivity() != null) {
                ((MainActivity)getActivity()).showToast(R.string.missingdataerror) ;
            }
            return;
        }

        if (getActivity() != null) {
            ((MainActivity)getActivity()).hideKeyboard();
        }
        showLoading();

        RequestTask rt = new RequestTask(r, this, 2, true);
        loading = true;
        rt.start("");
    }
}
