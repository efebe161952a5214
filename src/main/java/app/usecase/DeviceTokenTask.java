/*
 * Deletes one message by id through the holder's ChatDao. It reports no result and uses no token.
 */
package app.usecase;

public class DeviceTokenTask implements Runnable {
    public final ChatIdHolder holder;
    public final String messageId;
    public DeviceTokenTask(ChatIdHolder holder, String messageId) {
        this.holder = holder;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        holder.chatDao.deleteMessage(messageId);
    }
}
