/*
 * Holds the SDK's state for one running process and runs its start-up on a background executor.
 * The first start(config, context, intent) records the config and context, builds the prefs and
 * request queue, and calls start(). That method submits a task which waits, gathers identifiers,
 * logs the referer, Install or Startup, and Upgrade events, marks start finished and spawns the
 * event queue. Until start finishes, IDs are held in _idPreload, keyed by type. Afterwards they
 * are turned into events. consume turns an event into a GET request through the shared
 * RFRequestQueue. Reset either runs at once when start has finished, or is deferred through
 * _resetFlag to the next start().
 */
package com.dalmetro.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("unused")
class RocketFuelAPInstance
{
    private static RFLog _rfLog = new RFLog(RocketFuelAPInstance.class);

    /**
     * Replaced with a fresh random value on every start(), so each start session sends a different
     * dbgid.
     */
    protected UUID sessionDebugUuid;

    /**
     * When true, IDs skip the preload map and are logged as events even before start finishes.
     */
    protected AtomicBoolean _stopIDPrefetch = new AtomicBoolean(false);
    /**
     * True from the moment start() is called until its background task clears it. While it is
     * true, clearAndRestart and a second setup through start(config, ...) are refused.
     */
    protected AtomicBoolean _isStarting = new AtomicBoolean(false);
    protected AtomicBoolean _startFinished = new AtomicBoolean(false);
    /**
     * Set when a reset is requested before any start. The next start() performs internalReset
     * before submitting its task.
     */
    protected AtomicBoolean _resetFlag = new AtomicBoolean(false);

    /**
     * Milliseconds slept on the background thread before start-up work begins. A value of zero or
     * less skips the sleep.
     */
    protected int _startAsyncDelay = 1000;

    protected EventQueue _eventQueue = new EventQueue(this);
    /**
     * Keyed by ID type, so a later ID of the same type replaces the earlier one. generateEventURL
     * reads the "aaid" entry from here.
     */
    protected ConcurrentHashMap<String, ID> _idPreload = new ConcurrentHashMap<String, ID>();

    protected RocketFuelConfig _config;
    protected RFRequestQueue _rfRequestQueue;
    protected PrefsHandler _prefsHandler;

    protected Context _context;
    protected Intent _launchIntent;

    public RocketFuelAPInstance()
    {
        sessionDebugUuid = UUID.randomUUID();
    }

    public UUID getSessionDebugUuid()
    {
        return sessionDebugUuid;
    }

    public RocketFuelAPInstance(RocketFuelConfig config, Context context, Intent intent)
    {
        this();

        _config = config;
        _context = context;
        _prefsHandler = new PrefsHandler(_context);
        _rfRequestQueue = new RFRequestQueue(_prefsHandler, _context, _config);
        // Keeps the first non-null launch intent. Its data URI is later logged as a
        // protocol-handler referer.
        if (_launchIntent == null && intent != null) _launchIntent = intent;


    }

    public void log(ID id)
    {
        if (id != null)
        {
            if (id.isValid())
            {
                // After start has finished, an ID is sent at once as an event. Before that, a
                // clone is kept in _idPreload instead.
                if (_stopIDPrefetch.get() || _startFinished.get())
                {
                    // Carries an ID as an event with the ID-type marker, using the ID's type as
                    // the title and its value as the message.
                    class IDEvent extends Event
                    {
                        public IDEvent(ID id)
                        {
                            setEventType(EventTypeInternal.ID);
                            setTitle(id.getType());
                            setMessage(id.getValue());
                        }

                    }

                    log(new IDEvent(id));
                } else
                {
                    ID idCopy = (ID) id.clone();
                    _idPreload.put(idCopy.getType(), idCopy);
                }
            }
        }
    }

    public void log(Event e)
    {
        if (e != null) {
            if (e.isValid()) {
                // Only valid events are queued, and the queue receives a clone rather than the
                // caller's object.
                _eventQueue.add((Event) e.clone());
            }
        }
    }


    /**
     * Clears out caches and SharedPreferences and restarts the SDK.
     *
     */
    public boolean clearAndRestart()
    {
        // Returns false without doing anything while a start is in progress. Otherwise it returns
        // the result of zeroing the prefs. It restarts only if a start had already finished,
        // because clearing _startFinished first lets the new task run the start-up again.
        boolean result = true;

        if (isStarting())
        {
            result = false;
        }
        else
        {
            result = internalReset();
            if (isStartFinished())
            {
                _startFinished.set(false);
                start();
            }
        }


        return result;
    }

    // This is a hard reset, it does not attempt to jam anything else.
    boolean internalReset()
    {
        boolean result = false;

        // Replacing both containers drops pending IDs and queued events. The new EventQueue is not
        // spawned until launchAsyncStart runs again.
        _idPreload = new ConcurrentHashMap<String, ID>();
        _eventQueue = new EventQueue(this);

        // This stops the existing RFRequestQueue from writing any cookies
        if (_rfRequestQueue != null)
        {
            // Blocks the old queue's outstanding responses from writing cookies after the prefs
            // are zeroed.
            _rfRequestQueue.setCookiesReadOnly(true);
        }

        // Do the zero and re-instantiate.
        result = _prefsHandler.zeroSharedPrefs();
        // Built after the zeroing so that its new cookie store is created against the cleared
        // prefs.
        _rfRequestQueue = new RFRequestQueue(_prefsHandler, _context, _config, true);
        return result;
    }

    public void setResetFlag(Boolean resetFlag)
    {
        _resetFlag.set(resetFlag);
    }

    public boolean getResetFlag()
    {
        return _resetFlag.get();
    }


    /**
     * Runs on the executor thread. An interrupt during the initial sleep returns false with
     * _startFinished still false, so a later start() can try again.
     */
    protected boolean launchAsyncStart()
    {
        boolean result = true;

        try
        {
            if (_startAsyncDelay > 0)
            {
                Thread.sleep(_startAsyncDelay);
            }
        } catch (InterruptedException iex)
        {
            _rfLog.d("RocketfuelSDK", "launchAsyncStart", iex);
            return false;
        }

        if (_context != null)
        {
            final AutoID autoID = new AutoID(_context);
            autoID.populateIdentifiers();
        }

        if (_launchIntent != null) {
            final String launchedURI = getProtocolHandler(_launchIntent);

            // getProtocolHandler returns "" when there is no data URI, so only intents that carry
            // data produce a referer event.
            if (launchedURI != null && launchedURI.length() > 0)
                log(Event.create("ProtocolhandlerReferer", launchedURI, 0.0));
        }

        // Log startup event

        Event startEvent = null;

        PrefsHandler prefsHandler = new PrefsHandler(_context);
        // A missing key reads as true, so the very first run logs Install and then stores false.
        // Later runs log Startup.
        boolean firstStart = prefsHandler.getRFSharedPrefs().getBoolean("firstStart", true);

        _rfLog.d("First Start", Boolean.toString(firstStart));

        if (!firstStart) {
            startEvent = Event.create("Startup", "", 0.0, null);
        }
        else {
            startEvent = Event.create("Install", "", 0.0, null);

            // Set firstStart to false.
            boolean ranOnce = prefsHandler.getRFSharedPrefs().edit().putBoolean("firstStart", false).commit();
            _rfLog.d("Saved First Start to Pref ", Boolean.toString(ranOnce));
        }

        // Set before spawning and before logging, so any ID logged from here on is sent directly
        // instead of being preloaded.
        _startFinished.set(true);
        _eventQueue.spawn();

        log(startEvent);

        CheckUpgrade(prefsHandler);

        return result;
    }

    /**
     * Compares the stored version code with the installed one. With a stored 5 and an installed 7,
     * it logs Upgrade with "versionCode:7 versionName:..." as the message; 7 down to 5 logs
     * Downgrade. Equal codes, or no stored code (-1), log nothing. The current code is always
     * written back, and it is -1 if the package lookup failed.
     */
    private void CheckUpgrade(PrefsHandler prefsHandler) {
        //----------------------------------------------------------------
        // Upgrade logic checks if app has been started with a different versionCode
        // as seen by PackageInfo, and logs an Upgrade or Downgrade accordingly.
        // The current versionCode is then stored in prefsHandler.
        //

        int lastVersionCode = prefsHandler.getRFSharedPrefs().getInt("versionCode", -1);
        int versionCode = -1;
        String versionName = "unknown";

        try {
            PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
        } catch (Exception e) {
            // Ignore -- what can we do?
        }
        if (lastVersionCode != -1) {
            StringBuilder msg = new StringBuilder();
            msg.append("versionCode:");
            msg.append(versionCode);
            msg.append(" versionName:");
            msg.append(versionName);
            if (lastVersionCode < versionCode) {
                log(Event.create("Upgrade", msg.toString(), 0.0));
            } else if (lastVersionCode > versionCode) {
                log(Event.create("Downgrade", msg.toString(), 0.0));
            }
        }

        // apply() writes in the background, unlike the commit() used for firstStart.
        prefsHandler.getRFSharedPrefs().edit().putInt("versionCode",versionCode).apply();
        //
        //----------------------------------------------------------------

    }

    private void addParam(Map<String, String> m, String key, String value)
    {
        if (key != null && value != null) {
            if (!key.isEmpty() && !value.isEmpty()) {
                m.put(key, value);
            }
        }
    }

    public String generateStartupURL()
    {

        StringBuilder sb = _rfRequestQueue.prepareUrl(sessionDebugUuid, _config.getStartupUrl());

        return sb.toString();
    }


    public RFRequestQueue getRFRequestQueue()
    {
        return _rfRequestQueue;
    }

    public Context getContext()
    {
        return _context;
    }

    public RocketFuelConfig getConfig()
    {
        return _config;
    }

    public boolean isStartFinished()
    {
        return _startFinished.get();
    }

    public boolean isStarting()
    {
        return _isStarting.get();
    }

    public void setStartAsyncDelay(int delay)
    {
        _startAsyncDelay = delay;
    }

    public int getStartAsyncDelay()
    {
        return _startAsyncDelay;
    }

    public EventQueue getEventQueue() {
        return _eventQueue;
    }

    /**
     * Only the first call, made while no start has finished or begun, records its arguments and
     * starts the SDK. Every other call, including one made during start-up, ignores its arguments
     * and logs a Foreground event.
     */
    public void start(RocketFuelConfig config, Context context, Intent intent)
    {
        boolean logForeground = true;

        if (!isStartFinished()) {
            if (!isStarting()) {
                logForeground = false;

                _config = config;
                _context = context;
                _prefsHandler = new PrefsHandler(_context);
                _rfRequestQueue = new RFRequestQueue(_prefsHandler, _context, _config);
                if (_launchIntent == null && intent != null) _launchIntent = intent;

                start();
            }
        }

        if (logForeground) {
            log(Event.create("Foreground", "", 0.0));
        }

    }

    /**
     * Synchronized so that concurrent callers see a consistent pair of wasIsStarting and
     * _isStarting. The returned Future yields launchAsyncStart's result, or false if the start-up
     * was skipped or failed.
     */
    public synchronized Future<Boolean> start()
    {

        sessionDebugUuid = UUID.randomUUID();
        final boolean wasIsStarting = _isStarting.get();
        _isStarting.set(true);

        // A deferred reset runs here, before the task is submitted, so start-up works on cleared
        // prefs and new queues.
        if (getResetFlag() == true) {
            internalReset();
            setResetFlag(false);
        }

        return ThreadedObject.getExecutor().submit(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                Boolean result = false;

                // Every path but a concurrent second start clears _isStarting so a later reset or
                // restart is not refused.
                if (!_startFinished.get() && !wasIsStarting)
                {
                    if (_context != null && _config != null)
                    {
                        if (_config.isValid())
                        {
                            result = launchAsyncStart();
                            _isStarting.set(false);
                        } else {
                            _rfLog.d("start", "start fail", new Exception("Config is not valid and SDK did not start."));
                            _isStarting.set(false);
                        }
                    } else {
                        _rfLog.d("start", "start fail", new Exception("Application Context and Config are required"));
                        _isStarting.set(false);
                    }
                } else if (!wasIsStarting) {
                    _isStarting.set(false);
                }
                return result;
            }
        });
    }

    public String getInstallReferrer() {
        return RocketFuelInstallReceiver.retrieveReferralParams(_context);
    }

    /**
     * Returns the launch intent's data URI as a string, or "" when the intent or its data is null.
     */
    public String getProtocolHandler(final Intent launchIntent) {
        String url = "";

        if (launchIntent != null) {
            final Uri uri = launchIntent.getData();

            if (uri != null) {
                url = uri.toString();
            }
        }
        return url;
    }

    /**
     * Always returns true once the request has been handed off. Delivery success or failure is
     * only logged by the callbacks, and response cookies are not saved.
     */
    public boolean consume(Event e)
    {
        boolean result = false;

        String url = generateEventURL(e);

        RFHttpRequest.RFResponse response = new RFHttpRequest.RFResponse()
        {
            @Override
            public void onSuccess(String response, Map<String, List<String>> headers)
            {
                _rfLog.d("consume.onSuccess", "event was logged");
            }

            @Override
            public void onError(Exception error)
            {
                _rfLog.d("consume.onError", "event was not logged", error);
            }
        };


        // The null headers argument lets addRequest create the map it fills with the user-agent
        // and cookies.
        getRFRequestQueue().addRequest(RFHttpRequest.HttpMethod.GET, url, "", null, false, response);

        result = true;


        return result;
    }



    /**
     * Builds the event URL from the common parameters plus the event fields, a user id and two
     * timestamps. Any exception is logged and "" is returned.
     */
    public String generateEventURL(Event e)
    {
        String url = "";
        String aaid = "";

        try {
            final String title = e.getTitle();
            final String message = e.getMessage();

            try {
                // When no "aaid" ID was preloaded, get() returns null and the resulting exception
                // sends control to the AutoID lookup instead.
                aaid = _idPreload.get("aaid").getValue();
            } catch (Exception e1) {
                final AutoID autoID = new AutoID(_context);
                aaid = autoID.getAndroidAdvertisingID();
            }

            final Date dt = new Date();

            // One formatter is used twice: first in the device's default time zone, then after
            // switching to UTC. This yields the local and UTC forms of the same instant in
            // MM/dd/yyyy HH:mm:ss.
            final SimpleDateFormat formatterDateTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            final String datetimestamp = formatterDateTime.format(dt);

            formatterDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));
            final String datetimestamputc = formatterDateTime.format(dt);


            StringBuilder sb = getRFRequestQueue().prepareUrl(e.getDebugUuid(), getConfig().getEventUrl());

            final String platform = "Android";

            RFRequestQueue.appendQs(sb, "title", title);
            RFRequestQueue.appendQs(sb, "message", message);
            // "&ip=" is written directly with an empty value. It relies on prepareUrl having
            // already put a '?' in the URL.
            sb.append("&");
            sb.append("ip");
            sb.append("=");
            RFRequestQueue.appendQs(sb, "userid", aaid);
            RFRequestQueue.appendQs(sb, "datetimestamp", datetimestamp);
            RFRequestQueue.appendQs(sb, "datetimestamputc", datetimestamputc);
            RFRequestQueue.appendQs(sb, "platform", platform);

            url = sb.toString();

        } catch (Exception ex) {

            _rfLog.d("generateEventURL", "Error encountered while getting event URL", ex);
        }

        return url;
    }


}
