/*
 * Produces one canned reply for WendyChatResponseHandler when run, cycling through the handler's
 * responses with a counter kept in user settings.
 */
package app.core2;

import com.obvovo.data.entity.ChatMessage;

public class WendyResponseTask implements Runnable {
    public final WendyChatResponseHandler handler;
    public final long senderId;
    public final String text;

    public WendyResponseTask(WendyChatResponseHandler handler, long senderId, String text) {
        this.handler = handler;
        this.senderId = senderId;
        this.text = text;
    }

    @Override
    public void run() {
        long time = handler.timeFormatter.currentTimeMillis();
        final String replyId = String.valueOf(time);
        String[] responses = handler.responses;
        // Change sequentially the responses of Wendy
        int updateCount = handler.userSession.getUpdateCount();
        int nextCount = updateCount + 1;
        // The counter wraps to 0 at the array length. For example, with 3 responses, a stored
        // count of 2 shows the third response and stores 0.
        if (nextCount >= handler.responses.length) {
            nextCount = 0;
        }
        // Change for next time
        handler.userSession.setUpdateCount(nextCount);

        String currentText = responses[updateCount];
        String current = String.valueOf(senderId);
        // The member name goes into the same constructor position that onEntryAdded fills with the
        // own msisdn.
        ChatMessage reply = new ChatMessage(replyId, time, currentText, current, text);
        reply.setSent(true);
        handler.saveAndBroadcast(reply);
    }
}
