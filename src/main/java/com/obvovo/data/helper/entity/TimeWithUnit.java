/*
 * Serializable holder of a time amount as text with its full, short and initial unit labels.
 */
package com.obvovo.data.helper.entity;

import java.io.Serializable;

public interface TimeWithUnit extends Serializable {

    /**
     * Время
     */
    String getTime();

    /**
     * Единица измерения
     */
    String getUnit();

    String getShortUnit();

    String getInitial();
}
