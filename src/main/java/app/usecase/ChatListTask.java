package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

import java.util.List;

/**
 * Runnable that fetches the countries (GET /countries/) and passes the returned value to the callback as a List.
 */
public class ChatListTask implements Runnable{
    public final ChatHolder holder;
    public final ResultCallback callback;
    
    public ChatListTask(ChatHolder holder, ResultCallback callback) {
        this.holder = holder;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        ValueHolder valueHolder = holder.userSession.getCountries();
        // Only status 200 is success. The value is cast to a raw List.
        if (valueHolder != null && valueHolder.getFlags() == 200) {
            callback.onSuccess((List) valueHolder.value);
        } else {
            callback.onFailure(new WaveErrors(valueHolder.getFlags()));
        }
    }
}
