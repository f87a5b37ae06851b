/*
 * Analytics event held as a string map: title, message, price and any extra properties all live in
 * _data, next to a type code from EventTypeInternal. create builds a Custom event whose message
 * puts appid and the default locale in front of the caller's string. The setters chain and
 * silently drop a null key or value. clone copies the map so the copy can change without touching
 * the original, and isValid only checks for a non-empty title.
 */
package com.dalmetro.api;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Event implements Cloneable
{
    private static RFLog _rfLog = new RFLog(Event.class);

    /**
     * Internal type codes; getEventType exposes the number. The numbers are not contiguous: for
     * example, ApplicationEnd is 13 while ID is 18.
     */
    protected  enum EventTypeInternal
    {
        Custom(4),
        Foreground(8),
        Background(9),
        Startup(10),
        InAppPurchase(11),
        ID(18),
        ApplicationEnd(13);

        private final int _value;
        EventTypeInternal(int value){
            this._value = value;
        }
        public int Value(){
            return _value;
        }
    };

    /**
     * Random per-instance id. clone keeps it, so a copy reports the same getDebugUuid as its
     * original.
     */
    protected UUID dbgid = UUID.randomUUID();
    protected  EventTypeInternal _eventType = EventTypeInternal.Custom;
    protected final String EVENT_TITLE_KEY = "event_title";
    protected final String EVENT_MESSAGE_KEY = "event_message";
    protected final String EVENT_PRICE_KEY = "event_price";

    /**
     * A ConcurrentHashMap throws on a null key or value, so addData filters them out before
     * putting.
     */
    protected ConcurrentMap<String, String> _data = new ConcurrentHashMap<String, String>();

    private static final String MESSAGE_PATTERN = "appid=%s&locale=%s&%s";

    public UUID getDebugUuid(){
        return dbgid;
    }

    public static Event create(String title, String string_value, double decimal_value){
        return create(title, string_value, decimal_value, null);
    }

    /**
     * Example: appid "app1", default locale en_US and string_value "a=1" give the message
     * "appid=app1&locale=en_US&a=1". A null appid leaves "appid=&locale=...", and a null
     * string_value is formatted as "null".
     */
    public static Event create(String title, String string_value, double decimal_value, String appid)
    {
        Event e = new Event();
        e._eventType = EventTypeInternal.Custom;
        e.setTitle(title);

        String locale = Locale.getDefault().toString();
        String baseMessage = String.format(MESSAGE_PATTERN,
                ((appid != null) ? appid : "") ,locale , string_value);

        e.setMessage(baseMessage);

        e.setPrice(decimal_value);
        return e;
    }

    @Override
    public Object clone() {
        Event ev;
        try {
            ev = (Event)super.clone();
            ev._data = new ConcurrentHashMap<String, String>(_data);
            ev._eventType = _eventType;
            ev.dbgid = dbgid;
        } catch( CloneNotSupportedException ex ) {
            _rfLog.e("clone", "could not clone", ex);
            ev = null;
        }

        return ev;
    }

    protected Event() { }

    /**
     * Unlike create, this stores the message exactly as given, with no appid or locale prefix, and
     * leaves the type as Custom.
     */
    Event(String event_title, String event_message, double event_price){
        this();
        this.setTitle(event_title).setMessage(event_message).setPrice(event_price);
    }

    protected String getData(String key){
        return _data.get(key);
    }

    public String getTitle() {
        return getData(EVENT_TITLE_KEY);
    }

    public String getMessage() {
        return getData(EVENT_MESSAGE_KEY);
    }

    /**
     * Parses the text stored by setPrice. Returns null when the price was never set, is empty or
     * cannot be parsed. Example: setPrice(2.5) stores "2.5" and this returns 2.5.
     */
    public Double getPrice(){
        String s_price = getData(EVENT_PRICE_KEY);
        Double res = null;
        if(s_price != null && !s_price.isEmpty()){
            try {
                res = Double.parseDouble(s_price);
            } catch (Exception ex) {
                _rfLog.e("getPrice", "could not parse price", ex);
            }
        }
        return res;
    }

    public Event setTitle(String event_title){
        addData(EVENT_TITLE_KEY, event_title);
        return this;
    }

    public Event setMessage(String event_message){
        addData(EVENT_MESSAGE_KEY, event_message);
        return this;
    }

    public Event setPrice(double event_price){
        addData(EVENT_PRICE_KEY, String.valueOf(event_price));
        return this;
    }

    protected Event setEventType(EventTypeInternal eti)
    {
        this._eventType = eti;
        return this;
    }

    protected Event addProperty(String key, String value){
        addData(key, value);
        return this;
    }

    /**
     * Copies each entry through addData, so an entry with a null key or value is skipped; a null
     * map throws.
     */
    protected Event addProperties(Map<String, String> data){
        for (Map.Entry<String, String> entry : data.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            addData(key, value);
        }
        return this;
    }

    protected void addData(String key, String value){
        // A null value leaves any existing entry in place, so a setter cannot clear a field.
        if(key != null && value != null)
            this._data.put(key, value);
    }

    public boolean isValid(){
        String title = getTitle();
        return title != null && (! title.isEmpty());
    }

    int getEventType(){
        return _eventType.Value();
    }
}
