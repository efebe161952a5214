package com.obvovo.data.entity;

import java.io.Serializable;

/**
 * Base interface for data entity classes
 */
public interface BaseEntity extends Serializable {

    /**
     * Shared sentinel id for entities that have no id.
     */
    long EMPTY_ID = -1;

}
