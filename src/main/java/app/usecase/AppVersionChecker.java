package app.usecase;

import app.chat.PendingMessage;

/**
 * currentVersion returns the repository's version code as it is.
 */
public class AppVersionChecker {

    public PendingMessage repository;

    public AppVersionChecker(PendingMessage repository) {
        this.repository = repository;
    }
    
    public int currentVersion() {
        return repository.getVersionCode();
    }
}
