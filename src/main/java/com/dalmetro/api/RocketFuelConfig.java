package com.dalmetro.api;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An object contains supported configuration properties for connecting with the remote logging services.
 * <p/>
 *
 */
public class RocketFuelConfig
{
	private static RFLog _rfLog = new RFLog(RocketFuelConfig.class);

	protected String _appToken = "";
	protected URL _startup_url;
	protected URL _event_url;
    protected boolean testingMode = false;
    protected boolean testingModeHttpReturnSuccess = false;

    boolean isTestingMode() {
        return testingMode;
    }

    /**
     * Package-private and chainable. Combined with the HTTP-success flag, this decides whether
     * addRequest reports responses as they are or forces success or error.
     */
    RocketFuelConfig setTestingMode(boolean testingMode) {
        this.testingMode = testingMode;
        return this;
    }

    boolean isTestingModeHttpReturnSuccess() {
        return testingModeHttpReturnSuccess;
    }

    RocketFuelConfig setTestingModeHttpReturnSuccess(boolean testingModeHttpReturnSuccess) {
        this.testingModeHttpReturnSuccess = testingModeHttpReturnSuccess;
        return this;
    }

    /**
     * Sets a static flag on RFLog, so it affects logging for every config and class, not just this
     * object.
     */
    public RocketFuelConfig setLoggingEnabled(boolean value)
    {
        RFLog.setLoggingEnabled(value);
        return this;
    }

    public boolean isLoggingEnabled()
    {
        return RFLog.isLoggingEnabled();
    }

    /**
     * Creates a config with the default startup and event URLs and no app token.
     */
    RocketFuelConfig() // this also sets us up for setter chaining
	{
        // default URLS are passed at constructor time - failure to change urls will conform to defaults.
        this.setStartupURL(Const.DEFAULT_STARTUP_URL);
        this.setEventURL(Const.DEFAULT_EVENT_URL);
    }

    /**
     * If the user already has an app token in their posession, that will immediately
     * be used to obtain the config object with a proper app token.
     *
     * @param appToken the app token assigned to the developer.
     * @return a valid start/event log RocketfuelConfig object
     */
    public static RocketFuelConfig create(String appToken)
    {
        RocketFuelConfig config = new RocketFuelConfig();

        config.setAppToken(appToken);
        return config;
    }

    public String getAppToken()
    {
        return _appToken;
    }

    public String getEventUrl()
    {
        return _event_url == null ? "" : _event_url.toString();
    }

    public String getStartupUrl()
    {
        return _startup_url != null ? _startup_url.toString() : "";
    }

    public com.dalmetro.api.RocketFuelConfig setAppToken(String appToken)
    {
        this._appToken = appToken;
        return this;
    }

    public com.dalmetro.api.RocketFuelConfig setEventURL(String url)
    {
        this._event_url = parseUrl("setEventURL", url);
		return this;
	}

    public com.dalmetro.api.RocketFuelConfig setStartupURL(String url)
    {
        this._startup_url = parseUrl("setStartupURL", url);
        return this;
    }

    /**
     * Returns null for a null or malformed URL, logging the malformed case. That null then makes
     * isValid() false and stops start().
     */
    protected URL parseUrl(String function, String url)
    {
        URL u = null;

        try
        {
            if (url != null) u = new URL(url);
        } catch (MalformedURLException ex)
        {
            _rfLog.e("parseUrl", "Invalid Url: " + url, ex);
        }

        return u;
    }

    /**
     * Validates the configuration to be used with the RocketFuelAPI
     *
     * @return true if the startup, event, and appToken all have values
     */
    public boolean isValid()
    {
        return (_startup_url != null && _event_url != null && _appToken != null && !_appToken.isEmpty());
    }
}
