/*
 * Marks one chat as read through the holder's ChatDao. It deletes nothing and reports no result.
 */
package app.usecase;

public class DeleteChatTask implements Runnable {
    public final ChatIdHolder holder;
    public final long chatId;

    public DeleteChatTask(ChatIdHolder holder, long chatId) {
        this.holder = holder;
        this.chatId = chatId;
    }

    @Override
    public void run() {
        holder.chatDao.markChatRead(chatId);
    }
}
