package app.model;

import java.io.Serializable;

/**
 * 可序列化的数据接口
 */
public interface PersistableData extends Serializable {

}
