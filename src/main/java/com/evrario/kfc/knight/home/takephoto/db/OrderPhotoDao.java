package com.evrario.kfc.knight.home.takephoto.db;

import java.util.List;

/**
 * description: Order Photo Dao <br>
 */
public interface OrderPhotoDao {
    /**
     * 添加记录
     */
    void insert(OrderPhoto photo);

    /**
     * 删除记录
     */
    void delete(OrderPhoto photo);

    /**
     * 获取所有记录
     */
    List<OrderPhoto> getAll();
}
