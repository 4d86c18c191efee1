/*
 * Shows the saved rings of one circle in a drag-sortable list that is loaded asynchronously and
 * filled in updateView. onCreateView sets up the list and the header widgets, shows a progress
 * dialog and asks the controller to fetch the rings. updateView receives the rings, writes their
 * SKU order to default shared preferences and binds a new adapter. Dragging rewrites that stored
 * order and sends it to the controller. Swiping stores the position in pendingRingRemoval and
 * opens a confirmation dialog whose OK button calls back into removeRingFromSavedRingsList; the
 * host activity must implement MyRingsFragmentHelper, which onAttach enforces.
 */
package com.bravafen.engagement.ui.savedrings;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.mobeta.android.dslv.DragSortListView;
import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.Ring;
import com.bravafen.engagement.ui.BaseDialogFragment;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.SaveState;
import com.bravafen.engagement.ui.widget.PhoneNbrWidget;
import com.bravafen.engagement.ui.widget.TCOTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The My Rings fragment shows a list of rings that a user has saved
 */
public class SavedRingsListFragment extends BaseFragment {

    private static final String TAG = SavedRingsListFragment.class.getName();
    private static final String CIRCLE_ID = "circleId";
    private static final String MY_CIRCLE = "myCircle";
    private static final String NAME = "name";
    private static final String DEEPLINK_SKU = "deeplinkSku";
    /**
     * Preference key for the comma-joined SKUs in display order; saveRingOrderList writes it, and
     * restoreRingOrder and updateSavedRingOrder read it.
     */
    private static final String SAVED_RINGS_ORDER = "saved_rings_order";
    private static final boolean DEBUG = true;
    private DragSortListView listvw;
    private SavedRingListAdapter adapter;
    private TCOTextView emptyTextView, brialPopUp;
    private List<Ring> ringList;


    private MyRingsFragmentHelper helper;
    private SharedPreferences settings;
    private boolean showTipDialog = false;
    /**
     * Static, so every instance shares it; newInstance resets it to false.
     */
    private static boolean firstTimeshow;
    /**
     * Set once a deep-linked SKU has matched a ring, after which getDeeplinkSku returns null so
     * later fetches do not preselect that ring again.
     */
    private boolean deepLinkProcessed;
    String Bridalurl;

    /**
     * Position of the ring waiting for confirmation in the remove dialog, with -1 meaning none; it
     * is annotated for state saving so the open dialog can still find its ring after a restore.
     */
    @SaveState
    private int pendingRingRemoval = -1;

    /**
     * Moves the item inside the adapter, stores the order of ringList and then sends the stored
     * order to the controller. The two calls must stay in this order because updateSavedRingOrder
     * reads back what saveRingOrderList has just written.
     */
    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Dropping an item on its own position needs neither a save nor a controller
                    // call.
                    if (from != to) {
                        Ring item = adapter.getItem(from);
                        adapter.remove(item);
                        adapter.insert(item, to);
                        saveRingOrderList(ringList);
                        updateSavedRingOrder();
                    }
                }
            };

    /**
     * A swipe removes nothing by itself; it logs an analytics event and leaves the decision to the
     * confirmation dialog.
     */
    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int position) {

                    EngagementApp.instance().getAnalyticsTracker().trackingSendEvent(
                            "homepage saved rings", "swipe to delete", "", 0L);

                    showRemoveConfirmationDialog(position);
                }
            };
    private static void logd(String msg) {
        if(DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * pickedSku may be null or empty, in which case updateView skips deep-link preselection.
     */
    public static SavedRingsListFragment newInstance(int circleId, boolean myCircle, String name,String pickedSku) {
        SavedRingsListFragment f = new SavedRingsListFragment();
        firstTimeshow = false;
        Bundle args = new Bundle();
        logd("construct MyRingsFragment for circleId "+circleId);
        args.putString(DEEPLINK_SKU, pickedSku);
        args.putInt(CIRCLE_ID, circleId);
        args.putBoolean(MY_CIRCLE, myCircle);
        args.putString(NAME, name);
        f.setArguments(args);
        return f;
    }

    public void setTitle(String title) {
        BaseFragment.getHelper().displayScreenTitle(title);
    }

    private int getCircleId() {
        return getArguments().getInt(CIRCLE_ID);
    }

    private boolean itIsMyCircle() {
        return getArguments().getBoolean(MY_CIRCLE);
    }

    private String getName() {
        return getArguments().getString(NAME);
    }

    private String getDeeplinkSku() {
        return !deepLinkProcessed ? getArguments().getString(DEEPLINK_SKU) : null;
    }

    /**
     * Opens the ring at index i through the helper, so i must be a valid index whenever the list
     * is non-empty; an empty list makes the helper reload the fragment instead.
     */
    public void preselectRing(int i) {
        if (ringList.size()==0){
            Log.i("ringsdbg","should refresh the fragment");
            helper.reloadSavedRingsListFragment();
        } else {
        helper.handleRingClicked(getCircleId(), ringList.get(i), itIsMyCircle(), getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.saved_rings_my_rings_fragment, container, false);


        listvw = (DragSortListView) vw.findViewById(R.id.mrf_listvw);
        listvw.setDropListener(onDrop);
        listvw.setRemoveListener(onRemove);
        emptyTextView = (TCOTextView) vw.findViewById(R.id.no_save_ring);
        brialPopUp = (TCOTextView) vw.findViewById(R.id.brial_pop_up);
        // Only the user's own circle can show the bridal section and allow dragging; a friend's
        // circle hides the section and turns dragging off.
        if (itIsMyCircle()) {
            super.trackingSendView("/saved-rings/my-rings");

            LinearLayout bridal = (LinearLayout) vw.findViewById(R.id.mrf_bridal);
            // The bridal section appears only when the controller returns a non-null, non-empty
            // URL, which is kept in Bridalurl for the click handler below.
            if(getCtrl().getBridalJewelry()!=null &&!getCtrl().getBridalJewelry().equals("")){
                Bridalurl = getCtrl().getBridalJewelry();

                bridal.setVisibility(View.VISIBLE);
            }
            else
                bridal.setVisibility(View.GONE);
        } else {
            LinearLayout bridal = (LinearLayout) vw.findViewById(R.id.mrf_bridal);
            if(bridal !=null)
                bridal.setVisibility(View.GONE);
            listvw.setDragEnabled(false);
            super.trackingSendView("/saved-rings/friend-rings");
        }

        listvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View vw, int position, long id) {
                helper.handleRingClicked(getCircleId(), ringList.get(position),
                        itIsMyCircle(), getName());
            }
        });
        // Bridalurl stays null when the bridal section was never made visible.
        brialPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.handleBridalClick(Bridalurl);
            }
        });


        // The phone widget may be missing from the layout; when it is present, it is shown only if
        // the controller has a contact number.
        PhoneNbrWidget txvwPhone = (PhoneNbrWidget) vw.findViewById(R.id.mrf_txvw_phone_nbr);
        String phoneNbr = getCtrl().getTiffanyContactNumber();
        if (txvwPhone != null) {
            if (phoneNbr != null) {
                formatPhoneNumber(txvwPhone);
                txvwPhone.setSectionName("homepage saved rings");
                txvwPhone.setVisibility(View.VISIBLE);
            } else {
                txvwPhone.setVisibility(View.GONE);
            }
        }

        // The result arrives later in updateView under FETCH_SAVED_RINGS_LIST, which also hides
        // this dialog.
        showProgressDialog(R.string.fetching_saved_ring_list);
        getCtrl().fetchSavedRingsList(getCircleId());

        return vw;
    }


    /**
     * Casting here makes an activity that lacks the helper interface fail at attach time with a
     * clear message rather than at the first callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            helper = (MyRingsFragmentHelper)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Activity must define MyRingsFragmentHelper");
        }
    }

    /**
     * Stores order of rings
     * @param orderedList
     *            The user sorted list of rings
     */
    private void saveRingOrderList(List<Ring> orderedList) {

        // Joins the SKUs in list order, so rings A1, B2 and C3 become "A1,B2,C3", and commits them
        // synchronously under SAVED_RINGS_ORDER.
        List<String> order = new ArrayList<String>();

        for (Ring ring : orderedList) {
            order.add(ring.getSku());
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.edit().putString(SAVED_RINGS_ORDER, TextUtils.join(",", order)).commit();

    }

    /**
     * Restores the stored order of rings
     * @param unorderedList
     *            A random order list of rings
     * @return Ordered list of rings which the user previously had set
     */
    private List<Ring> restoreRingOrder(List<Ring> unorderedList) {

        // The split also trims whitespace around commas, so "A1 , B2" yields A1 and B2.
        List<String> ringsOrder = Arrays.asList(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(SAVED_RINGS_ORDER, "").split("\\s*,\\s*"));

        // For example, a stored "C3,A1" and fetched rings [A1, B2, C3] give [C3, A1] from the
        // first pass, and the second pass then appends B2.
        List<Ring> orderedRingList = new ArrayList<Ring>(unorderedList.size());

        // Find and add ordered rings
        for (String sku : ringsOrder) {
            // For each stored SKU only the first ring with that SKU is taken.
            for (Ring ring : unorderedList) {
                if (sku.equals(ring.getSku())) {
                    orderedRingList.add(ring);
                    break;
                }
            }
        }

        // Append rings that have no stored position
        for (Ring ring : unorderedList) {
            // contains relies on Ring.equals to skip rings already placed; with the nested loops
            // above, the cost grows with the square of the list size.
            if (!orderedRingList.contains(ring)) {
                orderedRingList.add(ring);
            }
        }

        return orderedRingList;
    }

    @Override
    public void updateView(Response response) {
        // The dialog is hidden for any response, before the task key is checked.
        hideProgressDialog();

        @SuppressWarnings("unchecked")
        List<Ring> rings;
        Log.i("ringsdbg","savedListFragment update call ");
        switch (response.getTaskKey()) {

            case FETCH_SAVED_RINGS_LIST:
                Log.i("ringsdbg", "fetch_save_rings_list call ");
                rings = (List<Ring>)response.getData();
                ringList = rings;

                // The fetched order is written straight back to preferences and replaces whatever
                // order was stored before.
                saveRingOrderList(ringList);
                // The first binding also opens the first ring on tablets and attaches the empty
                // view; later fetches only bind a fresh adapter.
                if (listvw.getAdapter() == null) {

                    Log.i("ringsdbg", "adapter first time call ");
                    if (AppUtils.isDeviceATablet()) {
                        // Runs before the adapter is set; with an empty list it asks the helper to
                        // reload instead of opening a ring.
                        preselectRing(0);
                    }
                    adapter = new SavedRingListAdapter(getActivity(), ringList, this);
                    listvw.setAdapter(adapter);
                    listvw.setEmptyView(emptyTextView);

                } else {
                    adapter = new SavedRingListAdapter(getActivity(), ringList, this);
                    listvw.setAdapter(adapter);
                }
                String deepLinkSku = getDeeplinkSku();
                // Every ring whose SKU matches is preselected in turn, and the flag stops later
                // fetches from doing it again.
                if(!TextUtils.isEmpty(deepLinkSku)) {
                    for (int i = 0; i < ringList.size(); i++) {
                        Ring ring = ringList.get(i);
                        if (ring.getSku().equals(deepLinkSku)) {
                            preselectRing(i);
                            deepLinkProcessed = true;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows the tip explaining how rings can be removed
     */
    private void popupTipsRemoveDialog() {
        TipDialogFragment f = new TipDialogFragment();
        f.show(getChildFragmentManager(), "pop_remove_tip_dialog");
    }

    /**
     * The helper is told to remove the SKU at position, then the adapter item at
     * pendingRingRemoval is dropped. The confirmation dialog passes pendingRingRemoval as
     * position, so both steps refer to the same ring. On tablets the first remaining ring is then
     * opened.
     */
    public void removeRingFromSavedRingsList(int position) {

        Ring ringToRemove = ringList.get(position);
        helper.removeRingFromSavedRingList(ringToRemove.getSku());
        adapter.remove(adapter.getItem(pendingRingRemoval));
        adapter.notifyDataSetChanged();
        if (AppUtils.isDeviceATablet()) {
            preselectRing(0);
        }

    }

    /**
     * The user tried to delete a ring in the list
     *
     * @param position
     *    Position in the list of the ring to be deleted
     */
    private void showRemoveConfirmationDialog(int position) {

        // The position is kept on the fragment rather than handed to the dialog, and the dialog
        // reads it back from its parent.
        pendingRingRemoval = position;
        RemoveConfirmationDialogFragment f = new RemoveConfirmationDialogFragment();
        f.show(getChildFragmentManager(), "remove_confirmation_dialog");

    }

    /**
     * A dialog with no title and a transparent window; both its close and okay buttons only
     * dismiss it.
     */
    public static class TipDialogFragment extends BaseDialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Back presses and outside touches do not dismiss it, so only the buttons can close
            // it.
            setCancelable(false);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.tip_remove_dialog_fragment, container);
            View.OnClickListener closeListener = new View.OnClickListener() {
                public void onClick(View v) {
                    TipDialogFragment.this.dismiss();
                }
            };
            layout.findViewById(R.id.close).setOnClickListener(closeListener);
            layout.findViewById(R.id.okay).setOnClickListener(closeListener);

            return layout;
        }
    }

    /**
     * It must be shown through the fragment's child fragment manager, because it casts
     * getParentFragment to SavedRingsListFragment.
     */
    public static class RemoveConfirmationDialogFragment extends DialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCancelable(false);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.remove_confirmation_dialog_fragment, container);
            // The parent is read once, and both button listeners use it.
            final SavedRingsListFragment list = (SavedRingsListFragment) getParentFragment();
            layout.findViewById(R.id.okay).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    EngagementApp.instance().getAnalyticsTracker()
                            .trackingSendEvent("homepage saved rings", "delete", "", 0L);
                    list.removeRingFromSavedRingsList(list.pendingRingRemoval);
                    RemoveConfirmationDialogFragment.this.dismiss();
                }
            });

            View.OnClickListener closeListener = new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancelling leaves the data unchanged and only notifies the adapter so that
                    // the list redraws.
                    list.adapter.notifyDataSetChanged();
                    RemoveConfirmationDialogFragment.this.dismiss();
                }
            };

            layout.findViewById(R.id.cancel).setOnClickListener(closeListener);
            layout.findViewById(R.id.close).setOnClickListener(closeListener);

            return layout;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Must run before the check below, because it is what sets showTipDialog.
        updateSetting();

        logd("showTipDialog::"+showTipDialog+" my circle::"+itIsMyCircle());
        // The tip appears only for the user's own circle, and clearing the flag limits it to one
        // showing per qualifying resume.
        if (showTipDialog && itIsMyCircle()) {
            popupTipsRemoveDialog();
            showTipDialog = false;
        }
    }
    /**
     * Compares the current time with the last open time stored in "myData" and sets the tip flag
     * when the gap exceeds 10 minutes in dev mode or 60 days otherwise, which is 5,184,000,000 ms.
     * With no stored time the default 0 makes the first visit exceed either limit. The current
     * time is then stored, so each resume starts the interval again.
     */
    private void updateSetting() {
        settings = getActivity().getSharedPreferences("myData",
                Activity.MODE_PRIVATE);
        long lastOpenDate = settings.getLong("my_last_open_date", 0);

        long timeDifference = System.currentTimeMillis() - lastOpenDate;
        long timeLimit;

        if (getCtrl().isDevModeEnabled()) {
            timeLimit = TimeUnit.MILLISECONDS.convert(10, TimeUnit.MINUTES);
        } else {
            timeLimit = TimeUnit.MILLISECONDS.convert(60, TimeUnit.DAYS);
        }

        if (timeDifference > timeLimit)
            showTipDialog = true;

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("my_last_open_date", System.currentTimeMillis());
        editor.commit();
    }


    /**
     * Starts a new fetch; its result comes back through updateView, which rebuilds the adapter.
     */
    public void refreshAdapter() {
        getCtrl().fetchSavedRingsList(getCircleId());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Callbacks the host activity must provide; this fragment calls every one of them except
     * handleScheduleAppointmentClicked.
     */
    public interface MyRingsFragmentHelper {
        void handleRingClicked(int circleId, Ring ring, boolean myCircle, String name);
        void removeRingFromSavedRingList(String ringSku);
        void reloadSavedRingsListFragment();
        void handleScheduleAppointmentClicked();
        void handleBridalClick(String bridalurl);

    }

    /**
     * Rebuilds the stored order as quoted, comma-separated SKUs and sends it to the controller, so
     * a stored "A1,B2" is sent as "A1","B2".
     */
    private void updateSavedRingOrder() {



        List<String> ringsOrder = Arrays.asList(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(SAVED_RINGS_ORDER, "").split("\\s*,\\s*"));
        StringBuffer sb = new StringBuffer();

        for (String sku : ringsOrder) {

            sb.append("\"");
            sb.append(sku);
            sb.append("\",");
        }

        String templistOfSKUs = sb.toString();
        // Drops the comma that the loop leaves after the last SKU.
        String listOfSKUs = templistOfSKUs.substring(0, templistOfSKUs.length() - 1);

        getCtrl().reOrderSavedRing(listOfSKUs);
    }

}
