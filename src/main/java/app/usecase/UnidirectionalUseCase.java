/*
 * Returns the repository's Unidirectional as it is; the @NonNull marks are annotations only and
 * add no runtime check.
 */
package app.usecase;

import androidx.annotation.NonNull;

import app.chat.WaveDataSource;
import com.obvovo.data.entity.Unidirectional;

public class UnidirectionalUseCase {

    @NonNull
    public final WaveDataSource repository;

    public UnidirectionalUseCase(@NonNull WaveDataSource repository) {
        this.repository = repository;
    }

    @NonNull
    public Unidirectional getUnidirectional() {
        return repository.getUnidirectional();
    }
}
