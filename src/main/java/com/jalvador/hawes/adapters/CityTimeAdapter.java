/*
 * Lists slash-separated city strings, shows the part after the first slash, and filters them by a
 * case-insensitive substring. The superclass holds the full list, while getCount, getItem and
 * getView read filteredItems, a copy that CityFilter replaces each time it publishes. Depending on
 * selectMode, a row tap either stores the full string in the template's infoExtra and opens the
 * template editor, or passes the short name to the WeatherCitiesFragment. Context must be a
 * MainActivity.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.fragments2.WeatherCitiesFragment;

import java.util.ArrayList;
import java.util.Locale;

public class CityTimeAdapter extends ArrayAdapter {

    private ArrayList<String> cities;
    private Context context;
    private Filter filter = null;
    /**
     * Starts as a copy of cities, so every entry shows before any filter has run.
     */
    private ArrayList<String> filteredItems = null;

    private ModuleDisplay template;

    private boolean selectMode = false;

    /**
     * Kept in the row's tag, so findViewById runs only when a row is first inflated.
     */
    public static class ViewHolder {
        TextView cityNameView;
        String cityName;
    }

    public CityTimeAdapter(Context context, ArrayList<String> _cities, ModuleDisplay template) {
        super(context, R.layout.listitem_citytime, _cities);
        this.cities = _cities;
        this.context = context;
        this.filteredItems = new ArrayList<>(this.cities);
        this.filter = new CityFilter();

        this.template = template;

        selectMode = false;
    }

    /**
     * selectMode is a Boolean unboxed into the field, so passing null throws NullPointerException.
     */
    public CityTimeAdapter(Context context, ArrayList<String> _cities, ModuleDisplay template, Boolean selectMode) {
        super(context, R.layout.listitem_citytime, _cities);
        this.cities = _cities;
        this.context = context;
        this.filteredItems = new ArrayList<>(this.cities);
        this.filter = new CityFilter();

        this.template = template;

        this.selectMode = selectMode;
    }


    /**
     * Positions at or past the filtered size give null rather than throwing; a negative position
     * reaches get and throws.
     */
    public String getItemAt(int position) {
        if (this.filteredItems != null) {
            if (position < this.filteredItems.size()) {
                return this.filteredItems.get(position);
            }
        }

        return null;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;


        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.listitem_citytime, parent, false);

            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.cityNameView = (TextView) convertView.findViewById(R.id.cityname);


            convertView.setClickable(true);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        String city = getItemAt(position);

        ((MainActivity) context).currentFragment();

        holder.cityName = city;

        // Shows the text after the first slash: "Europe/Paris" becomes "Paris" and
        // "America/Argentina/Salta" becomes "Argentina/Salta". A string with no slash stays whole,
        // because indexOf returns -1 and the start index becomes 0.
        holder.cityNameView.setText(city.substring(city.indexOf("/")+1, city.length()));


        View.OnClickListener listener ;

        // In select mode the city name goes to the weather cities screen, otherwise it is set on the template
        if (!selectMode)
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the full, unshortened string, such as "Europe/Paris", not the
                    // displayed name.
                    template.infoExtra = city;
                    ((MainActivity) context).openTemplateEditor("edit_template", null, template);
                }
            };
        else
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((WeatherCitiesFragment)((MainActivity)context).currentFragment()).setCityText(city.substring(city.indexOf("/")+1, city.length()));

                }
            };

        convertView.setOnClickListener(listener);

        return convertView;
    }




    private class CityFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            final int count = cities.size();
            // With no constraint the result is a copy of every city, so clearing the search text
            // brings back the full list.
            if (constraint == null || constraint.length() == 0 ||
                    constraint.toString().length() == 0) {
                ArrayList<String> list = new ArrayList<String>(cities);
                results.values = list;
                results.count = list.size();
            } else {
                final ArrayList<String> list = new ArrayList<String>();

                for (int i = 0; i < count; i++) {
                    final String city = cities.get(i);
                    // Both sides are lowercased with Locale.US, and the match runs over the whole
                    // string including the prefix, so "eur" matches "Europe/Paris" as well as any
                    // city whose name contains those letters.
                    final String cityLower = city.toLowerCase(Locale.US);
                    if (cityLower.contains(constraint.toString().toLowerCase(Locale.US))) {
                        list.add(city);
                    }
                }
                results.values = list;
                results.count = list.size();

            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replacing the list and then notifying makes getCount and getView use the new results
            // on the next redraw.
            filteredItems = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }
    }

}
