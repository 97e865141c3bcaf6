/*
 * Declares insert, update, delete and an owner lookup for continuous-location records;
 * X23ContinuousLocationDaoImpl implements it with ORMLite.
 */
package com.evrario.kfc.knight.track.db;

import java.util.List;

public interface X23ContinuousLocationDao {
    void insert(X23ContinuousLocation record);

    List<X23ContinuousLocation> getByOwner(String owner);

    void delete(X23ContinuousLocation record);

    void update(X23ContinuousLocation record);
}
