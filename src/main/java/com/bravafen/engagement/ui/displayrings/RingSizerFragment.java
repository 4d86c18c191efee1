/*
 * Lets the user pick a ring size from a horizontal row of size labels. The size is shown in a
 * drawn widget with its size and millimetre strings, saved through the controller, and converted
 * to another country's size chosen from a spinner. onCreateView wires the views, restores the
 * saved size, and builds one RingSizeTextView per size from AppUtils; a tap highlights a label,
 * records its row in currentPosition and passes its RingSize to setRingSize. setRingSize and the
 * spinner callback both end in showCountrySize, which reads the chosen country's CountryRingSize
 * array at currentPosition, so that index must be set first. Displayed decimals switch from period
 * to comma for regions AppUtils flags, and a registered RingSizerEventListener hears each size
 * change and every pause.
 */
package com.bravafen.engagement.ui.displayrings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.CountrySizeArrays;
import com.bravafen.engagement.R;
import com.bravafen.engagement.model.CountryRingSize;
import com.bravafen.engagement.model.RingSize;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.widget.RingSizeWidget;
import com.bravafen.engagement.ui.widget.TCOTextView;

/**
 * Registers itself as the spinner's listener in onCreateView, so each spinner position becomes
 * countryPosition.
 */
public class RingSizerFragment extends BaseFragment implements OnItemSelectedListener {

   /**
    * Decimal separators swapped in every displayed size string, e.g. "6.5" becomes "6,5" when
    * AppUtils.useCommaToSeparate is true for the region.
    */
   private static final String COMMA = ",";
   private static final String PERIOD = ".";

   private TCOTextView countryApproximate;
   private TCOTextView defaultUsSizingInfo;
   private TCOTextView resetSizing;
   private TextView txvwTheirSize;
   private Spinner countrySpinner;

   private LinearLayout myGallery;
   private RingSizeWidget sizeWidget;
   private TextView txvwRingSize, txvwRingSizeMillimeters;
   private TextView txvwSaveSize, txvwEdit;
   /**
    * Size last passed to setRingSize; the save button stores its sizeStg.
    */
   private RingSize selectedSize;
   /**
    * True while the saved-size row is shown; set only by triggerSaved and read by the save click.
    */
   private boolean sizeSaved = false;

   private RingSizerEventListener ringSizerEventListener;
   /**
    * Spinner position and item text, kept so showCountrySize can run again when the size changes;
    * position 0 shows no conversion.
    */
   String countryName;
   int countryPosition;
   /**
    * Gallery row of the highlighted size; it indexes each CountryRingSize array, so every array
    * needs at least AppUtils.numberOfRingSizes() entries.
    */
   private int currentPosition;

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position,
         long id) {
      Log.i("rsz", "you selected : " + parent.getItemAtPosition(position));

      // tag management
      super.trackingSendEvent("find your ring size", "convert intl", "", 0);

      // Stored before showCountrySize, which reads both fields.
      countryPosition = position;
      countryName = (String) parent.getItemAtPosition(position);
      String info = getResources().getString(R.string.simple_reference);

      showCountrySize();// show country size

      // Position 0 restores the default sizing text and blanks the conversion line, which
      // showCountrySize has already blanked in that case.
      if (position > 0) {
         defaultUsSizingInfo.setText(info);
      } else {
         defaultUsSizingInfo.setText(getResources()
               .getString(R.string.us_sizing));
         countryApproximate.setText("");
      }
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent) {
   }

   /**
    * onRingSizeSelected fires from setRingSize, including its first call in onCreateView;
    * onRingSizerFinished fires from onPause.
    */
   public static interface RingSizerEventListener {
      public void onRingSizeSelected(RingSize ringSize);

      public void onRingSizerFinished();
   }

   public RingSizerEventListener getRingSizerEventListener() {
      return ringSizerEventListener;
   }

   public void setRingSizerEventListener(
         RingSizerEventListener ringSizerEventListener) {
      this.ringSizerEventListener = ringSizerEventListener;
   }

   public RingSizerFragment() {
      Log.d("LG", "LG: New RingSizerFragmetn");
   }

   /**
    * A fragment the system recreates goes through the no-argument constructor, so the listener is
    * then null until setRingSizerEventListener is called; its callers check for null.
    */
   public RingSizerFragment(RingSizerEventListener ringSizerEventListener) {
      this();
      this.ringSizerEventListener = ringSizerEventListener;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      Log.d("LG", "LG: On create view ring sizer");
      // tag management
      super.trackingSendView("/onboard/find-your-ring-size");

      View vw = inflater.inflate(R.layout.ring_sizer_fragment, container,
            false);

      countryApproximate = (TCOTextView) vw
            .findViewById(R.id.country_approximate);

      sizeWidget = (RingSizeWidget) vw
            .findViewById(R.id.rsf_widget_ring_size);
      // Starts the drawing at the first row's millimetres; setRingSize below replaces it with the
      // saved or default size.
      sizeWidget.setSize(AppUtils.getRingSize(0).sizeInMM);

      txvwTheirSize = (TextView) vw.findViewById(R.id.rsf_txvw_their_size);
      txvwRingSize = (TextView) vw.findViewById(R.id.rsf_txvw_size);
      txvwRingSizeMillimeters = (TextView) vw
            .findViewById(R.id.rsf_txvw_size_mm);

      txvwSaveSize = (TextView) vw.findViewById(R.id.rsf_txvw_save);
      txvwSaveSize.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            RingSizerFragment.this.trackingSendEvent("find your ring size",
                  "save size", "", 0);
            // Stores the selected size only while no size is shown as saved; with sizeSaved true
            // it stores null and hides the saved row. triggerSaved hides this button while a size
            // is saved, so the first branch is the usual path.
            String size = null;
            if (!sizeSaved) {
               size = selectedSize.sizeStg;
            }
            getCtrl().setRingSize(size);
            triggerSaved(size);

            // tag management
            RingSizerFragment.this.trackingSendEvent("save size - find rings",
                  size, "", 0);
         }
      });

      txvwEdit = (TextView) vw.findViewById(R.id.rsf_txvw_edit);
      txvwEdit.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            RingSizerFragment.this.trackingSendEvent("find your ring size",
                  "edit size", "", 0);
            // Only the UI returns to save mode; the controller keeps the stored size until save is
            // tapped again.
            triggerSaved(null);
         }
      });

      // Null means nothing stored, so the default size stays. triggerSaved needs the three text
      // views found above and setRingSize needs the widget and size labels, so these lines must
      // follow those lookups; countryPosition is still 0 here, so the country line is just
      // blanked.
      String size = getCtrl().getRingSize();

      RingSize ringSize = AppUtils.getDefaultRingSize();
      triggerSaved(size);
      if (size != null) {
         ringSize = AppUtils.getRingSizeFromString(size);
      }
      setRingSize(ringSize);

      myGallery = (LinearLayout) vw.findViewById(R.id.mygallery);

      DisplayMetrics metrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      int densityDpi = metrics.densityDpi;

      int len = AppUtils.numberOfRingSizes();
      LinearLayout.LayoutParams txvwParams = new LinearLayout.LayoutParams(
            (int) getResources().getDimension(
                  R.dimen.ring_sizer_gallery_item_width),
            (int) getResources().getDimension(R.dimen.ring_sizer_gallery_height));

      for (int idx = 0; idx < len; idx++) {
         ringSize = AppUtils.getRingSize(idx);
         // The starting size, saved or default, is the row the country line converts until a tap.
         if (ringSize == selectedSize) {
            // The check is by reference, so it holds when AppUtils returns the same RingSize
            // instance for the saved or default size as for this row.
            currentPosition = idx;
         }
         RingSizeTextView txvw = new RingSizeTextView(getActivity(), ringSize,
               getCtrl().getRegionCode());
         // size is null when nothing was saved, so no label is highlighted. select() runs before
         // addView here, so its search of myGallery finds no match and only the colour changes;
         // currentPosition comes from the check above.
         if (ringSize.sizeStg.equals(size)) {
            txvw.select();
         }
         txvw.setTextSize(20);
         txvw.setClickable(true);
         txvw.setGravity(Gravity.CENTER);
         txvw.setLayoutParams(txvwParams);

         myGallery.addView(txvw);
      }

      View closeButton = vw.findViewById(R.id.rsf_btn_close);
      closeButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            FragmentManager mgr = getActivity().getSupportFragmentManager();
            // Popping removes this fragment, which pauses it, so onPause sends
            // onRingSizerFinished.
            mgr.popBackStack();
         }
      });

      // tag management
      super.trackingSendView("/find-rings/sizer");

      defaultUsSizingInfo = (TCOTextView) vw
            .findViewById(R.id.rsf_txvw_sizingshown);

      countrySpinner = (Spinner) vw.findViewById(R.id.country_spinner);
      // Each selection lands in onItemSelected, and its position must follow the order of
      // R.array.country_array that indetifyCountrySizeByPosition assumes.
      countrySpinner.setOnItemSelectedListener(this);

      ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
            getActivity(), R.array.country_array,
            R.layout.ring_pdp_ring_sizer_spinner_item);
      adapter.setDropDownViewResource(R.layout.ring_pdp_ring_sizer_spinner_row);
      countrySpinner.setAdapter(adapter);

      vw.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            // this event is to stop touch on parent fragment."no operation"
            return true;
         }
      });

      return vw;
   }

   @Override
   public void onPause() {
      super.onPause();
      // Runs on every pause, not only on close, so the listener can hear onRingSizerFinished more
      // than once over the fragment's life.
      if (ringSizerEventListener != null) {
         ringSizerEventListener.onRingSizerFinished();
      }
   }

   /**
    * Resets every label to black before one is highlighted; each child is cast to
    * RingSizeTextView, so the gallery must hold nothing else.
    */
   private void deselectAllSizes() {
      int len = myGallery.getChildCount();
      for (int idx = 0; idx < len; idx++) {
         RingSizeTextView txvw = (RingSizeTextView) myGallery.getChildAt(idx);
         txvw.setTextColor(getResources().getColor(R.color.black));
      }
   }

   private void trackingSizeClick(RingSize ringSize) {
      super.trackingSendEvent("find your ring size", "Size", ringSize.sizeStg,
            0);
   }

   private String getRegion() {
      return getCtrl().getRegionCode();
   }

   /**
    * Shows the saved-size row with edit when size is non-null, otherwise the save button, and
    * keeps sizeSaved in step. Example: size "7.5" in a comma region appears as 7,5 inside the
    * ring_sizer_your_size text.
    */
   private void triggerSaved(String size) {
      sizeSaved = false;
      if (size != null) {
         // show their size
         sizeSaved = true;
         txvwTheirSize.setVisibility(View.VISIBLE);
         String s = size;
         if (AppUtils.useCommaToSeparate(getRegion())) {
            s = s.replace(PERIOD, COMMA);
         }
         txvwTheirSize.setText(getString(R.string.ring_sizer_your_size, s));
         txvwEdit.setVisibility(View.VISIBLE);
         txvwSaveSize.setVisibility(View.GONE);
      } else {
         txvwTheirSize.setVisibility(View.GONE);
         txvwEdit.setVisibility(View.GONE);
         txvwSaveSize.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Updates the widget and both labels, recomputes the country line and notifies the listener.
    * Tap callers must call select() first so currentPosition already points at this size's row.
    */
   private void setRingSize(RingSize ringSize) {
      selectedSize = ringSize;
      sizeWidget.setSize(ringSize.sizeInMM);
      // region replace the separator from PERIOD to COMMA
      if (AppUtils.useCommaToSeparate(getRegion())) {
         showCountrySize();
         txvwRingSize.setText(ringSize.sizeStg.replace(PERIOD, COMMA));
         txvwRingSizeMillimeters.setText(ringSize.mmSizeStg.replace(PERIOD,
               COMMA));
      } else {
         showCountrySize();
         txvwRingSize.setText(ringSize.sizeStg);
         txvwRingSizeMillimeters.setText(ringSize.mmSizeStg);
      }

      if (ringSizerEventListener != null) {
         ringSizerEventListener.onRingSizeSelected(ringSize);
      }
   }

   private void showCountrySize() {
      CountryRingSize[] country = indetifyCountrySizeByPosition(countryPosition);
      if (country != null) {
         countryApproximate.setText("");
         // Example: spinner position 13 with currentPosition 4 reads Korea_Size_Arr[4] and shows
         // the country name, the approximate_size text and that entry's localSize; an empty
         // localSize leaves the line blank.
         if (countryPosition > 0) {
            CountryRingSize countryRingSize = country[currentPosition];
            String localSize = countryRingSize.localSize;
            if (!localSize.equals("")) {
               countryApproximate.setText(countryName + ": "
                     + getString(R.string.approximate_size) + " " + localSize);
            } else {
               countryApproximate.setText("");
            }
         } else {
            countryApproximate.setText("");
         }
      }
   }

   /**
    * Maps spinner positions to conversion tables; several positions share a table, and positions 0
    * to 3 and any unlisted position use US_Size_Arr.
    */
   private CountryRingSize[] indetifyCountrySizeByPosition(int countryPosition) {
      CountryRingSize[] sizes;
      switch (countryPosition) {

      case 0:
      case 1:
      case 2:
      case 3:
         sizes = CountrySizeArrays.US_Size_Arr;
         break;
      case 4:
      case 5:
         sizes = CountrySizeArrays.BeiJingHongKong_Size_Arr;
         break;
      case 6:
         sizes = CountrySizeArrays.Agentian_Size_Arr;
         break;
      case 7:
         sizes = CountrySizeArrays.Brazil_Size_Arr;
         break;
      case 8:
      case 9:
      case 10:
      case 11:
         sizes = CountrySizeArrays.France_Germany_Size_Arr;
         break;
      case 12:
         sizes = CountrySizeArrays.Italy_Size_Arr;
         break;
      case 13:
         sizes = CountrySizeArrays.Korea_Size_Arr;
         break;
      case 14:
         sizes = CountrySizeArrays.Japan_Size_Arr;
         break;
      case 15:
         sizes = CountrySizeArrays.Switzerland_Size_Arr;
         break;
      case 16:
         sizes = CountrySizeArrays.TaiWan_Size_Arr;
         break;
      case 17:
      case 18:
         sizes = CountrySizeArrays.Australia_Size_Arr;
         break;
      default:
         sizes = CountrySizeArrays.US_Size_Arr;
         break;
      }
      return sizes;
   }

   /**
    * Gallery label for one size; it is an inner class because it reads myGallery and calls the
    * fragment's tracking and setRingSize.
    */
   private class RingSizeTextView extends TCOTextView {
      private RingSize ringSize;

      public RingSizeTextView(Context ctx, RingSize ringSize, String region) {
         super(ctx);

         this.ringSize = ringSize;
         if (AppUtils.useCommaToSeparate(region)) {
            this.setText(ringSize.sizeStg.replace(PERIOD, COMMA));
         } else {
            this.setText(ringSize.sizeStg);
         }
         setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               RingSizerFragment.this.trackingSizeClick(RingSizeTextView.this.ringSize);
               // Order matters: select() updates currentPosition, which setRingSize reads through
               // showCountrySize.
               deselectAllSizes();
               select();
               setRingSize(RingSizeTextView.this.ringSize);
            }
         });
      }

      /**
       * Finds its own index among the gallery's children by equality, stores it in
       * currentPosition, then colours itself; with no match currentPosition keeps its old value.
       */
      public void select() {

         int len = myGallery.getChildCount();
         for (int idx = 0; idx < len; idx++) {
            if (this.equals(myGallery.getChildAt(idx))) {
               currentPosition = idx;
            }
         }
         this.setTextColor(getResources().getColor(R.color.tiffany_blue));
      }
   }
}
