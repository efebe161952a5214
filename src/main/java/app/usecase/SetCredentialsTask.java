package app.usecase;

/**
 * Runnable that passes username and password to requestVerificationCall. No result is reported.
 */
public class SetCredentialsTask implements Runnable {
    public final SessionHolder2 sessionHolder;
    public final String username;
    public final String password;

    public SetCredentialsTask(SessionHolder2 sessionHolder, String username, String password) {
        this.sessionHolder = sessionHolder;
        this.username = username;
        this.password = password;
    }


    @Override
    public void run() {
        sessionHolder.userSession.requestVerificationCall(username, password);
    }
}
