/*
 * Shows ModuleType rows, each with a name, an icon and an add button, and passes a tap on that
 * button to the hosting context through ProfileTemplateListener. The constructor keeps the same
 * list that ArrayAdapter holds, and getView reads rows from it, so both see the same items.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;

public class AddProfileTemplateAdapter extends
		ArrayAdapter<ModuleType> {

	private ArrayList<ModuleType> templates;
	private Context activity;

	/**
	 * Callback the hosting context must implement; onAddTemplate receives the ModuleType of the
	 * row whose add button was tapped.
	 */
	public interface ProfileTemplateListener {
		public void onAddTemplate(ModuleType moduleType);
	}

	private ProfileTemplateListener listener;

	public AddProfileTemplateAdapter(Context a,
			ArrayList<ModuleType> templates) {

		super(a, R.layout.listitem_addprofiletemplate, templates);
		this.templates = templates;
		this.activity = a;

		// The context is cast here, so building the adapter from a context that does not implement
		// ProfileTemplateListener throws ClassCastException right away.
		listener = (ProfileTemplateListener) activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when no recycled view is offered; otherwise the old view's
		// widgets are rebound below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_addprofiletemplate,
					parent,
					false);
		}
		convertView.setClickable(true);

		final ModuleType template = templates.get(position);
		if (template != null) {
			TextView templateName = (TextView) convertView
					.findViewById(R.id.templateTextView);
			ImageView templateImage = (ImageView) convertView
					.findViewById(R.id.template_image);

			ImageView addProfileTemplate = (ImageView) convertView
					.findViewById(R.id.addprofiletemplate);
			templateName.setText(template.typeName);

			// The default icon is set first so a recycled row does not keep the previous
			// template's picture when this template has no image path.
			templateImage.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.icon));

			if (template.imagePath != null && !template.imagePath.trim().isEmpty()) {

				ImageLoader.initInstance(getContext()).display(templateImage,
						null, ColorUtils.insertBeforeExtension(template.imagePath, "70x70"));
			}

			// A new listener replaces the recycled row's one on each bind, and it captures the
			// final template so a tap reports this row's item.
			addProfileTemplate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAddTemplate(template);
				}
			});

		}
		return convertView;
	}
}
