/*
 * Keeps the app's catalog and session data: product groups, filters, categories, saved ring SKUs,
 * onboarding pages, configuration and the difference content live only in instance fields, while
 * appointments go to a SQLite table through DatabaseHelper. The constructor prepares empty
 * collections, but open() must run before any appointment method because it sets _db. Groups are
 * loaded in two steps: persistGroupBrowse stores a group by id, and persistGroupItemPage later
 * merges detail into that stored group. A schema change needs a higher DATABASE_VERSION, which
 * makes onUpgrade drop and recreate the appointment table.
 */
package com.bravafen.engagement.module.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bravafen.engagement.model.Appointment;
import com.bravafen.engagement.model.Category;
import com.bravafen.engagement.model.Filter;
import com.bravafen.engagement.model.JsonResultConfig;
import com.bravafen.engagement.model.JsonResultTiffanyDifference;
import com.bravafen.engagement.model.Onboarding;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.model.Ring;
import com.bravafen.engagement.model.Sku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class InMemoryStorageMgr implements StorageMgr {
	private static final boolean DEBUG = false;

	private static void logd(String logmsg) {
		if (DEBUG) {
			Log.d(TAG, logmsg);
		}
	}

	private static final boolean VERBOSE = false;

	/**
	 * Routes through logd, so output needs both VERBOSE and DEBUG to be true.
	 */
	private static void verbose(String logmsg) {
		if (VERBOSE) {
			logd(logmsg);
		}
	}

	private static final String TAG = InMemoryStorageMgr.class.getName();

	public InMemoryStorageMgr(Context ctx) {
		this._ctx = ctx;
		this.groupMap = new HashMap<String, ProductGroup>();
		this.filterList = new ArrayList<Filter>();
		this.categoryList = new ArrayList<Category>();
		this.savedRingSkuList = new ArrayList<String>();
		this.onboardingList = new ArrayList<Onboarding>();
	}

	private DatabaseHelper _dbHelper;
	private SQLiteDatabase _db;

	/**
	 * getWritableDatabase creates the database on first use by calling DatabaseHelper.onCreate, or
	 * calls onUpgrade when the stored version is lower than DATABASE_VERSION, and it can throw
	 * SQLException. Returning this allows new InMemoryStorageMgr(ctx).open().
	 */
	public InMemoryStorageMgr open() throws SQLException {
		_dbHelper = new DatabaseHelper(_ctx);
		_db = _dbHelper.getWritableDatabase();

		return this;
	}

	/**
	 * Closing the helper closes the database it opened, so appointment methods need open() again
	 * afterwards.
	 */
	public void close() {
		if (_dbHelper != null) {
			_dbHelper.close();
		}
	}

	private static final String DATABASE_NAME = "engagement_db";
	// increment db version when the schema changes, so the db will be re-created
	private static final int DATABASE_VERSION = 6;

	/**
	 * These column names are shared by CREATE_APPT_TABLE, persistAppointment, the queries and
	 * createApptFromCursor, so a rename must stay consistent across all of them and come with a
	 * version bump.
	 */
	private interface ApptColumns {
		String ID = "_id";
		String APPT_ID = "apptId";
		String USER_ID = "userId";
		String EPOCH = "epoch";
		String EMAIL = "email";
		String FIRST_NAME = "firstname";
		String LAST_NAME = "lastname";
		String PHONE = "phone";
		String LANGUAGE = "language";
		String PREF_REP = "prefRep";
		String PREF_COMM = "prefComm";
		String REQUEST_TIMESTAMP = "requestTimestamp";
	}

	private HashMap<String, ProductGroup> groupMap;
	private ArrayList<Filter> filterList;
	private ArrayList<Category> categoryList;
	/**
	 * A plain list of SKU strings, so the order of adding is kept and duplicates are possible.
	 */
	private ArrayList<String> savedRingSkuList;
	private ArrayList<Onboarding> onboardingList;
	private JsonResultTiffanyDifference tiffanyDifference;
	private JsonResultConfig configuration;

	private static final String APPT_TABLE = "appointemnts";

	/**
	 * _id as integer primary key aliases the SQLite rowid, so rows get ids automatically. Email is
	 * not null, so inserting an appointment without an email fails and insert returns -1 instead
	 * of a row id.
	 */
	private static final String CREATE_APPT_TABLE = "create table "
			+ APPT_TABLE + " ( " + ApptColumns.ID
			+ " integer primary key, "
			+ ApptColumns.APPT_ID
			+ " integer, "
			+ ApptColumns.USER_ID
			+ " integer, "
			+ ApptColumns.EPOCH + " integer, " + ApptColumns.FIRST_NAME
			+ " text, " + ApptColumns.LAST_NAME + " text, "
			+ ApptColumns.PHONE + " text, " + ApptColumns.LANGUAGE
			+ " text, " + ApptColumns.PREF_REP + " text, "
			+ ApptColumns.PREF_COMM + " text, "
			+ ApptColumns.REQUEST_TIMESTAMP + " integer, "
			+ ApptColumns.EMAIL + " text not null " + ");";

	@Override
	public boolean isDataMappingEmpty() {
		if (groupMap == null) {
			return true;
		} else if (groupMap.size() == 0) {
			return true;
		}

		return false;
	}

	@Override
	public void persistAppointment(Appointment appt) {
		// _id is not set, so SQLite assigns it. The row id that insert returns is discarded, so
		// the passed Appointment does not learn its dbId and must be read back through
		// fetchAppointments before removeAppointment can target it.
		ContentValues values = new ContentValues();
		values.put(ApptColumns.EMAIL, appt.getEmail());
		values.put(ApptColumns.APPT_ID, appt.getApptId());
		values.put(ApptColumns.USER_ID, appt.getUserId());
		values.put(ApptColumns.EPOCH, appt.getApptDate());
		values.put(ApptColumns.FIRST_NAME, appt.getFirstName());
		values.put(ApptColumns.LAST_NAME, appt.getLastName());
		values.put(ApptColumns.PHONE, appt.getPhoneNbr());
		values.put(ApptColumns.LANGUAGE, appt.getLanguage());
		values.put(ApptColumns.PREF_REP, appt.getPreferredAssociate());
		values.put(ApptColumns.PREF_COMM, appt.getPreferredCommunication());
		values.put(ApptColumns.REQUEST_TIMESTAMP, appt.getRequestDate());
		_db.insert(APPT_TABLE, null, values);
	}

	@Override
	public ArrayList<Appointment> fetchAppointments() {
		ArrayList<Appointment> appts = new ArrayList<Appointment>();
		Cursor cur = _db.query(APPT_TABLE, null, null, null, null, null, null);
		int cnt = cur.getCount();
		logd("fetchAppointments count is " + cnt);
		if (cnt > 0) {
			cur.moveToFirst();
			// moveToNext on the last row moves the position to cnt, which ends the loop after
			// exactly cnt rows.
			while (cur.getPosition() < cnt) {
				Appointment appt = createApptFromCursor(cur);
				appts.add(appt);
				cur.moveToNext();
			}
		}
		cur.close();
		return appts;
	}

	@Override
	public ArrayList<Appointment> fetchAppointments(int userId) {
		ArrayList<Appointment> appts = new ArrayList<Appointment>();

		// userId is an int concatenated into the selection; for example, 7 gives "userId = 7".
		Cursor cur = _db.query(APPT_TABLE, null, ApptColumns.USER_ID + " = "
				+ userId, null, null, null, null);
		int cnt = cur.getCount();
		logd("fetchAppointmentsForUser count is " + cnt);
		if (cnt > 0) {
			cur.moveToFirst();
			while (cur.getPosition() < cnt) {
				Appointment appt = createApptFromCursor(cur);
				appts.add(appt);
				cur.moveToNext();
			}
		}

		cur.close();
		return appts;
	}

	/**
	 * Columns are looked up by name, so their order in the table does not matter, and _id becomes
	 * dbId, the key that removeAppointment deletes by.
	 */
	private Appointment createApptFromCursor(Cursor cur) {
		Appointment appt = new Appointment();
		appt.setApptDate(cur.getLong(cur.getColumnIndex(ApptColumns.EPOCH)));
		appt.setApptId(cur.getInt(cur.getColumnIndex(ApptColumns.APPT_ID)));
		appt.setUserId(cur.getInt(cur.getColumnIndex(ApptColumns.USER_ID)));
		appt.setDbId(cur.getInt(cur.getColumnIndex(ApptColumns.ID)));
		appt.setEmail(cur.getString(cur.getColumnIndex(ApptColumns.EMAIL)));
		appt.setFirstName(cur.getString(cur
				.getColumnIndex(ApptColumns.FIRST_NAME)));
		appt.setLastName(cur.getString(cur.getColumnIndex(ApptColumns.LAST_NAME)));
		appt.setPhoneNbr(cur.getString(cur.getColumnIndex(ApptColumns.PHONE)));
		appt.setLanguage(cur.getString(cur.getColumnIndex(ApptColumns.LANGUAGE)));
		appt.setPreferredAssociate(cur.getString(cur
				.getColumnIndex(ApptColumns.PREF_REP)));
		appt.setPreferredCommunication(cur.getString(cur
				.getColumnIndex(ApptColumns.PREF_COMM)));
		appt.setRequestDate(cur.getLong(cur
				.getColumnIndex(ApptColumns.REQUEST_TIMESTAMP)));
		return appt;
	}

	@Override
	public int fetchAppointmentCount() {
		Cursor cur = _db.query(APPT_TABLE, null, null, null, null, null, null);
		int cnt = cur.getCount();
		cur.close();
		return cnt;
	}

	@Override
	public int fetchAppointmentCount(int userId) {
		Cursor cur = _db.query(APPT_TABLE, null, ApptColumns.USER_ID + "=?",
				new String[] { String.valueOf(userId) }, null, null, null);
		int cnt = cur.getCount();
		cur.close();
		return cnt;
	}

	@Override
	public Appointment fetchLastScheduledAppt(int userId) {
		// Picks the appointment with the largest request timestamp. The strict comparison keeps
		// the first of equal ones, and null is returned when the user has no rows or every
		// timestamp is 0 or less. Example: timestamps 5, 9, 9 select the first with 9.
		ArrayList<Appointment> appointmentList = fetchAppointments(userId);
		long latestTimestamp = 0;
		Appointment lastappt = null;
		if (appointmentList != null && appointmentList.size() > 0) {
			for (Appointment appt : appointmentList) {
				if (latestTimestamp < appt.getRequestDate()) {
					latestTimestamp = appt.getRequestDate();
					lastappt = appt;
				}
			}
		}
		return lastappt;
	}

	@Override
	public void removeAppointment(Appointment appt) {
		// Deletes by dbId, which createApptFromCursor fills from _id.
		_db.delete(APPT_TABLE, ApptColumns.ID + "=?",
				new String[] { Integer.toString(appt.getDbId()) });
	}

	@Override
	public void removeAllAppointments(int userId) {
		_db.delete(APPT_TABLE, ApptColumns.USER_ID + "=?",
				new String[] { Integer.toString(userId) });
	}

	@Override
	public void removeAllAppointments() {
		_db.delete(APPT_TABLE, null, null);
	}

	@Override
	public void removeAllGroups() {
		if (groupMap != null) {
			groupMap.clear();
		}
		if (filterList != null) {
			filterList.clear();
		}
		if (categoryList != null) {
			categoryList.clear();
		}
	}

	@Override
	public void removeAllTables() {
	}

	@Override
	public void persistGroupItemPage(ProductGroup group) {
		// The group must already have been stored through persistGroupBrowse; if the id is
		// unknown, the detail is only logged and dropped.
		ProductGroup currentGroup = groupMap.get(group.getId());
		// find corresponding group
		if (group != null) {
			logd("persist Group Item " + group.getName() + " sort order "
					+ group.getDisplayOrder());
		}
		if (currentGroup == null) {
			verbose("persistGroupItemPage unable to find group  with group id "
					+ group.getId());
		} else {
			verbose("persistGroupItemPage found " + group.getId());
			// Only the default SKU, description, try-it-on path and SKUs are copied, and the
			// incoming group's other fields are ignored.
			currentGroup.setDefaultSkuId(group.getDefaultSkuId());
			currentGroup.setDescription(group.getDescription());
			currentGroup.setTryItOnPath(group.getTryItOnPath());
			// SKUs are added through addSku onto the stored group without clearing any it already
			// holds.
			for (Sku item : group.getSkus()) {
				currentGroup.addSku(item);
			}
		}
	}

	@Override
	public void persistGroupBrowse(ProductGroup group) {
		// Overwrites any group already stored under the same id, including detail merged in from
		// an item page.
		groupMap.put(group.getId(), group);
	}

	@Override
	public void persistCategory(Category category) {
		// Appends without a duplicate check; only removeAllGroups empties this list and the filter
		// list.
		categoryList.add(category);
	}

	@Override
	public void persistFilter(Filter filter) {
		filterList.add(filter);
	}

	@Override
	public ProductGroup fetchRingGroup(String filter) {
		if (groupMap != null) {
			if (groupMap.size() == 0) {
				Log.w(TAG, "RING GROUP MAP IS EMPTY!!!");
			} else {
				verbose("ring group map size " + groupMap.size());
			}
		} else {
			Log.w(TAG, "RING GROUP MAP IS NULL!!");

		}
		ProductGroup group = groupMap.get(filter);
		if (group == null) {
			Log.w(TAG, "RETURNING NULL GROUP!!");
		}
		return group;
	}

	@Override
	public ProductGroup[] fetchRingGroups(String[] groupIds) {
		List<ProductGroup> items = new ArrayList<ProductGroup>();
		if (groupMap != null) {
			for (String text : groupIds) {
				if (groupMap.containsKey(text)) {
					ProductGroup match = groupMap.get(text);
					items.add(match);
				}
			}
		}
		return items.toArray(new ProductGroup[items.size()]);
	}

	@Override
	public ProductGroup[] fetchRingGroups(String[] filterList,
			ProductGroup.ProductType prodType) {
		if (groupMap != null) {
			if (groupMap.size() == 0) {
				Log.w(TAG, "RING GROUP MAP IS EMPTY!!!");
			} else {
				verbose("ring group map size " + groupMap.size());
			}
		} else {
			Log.w(TAG, "RING GROUP MAP IS NULL!!");
		}

		// A null type falls back to Pairing, so every result is filtered by some product type.
		if (prodType == null) {
			prodType = ProductGroup.ProductType.Pairing;
		}
		ArrayList<ProductGroup> matchingGroups = new ArrayList<ProductGroup>();
		// Without a filter list, groups match on product type alone; with one, they must match
		// both the list and the type.
		if (filterList == null) {
			for (ProductGroup group : groupMap.values()) {
				// no filter list: match on product type only
				if (group.matchesProductType(prodType)) {
					matchingGroups.add(group);
				}
			}
		} else {
			for (ProductGroup group : groupMap.values()) {
				if (group.matchesFilterList(filterList)) {
					if (group.matchesProductType(prodType)) {
						matchingGroups.add(group);
					}
				}
			}
		}
		ProductGroup[] ringGroups = matchingGroups
				.toArray(new ProductGroup[matchingGroups.size()]);
		// Sorted by ProductGroup's natural ordering, so the result does not depend on the
		// HashMap's iteration order.
		Arrays.sort(ringGroups);
		return ringGroups;
	}

	@Override
	public Filter[] fetchFilters() {
		// The array is a fresh copy of the list, so changing it cannot change the stored list,
		// though the Filter objects are shared.
		return filterList.toArray(new Filter[filterList.size()]);
	}

	@Override
	public Category[] fetchFilterCategories() {
		return categoryList.toArray(new Category[categoryList.size()]);
	}

	@Override
	public boolean isRingSaved(String ringSku) {
		return savedRingSkuList.contains(ringSku);
	}

	@Override
	public void addSavedRingSku(String ringSku) {
		verbose("persistSavedRingSku " + ringSku);
		// There is no duplicate check: adding "S1" twice stores it twice, and
		// removeRingFromSavedRings("S1") then removes only the first copy, leaving
		// isRingSaved("S1") true.
		savedRingSkuList.add(ringSku);
	}

	@Override
	public ArrayList<String> fetchSavedRings() {
		// Returns the live list, not a copy, so callers that change it change the stored saved
		// rings.
		return savedRingSkuList;
	}

	@Override
	public void addSavedRings(ArrayList<Ring> rings) {
		// A null list is ignored, and each ring's SKU goes through addSavedRingSku.
		if (rings != null) {
			for (Ring ring : rings) {
				addSavedRingSku(ring.getSku());
			}
		}
	}

	@Override
	public void removeRingFromSavedRings(String ringSku) {
		savedRingSkuList.remove(ringSku);
	}

	@Override
	public void removeSavedRings() {
		savedRingSkuList.clear();
	}

	@Override
	public void persistTiffanyDifference(
			JsonResultTiffanyDifference tiffanyDifference) {
		this.tiffanyDifference = tiffanyDifference;
	}

	@Override
	public JsonResultTiffanyDifference fetchTiffanyDifference() {
		return this.tiffanyDifference;
	}

	@Override
	public void persistOnboarding(Onboarding onboardingData) {
		this.onboardingList.add(onboardingData);
	}

	@Override
	public void clearConfiguration() {
		// fetchConfiguration returns null until persistConfiguration runs again.
		configuration = null;
	}

	@Override
	public Onboarding[] fetchOnboarding() {
		return this.onboardingList.toArray(new Onboarding[onboardingList
				.size()]);
	}

	@Override
	public void removeOnboarding() {
		this.onboardingList.clear();
	}

	@Override
	public void persistConfiguration(JsonResultConfig configuration) {
		logd("persist Configuration");
		// configuration must be non-null, since its callData is read before it is stored.
		if (configuration.callData != null) {
			logd("phone nbr "+configuration.callData.contactNumber);
		}
		this.configuration = configuration;

	}

	@Override
	public JsonResultConfig fetchConfiguration() {
		return this.configuration;
	}

	private Context _ctx;

	/**
	 * Creates the appointment table on first open and rebuilds it on upgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_APPT_TABLE);
			preloadData(db);
		}

		private void preloadData(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops the table regardless of oldVersion, so every stored appointment is lost, and
			// then onCreate builds it afresh.
			db.execSQL("DROP TABLE IF EXISTS " + APPT_TABLE);

			onCreate(db);
		}
	}

}
