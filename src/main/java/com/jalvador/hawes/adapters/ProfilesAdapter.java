/*
 * Renders user profiles in a list, marks the loaded one, and routes taps and deletions to the
 * hosting activity's fragment. selectedProfile sets the mode: when it is null, swiping a row
 * reveals a remove cell; otherwise swiping is turned off. Deleting asks for confirmation in a
 * dialog before ProfilesFragment.removeProfile is called, so removal needs a MainActivity context
 * whose current fragment is that fragments2 ProfilesFragment.
 */
package com.jalvador.hawes.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.fragments2.ProfilesFragment;
import com.jalvador.hawes.data.objects.UserProfileData;

import java.util.ArrayList;

public class ProfilesAdapter extends ArrayAdapter<UserProfileData> {

    private ArrayList<UserProfileData> profiles;

    private Context context;

    /**
     * Only compared with null in this adapter; its text is never read here.
     */
    private String selectedProfile;

    public ProfilesAdapter(Context context, ArrayList<UserProfileData> profiles, String selectedProfile) {
        super(context, R.layout.listitem_profile, profiles);
        this.profiles = profiles;
        this.context = context;
        this.selectedProfile = selectedProfile;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listitem_profile, parent, false);
        }
        view.setClickable(true);

        // Rows come straight from profiles by position, and the index is not checked, so position
        // must be below profiles.size().
        final UserProfileData profile = profiles.get(position);
        if (profile != null) {

            TextView titleTextView = (TextView) view.findViewById(R.id.profileTextView);
            TextView profileDefaultTextView = (TextView) view.findViewById(R.id.profiledefaultTextView);
            titleTextView.setText(profile.upName);
            // The loaded label appears only when upDefault equals the string "1", ignoring case.
            // Any other value sets empty text, which also clears a label left on a recycled row.
            if (profile.upDefault.equalsIgnoreCase("" + 1)) {
                profileDefaultTextView.setText(R.string.loaded);
            } else {
                profileDefaultTextView.setText("");
            }

            final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.view1);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null selectedProfile means the list applies profiles through MainActivity.
                    // Otherwise a tap either selects the profile in an OfflineActivity or calls
                    // selectProfileAndLeave on the MainActivity's ProfilesFragment.
                    if (selectedProfile == null) {
                        ((MainActivity) context).applyProfile(profile);
                    } else {
                        if (context instanceof OfflineActivity) {
                            // The OfflineActivity's fragment must be a fragments3 ProfilesFragment,
                            // or this cast throws.
                            com.jalvador.hawes.fragments3.ProfilesFragment fragment3 = (com.jalvador.hawes.fragments3.ProfilesFragment)((OfflineActivity)context).getCurrentFragment();
                            fragment3.onProfileSelected(profile);
                        } else {
                            ProfilesFragment fragment2 = (ProfilesFragment) ((MainActivity) context).currentFragment();
                            fragment2.selectProfileAndLeave(profile);
                        }
                    }
                }
            });

            // The PullOut show mode is set on every bind, including on recycled rows.
            final SwipeLayout swipeLayout = view.findViewById(R.id.viewFlipper);
            SwipeLayout.ShowMode showmode = SwipeLayout.ShowMode.PullOut;
            swipeLayout.setShowMode(showmode);

            LinearLayout removecell = (LinearLayout) view.findViewById(R.id.rl_Remove_Cell);
            // Swiping, and so reaching the remove cell, is allowed only when selectedProfile is
            // null. In selection mode the remove handler is still attached, but no swipe can
            // reveal it.
            swipeLayout.setSwipeEnabled(selectedProfile == null);
            removecell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is removed until the user confirms; Cancel only closes the dialog.
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.confirmdeleteprofile)
                            .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Resolved when Proceed is pressed, not when the row was
                                    // bound, so it uses whichever fragment is current at that
                                    // moment.
                                    ProfilesFragment fragment2 = (ProfilesFragment) ((MainActivity) context).currentFragment();
                                    // Proceeding calls removeProfile for this row's profile,
                                    // then closes the dialog.
                                    fragment2.removeProfile(profile);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            });

            // Registers removecell as the view revealed by dragging from the right edge.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, removecell);
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onHandRelease(SwipeLayout layout, float xVelocity, float yVelocity) {

                }

                @Override
                public void onStartOpen(SwipeLayout layout) {
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                }

                @Override
                public void onClose(SwipeLayout layout) {

                }

                @Override
                public void onUpdate(SwipeLayout layout, int x, int y) {

                }
            });
        }
        return view;
    }

}
