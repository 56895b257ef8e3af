/*
 * Draws one shortcut tile in a grid cell and hands its action code to the owning activity when
 * clicked. The constructor derives a label and an action from infoName, infoExtra and infoAction.
 * It then gives the four known actions their own colour and icon before wiring the click and
 * styling the label. An unknown action in offline mode returns early, so the tile gets no click
 * handler, no label styling and its rootView is never added to contentView. openTarget chooses
 * edit or open on OfflineActivity or MainActivity. The request callbacks are empty, and nothing
 * here starts a request.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.RequestListener;

/**
 * Shortcut item control.
 *
 */
public class ShortcutItemView extends GridItemView implements RequestListener {
    ModuleDisplay moduleItem = null;
    TextView descriptionView = null;
    /**
     * This is the shortcut code compared against FB, WHATSAPP, NEST and INSTAGRAM, and passed
     * unchanged to the activity.
     */
    String action;
    private View rootView;
    ImageView iconView;
    RelativeLayout innerView;

    public ShortcutItemView(Context context, Fragment parent, ModuleDisplay module) {
        super(context, parent, module);

        this.moduleItem = module;

        rootView = inflate(context, R.layout.view_shortcut, null);
        innerView = (RelativeLayout) rootView.findViewById(R.id.innerview);
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_shortcut)));
        this.iconView = (ImageView) rootView.findViewById(R.id.shortcutview_image);
        this.descriptionView = (TextView) rootView.findViewById(R.id.shortcutview_description);
        // The action is the part of infoExtra after the first "|"; with no "|" the whole
        // infoExtra is used. The module picker stores the code in infoAction, which wins.
        if (!this.moduleItem.infoName.isEmpty()) {
            this.descriptionView.setText(this.moduleItem.infoName);
            try {
                this.action = this.moduleItem.infoExtra.substring(this.moduleItem.infoExtra.indexOf("|") + 1, this.moduleItem.infoExtra.length());
            } catch (Exception e) {
                this.action = this.moduleItem.infoExtra;
            }
        } else {
            try {
                // Without a "|", substring(0, -1) throws, so the label falls back to infoName
                // (empty on this path) and the action becomes the whole infoExtra.
                this.descriptionView.setText(this.moduleItem.infoExtra.substring(0, this.moduleItem.infoExtra.indexOf("|")));
                this.action = this.moduleItem.infoExtra.substring(this.moduleItem.infoExtra.indexOf("|") + 1, this.moduleItem.infoExtra.length());
            } catch (Exception e2) {
                this.descriptionView.setText(this.moduleItem.infoName);
                this.action = this.moduleItem.infoExtra;
            }
        }
        if (this.moduleItem.infoAction != null && !this.moduleItem.infoAction.isEmpty())
            this.action = this.moduleItem.infoAction;
        // The matches ignore case, so "fb" also matches. action must be non-null here, which needs
        // infoExtra or infoAction to be set.
        if (this.action.equalsIgnoreCase("FB")) {
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_facebook)));
            this.iconView.setImageDrawable(getResources().getDrawable(R.drawable.fb1));
            this.iconView.setVisibility(View.VISIBLE);
        } else if (this.action.equalsIgnoreCase("WHATSAPP")) {
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_whatsapp)));
            this.iconView.setImageDrawable(getResources().getDrawable(R.drawable.whatsapp));
            this.iconView.setVisibility(View.VISIBLE);
        } else if (this.action.equalsIgnoreCase("NEST")) {
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_instagram_nest)));
            this.iconView.setImageDrawable(getResources().getDrawable(R.drawable.nest_small));
            this.iconView.setVisibility(View.VISIBLE);
        } else if (this.action.equalsIgnoreCase("INSTAGRAM")) {
            // Nest and Instagram share one template colour but use different icons.
            innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_instagram_nest)));
            this.iconView.setImageDrawable(getResources().getDrawable(R.drawable.i_instagram));
            this.iconView.setVisibility(View.VISIBLE);
        } else if (super.context instanceof OfflineActivity) {
            // Unknown shortcut types are left unbuilt in offline mode
            return;
        }
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTarget();
            }
        });
        if (HawesSettings.isModuleTextBackgrounds()) {
            descriptionView.setBackgroundColor(getResources().getColor(R.color.command_black));
        } else {
            descriptionView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        if (HawesSettings.isModuleTextBold()) {
            descriptionView.setTypeface(null, Typeface.BOLD);
        } else {
            descriptionView.setTypeface(null, Typeface.NORMAL);
        }

        rootView.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        ((RelativeLayout) contentView).addView(rootView);
    }

    public void openTarget() {
        // Edit mode calls editShortcut, and otherwise openShortcut is called. Offline the call
        // goes to OfflineActivity, and any other context is cast to MainActivity.
        if (super.inEditMode) {
            if (super.context instanceof OfflineActivity) {
                ((OfflineActivity)context).editShortcut(this.action);
                return;
            }
            ((MainActivity)context).editShortcut(this.action);
            return;
        } else if (super.context instanceof OfflineActivity) {
            ((OfflineActivity)context).openShortcut(this.action);
            return;
        } else {
            ((MainActivity)context).openShortcut(this.action);
            return;
        }
    }

    @Override
    public void onResult(Object result, int requestCode) {

    }

    @Override
    public void onError(int requestCode) {

    }

    /**
     * This is the cell layout id handed to GridItemView. The shortcut layout itself is
     * view_shortcut, added into contentView.
     */
    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }
}
