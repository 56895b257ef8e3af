/*
 * Shows a list of saved message snippets and lets the user write a message to the recipients
 * passed in the arguments, then send it or delete snippets. Each network action calls showLoading,
 * starts a RequestTask with this fragment as listener and an event id (1 list, 2 send, 3 delete),
 * and sets loading. onResult or onError later calls onSignInDone, which clears the flag and swaps
 * the spinner back for the list. The loading flag lets a recreated view show the spinner instead
 * of issuing a second list request.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.MessageAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.Snippet;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class ComposeMessageFragment extends SignInFragment2 implements RequestListener {

    /**
     * Argument key under which the caller stores a serializable ArrayList of UserData recipients.
     */
    public static String OBJECT_SELECTED_KEY = "OBJECTSELECTED";

    private ProgressBar loadingBar;
    ListView messagesList;

    public boolean loading;
    public ArrayList<UserData> selectedRecipients;
    MessageAdapter messageAdapter;
    ArrayList<Snippet> messages;
    public TextView recipientsView;
    public EditText messageEdit;
    public CheckBox saveCheck;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_writemessage;
    }

    /**
     * Returns null for a null response, which updateList then ignores; otherwise the result is
     * empty when the response has no items. Each item is cast to Snippet, so every item in the
     * response must be one.
     */
    public ArrayList<Snippet> extractMessages(HawesResponseHandler response) {
        if (response == null)
            return null;

        com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();

        ArrayList<Snippet> items = new ArrayList<Snippet>();

        if (data.items != null) {

            items = new ArrayList<Snippet>();

            for (ValueParser item : data.items) {
                items.add(((Snippet) item));
            }
        }

        return items;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        messages = new ArrayList<Snippet>();
        loadingBar = (ProgressBar) v.findViewById(R.id.loadingMessages);
        recipientsView = (TextView) v.findViewById(R.id.recipients);

        messagesList = (ListView) v.findViewById(R.id.messageslistView);
        messageEdit = (EditText) v.findViewById(R.id.edtMessage);
        saveCheck = (CheckBox) v.findViewById(R.id.saveChk);

        // The instanceof test also covers a missing key, since null is not an instance of
        // anything; selectedRecipients then stays null.
        if (this.getArguments() != null && this.getArguments().getSerializable(OBJECT_SELECTED_KEY) instanceof ArrayList) {
            this.selectedRecipients = (ArrayList<UserData>) this.getArguments().getSerializable(OBJECT_SELECTED_KEY);
            recipientsView.setText("Send Message to : " + joinRecipientNames());

        }

        // When a request is still in flight, the spinner is restored rather than a new list call
        // being started.
        if (loading)
            showLoading();
        else
            loadMessages();
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_send).setVisible(true).setEnabled(true);
    }

    public void fillMessage(Snippet message) {
        messageEdit.setText(message.text);
    }

    /**
     * A null tag is ignored, so neither onSignInDone nor a message runs for it. An error response
     * shows its message resource and then restores the list view.
     */
    @Override
    public void onResult(Object tag, int eventId) {

        if (tag != null) {
            HawesResponseHandler result = (HawesResponseHandler) tag;
            if (result.hasError()) {
                if (((MainActivity) getActivity()) != null)
                    ((MainActivity) getActivity()).showMessage(result.getErrorResId());
                onSignInDone();
                return;
            } else {
                // Events 1 (list) and 3 (delete) both rebuild the list from the snippets in the
                // response. Event 2 (send) leaves the screen through the activity's back handling
                // and confirms with a toast.
                switch (eventId) {
                    case 1:
                    case 3:
                        messages = extractMessages(result);
                        updateList();
                        onSignInDone();
                        break;
                    case 2:
                        onSignInDone();
                        if (((MainActivity) getActivity()) != null) {
                            ((MainActivity) getActivity()).onBackPressed();
                            ((MainActivity) getActivity()).showToast(R.string.messagesent);
                        }
                        break;
                }

            }
        }
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    /**
     * Event id 3 sends the reply to the list branch of onResult, so the adapter is rebuilt from
     * it.
     */
    public void deleteMessage(Snippet message) {
        BaseRequest r = ApiRequests.deleteSnippet(message.snippetId);
        showLoading();
        RequestTask t = new RequestTask(r, this, 3, true);
        t.start("");
        loading = true;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    @Override
    public void onError(int context) {
        onSignInDone();
        loading = false;
        if (((MainActivity) getActivity()) != null)
            ((MainActivity) getActivity()).showToast(R.string.connectionerror);
    }

    /**
     * Appends each id followed by a comma, then cuts off the last comma: ids 7 and 9 give "7,9".
     * At least one recipient is needed, because with none the substring end index would be -1.
     */
    public String joinRecipientIds() {
        String items = "";
        for (UserData u : selectedRecipients) {
            items += u.userId + ",";
        }
        return "" + items.substring(0, items.length() - 1);
    }

    /**
     * Joins names the same way as joinRecipientIds; the result feeds the header text set in
     * onViewCreated.
     */
    public String joinRecipientNames() {
        String items = "";
        for (UserData u : selectedRecipients) {
            items += u.userName + ",";
        }
        return "" + items.substring(0, items.length() - 1);
    }

    /**
     * The null check skips the view changes when this runs before onViewCreated has bound the
     * views.
     */
    @Override
    public void onSignInDone() {
        loading = false;
        if (messagesList != null) {
            messagesList.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return this.getActivity();
    }

    /**
     * Returns null when the trimmed text is empty, which sendMessage reports as missing data. The
     * save checkbox is sent as "1" when checked and "0" otherwise.
     */
    public BaseRequest buildSendRequest() {

        String text = messageEdit.getText().toString().trim();

        if ((text != null && text.length() > 0)) {

            return ApiRequests.sendMessage(text, joinRecipientIds(),
                    saveCheck.isChecked() ? "1" : "0");
        }

        return null;
    }

    /**
     * Event id 2 routes the reply to the send branch of onResult.
     */
    public void sendMessage() {
        BaseRequest r = buildSendRequest();
        if (r == null) {
            if (((MainActivity) getActivity()) != null)
                ((MainActivity) getActivity()).showToast(R.string.missingdataerror);
            return;
        }
        showLoading();
        RequestTask t = new RequestTask(r, this, 2, true);
        t.start("");
        loading = true;

    }

    /**
     * Sets loading even when the views are not bound yet, so a later onViewCreated shows the
     * spinner again.
     */
    public void showLoading() {
        loading = true;
        if (messagesList != null) {
            messagesList.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skips the update while the activity is detached or finishing. A new adapter is built from
     * the current messages on every call.
     */
    public void updateList() {
        if (messages != null && getActivity() != null && !getActivity().isFinishing()) {
            messageAdapter = new MessageAdapter(getActivity(), messages);
            messagesList.setAdapter(messageAdapter);

        }
    }

    /**
     * Event id 1 matches the list branch in onResult.
     */
    public void loadMessages() {
        BaseRequest r = ApiRequests.listSnippets();

        showLoading();
        RequestTask t = new RequestTask(r, this, 1, true);
        t.start("");
        loading = true;

    }

}
