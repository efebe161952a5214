/*
 * Turns phone numbers into E164 strings with libphonenumber, taking the region from the SIM
 * country or, if that is empty, from the user's stored country. It also strips punctuation from a
 * number and returns its digits as a long after checking that the number is possible for a given
 * region.
 */
package app.core2;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.core.TextSanitizer;
import app.core.UserSettings;

/**
 * This class will sanitise phone numbers following E164 format
 */

public class PhoneNumberFormatter implements TextSanitizer {

    public Context context;
    public UserSettings countryProvider;

    public PhoneNumberFormatter(Context context, UserSettings countryProvider) {
        this.context = context;
        this.countryProvider = countryProvider;
    }

    @Override
    public String sanitize(String number) {
        // The SIM reports a lowercase ISO code such as "us"; it is uppercased to the region form
        // that libphonenumber expects.
        String countryISO = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase();
        if (countryISO.isEmpty()) countryISO = countryProvider.getCountry();

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            // A number that starts with + keeps its own country code whatever the region is.
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number, countryISO);
            number = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {}   catch (IllegalStateException e) {} // unparsable numbers are returned unchanged

        return number;
    }

    public long parsePhoneNumber(String num, String area) throws NumberFormatException {
        // Strip formatting characters from the phone number.
        String clean = num.replace("(", "").
                replace("-", "").
                replace(")", "").
                replace(" ", "").
                replace(".", "").
                replace("*", "").
                replace("+", "").
                replace("#", "");

        // Validate the number.
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();

        // Input made only of stripped characters, such as "( ) -", ends up empty.
        if (clean.isEmpty()) {
            throw new NumberFormatException("Number is empty");
        }

        if (!util.isPossibleNumber(clean, area))
            throw new NumberFormatException("Number not valid");

        // Leading zeros are lost: a cleaned "01234567" becomes 1234567.
        return Long.parseLong(clean);
    }


}
