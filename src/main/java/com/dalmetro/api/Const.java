/*
 * Package-wide constants: the library version string, default startup and event endpoints (both
 * the same URL), log tags, an HTTP test URL with its wait in seconds, and the shared-preferences
 * file name and keys.
 */
package com.dalmetro.api;

class Const
{
	public static final String API_VERSION = "7.0.32";

	public static final String DEFAULT_STARTUP_URL = "https://events.example/Event/Add";
	public static final String DEFAULT_EVENT_URL = "https://events.example/Event/Add";

	public static final String INSTALL_LOG_TAG = "RF-API_InstallReceiver";
	public static final String DEFAULT_LOG_TAG = "RF-API";

	public static final String HTTP_TEST_URL = "http://httptest.example/httptest.txt";

	public static final long HTTP_TEST_WAIT_SECONDS = 5;

	public static final String PREF_FILE_NAME_PREFIX = "com.dalmetro.api";

	public static final String PREF_KEY_COOKIES = "cookies";

	public static final String PREF_KEY_INSTALL_PARAMS = "install_params";
}
