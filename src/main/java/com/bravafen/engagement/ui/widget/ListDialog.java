/*
 * A header-style dialog, 300 dp wide, holding a list built over an ArrayAdapter. Tapping a row
 * reports its position and view to the listener and dismisses the dialog; the starting row is
 * marked as selected and disabled once the list has laid out.
 */
package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bravafen.engagement.R;

public class ListDialog extends BaseTiffanyDialog {

    public interface ListDialogListener {
        public void onItemClicked(int position, View clickedView);
    }

    private ArrayAdapter adapter;
    private ListDialogListener listener;
    private ListView mListView;

    public ListDialog(Context context, String title, ArrayAdapter arrayAdapter,  final ListDialogListener listDialogListener, int defaultSelection) {
        // Runs the base constructor and inflates list_dialog into the body before the adapter is
        // attached, since mListView comes from that body.
        this(context, title);

        adapter = arrayAdapter;
        if (mListView != null) {
            mListView.setAdapter(adapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        listener.onItemClicked(position, view);
                    }
                    dismiss();
                }
            });
        }

        setSelected(defaultSelection);
        // Set after the click listener is attached; that listener reads the field when a row is
        // tapped, not when it is created.
        listener = listDialogListener;
    }

    public void setSelected(final int index) {
        if (mListView != null) {
            // Posted so it runs after the list has laid out its rows; before that getChildAt finds
            // no view.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(index);
                    View v = mListView.getChildAt(index - mListView.getFirstVisiblePosition());
                    if (v != null) {
                        // Rows are recycled, so a row leaving the screen is made selectable again
                        // and not left disabled at another position.
                        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
                            @Override
                            public void onMovedToScrapHeap(View view) {
                                view.setSelected(false);
                                view.setEnabled(true);
                            }
                        });
                        v.setSelected(true);

                        v.setEnabled(false);
                        v.requestFocus();
                        v.requestLayout();
                    }
                }
            });
        }
    }

    public ListDialog(Context context, String title) {
        super(context, THEME_STANDARD, MODE_HEADER_NO_LINE, 300, title, null);
        setContentView(R.layout.list_dialog);
        if (getBody() != null) {
            mListView = (ListView) getBody().findViewById(android.R.id.list);
        }
    }
}
