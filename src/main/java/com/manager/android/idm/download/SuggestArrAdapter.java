/*
 * Supplies the suggestion rows under a browser address bar. The filter builds a list with a
 * "search for the typed text" entry first, followed by each stored site whose url or title
 * contains the typed text, ignoring case. publishResults copies that list into suggestValues, and
 * getView draws each row with the typed text highlighted. searchedTxt is shared: the filter sets
 * it and getView reads it. Until a filter publishes, getCount is zero, so the list shows nothing.
 */
package com.manager.android.idm.download;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class SuggestArrAdapter extends ArrayAdapter<SiteParams> {
    /**
     * allValues is the full list given to the constructor; suggestValues stays null until the
     * first filter result with at least one entry.
     */
    private ArrayList<SiteParams> allValues, suggestValues;
    /**
     * Holds the last filter text, lower-cased; getView highlights it.
     */
    private String searchedTxt = "";

    private BrowserActivity bAct;
    public SuggestArrAdapter that;

    public SuggestArrAdapter(Context context, int textViewResourceId, ArrayList<SiteParams> objects, BrowserActivity browActvty) {
        super(context, textViewResourceId, objects);
        allValues = objects;
        suggestValues = null;
        that = this;
        bAct = browActvty;
    }

    /**
     * Reads suggestValues, not the list passed to super, and returns null when position is past
     * its end.
     */
    public SiteParams getItem(int position) {
        return (suggestValues != null && suggestValues.size() > position) ? suggestValues.get(position) : null;
    }

    @Override
    public int getCount() {
        return (suggestValues != null) ? suggestValues.size() : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.suggestions_list, null);
        }

        TextView mtv = (TextView)v.findViewById(R.id.suggestMainTextView);
        String text = getItem(position).url;
        // The alpha byte is masked off so the format yields exactly six hex digits, e.g.
        // 0xFF3366CC becomes #3366CC.
        int intColor = bAct.getResources().getColor(R.color.c_main_activecolor) & 0x00FFFFFF;
        String strColor = String.format("#%06X", intColor);
        // replace is case-sensitive and searchedTxt is lower-case, so only parts of the url that
        // are already lower-case get highlighted.
        mtv.setText(Html.fromHtml(text.replace(searchedTxt, "<font color='" + strColor +"'>"+searchedTxt+"</font>")));

        TextView stv = (TextView)v.findViewById(R.id.suggestSubTextView);
        if( getItem(position).title != null) {
            // The title is lower-cased first so that the lower-cased searchedTxt can match it for
            // highlighting.
            // It is escaped so that markup characters in it show as text.
            String subtext = TextUtils.htmlEncode(getItem(position).title.toLowerCase(Locale.ENGLISH));
            stv.setText(Html.fromHtml(subtext.replace(searchedTxt, "<font color='" + strColor +"'>"+searchedTxt+"</font>")));
            stv.setVisibility(View.VISIBLE);
        }else{
            stv.setVisibility(View.GONE);
        }

        ImageView imgv = (ImageView)v.findViewById(R.id.suggestRightImageView);
        // action type 1 marks the "search for the typed text" entry
        if( getItem(position).actionType == 1 ){
            imgv.setImageResource(R.drawable.search);

            if( bAct != null && bAct.appModel != null && bAct.appModel.uPrefs != null ) {
                // Id 0 means no engine is chosen; id n shows drawable n-1, and only when the
                // drawable list has that many entries.
                if (bAct.appModel.uPrefs.selectedSearchEngineId != 0 && bAct.appModel.searchEngineDrawables.size() > bAct.appModel.uPrefs.selectedSearchEngineId - 1) {
                    imgv.setImageDrawable(bAct.appModel.searchEngineDrawables.get(bAct.appModel.uPrefs.selectedSearchEngineId - 1));
                }

                imgv.setBackgroundResource(R.drawable.app_button_selector_dark);
                imgv.setClickable(true);
                imgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bAct != null && bAct.appModel != null && bAct.appModel.uPrefs != null) {
                            // searchSites holds three entries per engine, so with 9 entries there
                            // are 3 engines and the modulus 9/3+1 = 4 makes taps cycle the ids
                            // 0,1,2,3,0.
                            bAct.appModel.uPrefs.selectedSearchEngineId = (bAct.appModel.uPrefs.selectedSearchEngineId + 1) % (bAct.appModel.uPrefs.searchSites.length / 3 + 1);
                            if (bAct.appModel.uPrefs.selectedSearchEngineId != 0) {
                                if (bAct.appModel.searchEngineDrawables.size() > bAct.appModel.uPrefs.selectedSearchEngineId - 1) {
                                    ((ImageView) view).setImageDrawable(bAct.appModel.searchEngineDrawables.get(bAct.appModel.uPrefs.selectedSearchEngineId - 1));
                                    // dataFileWriter is called only in this branch, so a change
                                    // back to id 0 is not written here.
                                    bAct.appModel.dataFileWriter();
                                }
                            } else {
                                ((ImageView) view).setImageResource(R.drawable.search);
                            }
                            Toast t;
                            if (bAct.appModel.uPrefs.selectedSearchEngineId > 0) {
                                // An engine's name is the first of its three entries, e.g. id 2
                                // reads searchSites[3].
                                t = Toast.makeText(bAct, bAct.getResources().getString(R.string.search_engine_prefix) + " " + bAct.appModel.uPrefs.searchSites[(bAct.appModel.uPrefs.selectedSearchEngineId - 1) * 3] + " " + bAct.getResources().getString(R.string.search_engine_postfix), Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                                t.show();
                            } else {
                                t = Toast.makeText(bAct, bAct.getResources().getString(R.string.search_in_page), Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                                t.show();
                            }
                        }
                    }
                });
                imgv.setLongClickable(true);
                // A long press only reports the current engine without changing it. Returning true
                // consumes the press.
                imgv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (bAct != null && bAct.appModel != null && bAct.appModel.uPrefs != null) {
                            Toast t;
                            if (bAct.appModel.uPrefs.selectedSearchEngineId > 0) {
                                t = Toast.makeText(bAct, bAct.getResources().getString(R.string.search_engine_prefix) + " " + bAct.appModel.uPrefs.searchSites[(bAct.appModel.uPrefs.selectedSearchEngineId - 1) * 3] + " " + bAct.getResources().getString(R.string.search_engine_postfix), Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                                t.show();
                            } else {
                                t = Toast.makeText(bAct, bAct.getResources().getString(R.string.search_in_page), Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                                t.show();
                            }
                        }
                        return true;
                    }
                });
            }
        }else{
            // Row views are recycled, so a view that last showed the search entry must lose its
            // click handling and background here.
            imgv.setImageResource(R.drawable.browser);
            imgv.setClickable(false);
            imgv.setLongClickable(false);
            imgv.setBackgroundColor(Color.TRANSPARENT);
        }

        return v;
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new Filter.FilterResults();
                // A null constraint leaves count at 0, and publishResults ignores that, so the
                // previous suggestions stay.
                if (constraint != null) {
                    searchedTxt = constraint.toString().toLowerCase(Locale.ENGLISH);
                    ArrayList<SiteParams> results = new ArrayList<>();
                    // The search entry is added first for any non-null constraint, so such results
                    // always have at least one row and the typed text is always offered as a
                    // search.
                    SiteParams sp = new SiteParams();
                    sp.url = bAct.getResources().getString(R.string.search_bar_search) + ": " + constraint.toString();
                    sp.actionType = 1;
                    results.add(sp);
                    if( allValues != null ) {
                        for (int i = 0; i < allValues.size(); i++) {
                            // A site matches when its lower-cased url, or its title if present,
                            // contains the lower-cased text as a substring.
                            if (allValues.get(i).url.toLowerCase(Locale.ENGLISH).contains(searchedTxt)
                                    || ((allValues.get(i).title != null) && allValues.get(i).title.toLowerCase(Locale.ENGLISH).contains(searchedTxt))) {
                                results.add(allValues.get(i));
                            }
                        }
                    }

                    filterResults.values = results;
                    filterResults.count = results.size();
                }

                return filterResults;
            }

            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Results with count 0 are skipped, so a null constraint neither clears the list
                // nor notifies it.
                if (results != null && results.count > 0) {
                    if( results.values instanceof ArrayList) {// checked in filter
                        // A fresh list replaces the old one, so earlier suggestions are dropped
                        // rather than added to.
                        suggestValues = new ArrayList<SiteParams>();
                        ArrayList<SiteParams> vals = (ArrayList<SiteParams>) results.values;
                        for (int i = 0; i < results.count; i++) {
                            suggestValues.add(vals.get(i));
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        };
        return myFilter;
    }

    /**
     * Wraps the domain's hashCode in "a" on both sides, e.g. a hash of -5 gives "a-5a". A null
     * domain gets the fixed placeholder instead.
     */
    public String getCroppedDomainHash(String domain){
        String result = "a123456789a";//random string with len of 11

        if( domain != null ){
            result = "a"+domain.hashCode()+"a";
        }

        return result;
    }
}
