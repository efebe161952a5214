package app.usecase;

import app.chat.ChatDao;

public class DataCursor {
    public ChatDao store;

    // The second argument does not change what is stored.
    public DataCursor(ChatDao store, int variant) {
        this.store = store;
    }

    /**
     * Returns the stored message count for msisdn, narrowed from long to int by the cast.
     */
    public int countOf(final long msisdn) {
        return (int) store.countMessagesOf(msisdn);
    }

}
