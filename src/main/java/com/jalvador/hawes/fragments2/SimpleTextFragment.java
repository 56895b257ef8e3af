/*
 * Edits the text of a text module passed in the arguments, then hands the module on to the
 * template editor. The arguments are read in onViewCreated, so saveText works only after the view
 * exists.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleDisplay;

/**
 * The text of a text module (a tile that shows its infoExtra). Adding it moves on to the module's
 * size, as the other info modules do.
 */
public class SimpleTextFragment extends SignInFragment2 {

	/**
	 * Argument key for the ModuleDisplay being created or edited.
	 */
	public static String ARG_NEW_ITEM_INFO = "NEWITEMINFO";
	public static String ARG_NAVIGATION_MODE = "NAVIGATIONMODE";
	ModuleDisplay module;
	String navigationMode;
	EditText textInput;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_simpletext;
	}

	@Override
	public int getContentPaneId() {
		return R.id.simpletextContentPane;
	}

	@Override
	public int getPaneId() {
		return R.string.text;
	}

	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		textInput = (EditText) view.findViewById(R.id.edtSimpleText);
		module = (ModuleDisplay) getArguments().getSerializable(ARG_NEW_ITEM_INFO);
		navigationMode = (String) getArguments().getSerializable(ARG_NAVIGATION_MODE);
		// The field is filled only while it is empty, so text already in it is kept.
		if (module != null && module.infoExtra != null && textInput.getText().length() == 0) {
			textInput.setText(module.infoExtra);
		}
	}

	/**
	 * Blank text does nothing; otherwise it becomes the module's text and name.
	 */
	public void saveText() {
		String text = textInput.getText().toString().trim();
		// A missing module gets the same missing-data message as blank text.
		if (text.length() == 0 || module == null) {
			((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
			return;
		}
		// Both fields get the trimmed text; for example, "  Hello " becomes "Hello" in both.
		module.infoExtra = text;
		module.infoName = text;
		((MainActivity) getActivity()).openTemplateEditor("edit_template", null, module);
	}
}
