/*
 * Stand-in for the maker's com.ez.workspace PreferenceUtils: the default values of the workspace preferences.
 * Not the maker's code.
 */
package com.ez.workspace.preferences;

import java.util.Map;

/**
 * Default values of the preferences of the <code>com.ez.workspace</code> node.
 */
public class PreferenceUtils {

	private static final Map<String, Object> DEFAULTS = Map.of("levelsZoomPreference", "2"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @return the default value of the preference, or <code>null</code> when it has none
	 */
	public static Object getDefaultValue(String key) {
		return DEFAULTS.get(key);
	}
}
