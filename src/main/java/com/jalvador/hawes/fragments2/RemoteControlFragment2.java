/*
 * Wraps one remote control screen in a pager tab. The engine passed under engineObjectKey is
 * handed on to a child RemoteControlFragment under that fragment's own key. The tab relays the
 * pager's visibility hint to the child, and updateMenu decides the host's actions for the engine.
 * The child is found again through the child fragment manager by its container id rather than kept
 * in a field.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.MediaDevice;

/**
 * Media-template tab for a player engine (any type but 3 and 4): it holds the remote control
 * screen for the tab's engine as a child, and sets the host's menu for that engine.
 */
public class RemoteControlFragment2 extends TemplateTabFragment {

    public static String engineObjectKey = "ENGINEOBJECT";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_templateremotetab;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        super.onViewCreated(savedInstanceState, view);

        // The child manager keeps the remote across a rebuilt view, so it is added only once.
        if (getChildFragmentManager().findFragmentById(R.id.remotetabcontainer) == null) {
            RemoteControlFragment remote = new RemoteControlFragment();
            Bundle args = new Bundle();
            // The engine object is passed on unchanged, moved from this tab's key to the key the
            // remote reads.
            args.putSerializable(RemoteControlFragment.engineKey, getArguments().getSerializable(engineObjectKey));
            remote.setArguments(args);
            // The host's menu follows updateMenu, so the remote's own menu hook stays out.
            remote.setMenuVisibility(false);
            // The commit is applied later, so getRemote can still be null when the pager next
            // changes the hint. Copying the hint now gives the child the right state from the
            // start.
            remote.setUserVisibleHint(getUserVisibleHint());
            getChildFragmentManager().beginTransaction().add(R.id.remotetabcontainer, remote).commit();
        }
    }

    /**
     * The tab's remote control, once added.
     */
    public RemoteControlFragment getRemote() {
        // getChildFragmentManager throws when the fragment is not attached, so isAdded guards it.
        // Null also results before the child's transaction has run.
        return isAdded() ? (RemoteControlFragment) getChildFragmentManager().findFragmentById(R.id.remotetabcontainer) : null;
    }

    /**
     * The pager shows one tab at a time: only the shown tab's remote polls its engine.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getRemote() != null)
            getRemote().setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Same rule as the remote control screen: settings only for user types 1 and 2 on a type-1
     * engine; add is always hidden.
     */
    @Override
    public void updateMenu(Menu menu, MediaDevice engine) {
        // Example: user type 2 with an engine of typeId 1 shows settings. User type 3, a null
        // engine or typeId 2 hides them.
        boolean canEdit = (HawesSettings.getUserType() == 1 || HawesSettings.getUserType() == 2)
                && engine != null && engine.typeId == 1;

        menu.findItem(R.id.action_settings).setVisible(canEdit).setEnabled(canEdit);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }
}
