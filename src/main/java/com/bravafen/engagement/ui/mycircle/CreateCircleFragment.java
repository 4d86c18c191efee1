/*
 * Shows a single field for a partner's name and passes the typed name to the hosting activity when
 * save is tapped. The fragment stores no result itself: onAttach casts the activity to
 * CreateCircleFragmentHelper, and the click listener set up in onCreateView calls that helper.
 * Fragments are attached before their view is created, so the helper is in place before any click
 * can reach it.
 */
package com.bravafen.engagement.ui.mycircle;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.widget.TCOEditText;
import com.bravafen.engagement.ui.widget.TCOTextView;

/**
 * Create circle dialog fragment to create a new circle
 */
public class CreateCircleFragment extends BaseFragment {

    /**
     * Must be implemented by any activity that hosts this fragment; onAttach enforces this.
     */
    public interface CreateCircleFragmentHelper {
        void handleCreateCircleClicked(String partnersName);
    }

    private CreateCircleFragmentHelper helper;

    private TCOEditText edtxPartnersName;
    private TCOTextView txvwSavePartnersName;

    // Partner's name
    private String partnersName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.my_circle_create_fragment, container, false);
        edtxPartnersName = (TCOEditText) vw.findViewById(R.id.mccf_edtx_partners_name);
        txvwSavePartnersName = (TCOTextView) vw.findViewById(R.id.mccf_txvw_save);
        txvwSavePartnersName.attachToEditText(edtxPartnersName);

        txvwSavePartnersName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so it reflects what is currently typed. An empty
                // name is passed on as "" without any check.
                partnersName = edtxPartnersName.getText().toString();
                helper.handleCreateCircleClicked(partnersName);
            }
        });

        return vw;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that doesn't implement the helper fails here, at attach time, with a
        // readable message, rather than on the first save tap.
        try {
            helper = (CreateCircleFragmentHelper) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must define CreateCircleFragmentHelper");
        }
    }
}
