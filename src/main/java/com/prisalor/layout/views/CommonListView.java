/*
 * Base for list screens. onCreate lays out the list through getLayoutId, binds the root and
 * ListView in initViews, and then calls the subclass's loadData. Subclasses fill items and adapter
 * and may call initListViewListener to send row taps to onListItemClick. getWrappedItem applies
 * alternating row colours taken from the inherited colour fields.
 */
package com.prisalor.layout.views;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisalor.layout.R;
import com.prisalor.layout.adapters.SeparatedListAdapter;
import com.prisalor.model.CommonListEntity;

import java.util.List;

public abstract class CommonListView<T extends CommonListEntity> extends CommonView {

    protected SeparatedListAdapter adapter;
    protected List<T> items;
    protected ViewGroup root;
    protected ListView listView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_layout;
    }

    protected void initListViewListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onListItemClick(adapterView, view, position, id);
            }
        });
    }

    protected void onListItemClick(AdapterView<?> parent, View view, final int position, final long id) {
        // to override
    }

    /**
     * The colour depends on how many entries itemsList holds when this is called: an even count
     * (0, 2, …) gives the odd-row colours and an odd count gives the even-row colours, so
     * successive calls alternate. Nothing changes when hasColor is false.
     */
    protected T getWrappedItem(T item, List<T> itemsList) {
        if (hasColor) {
            final int listSize = itemsList.size();
            final int bgColor;
            final int textColor;

            if (listSize % 2 == 0) {
                bgColor = oddRowColor;
                textColor = oddRowTextColor;
            } else {
                bgColor = evenRowColor;
                textColor = evenRowTextColor;
            }

            item.setItemColor(bgColor);
            item.setItemTextColor(textColor);
        }

        return item;
    }

    protected abstract void loadData();

    protected void initViews() {
        root = (ViewGroup) findViewById(R.id.list_view_root);
        listView = (ListView) findViewById(R.id.list_view);

        // The list background uses the even-row colour, so space below the last row matches the
        // rows.
        listView.setBackgroundColor(evenRowColor);
        listView.setItemsCanFocus(false);
    }
}
