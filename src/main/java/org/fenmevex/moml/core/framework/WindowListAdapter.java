/*
 * Serves list rows from headerViews as MOMLUIWindow views. getCount adds the footer count, while
 * getItem and getView read only headerViews.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWindow;

public class WindowListAdapter
    extends BaseAdapter
    implements OnItemClickListener
{
    private ArrayList headerViews = new ArrayList();
    private ArrayList footerViews = new ArrayList();

    public WindowListAdapter()
    {
        // These lists replace the ones created by the field initializers.
        this.headerViews = new ArrayList();
        this.footerViews = new ArrayList();
    }

    @Override
    public int getCount()
    {
        return headerViews.size() + footerViews.size();
    }

    @Override
    public Object getItem(int position)
    {
        return headerViews.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MOMLUIWindow window = (MOMLUIWindow) headerViews.get(position);

        LayoutParams prevLayoutParams = window.getLayoutParams();
        // A list view's children need AbsListView.LayoutParams, so the window's width and height
        // are copied into a new instance; the window must already have layout params.
        LayoutParams layoutParams = new AbsListView.LayoutParams(prevLayoutParams.width, prevLayoutParams.height);

        window.setLayoutParams(layoutParams);

        return window;
    }

    /**
     * Does nothing here; subclasses such as CalendarAdapter supply the click handling.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
    }
}
