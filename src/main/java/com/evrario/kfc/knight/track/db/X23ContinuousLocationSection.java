package com.evrario.kfc.knight.track.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The counters of one stretch of a tracking run, kept until the run is reported. Fields are
 * boxed so that a query-by-example matches only the fields that were set (the owner id).
 */
@DatabaseTable(tableName = "x23_continuous_location_section")
public class X23ContinuousLocationSection {
    /**
     * Stays null until the insert fills in the generated id.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public Integer id;

    /**
     * Indexed because sections are looked up by their owner.
     */
    @DatabaseField(columnName = "owner_id", index = true)
    public Integer ownerId;

    @DatabaseField(columnName = "success_count")
    public Integer successCount;

    @DatabaseField(columnName = "error_count")
    public Integer errorCount;
}
