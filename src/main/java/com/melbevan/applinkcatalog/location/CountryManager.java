package com.melbevan.applinkcatalog.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.utils.Tools;

import java.util.List;
import java.util.Locale;

/**
 * Singleton that works out the user's ISO 3166-1 alpha-2 country, first from the SIM and otherwise
 * from the device locale, and checks it against the supported list.
 */
public class CountryManager
{
	// Valore del locale di default
	private static String DEFAULT_LOCALE = "DEFAULT_LOCALE";

	/**
	 * Created on the first getInstance call with that call's context; contexts passed later are
	 * ignored.
	 */
	private static CountryManager INSTANCE;

	/**
	 * Codici internazionali ISO per riferirsi ad alcuni nazioni.
	 * Standard: ISO 3166-1 alpha-2
	 */
	public static class ISO
	{
		/** Francia */
		public static final String FRANCE = "FR";

		/** Germania */
		public static final String GERMANY = "DE";

		/** Italia */
		public static final String ITALY = "IT";

		/** Regno Unito */
		public static final String UNITED_KINGDOM = "GB";

		/** Spagna */
		public static final String SPAIN = "ES";

		/** India */
		public static final String INDIA = "IN";

		/** Australia */
		public static final String AUSTRALIA = "AU";
	}

	// Codice ISO della nazione in cui si trova l'utente
	private String isoCountry = null;

	// Classe per la gestione georgrafica della posizione
	private LocationManager locationManager;

	// Flag per capire se il listener attivo
	private boolean enabled = false;

	/**
	 * Set by the first fix that gets handled, so fixes that arrive later from other providers
	 * don't start another lookup.
	 */
	private boolean positionFounded = false;

	// Classi per l'ottenimento della posizione geografica
	private Geocoder geocoder;

	/*
	 * Classe per l'ascolto delle posizioni ottenute
	 */
	private LocationListener locationListener = new LocationListener()
	{
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{

		}

		@Override
		public void onProviderEnabled(String provider)
		{

		}

		@Override
		public void onProviderDisabled(String provider)
		{

		}

		@Override
		public void onLocationChanged(Location newLocation)
		{
			final double longitude = newLocation.getLongitude();
			final double latitude = newLocation.getLatitude();

			// The lock is the listener instance, which makes checking and setting positionFounded
			// one step across callbacks.
			synchronized(this)
			{
				if (!positionFounded)
				{
					System.out.println(" @@@ Posizione ottenuta!!! [Lat: " + latitude + ", Lng: " + longitude + "]");

					positionFounded = true;
					// Geocoder lookups block, so they run on a separate thread, off the main
					// looper that delivers the callbacks.
					new Thread()
					{
						public void run()
						{
							try
							{
								if (geocoder != null)
								{
									// Asks for one result and uses the first; an empty list
									// throws, the catch below logs it, and isoCountry stays as it
									// was.
									List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
									isoCountry = addresses.get(0).getCountryCode();

									Tools.trace("Country founded: " + addresses.get(0).getCountryName() + " [ " + isoCountry + " ]");
								}
								else
								{
									isoCountry = Locale.getDefault().getCountry();
								}
							}
							catch(Exception e){
								Tools.traceE("Errore", e);
							}
						};
					}.start();
				}
			}

			// Removes every pending request once any fix arrives, including the single updates
			// still pending on the other providers.
			pause();
		}
	};
	private String[] supportedCountries;

	/**
	 * getSimCountryIso works offline; a null or empty value leaves the DEFAULT_LOCALE marker in
	 * place.
	 */
	private CountryManager(Context ctx)
	{
		//--- Recupero il codice ISO relativo alla nazione cella (anche offline)
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
		{
			String tmpCountry = tm.getSimCountryIso();
			if (tmpCountry != null && !tmpCountry.isEmpty())
			{
				isoCountry = tmpCountry;
			}
		}

		// Nel caso in cui non siamo riusciti a recuperare il paese lo forzo al locale di default
		if (isoCountry == null)
		{
			// This marker is never returned; getISOCountry swaps it for the locale's country.
			isoCountry = DEFAULT_LOCALE;
		}

		// Recupero la liste delle nazioni supportata
		supportedCountries = ctx.getResources().getStringArray(R.array.supportedCountry);
	}

	public static CountryManager getInstance(Context ctx)
	{
		if (INSTANCE == null)
		{
			INSTANCE = new CountryManager(ctx);
		}

		return INSTANCE;
	}

	/**
	 * Ignores case, so the SIM code and the resource entries can differ in case and still match.
	 */
	public boolean isValidCountry()
	{
		boolean isValid = false;
		String target = getISOCountry();

		for(int i = 0; i < supportedCountries.length; i++)
		{
			if (supportedCountries[i].equalsIgnoreCase(target))
			{
				isValid = true;
				break;
			}
		}
		return isValid;
	}

	public String getISOCountry()
	{
		// If the field is null or holds the marker, returns the default locale's country, which
		// can be empty.
		return isoCountry != null && !DEFAULT_LOCALE.equalsIgnoreCase(isoCountry) ? isoCountry : Locale.getDefault().getCountry();
	}

	/**
	 * Requests a position only when no country is known. Each enabled provider gets one update,
	 * delivered on the main looper.
	 */
	public void resume()
	{
		if (isoCountry == null)
		{
			if (locationManager == null)
			{
				Log.e(Tools.TAG, " /!\\ WARNING /!\\ Location manager is null!");
			}
			else
			{
				// Tells pause() that updates are registered and need removing.
				enabled = true;

				boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				boolean passiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

				// Recupero la posizione
				if (gpsEnabled)
				{
					locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, Looper.getMainLooper());
				}

				if (networkEnabled)
				{
					locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
				}

				if (passiveEnabled)
				{
					locationManager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, locationListener, Looper.getMainLooper());
				}
            }
		}
	}

	/**
	 * Can be called repeatedly; updates are removed only while enabled.
	 */
	public void pause()
	{
		// Spengo il locationManager se attivo
		if (locationManager != null && enabled && locationListener != null)
		{
			locationManager.removeUpdates(locationListener);
		}

		// Flag enable disattivo
		enabled = false;
	}
}
