/*
 * Groups a remote WaveDataSource with a WaveHelper, plus a shared DEFAULT_ID constant boxed as a
 * Long.
 */
package app.usecase;

import app.chat.WaveDataSource;
import app.core2.WaveHelper;

public class WaveRepositories {

    public final WaveDataSource remote;
    public WaveHelper local;
    public static final Long DEFAULT_ID = 2L;
    public WaveRepositories(WaveDataSource remote, WaveHelper local) {
        this.remote = remote;
        this.local = local;
    }
}
