package com.bravafen.engagement.ui.displayrings.tryiton;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.bravafen.engagement.R;

/**
 * Maps filter ids to their shader assets and vignette overlays.
 */
public class Filters {

    // maps Fragment Shader assets
    static SparseArray<String> HAND_FILTERS = new SparseArray<String>();
    static SparseArray<String> RING_FILTERS = new SparseArray<String>();

    static final SparseIntArray FILTER_OVERLAYS = new SparseIntArray();

    // map of filter ids to Fragment Shader asset paths
    static {
        // Each filter id needs an entry here, in RING_FILTERS and in FILTER_OVERLAYS, because
        // FilterTask reads all three with the same id.
        HAND_FILTERS.put(R.id.early_bird_filter, "shaders/earlybirdHandFilter.fsh");
        HAND_FILTERS.put(R.id.hipster_filter, "shaders/hipsterHandFilter.fsh");
        HAND_FILTERS.put(R.id.nashville_filter, "shaders/nashvilleHandFilter.fsh");
        RING_FILTERS.put(R.id.early_bird_filter, "shaders/earlybirdRingFilter.fsh");
        RING_FILTERS.put(R.id.hipster_filter, "shaders/hipsterRingFilter.fsh");
        RING_FILTERS.put(R.id.nashville_filter, "shaders/nashvilleRingFilter.fsh");

        // these filter ids map to raw vignette resources
        FILTER_OVERLAYS.append(R.id.early_bird_filter, R.raw.earlybird);
        // append falls back to put when a key is not above the last one, so the order here does
        // not change lookups.
        FILTER_OVERLAYS.append(R.id.hipster_filter, R.raw.hipster_50_2);
        FILTER_OVERLAYS.append(R.id.nashville_filter, R.raw.nashville);

    }
}
