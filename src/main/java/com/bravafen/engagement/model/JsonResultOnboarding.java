/*
 * Wraps the ordered list of Onboarding screens.
 */
package com.bravafen.engagement.model;

import java.util.List;

public class JsonResultOnboarding {
	public List<Onboarding> screens;
}
