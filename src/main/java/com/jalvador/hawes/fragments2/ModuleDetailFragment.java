/*
 * Lets the user choose a stock index for a ModuleDisplay tile passed in the arguments, either by
 * tapping a row from ApiRequests.stockIndices() or by typing it, then opens the template editor
 * with that tile. selectStock fills the field and submits in one step; a typed entry is submitted
 * with no template name, so the symbol also becomes the tile name.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.StockAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.objects.ModuleDisplay;

import java.util.ArrayList;

public class ModuleDetailFragment extends SignInFragment2 {
	
	ListView stocksList;
	EditText stockIndexField;
	StockAdapter adapter;
	public static String NEW_ITEM_INFO_KEY = "NEWITEMINFO";
	public static String NAVIGATION_MODE_KEY = "NAVIGATIONMODE";
	ModuleDisplay stock;
	String navigationMode;
	String templateName = "";
	ArrayList<String[]> stockRows;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_stocks;
	}
	
	@Override
	public int getContentPaneId()
	{
		return R.id.stockscontentPane;
	}
	
	@Override
	public void prepareMenu(Menu menu)
	{
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
	}
	
	@Override
	public int getPaneId()
	{
		return R.string.emptystring;
	}
	
	//Set the stock index and template name for edit purposes
	public void setEditState(String stockIndex,String templateName)
	{
		// Field and name must be set together: submitStock reads the index from the field, not
		// from this argument.
		stockIndexField.setText(stockIndex);
		this.templateName = templateName;
	}
	
	//A tapped row of the index list: its symbol becomes the tile's index and its name the tile's name
	public void selectStock(String stockIndex,String stockName)
	{
		setEditState(stockIndex, stockName);
		submitStock();
	}
	
	@Override
	public void onViewCreated(Bundle savedInstanceState,View view) {
		stocksList = (ListView) view.findViewById(R.id.stockslistView);
		stockIndexField = (EditText) view.findViewById(R.id.edtStockIdx);
		stock = (ModuleDisplay) getArguments().getSerializable(NEW_ITEM_INFO_KEY);
		navigationMode = (String) getArguments().getSerializable(NAVIGATION_MODE_KEY);
		stockRows = ApiRequests.stockIndices();
		loadStocksList();
		// Cleared after the list loads so a typed entry starts without a leftover name.
		templateName = "";
	}
	
	public void loadStocksList()
	{
		// The adapter is only built when rows exist and the activity is alive, since it needs the
		// activity as context.
		if(stockRows!=null && getActivity()!=null && !getActivity().isFinishing()) {
			adapter = new StockAdapter(getActivity(), stockRows,stock);
			stocksList.setAdapter(adapter);
		}
	}
	
	public void submitStock()
	{
		// Surrounding spaces are trimmed; an empty field submits nothing and leaves the tile
		// unchanged.
		String stockKey = stockIndexField.getText().toString().trim();
		if(stockKey!=null && stockKey.length()>0){
			stock.infoExtra = stockKey;
			// Example: tapping a row with symbol "ABC" and name "Alpha" sets infoExtra to "ABC"
			// and infoName to "Alpha"; typing "ABC" sets both to "ABC".
			if(templateName!=null && !templateName.isEmpty()) {
				stock.infoName = templateName;	
			}
			else {
			stock.infoName = stockKey;
			}
			((MainActivity)getActivity()).openTemplateEditor("edit_template", null, stock);
		}
	}

}
