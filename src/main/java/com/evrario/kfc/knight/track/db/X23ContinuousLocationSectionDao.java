/*
 * Declares insert, an owner lookup and a bulk delete for section rows tied to a
 * continuous-location record.
 */
package com.evrario.kfc.knight.track.db;

import java.util.List;

public interface X23ContinuousLocationSectionDao {
    void insert(X23ContinuousLocationSection sec);

    List<X23ContinuousLocationSection> getByOwner(X23ContinuousLocation owner);

    void deleteByOwner(X23ContinuousLocation owner);
}
