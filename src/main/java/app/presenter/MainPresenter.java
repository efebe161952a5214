/*
 * Presenter for a SplashFragment that owns the collaborators its callbacks reach into.
 * CountryListCallback reads the telephony manager, LocationLookupStarter uses the version checker,
 * and the navigator shows the country picker. The fields are public and mutable, so those
 * callbacks read them directly without accessors.
 */
package app.presenter;

import android.telephony.TelephonyManager;

import app.navigator.CountryPickerNavigator;
import app.ui.SplashFragment;
import app.usecase.ChatHolder;
import app.core.UserSettings;
import app.core2.AppUpdateHelper;
import app.core2.NotificationChannels;
import app.usecase.AppVersionChecker;
import app.usecase.IncreaseSplashCounterUseCase;
import app.core.Recordable;

public class MainPresenter extends BasePresenter<SplashFragment, CountryPickerNavigator> {
    public AppUpdateHelper appVersionRepository;
    public ChatHolder countryRepository;
    public AppVersionChecker geoLookup;
    public NotificationChannels locationProvider;
    public UserSettings preferences;
    public IncreaseSplashCounterUseCase signInUseCase;
    public TelephonyManager telephonyManager;
    public Recordable userRepository;

    /**
     * Only the view and the navigator go to BasePresenter; every other collaborator is stored
     * unchanged in its own field.
     */
    public MainPresenter(SplashFragment splashFragment, CountryPickerNavigator countryPickerNavigator, Recordable recordable, UserSettings userSettings, TelephonyManager telephonyManager2, ChatHolder countryRepository2, AppVersionChecker geoLookup2, AppUpdateHelper appVersionRepository2, NotificationChannels locationProvider2, IncreaseSplashCounterUseCase signInUseCase2) {
        super(splashFragment, countryPickerNavigator);
        this.countryRepository = countryRepository2;
        this.userRepository = recordable;
        this.preferences = userSettings;
        this.telephonyManager = telephonyManager2;
        this.geoLookup = geoLookup2;
        this.appVersionRepository = appVersionRepository2;
        this.locationProvider = locationProvider2;
        this.signInUseCase = signInUseCase2;
    }

    /**
     * Requests the country error state first and then the loading state, so loading is the state
     * requested last.
     */
    public final void refreshData() {
        ((CountryPickerNavigator) this.navigator).showCountriesError();
        ((CountryPickerNavigator) this.navigator).showCountriesLoading();
    }
}
