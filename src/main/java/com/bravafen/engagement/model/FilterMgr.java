package com.bravafen.engagement.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** Filter manager for filter data set. */
public class FilterMgr {

	private static final String TAG = FilterMgr.class.getName();

	private static final boolean DEBUG = false;

	private static void logd(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	private List<String> masterFilterList;

	private List<Long> groupCombinationList;

	/**
	 * Throws NullPointerException if either list was never created; after it runs, isEmpty()
	 * returns true.
	 */
	public void clear() {
		masterFilterList.clear();
		masterFilterList = null;
		groupCombinationList.clear();
		groupCombinationList = null;
	}

	/**
	 * True only before anything is added or after clear(); having one list but not the other
	 * counts as not empty.
	 */
	public boolean isEmpty() {
		return (masterFilterList == null) && (groupCombinationList == null);
	}

	/**
	 * Defines a set of filters from the available group data.
	 * 
	 * @param filters
	 *            filter data
	 */
	public void addFilters(Filter[] filters) {
		logd("define " + filters.length + " filters");
		for (Filter filter : filters) {
			addFilter(filter.getFilterId());
		}
	}

	/**
	 * Defines a filter from the set of available filter values.
	 * 
	 * @param filterId
	 *            identifier for a filter
	 */
	public void addFilter(String filterId) {
		// Filter ids go in the order they are added. That order sets each filter's bit, so it must
		// be the same for groups and queries.
		if (masterFilterList == null) {
			masterFilterList = new ArrayList<String>();
		}
		masterFilterList.add(filterId);
	}

	/**
	 * Defines a list of filter combinations for each group.
	 * 
	 * @param groups
	 *            list of groups
	 */
	public void addGroups(ProductGroup[] groups) {
		logd("define " + groups.length + " groups");
		for (ProductGroup group : groups) {
			List<String> filters = group.getFilters();
			addFilterCombinationForExistingGroup(filters.toArray(new String[filters.size()]));
		}
	}

	/**
	 * Adds a combination of filters for an existing group.
	 * 
	 * @param filterList
	 *            list of filters for a group
	 */
	public synchronized void addFilterCombinationForExistingGroup(String[] filterList) {
		if (groupCombinationList == null) {
			// Vector gives synchronized adds alongside the synchronized methods.
			groupCombinationList = new Vector<Long>();
		}
		groupCombinationList.add(Long.valueOf(calculateCombination(filterList)));
	}

	/**
	 * Checks if filter combination is valid based on the available groups combination data. This
	 * is used to validate that a valid combination of filters will return data.
	 * 
	 * @param filterList
	 *            filters to validate
	 * @return true if the given filter combination is valid, false otherwise
	 */
	public boolean isFilterCombinationValid(String[] filterList) {
		// An empty request is valid without consulting any group.
		if (filterList.length == 0) {
			return true;
		}
		return (getValidCombinationCount(filterList) > 0);
	}

	/**
	 * Calculates the combination for a filter list.
	 * 
	 * @param filterList
	 *            filters to validate
	 * @return combination of filters
	 */
	private long calculateCombination(String[] filterList) {
		// Returns 0 when there are no master filters or no requested filters; a 0 combination
		// matches every group.
		if ((masterFilterList == null) || (masterFilterList.size() == 0) || (filterList == null) || (filterList.length == 0)) {
			return 0;
		}
		long combined = 0;
		if ((masterFilterList != null) && (masterFilterList.size() >= 1)) {
			for (String filterId : filterList) {
				int idx = masterFilterList.indexOf(filterId);
				// Each id maps to bit 2^index. For example, ids at indexes 0 and 3 give 1 + 8 = 9.
				// An unknown id has index -1, and (long) 0.5 is 0, so it adds nothing.
				long pow = (long) Math.pow(2, idx);
				combined = combined + pow;
				logd("filterId " + filterId + " idx " + idx + " pow " + pow + " combined " + combined);
			}
		}
		return combined;
	}

	/**
	 * Gets count of the valid filter combinations for a filter combination
	 * 
	 * @param filterList
	 *            filters to validate
	 * @return count of valid filter combinations
	 */
	public synchronized int getValidCombinationCount(String[] filterList) {
		int count = 0;
		long filterCombination = calculateCombination(filterList);
		// Throws NullPointerException if no group combination has been added.
		for (long groupCombination : groupCombinationList) {
			logd(groupCombination + " & " + filterCombination + " is " + (groupCombination & filterCombination));
			// A group counts when its bits include every requested bit. For example, group 13
			// (1101) with request 9 (1001) gives 13 & 9 = 9, which is a match.
			if ((groupCombination & filterCombination) == filterCombination) {
				count++;
			}
		}
		return count;
	}

}
