/*
 * Background task that refreshes and parses the app's startup datasets. When online, it first
 * clears the stored groups, onboarding and saved rings, and refetches saved rings for a signed-in
 * user. It then handles the configuration file, whose URLs decide which of the rings, difference
 * and onboarding files follow. Each file goes through downloadAndBuild, which writes the server
 * stream to a local file when online and parses from that file either way, so offline runs reuse
 * earlier downloads. The result is a Response carrying SUCCESS or FAILURE under this task's key.
 */
package com.bravafen.engagement.tasks;

import android.text.TextUtils;
import android.util.Log;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.TaskKey;
import com.bravafen.engagement.core.AbstractTask;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.core.TaskListener;
import com.bravafen.engagement.model.Ring;
import com.bravafen.engagement.module.ModuleFactory;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.DataParser;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.ServerErrorException;
import com.bravafen.engagement.module.server.parser.FetchConfigurationParser;
import com.bravafen.engagement.module.server.parser.JsonOnboardingParser;
import com.bravafen.engagement.module.server.parser.JsonRingsParser;
import com.bravafen.engagement.module.server.parser.TiffanyDifferenceParser;
import com.bravafen.engagement.module.server.request.FetchConfigurationRequest;
import com.bravafen.engagement.module.server.request.FetchEngagementDataRequest;
import com.bravafen.engagement.module.server.request.FetchOnboardingRequest;
import com.bravafen.engagement.module.server.request.FetchSavedRingsListRequest;
import com.bravafen.engagement.module.server.request.FetchTiffanyDifferenceRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DownloadAndBuildDataStructuresTask extends AbstractTask {

	private static final String TAG = DownloadAndBuildDataStructuresTask.class.getName();

	private static void logd(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Gates logd; when false, the debug and timing messages are skipped.
	 */
	private static final boolean DEBUG = true;

	public static final String FAILURE = "failure";
	public static final String SUCCESS = "success";
	
	private String authToken; // will be null if not logged in and a string if logged in
	private long startTime;

	public DownloadAndBuildDataStructuresTask(String authToken, ModuleFactory moduleFactory, TaskListener listener) {
		super(TaskKey.DOWNLOAD_AND_BUILD_DATA_STRUCTURE, moduleFactory, listener);
		this.authToken = authToken;
	}

	@Override
	protected Response doInBackground(Void... params) {
		
		// Start point for printTimeTest, which logs the elapsed millis since here at the start and
		// end of the run.
		startTime = System.currentTimeMillis();
		logd("***** START DOWNLOAD AND BUILD DATA STRUCTURE TASK");
		printTimeTest();
		
		boolean online = AppUtils.online();
		if (online) {
			// Stored data is only cleared when online, so an offline run keeps what earlier runs
			// saved.
			getStorageMgr().removeAllGroups();
			getStorageMgr().removeOnboarding();
			getStorageMgr().removeSavedRings();
			
			if (authToken != null) {
				logd("logged in - fetch saved rings");
				Response savedRingsResponse = getServerModule().processRequest(new FetchSavedRingsListRequest());
				// The cast assumes the saved-rings request returns an ArrayList of Ring as its
				// data; a null list skips only the count log.
				ArrayList<Ring> savedRings = (ArrayList<Ring>)savedRingsResponse.getData();
				if (savedRings != null) {
					logd("fetched " + savedRings.size() + " rings");
				}
				getStorageMgr().addSavedRings(savedRings);
				
			}
		}

		// downloadAndBuild swallows its own exceptions, so this catch only sees failures outside
		// it, such as from getRegionCode or fetchConfiguration, and only these yield FAILURE.
		try {
			String regionCode = EngagementApp.instance().getRegionCode();
			downloadAndBuild(new FetchConfigurationRequest(getStorageMgr(), regionCode), "config.json", new FetchConfigurationParser(
					getStorageMgr()), online);

			// These are read after the configuration file is handled. An empty or null URL skips
			// that dataset, so a config without onboardingPath, for example, runs only the config,
			// rings and difference steps.
			String ringTiffanyUrl = getStorageMgr().fetchConfiguration().ringdata;
			String diffTiffanyUrl = getStorageMgr().fetchConfiguration().difference;
			String onboardUrl = getStorageMgr().fetchConfiguration().onboardingPath;

			if (!TextUtils.isEmpty(ringTiffanyUrl)) {
				downloadAndBuild(new FetchEngagementDataRequest(getStorageMgr(), ringTiffanyUrl), "rings.json", new JsonRingsParser(
						getStorageMgr()), online);
			}

			if (!TextUtils.isEmpty(diffTiffanyUrl)) {
				downloadAndBuild(new FetchTiffanyDifferenceRequest(getStorageMgr(), diffTiffanyUrl), "difference.json", new TiffanyDifferenceParser(getStorageMgr()), online);
			}

			if (!TextUtils.isEmpty(onboardUrl)) {
				downloadAndBuild(new FetchOnboardingRequest(getStorageMgr(), onboardUrl), "onboarding.json", new JsonOnboardingParser(getStorageMgr()), online);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error while downloading initial datasets", e);
			// if failure, return then
			return new Response(TaskKey.DOWNLOAD_AND_BUILD_DATA_STRUCTURE, FAILURE, getRequestId());
		}
		
		printTimeTest();
		logd("***** ENDING DOWNLOAD AND BUILD DATA STRUCTURE TASK");
		
		return new Response(TaskKey.DOWNLOAD_AND_BUILD_DATA_STRUCTURE, SUCCESS, getRequestId());
	}

	/**
	 * Downloads when online, then parses the local file either way. Any exception is printed and
	 * dropped, so the caller goes on with the next dataset.
	 */
	private void downloadAndBuild(AbstractServerRequest request, String fileName, DataParser parser, boolean online) {
		logd(" download and build from file '" + fileName + "'");

		InputStream responseStream = null;
		InputStream fileStream = null;
		try {
			if (online) {
				// The response goes straight to the file, and parsing reads it back from disk
				// rather than from the response.
				responseStream = getServerModule().getRequestInputStream(request).getDataStream();
				getFileModule().writeStreamToFile(responseStream, fileName);
			}

			fileStream = getFileModule().getFileInputStream(fileName);
			parser.parseStreamIntoObjects(fileStream);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (ParsingException pe) {
			pe.printStackTrace();
		} catch (ServerErrorException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed here whichever step failed; a failure while closing is only
			// printed.
			try {
				if (responseStream != null) {
					responseStream.close();
				}
				if (fileStream != null) {
					fileStream.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
	
	private void printTimeTest() {
		long now = System.currentTimeMillis();
		logd("***** TIME " + (now - startTime) + " millis");
	}
	

}
