/*
 * Sets up process-wide services when the Android application is created, then serves as a static
 * registry of lazily built singletons that the rest of the app fetches through getters. onCreate
 * registers crash and analytics reporting, configures the shared image loader with a size-bounded
 * disk cache, and picks the region id and server set from preferences. Almost every API-backed
 * component wraps the one ApiExecutor from getApiExecutor, sometimes through withChecker with a
 * different response checker. start builds the components in a fixed order, gets the filter
 * catalog from the server or the file cache, fills the catalog dictionary and records the
 * completeness flag that isInitialized reports. The static getters rely on onCreate having stored
 * instance first.
 */
package ru.weltelor.android.auto;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.g;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.fabric.sdk.android.h;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.CookiePolicy;
import java.net.Proxy;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import ru.weltelor.android.auto.api.auto.AdsManagementApi;
import ru.weltelor.android.auto.api.auto.ApiVersionChecker;
import ru.weltelor.android.auto.api.auto.AutoApiException;
import ru.weltelor.android.auto.api.auto.AutoCatalogApi;
import ru.weltelor.android.auto.api.auto.AutoDictionaryApi;
import ru.weltelor.android.auto.api.auto.AutoFavoritesApi;
import ru.weltelor.android.auto.api.auto.AutoRegistrationApi;
import ru.weltelor.android.auto.api.auto.AutoSearchApi;
import ru.weltelor.android.auto.api.auto.RegIdParams;
import ru.weltelor.android.auto.api.auto.SearchQueriesApi;
import ru.weltelor.android.auto.api.auto.parsers.DictionaryParser;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseConfig;
import ru.weltelor.android.auto.app.CatalogDictionary;
import ru.weltelor.android.auto.app.myads.MyAdsManager;
import ru.weltelor.android.auto.app.brands.BrandsProvider;
import ru.weltelor.android.auto.app.version.VersionPreferences;
import ru.weltelor.android.auto.app.common.VersionStatus;
import ru.weltelor.android.auto.app.captcha.AppComponent;
import ru.weltelor.android.auto.app.config.AppConfigLoader;
import ru.weltelor.android.auto.app.format.TextFormatter;
import ru.weltelor.android.auto.app.location.AddressStore;
import ru.weltelor.android.auto.app.location.LocationService;
import ru.weltelor.android.auto.app.photos.PhotoRepository;
import ru.weltelor.android.auto.app.queries.QueryPreferences;
import ru.weltelor.android.auto.app.queries.QueryRepository;
import ru.weltelor.android.auto.app.search.SearchController;
import ru.weltelor.android.auto.app.search.SearchHistory;
import ru.weltelor.android.auto.app.services.ServicesProvider;
import ru.weltelor.android.auto.app.guests.GuestLoaders;
import ru.weltelor.android.auto.app.guests.GuestStore;
import ru.weltelor.android.auto.model.form.CachePrefs;
import ru.weltelor.android.auto.model.form.FormCache;
import ru.weltelor.android.auto.model.objects.ExtraInfo;
import ru.weltelor.android.auto.model.objects.FilterCatalog;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.AnswersTracker;
import ru.weltelor.android.auto.ui.FadeInDisplayer;
import ru.weltelor.android.auto.ui.GoogleAnalyticsTracker;
import ru.weltelor.android.auto.ui.LibraryTracker;
import ru.weltelor.android.auto.ui.RegionPreferences;
import ru.weltelor.android.utils.library.DisplayUtils;
import ru.weltelor.android.utils.library.FileCache;
import ru.weltelor.android.utils.library.NetworkChecker;
import ru.weltelor.android.utils.library.ToastThrottle;
import ru.weltelor.android.utils.library.UserAgent;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.HttpClientFactory;
import ru.weltelor.android.utils.library.authorization.api.AuthApi;
import ru.weltelor.android.utils.library.authorization.session.AuthErrorChecker;
import ru.weltelor.android.utils.library.authorization.session.AuthManager;
import ru.weltelor.android.utils.library.captcha.api.CaptchaApi;
import ru.weltelor.android.utils.library.changes.ChangesInfo;
import ru.weltelor.android.utils.library.device.storage.DeviceStore;
import ru.weltelor.android.utils.library.image.cache.loader.ImageLoader;
import ru.weltelor.android.utils.library.mcc.api.info.InfoApi;
import ru.weltelor.android.utils.library.mcc.app.AppPreferences;
import ru.weltelor.android.utils.library.mcc.app.InfoManager;
import ru.weltelor.android.utils.library.mcc.app.ResponseVerifier;

/**
 * All state is static and tied to the single Application object, so every getter returns the same
 * object for the life of the process until the process dies.
 */
public class App extends Application {

	/**
	 * Set at the start of onCreate. Every getter that passes instance or reads a resource through
	 * it throws NullPointerException if called before then.
	 */
	private static App instance;
	/**
	 * Built once by getAnalyticsTracker, which onCreate calls twice: once directly and once for
	 * the GoogleAnalyticsTracker.
	 */
	private g tracker;

	/**
	 * Written only at the end of a full start. isInitialized still checks the live dictionary as
	 * well, so a dictionary that later loses completeness is noticed.
	 */
	private static boolean configComplete = false;
	/**
	 * Made true when the config request fails with an AutoApiException of code 400. From then on
	 * isInitialized returns true whatever the catalog holds.
	 */
	private static boolean configBlocked = false;

	/**
	 * Read at call time by getBaseUrl. setTestServer rewrites it together with the auth and host
	 * URLs.
	 */
	private static String baseUrl = "https://gateway.example/service/api/car/";
	private static String appCode = "4";
	/**
	 * Region id as a decimal string. It is parsed with Long.parseLong to key the config file
	 * cache, so a non-numeric value makes hasCachedConfig throw NumberFormatException.
	 */
	private static String configId = "74";

	public static Locale locale = new Locale("ru", "RU");

	public static String getBaseUrl() {
		return baseUrl;
	}

	public static String getAppCode() {
		return appCode;
	}

	public static String getConfigId() {
		return configId;
	}

	/**
	 * Only swaps the key. The catalog already loaded stays until the next start fetches or reads
	 * the config for the new id.
	 */
	public static void setConfigId(String configId) {
		App.configId = configId;
	}

	/**
	 * Both message getters read string resources through instance, so they need onCreate to have
	 * run.
	 */
	public static String getUnavailableMessage() {
		return instance.getString(R.string.error_service_unavailable);
	}

	public static String getDefaultErrorMessage() {
		return instance.getString(R.string.error_default);
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * The order matters: instance is stored first, reporting is set up before the image loader,
	 * and the server choice comes last because it creates the shared executor.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// Called first so the uncaught-exception handler installed there wraps whichever default
		// handler exists at this moment.
		getAnalyticsTracker();

		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

		// Builds a single kit from a core whose builder flag a is set to false, then hands the
		// one-element kits array to the registration call on the last line of the block.
		com.a.a.c.i.a_2 coreBuilder = new com.a.a.c.i.a_2();
		coreBuilder.a = false;
		com.a.a.c.i core = coreBuilder.a();
		h[] kits = new h[1];
		com.a.a.a_2.a_3 crashlyticsBuilder = new com.a.a.a_2.a_3();
		// Refuses to assign the core twice on the same builder.
		if (crashlyticsBuilder.c != null) {
			throw new IllegalStateException("CrashlyticsCore Kit already set.");
		}
		crashlyticsBuilder.c = core;
		if (crashlyticsBuilder.d != null) {
			if (crashlyticsBuilder.c != null) {
				throw new IllegalStateException("Must not use Deprecated methods delay(), disabled(), listener(), pinningInfoProvider() with core()");
			}
			crashlyticsBuilder.c = crashlyticsBuilder.d.a();
		}
		// Each missing part gets a default instance, so the constructor below receives three
		// non-null parts.
		if (crashlyticsBuilder.a == null) {
			crashlyticsBuilder.a = new com.a.a.a.a_2();
		}
		if (crashlyticsBuilder.b == null) {
			crashlyticsBuilder.b = new com.a.a.b.c();
		}
		if (crashlyticsBuilder.c == null) {
			crashlyticsBuilder.c = new com.a.a.c.i();
		}
		kits[0] = new com.a.a.a_2(crashlyticsBuilder.a, crashlyticsBuilder.b, crashlyticsBuilder.c);
		io.fabric.sdk.android.c.a(this, kits);

		// The three trackers are added in this order to the shared Analytics instance. The Google
		// one reuses the object built by getAnalyticsTracker.
		Analytics analytics = Analytics.getInstance();
		analytics.addTracker(new LibraryTracker());
		analytics.addTracker(new AnswersTracker());
		analytics.addTracker(new GoogleAnalyticsTracker(getAnalyticsTracker()));

		// The second argument true lets StorageUtils prefer external storage for the image cache
		// directory.
		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
		new StringBuilder("cacheDir: ").append(cacheDir);

		Point displaySize = DisplayUtils.getDisplaySize(this);
		// Twice the longer display side is the maximum width and height for images kept in memory
		// and on disk. For example, a 1080×1920 screen gives 3840.
		int cacheSize = Math.max(displaySize.x, displaySize.y) * 2;

		// image loader configuration
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
		builder.memoryCacheExtraOptions(cacheSize, cacheSize);
		builder.diskCacheExtraOptions(cacheSize, cacheSize, null);
		// Weak references let the garbage collector drop cached bitmaps under memory pressure.
		WeakMemoryCache memoryCache = new WeakMemoryCache();
		builder.memoryCache(memoryCache);
		// Sizes are tried in order: 10 MiB (10485760 bytes), then 2 MiB (2097152 bytes).
		DiskCache diskCache = createDiskCache(cacheDir, new int[]{1024 * 1024 * 10, 1024 * 1024 * 2});
		// createDiskCache returns null if every size failed. In that case builder.build() below
		// assigns a default disk cache.
		builder.diskCache(diskCache);
		// These are only the defaults. Views that want fade-in and caching use getDisplayOptions
		// instead.
		builder.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
		ImageLoaderConfiguration config = builder.build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);

		// The region chosen in the settings keys every request and the config cache.
		setConfigId(RegionPreferences.getRegionId(this));

		// The test-server preference defaults to false. Because setTestServer calls
		// getApiExecutor, the shared executor is first built here, after instance is set, so
		// getUserAgent can read resources.
		setTestServer(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_key_test_server), false));
	}

	/**
	 * Synchronized so that concurrent first calls cannot both build a tracker and chain two
	 * uncaught-exception handlers.
	 */
	private synchronized g getAnalyticsTracker() {
		if (tracker == null) {
			com.google.android.gms.analytics.c googleAnalytics = com.google.android.gms.analytics.c.a(this);
			googleAnalytics.d = false;
			tracker = googleAnalytics.b();
			// The new handler receives the previous default handler, so earlier handlers stay in
			// the chain.
			Thread.setDefaultUncaughtExceptionHandler(new com.google.android.gms.analytics.b(tracker, Thread.getDefaultUncaughtExceptionHandler(), this));
		}
		return tracker;
	}

	/**
	 * Returns the first size whose LruDiskCache constructs without IOException. Each failure is
	 * passed to com.a.a.a_2.a before the next size is tried, and a success stops the loop.
	 */
	private static DiskCache createDiskCache(File cacheDir, int[] dirSizes) {
		DiskCache diskCache = null;
		for (int dirSize : dirSizes) {
			try {
				diskCache = new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), dirSize);
				break;
			} catch (IOException e) {
				com.a.a.a_2.a(e);
			}
		}
		return diskCache;
	}

	/**
	 * Switches the login, passport API, component host and car base URLs as one set, so all four
	 * always point at the same environment. It also changes the authenticator on the shared
	 * executor's client, which affects every component built on it.
	 */
	public static void setTestServer(boolean useTestServer) {
		if (useTestServer) {
			AuthApi.setLoginUrl("http://signin.staging.example/service/api/auth/public/1/login/");
			AuthApi.setApiUrl("http://gateway.staging.example/service/api/passport/v1/");
			AppComponent.setHost("http://gateway.staging.example");
			baseUrl = "http://gateway.staging.example/service/api/car/";

			// OkHttp calls authenticate when a response is 401. The same request is retried with
			// Basic credentials: user "x" and a password made of the current year and month
			// formatted as yyyyMM, so the value changes every month.
			getApiExecutor().client.setAuthenticator(new com.squareup.okhttp.Authenticator() {
				@Override
				public Request authenticate(Proxy proxy, Response response) {
					String credentials = com.squareup.okhttp.Credentials.basic("x", DateFormat.format("yyyyMM", Calendar.getInstance()).toString());
					return response.request().newBuilder().header("Authorization", credentials).build();
				}

				@Override
				public Request authenticateProxy(Proxy proxy, Response response) {
					// Returning null leaves proxy 407 challenges unanswered, and OkHttp hands back
					// the 407 response.
					return null;
				}
			});
		} else {
			AuthApi.setLoginUrl("https://signin.example/service/api/auth/public/1/login/");
			AuthApi.setApiUrl("https://gateway.example/service/api/passport/v1/");
			AppComponent.setHost("https://gateway.example");
			baseUrl = "https://gateway.example/service/api/car/";

			// Clears the authenticator the test branch set, so switching back to production
			// leaves nothing of it on the client.
			getApiExecutor().client.setAuthenticator(null);
		}
	}

	/**
	 * Стартует приложение и проверяет наличие локального конфига.
	 *<br>
	 *Создаются контроллеры и загрузчики, загружаются настройки фильтра для поиска
	 *
	 * @param options опции запуска приложения
	 * @see StartOptions
	 */
	public static void start(StartOptions options) {
		// Built first from the changes XML resource. If parsing fails, the field stays null and
		// the next call tries again.
		getChangesInfo();

		// Built before AppConfigLoader, ServicesProvider and InfoManager, which all take these
		// preferences.
		getMccPreferences();

		// When options is non-null and reports complete, start does nothing beyond the two calls
		// above.
		if (options == null || !options.isComplete()) {
			// Starts the loader before any other component. getExtraInfo later reads its result
			// through get.
			getAppConfigLoader().load();
			getFormCache();
			getSearchController();
			// BrandsProvider and VersionStatus have no getters. They are built only here and held
			// in their fields.
			if (brandsProvider == null) {
				brandsProvider = new BrandsProvider(new AutoFavoritesApi(getApiExecutor()));
			}
			getMyAdsManager();
			getQueryRepository();
			getAppComponent();
			getPhotoRepository();
			getCatalogDictionary();
			getAuthManager();
			if (versionStatus == null) {
				versionStatus = new VersionStatus();
			}
			getLocationService();
			getInfoManager();
			getServicesProvider();

			// A null options counts as a remote refresh. For example, with options null the server
			// is asked first, and if that returns null and a cache file exists, the cache is
			// parsed instead.
			boolean refreshRemote = options == null || !options.useLocalOnly();
			FilterCatalog filterCatalog = null;
			if (refreshRemote) {
				filterCatalog = loadFilterCatalog(false);
			}
			// This fallback also covers useLocalOnly, where no network request is made and only
			// the cache file is read.
			if (filterCatalog == null && hasCachedConfig()) {
				filterCatalog = loadFilterCatalog(true);
			}
			// If both sources fail, the catalog keeps whatever configSource.config it already
			// held.
			if (filterCatalog != null) {
				CatalogDictionary catalog = getCatalogDictionary();
				// After the config is replaced, each getter below is called once and its result
				// discarded, so every list is touched under the new config before any screen asks
				// for it.
				catalog.configSource.config = filterCatalog;
				catalog.getColors();
				catalog.getRudder();
				catalog.getGearBoxRus();
				catalog.getGearBoxForeign();
				catalog.getGearboxCommercialBuses();
				catalog.getDriveMotorsRus();
				catalog.getDriveMotorsForeign();
				catalog.getBodyTypeMotorsRus();
				catalog.getBodyTypeMotorsForeign();
				catalog.getStatusMotorsRus();
				catalog.getStatusMotorsForeign();
				catalog.getStatusMotorsTrailers();
				catalog.getStatusCommercialBuses();
				catalog.getStatusCommercialTrucks();
				catalog.getStatusCommercialSmall();
				catalog.getStatusCommercialTrailers();
				catalog.getStatusCommercialSpecial();
				catalog.getStatusMotoBikes();
				catalog.getStatusMotoSnow();
				catalog.getStatusMotoQuadro();
				catalog.getStatusMotoScooter();
				catalog.getStatusPartsWheels();
				catalog.getStatusPartsTires();
				catalog.getFuel();
				catalog.getEngineType();
				catalog.getOptionsExterior();
				catalog.getOptionsInterior();
				catalog.getOptionsComfort();
				catalog.getOptionsMultimedia();
				catalog.getOptionsAntiThief();
				catalog.getOptionsSecurity();
				catalog.getDestiny();
				catalog.getDriveCommercialBuses();
				catalog.getDriveCommercialSmall();
				catalog.getBodyTypeCommercialBuses();
				catalog.getGearboxCommercialTrucks();
				catalog.getDriveCommercialTrucks();
				catalog.getBodyTypeCommercialTrucks();
				catalog.getCabinType();
				catalog.getGearboxCommercialSmall();
				catalog.getBodyTypeCommercialSmall();
				catalog.getBodyTypeCommercialTrailers();
				catalog.getBodyTypeCommercialSpecial();
				catalog.getBodyTypeMotoBikes();
				catalog.getBodyTypeMotoSnow();
				catalog.getBodyTypeMotoQuadro();
				catalog.getBodyTypeMotoScooter();
				catalog.getStatusWaterHydros();
				catalog.getStatusWaterYachts();
				catalog.getStatusWaterBoats();
				catalog.getType();
				catalog.getGearStatus();
				catalog.getMaterial();
				catalog.getDiameterPartsWheels();
				catalog.getWheelWidth();
				catalog.getHoleCount();
				catalog.getHoleDiameter();
				catalog.getSortie();
				catalog.getCount();
				catalog.getSeasonality();
				catalog.getSpikes();
				catalog. getDiameterPartsTires();
				catalog.getWidth();
				catalog.getHeight();
				catalog.getEngineCapacity();
				catalog.getPeriodAdd();
				catalog.getPeriodSearch();
				catalog.getPeriodProlong();
				catalog.getCommercialEquipment();
				catalog.getTruckEquipment();
				catalog.getSmallEquipment();
				catalog.getTrailerEquipment();
				catalog.getMotoBikesEquipment();
				catalog.getMotoSnowEquipment();
				catalog.getMotoScooterEquipment();
				catalog.getMotoQuadroEquipment();
				catalog.getWaterEquipment();
				catalog.getYachtEquipment();
				catalog.getPartsType();
				catalog.getPartsColors();
			}

			// Runs after the catalog fill so that configComplete reflects the dictionary as it
			// stands now.
			if (options == null || !options.isComplete()) {
				getSearchHistory();
				getQueryPreferences();
				getGuestHistory();
				getVersionPreferences();
				// Needs the AuthManager that getAuthManager built earlier in this method.
				applyCrashUser();

				// If both config sources failed, this reflects whatever config the dictionary
				// already held.
				configComplete = getCatalogDictionary().isConfigComplete();
			}
		}
	}

	/**
	 * Cancels the Config request of a running start, so that start falls back to the cached
	 * config.
	 */
	public static void cancelInitialization() {
		// Uses the same "Auto_Config" tag that loadFilterCatalog gives its ApiRequest.
		getRegistrationApi().cancelRequests("Auto_Config");
	}

	public static void logAppConfig() {
		// Logs through the loader, then calls invalidate on the registration API with the same
		// "Auto_Config" tag used by the config request.
		getAppConfigLoader().logConfig();
		getRegistrationApi().invalidate("Auto_Config");
	}

	/**
	 * version is the version being upgraded from. The checks are cumulative rather than else-if:
	 * from 5 both steps run, from 7 only the flag is set, and from 8 or later nothing runs.
	 */
	public static void migrateFrom(int version) {
		if (version < 6) {
			com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
			// Clears the disk cache of the universal image loader configured in onCreate.
			imageLoader.getDiskCache().clear();
		}

		if (version < 8) {
			getVersionPreferences().setFlag("menu_appeared_on_first_start");
		}
	}

	public static boolean isInitialized() {
		// && binds tighter than ||, so configBlocked alone is enough. Otherwise the flag must be
		// set, the dictionary must exist and it must report a complete config.
		return configBlocked || configComplete && catalogDictionary != null && catalogDictionary.isConfigComplete();
	}

	public static boolean isCatalogEnabled() {
		// Calls loadConfig on each use. If start never ran, getCatalogDictionary first creates an
		// empty dictionary.
		return getCatalogDictionary().configSource.loadConfig().enabled;
	}

	private static FileCache fileCache;

	/**
	 * Config JSON is kept under the app's internal files directory in a cache named "config", with
	 * one entry per numeric config id.
	 */
	public static FileCache getFileCache() {
		if (fileCache == null) {
			fileCache = new FileCache(instance, "config", instance.getFilesDir());
		}
		return fileCache;
	}

	/**
	 * An empty value means not yet built. getUserAgent fills it on first use.
	 */
	public static String userAgent = "";

	public static boolean hasCachedConfig() {
		// Long.parseLong is outside any try here, so a non-numeric configId throws to the caller.
		return getFileCache().exists(Long.parseLong(configId));
	}

	private static AutoRegistrationApi registrationApi;

	private static AutoRegistrationApi getRegistrationApi() {
		if (registrationApi == null) {
			registrationApi = new AutoRegistrationApi(getApiExecutor());
		}
		return registrationApi;
	}

	/**
	 * Returns null on any failure. With forceCache true but no cache file, it falls through to the
	 * network branch. With forceCache false, it always asks the server.
	 */
	private static FilterCatalog loadFilterCatalog(boolean forceCache) {
		FilterCatalog filterCatalog = null;
		try {
			AutoRegistrationApi registrationApi = getRegistrationApi();
			String configId = App.configId;

			if (forceCache && getFileCache().exists(Long.parseLong(configId))) {
				DictionaryParser parser = new DictionaryParser();
				parser.parse(new JSONObject(getFileCache().readEntry(Long.parseLong(configId))));
				filterCatalog = parser.dictionaries;
			} else {
				// The request is named "Config", carries the current configId through RegIdParams,
				// and is tagged "Auto_Config" so cancelInitialization can cancel it.
				ApiRequest<ResponseConfig> configRequest =
					new ApiRequest<>(
						"Config",
						new RegIdParams(registrationApi, configId),
						ResponseConfig.class,
						"Auto_Config");
				// The raw response text is written to the cache file before the parsed catalog is
				// returned. A later forced cache read then parses the same JSON through
				// DictionaryParser. Each successful fetch overwrites the file for this configId.
				ResponseConfig dictionary = registrationApi.getExecutor().execute(configRequest, ResponseConfig.class);
				FileCache fileCache = getFileCache();
				long configIdLong = Long.parseLong(configId);
				String data = dictionary.readBody();
				File file = new File(fileCache.getDirectory(), fileCache.fileNameFor(configIdLong));
				FileWriter writer = new FileWriter(file);
				writer.write(data);
				writer.close();
				filterCatalog = dictionary.config;

			}
		} catch (AutoApiException e) {
			com.a.a.a_2.a(e);
			// Comparison with the long 400L. Any other AutoApiException code resets configBlocked
			// to false.
			configBlocked = e.code == 400L;
			new StringBuilder("Configurations instantiate problem: ").append(e.getMessage());
		} catch (Exception e) {
			com.a.a.a_2.a(e);
			new StringBuilder("Configurations instantiate problem: ").append(e.getMessage());
		}

		return filterCatalog;
	}

	private static FormCache formCache;

	private static CachePrefs formsPrefs;

	/**
	 * The form cache shares the executor and AuthManager with the rest of the app. Its preferences
	 * live in the "forms_prefs" store, created on first use.
	 */
	public static FormCache getFormCache() {
		if (formCache == null) {
			ApiExecutor executor = getApiExecutor();
			AuthManager auth = getAuthManager();
			if (formsPrefs == null) {
				formsPrefs = new CachePrefs(instance, "forms_prefs");
			}
			formCache = new FormCache(executor, auth, formsPrefs);
		}
		return formCache;
	}

	private static ApiExecutor apiExecutor;

	/**
	 * Not synchronized: two threads making the first call at once could each build an executor.
	 * The user agent is read once, here, when the executor is created.
	 */
	public static ApiExecutor getApiExecutor() {
		if (apiExecutor == null) {
			CookiePolicy policy = CookiePolicy.ACCEPT_ORIGINAL_SERVER;
			OkHttpClient client = HttpClientFactory.createClient();
			HttpClientFactory.setCookiePolicy(client, policy);

			ApiVersionChecker versionChecker = new ApiVersionChecker();
			String userAgent = App.getUserAgent();

			apiExecutor = new ApiExecutor(client, versionChecker, userAgent);
		}
		return apiExecutor;
	}

	public static void refreshCookies() {
		// Applies the same ACCEPT_ORIGINAL_SERVER policy again to the shared client. Calling
		// getApiExecutor creates the executor if it does not exist yet.
		OkHttpClient client = App.getApiExecutor().client;
		if (client != null) {
			HttpClientFactory.setCookiePolicy(client, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
		}
	}

	private static SearchController searchController;

	public static SearchController getSearchController() {
		if (searchController == null) {
			searchController = new SearchController(new AutoSearchApi(getApiExecutor()));
		}
		return searchController;
	}

	private static SearchHistory searchHistory;

	public static SearchHistory getSearchHistory() {
		if (searchHistory == null) {
			// Same class as getGuestHistory, but with its own "search_info" store and a numeric
			// argument of 10 rather than 50.
			searchHistory = new SearchHistory(instance, "search_info", 10);
		}
		return searchHistory;
	}


	private static MyAdsManager myAdsManager;

	public static MyAdsManager getMyAdsManager() {
		if (myAdsManager == null) {
			myAdsManager = new MyAdsManager(new AdsManagementApi(getApiExecutor()));
		}
		return myAdsManager;
	}

	private static QueryRepository queryRepository;

	public static QueryRepository getQueryRepository() {
		if (queryRepository == null) {
			// Building the repository also builds the query preferences and guest history. start's
			// later calls to those getters then return the same objects.
			queryRepository = new QueryRepository(new SearchQueriesApi(getApiExecutor()), getQueryPreferences(), getGuestHistory());
		}
		return queryRepository;
	}

	private static QueryPreferences queryPreferences;

	public static QueryPreferences getQueryPreferences() {
		if (queryPreferences == null) {
			queryPreferences = new QueryPreferences(instance, "queries_info");
		}
		return queryPreferences;
	}

	private static SearchHistory guestHistory;

	public static SearchHistory getGuestHistory() {
		if (guestHistory == null) {
			guestHistory = new SearchHistory(instance, "guest_info", 50);
		}
		return guestHistory;
	}

	private static BrandsProvider brandsProvider;

	private static VersionStatus versionStatus;

	private static PhotoRepository photoRepository;

	public static PhotoRepository getPhotoRepository() {
		if (photoRepository == null) {
			photoRepository = new PhotoRepository(new AutoDictionaryApi(getApiExecutor()));
		}
		return photoRepository;
	}

	private static AppComponent appComponent;

	public static AppComponent getAppComponent() {
		if (appComponent == null) {
			// The catalog API uses the shared executor, while the captcha API gets the variant
			// returned by withChecker(null).
			appComponent = new AppComponent(new AutoCatalogApi(getApiExecutor()), new CaptchaApi(getApiExecutor().withChecker(null)));
		}
		return appComponent;
	}

	private static CatalogDictionary catalogDictionary;

	public static CatalogDictionary getCatalogDictionary() {
		// Stays without a config until start assigns configSource.config. TextFormatter and
		// isInitialized read this same object.
		if (catalogDictionary == null) {
			catalogDictionary = new CatalogDictionary();
		}
		return catalogDictionary;
	}

	private static ServicesProvider servicesProvider;

	public static ServicesProvider getServicesProvider() {
		if (servicesProvider == null) {
			// ServicesProvider, AppConfigLoader and InfoManager each get an executor variant with
			// a fresh ResponseVerifier plus the shared mcc preferences.
			servicesProvider = new ServicesProvider(new InfoApi(getApiExecutor().withChecker(new ResponseVerifier())), getMccPreferences());
		}
		return servicesProvider;
	}

	private static TextFormatter textFormatter;

	public static TextFormatter getTextFormatter() {
		if (textFormatter == null) {
			textFormatter = new TextFormatter(instance, getCatalogDictionary());
		}
		return textFormatter;
	}

	private static AddressStore addressStore;

	private static LocationService locationService;

	public static LocationService getLocationService() {
		if (locationService == null) {
			// Uses the withChecker(null) variant. The address store "location_prefs" is created
			// only through this getter.
			ApiExecutor executor = getApiExecutor().withChecker(null);
			if (addressStore == null) {
				addressStore = new AddressStore(instance, "location_prefs");
			}
			locationService = new LocationService(executor, addressStore);
		}
		return locationService;
	}

	private static GuestLoaders guestLoaders;

	public static GuestLoaders getGuestLoaders() {
		if (guestLoaders == null) {
			// Creating the loaders also creates the "user_data_info" guest store they wrap.
			guestLoaders = new GuestLoaders(getGuestStore());
		}

		return guestLoaders;
	}

	private static GuestStore guestStore;

	public static GuestStore getGuestStore() {
		if (guestStore == null) {
			guestStore = new GuestStore(instance, "user_data_info");
		}

		return guestStore;
	}

	private static VersionPreferences versionPreferences;

	public static VersionPreferences getVersionPreferences() {
		if (versionPreferences == null) {
			versionPreferences = new VersionPreferences(instance, "common_prefs");
		}
		return versionPreferences;
	}

	private static ChangesInfo changesInfo;

	public static ChangesInfo getChangesInfo() {
		if (changesInfo == null) {
			try {
				// Returns null when the XML cannot be read, so callers must accept null. The next
				// call retries.
				changesInfo = new ChangesInfo(instance.getResources().getXml(R.xml.changes));
			} catch (Exception e) {
				com.a.a.a_2.a(e);
				new StringBuilder("ChangesInfo instantiate problem: ").append(e.getMessage());
			}
		}
		return changesInfo;
	}

	private static AuthManager authManager;

	public static AuthManager getAuthManager() {
		if (authManager == null) {
			AuthManager manager = new AuthManager(instance);
			// The field is assigned before the API is wired. The API receives an executor with an
			// AuthErrorChecker only when manager.api is non-null.
			authManager = manager;
			ApiExecutor authExecutor = getApiExecutor().withChecker(new AuthErrorChecker());
			if (manager.api != null) {
				manager.api.setApiExecutor(authExecutor);
			}
		}
		return authManager;
	}

	public static boolean isLoggedIn() {
		AuthManager auth = getAuthManager();
		// Needs both stored auth data and a stored profile. Auth without a profile counts as
		// logged out.
		return auth.store.hasAuth() && auth.store.hasProfile();
	}

	public static void applyCrashUser() {
		AuthManager auth = getAuthManager();
		// Uses the same test as isLoggedIn. It passes the user id, full name and last email to the
		// three calls, or empty strings otherwise, so a logged-out state replaces earlier values.
		if (auth.store.hasAuth() && auth.store.hasProfile()) {
			com.a.a.a_2.a(auth.store.getAuthData().userId);
			com.a.a.a_2.b(auth.getFullName());
			com.a.a.a_2.c(auth.store.getLastEmail());
		} else {
			com.a.a.a_2.a("");
			com.a.a.a_2.b("");
			com.a.a.a_2.c("");
		}
	}

	private static NetworkChecker networkChecker;

	public static NetworkChecker getNetworkChecker() {
		if (networkChecker == null) {
			networkChecker = new NetworkChecker(instance, 6000);
		}
		return networkChecker;
	}

	private static AppConfigLoader appConfigLoader;

	private static AppConfigLoader getAppConfigLoader() {
		if (appConfigLoader == null) {
			appConfigLoader = new AppConfigLoader(new InfoApi(getApiExecutor().withChecker(new ResponseVerifier())), getMccPreferences());
		}
		return appConfigLoader;
	}

	public static ExtraInfo getExtraInfo() {
		// The cast throws ClassCastException if the loader holds another type. A null result
		// passes through as null.
		return (ExtraInfo) getAppConfigLoader().get();
	}

	private static AppPreferences appPreferences;

	public static AppPreferences getMccPreferences() {
		if (appPreferences == null) {
			appPreferences = new AppPreferences(instance, "mcc_prefs");
		}
		return appPreferences;
	}

	private static InfoManager infoManager;

	public static InfoManager getInfoManager() {
		if (infoManager == null) {
			infoManager = new InfoManager(getMccPreferences(), getApiExecutor().withChecker(new ResponseVerifier()));
		}
		return infoManager;
	}

	private static DeviceStore deviceStore;

	public static DeviceStore getDeviceStore() {
		if (deviceStore == null) {
			deviceStore = new DeviceStore(instance);
		}
		return deviceStore;
	}

	/**
	 * The folder where the media chooser keeps camera shots and copied picks.
	 */
	public static File getMediaStorage() {
		// getExternalFilesDir returns null when external storage is unavailable, so callers must
		// check.
		return instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}

	private static ImageLoader imageLoader;

	/**
	 * Loads the thumbnails of local photos for the photo strips.
	 */
	public static ImageLoader getImageLoader() {
		if (imageLoader == null) {
			// This is the library's own ImageLoader, separate from the universal image loader
			// singleton configured in onCreate.
			imageLoader = new ImageLoader();
		}
		return imageLoader;
	}

	private static String getUserAgent() {
		// On IllegalStateException the value stays empty, so the next call tries to build it
		// again.
		if (TextUtils.isEmpty(userAgent)) {
			try {
				userAgent = new UserAgent(instance, instance.getString(R.string.app_name_short), instance.getString(R.string.build)).userAgent;
			} catch (IllegalStateException e) {
				userAgent = "";
			}
		}
		return userAgent;
	}

	public static boolean isLargeScreen() {
		// The value comes from resources, so it follows the resource qualifiers of the current
		// configuration.
		return instance.getResources().getBoolean(R.bool.large_screen);
	}

	/**
	 * Adds the "from" query parameter with the app and device type, if the url has none.
	 */
	public static String qualifyUrl(String url) {
		// For example, "list?id=5" on a phone becomes "list?id=5&from=auto.android.phone", while a
		// URL that already has from comes back unchanged. Opaque URIs throw
		// UnsupportedOperationException from getQueryParameter and are returned as parsed.
		Uri uri = Uri.parse(url);
		try {
			String from = uri.getQueryParameter("from");
			if (from == null) {
				Uri.Builder builder = uri.buildUpon();
				String device = isLargeScreen() ? "tablet" : "phone";
				builder.appendQueryParameter("from", new StringBuilder("auto.android.").append(device).toString());
				uri = builder.build();
			}
		} catch (UnsupportedOperationException e) {
			new StringBuilder("qualifyUrl: ").append(e.getMessage());
		}
		return uri.toString();
	}

	private static ToastThrottle toastThrottle;

	public static ToastThrottle getToastThrottle() {
		if (toastThrottle == null) {
			toastThrottle = new ToastThrottle(6000);
		}
		return toastThrottle;
	}

	public static String getAppName() {
		return instance.getString(R.string.app_name);
	}

	public static DisplayImageOptions getDisplayOptions() {
		// A new options object is built on each call. Fade-in is added only on API 21 or later,
		// with the duration taken from the long_anim_time resource.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.resetViewBeforeLoading(true);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.displayer(new FadeInDisplayer(instance.getResources().getInteger(R.integer.long_anim_time)));
		}
		return builder.build();
	}

	/**
	 * isComplete true makes start skip all construction and loading. useLocalOnly true skips the
	 * server fetch and reads only the cached config.
	 */
	public interface StartOptions {

		boolean isComplete();

		boolean useLocalOnly();
	}
}
