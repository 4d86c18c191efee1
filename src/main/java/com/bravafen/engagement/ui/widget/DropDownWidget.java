/*
 * A clickable row that shows the current choice and, when tapped, opens a ListDialog over the same
 * adapter with the current index preselected. Items arrive through setItems, setSelectorItems or
 * setAdapter, each of which sets both the adapter and the items array. A choice in the dialog
 * updates the shown text through setSelected and reports the index and its item to the listener.
 */
package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.model.SelectorItem;

/**
 * Drop down widget class.
 */
public class DropDownWidget extends LinearLayout {

    public interface DropDownWidgetListener {
        public void handleItemSelected(int selected, Object object);
    }

    private Object[] items;
    private DropDownWidgetListener listener;
    private String mDialogTitle = "";
    private ArrayAdapter mAdapter;
    private TextView txvwSelected;
    private int selectedItem;

    public DropDownWidget(Context context) {
        this(context, null);
    }

    public DropDownWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.drop_down_widget, this);
        txvwSelected = (TextView) findViewById(R.id.ddw_txvw);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is rebuilt on every tap, so it reflects the current title, adapter
                // and selection.
                ListDialog dialog = new ListDialog(getContext(), mDialogTitle, mAdapter, new ListDialog.ListDialogListener() {
                    @Override
                    public void onItemClicked(int position, View clickedView) {
                        setSelected(position);
                        // Prefers the items array, which holds SelectorItem objects after
                        // setSelectorItems while the adapter holds only their titles.
                        if(items != null && position < items.length) {
                            DropDownWidget.this.listener.handleItemSelected(position, items[position]);
                        } else if(mAdapter != null && position < mAdapter.getCount()) {
                            DropDownWidget.this.listener.handleItemSelected(position, mAdapter.getItem(position));
                        }
                    }
                }, selectedItem);
                dialog.show();
            }
        });
    }

    public void setDialogTitle(String title) {
        mDialogTitle = title;
    }

    public void setTextSize(int size) {
        txvwSelected.setTextSize(size);
    }

    public Object getItemSelected() {
        return items[selectedItem];
    }

    /**
     * The adapter gets titles, not the items; a null entry leaves a null title at that index.
     */
    public void setSelectorItems(SelectorItem[] items) {
        if(this.items == null) { this.items = new Object[items.length]; }
        this.items = items;

        String[] titles = new String[items.length];
        for(int i = 0; i < items.length; i++) {
            if(items[i] != null) {
                titles[i] = items[i].getTitle();
            }
        }

        mAdapter = new ArrayAdapter(getContext(), R.layout.sku_selector_item, android.R.id.text1, titles);
    }

    public void setItems(Object[] items) {
        if(this.items == null) { this.items = new Object[items.length]; }
        this.items = items;
        mAdapter = new ArrayAdapter(getContext(), R.layout.sku_selector_item, android.R.id.text1, items);
    }

    /**
     * Resolves the string-array resource and forwards to setItems(Object[]), so the strings serve
     * as both the items and the adapter entries.
     */
    public void setItems(int stringArrayResId) {
        items = getResources().getStringArray(stringArrayResId);
        setItems(items);
    }

    /**
     * The items array is replaced by a new array holding the adapter's entries.
     */
    public void setAdapter(ArrayAdapter adapter) {
        mAdapter = adapter;
        items = new Object[adapter.getCount()];
        for(int i = 0; i < adapter.getCount(); i++) {
            items[i] = adapter.getItem(i);
        }
    }

    public void setListener(DropDownWidgetListener listener) {
        this.listener = listener;
    }

    /**
     * Stores idx even if out of range, but updates the text only for indexes the adapter holds.
     * The text size is reset to 12 on tablets and 11 otherwise, overriding any earlier setTextSize
     * call.
     */
    public void setSelected(int idx) {
        selectedItem = idx;
        if(mAdapter != null && idx < mAdapter.getCount()) {
            txvwSelected.setText(getItemTitle(mAdapter.getItem(idx)));

            if (AppUtils.isDeviceATablet()) {
                txvwSelected.setTextSize(12);
            }
            else {
                txvwSelected.setTextSize(11);
            }
        }
    }

    /**
     * Only SelectorItem and String give a title; any other type shows as empty text.
     */
    private String getItemTitle(Object item) {
        String title = "";
        if(item instanceof SelectorItem) {
            title = ((SelectorItem)item).getTitle();
        }
        else if(item instanceof  String) {
            title = item.toString();
        }

        return title;
    }
}
