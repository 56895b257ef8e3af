/*
 * Lists ModuleType templates for a MainDemoActivity host: each row shows a name and an image with
 * the child count left blank, a tap on the row body asks MainDemoActivity to show the template
 * dialog, and a remove cell pulled from the right edge confirms before calling
 * MainDemoActivity.removeRoom. The context must be a MainDemoActivity because both actions cast
 * it. Everything, listeners included, is rebound on each getView so recycled rows act on their new
 * template.
 */
package com.jalvador.hawes.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;

public class TemplateDemoAdapter extends
		ArrayAdapter<ModuleType> {

	private ArrayList<ModuleType> templates;
	private Context activity;

	public TemplateDemoAdapter(Context a,
			ArrayList<ModuleType> templates) {

		super(a, R.layout.listitem_template, templates);
		this.templates = templates;
		this.activity = a;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_template, parent,
					false);
		}
		// Rows are marked clickable on each bind, whether new or recycled.
		convertView.setClickable(true);

		final ModuleType template = templates.get(position);
		if (template != null) {
			TextView templateName = (TextView) convertView
					.findViewById(R.id.templateTextView);
			ImageView templateImage = (ImageView) convertView
					.findViewById(R.id.template_image);
			TextView childrenNum = (TextView) convertView
					.findViewById(R.id.templatechildrenNumTextView);
			templateName.setText(template.typeName);
			// The count is cleared to an empty string, which also wipes any number left on a
			// recycled row.
			childrenNum.setText("");

			// The default icon goes in first so a recycled row shows it when this template has no
			// image path.
			templateImage.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.icon));

			if (template.imagePath != null && !template.imagePath.trim().isEmpty()) {
				ImageLoader.initInstance(getContext()).display(templateImage,
						null, ColorUtils.insertBeforeExtension(template.imagePath, "70x70"));
			}

			((LinearLayout) convertView.findViewById(R.id.view1))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((MainDemoActivity) activity)
									.showTemplateDialog(template);
						}
					});

			// Swipe setup runs on every bind, including recycled rows.
			final SwipeLayout swipeLayout = (SwipeLayout) convertView
					.findViewById(R.id.viewFlipper);
			// PullOut makes the remove cell slide in beside the content as the row is dragged.
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

			LinearLayout remove_cell = (LinearLayout) convertView
					.findViewById(R.id.rl_Remove_Cell);
			// removeRoom runs only after the dialog's proceed button; cancel just dismisses the
			// dialog.
			remove_cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getContext())
							.setMessage(R.string.confirmdeletetemplate)
							.setPositiveButton(R.string.proceed,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											((MainDemoActivity) activity)
													.removeRoom(template);
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
			});

			// Registers the remove cell as the view revealed from the right edge.
			swipeLayout.addDrag(SwipeLayout.DragEdge.Right, remove_cell);
			// Every callback is empty, so the swipe itself triggers nothing; only a tap on the
			// remove cell acts.
			swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
				@Override
				public void onStartOpen(
						SwipeLayout layout) {
				}

				@Override
				public void onHandRelease(
						SwipeLayout layout,
						float leftOffset,
						float topOffset) {
				}

				@Override
				public void onOpen(
						SwipeLayout layout) {
				}

				@Override
				public void onStartClose(
						SwipeLayout layout) {
				}

				@Override
				public void onClose(
						SwipeLayout layout) {
				}

				@Override
				public void onUpdate(
						SwipeLayout layout,
						int left,
						int top) {
				}
			});

		}
		return convertView;
	}
}
