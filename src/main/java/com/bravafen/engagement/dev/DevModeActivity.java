/*
 * Shows the dev_mode_activity layout, and its static start helper launches it from a Context.
 */
package com.bravafen.engagement.dev;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravafen.engagement.R;

public class DevModeActivity extends Activity {


	/**
	 * Builds an explicit intent for this class and starts it from the given context.
	 */
	public static void start(final Context ctx) {
		ctx.startActivity(new Intent(ctx, DevModeActivity.class));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_mode_activity);
	}
}
