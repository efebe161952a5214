package app.usecase;

/**
 * Runnable that passes the country code and phone number to requestVerificationCall. No result is reported.
 */
public class SetCredentialsTask implements Runnable {
    public final SessionHolder2 sessionHolder;
    public final String countryCode;
    public final String phoneNumber;

    public SetCredentialsTask(SessionHolder2 sessionHolder, String countryCode, String phoneNumber) {
        this.sessionHolder = sessionHolder;
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }


    @Override
    public void run() {
        sessionHolder.userSession.requestVerificationCall(countryCode, phoneNumber);
    }
}
