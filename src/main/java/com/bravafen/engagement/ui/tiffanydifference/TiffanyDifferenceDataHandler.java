/*
 * Lets the activity pass fetched data to whichever fragment it shows.
 */
package com.bravafen.engagement.ui.tiffanydifference;

import com.bravafen.engagement.model.JsonResultTiffanyDifference;

public interface TiffanyDifferenceDataHandler {
    public void loadData(JsonResultTiffanyDifference data);
}
