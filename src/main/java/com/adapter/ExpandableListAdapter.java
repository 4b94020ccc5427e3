/*
 * Feeds an ExpandableListView from a list of header strings and a map from each header to its
 * lines. It inflates faq_group for headers and faq_item for lines, reusing convertView when one is
 * given. Group and child lookups both go through the header text, so the list order sets the group
 * order while the map supplies the contents.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galdavik.R;

import java.util.HashMap;
import java.util.List;

/** Questions as groups, each with its answer lines as children. */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> headers;
    /**
     * Keyed by header text: every header must have an entry, or getChildrenCount throws
     * NullPointerException, and equal headers share one list.
     */
    private final HashMap<String, List<String>> children;

    public ExpandableListAdapter(Context context, List<String> headers, HashMap<String, List<String>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(headers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which returning false from hasStableIds allows.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.faq_group, parent, false);
        ((TextView) view.findViewById(R.id.header)).setText((String) getGroup(groupPosition));
        // The arrows follow the group's state, collapsed at the start.
        view.findViewById(R.id.closeArrow).setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.openArrow).setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The root of faq_item must be a TextView, since the view is cast to one.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.faq_item, parent, false));
        view.setText((String) getChild(groupPosition, childPosition));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer lines do not react to taps; only the groups expand and collapse.
        return false;
    }
}
