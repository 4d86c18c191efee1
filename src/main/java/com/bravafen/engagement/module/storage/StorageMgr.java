/*
 * Storage contract for the app: appointments, product groups with their filters and categories,
 * saved ring SKUs, onboarding pages, configuration and the difference content are persisted,
 * fetched and removed through these methods. It extends Module. InMemoryStorageMgr implements it
 * with SQLite for appointments and in-memory fields for the rest.
 */
package com.bravafen.engagement.module.storage;

import com.bravafen.engagement.model.Appointment;
import com.bravafen.engagement.model.Category;
import com.bravafen.engagement.model.Filter;
import com.bravafen.engagement.model.JsonResultConfig;
import com.bravafen.engagement.model.JsonResultTiffanyDifference;
import com.bravafen.engagement.model.Onboarding;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.model.Ring;
import com.bravafen.engagement.module.Module;

import java.util.ArrayList;

public interface StorageMgr extends Module {

	public abstract void persistAppointment(Appointment appt);

	public abstract ArrayList<Appointment> fetchAppointments();

	public abstract ArrayList<Appointment> fetchAppointments(int userId);

	/**
	 * In InMemoryStorageMgr, this returns the user's appointment with the latest request
	 * timestamp, or null when there is none.
	 */
	public abstract Appointment fetchLastScheduledAppt(int userId);

	public abstract void removeAppointment(Appointment appt);

	public abstract void removeAllAppointments();

	public abstract void removeAllAppointments(int userId);

	public abstract void removeAllGroups();

	public abstract void removeAllTables();

	/**
	 * In InMemoryStorageMgr, this only merges into a group already stored by persistGroupBrowse,
	 * so browse data must come first.
	 */
	public abstract void persistGroupItemPage(ProductGroup grp);

	public abstract void persistGroupBrowse(ProductGroup grp);

	public abstract void persistCategory(Category itemNavSet);

	public abstract void persistFilter(Filter item);

	public abstract void persistConfiguration(JsonResultConfig configuration);

	public abstract JsonResultConfig fetchConfiguration();

	public abstract void clearConfiguration();

	public abstract ProductGroup fetchRingGroup(String filter);

	public abstract ProductGroup[] fetchRingGroups(String[] filters);

	/**
	 * In InMemoryStorageMgr, a null filterList matches on type alone, a null prodType means
	 * Pairing, and results come back sorted.
	 */
	public abstract ProductGroup[] fetchRingGroups(String[] filterList,
			ProductGroup.ProductType prodType);

	public abstract Filter[] fetchFilters();

	public abstract Category[] fetchFilterCategories();

	public abstract void addSavedRingSku(String ringSku);

	public abstract boolean isRingSaved(String ringSku);

	public abstract void addSavedRings(ArrayList<Ring> rings);

	public abstract void removeRingFromSavedRings(String ringSku);

	public abstract void removeSavedRings();

	/**
	 * In InMemoryStorageMgr, this returns the live list rather than a copy.
	 */
	public abstract ArrayList<String> fetchSavedRings();

	public abstract boolean isDataMappingEmpty();

	public abstract void persistTiffanyDifference(
			JsonResultTiffanyDifference jsonResultObj);

	public abstract void persistOnboarding(Onboarding jsonObj);

	public abstract Onboarding[] fetchOnboarding();

	public abstract JsonResultTiffanyDifference fetchTiffanyDifference();

	public abstract void removeOnboarding();

	public abstract int fetchAppointmentCount();

	public abstract int fetchAppointmentCount(int userId);

}
