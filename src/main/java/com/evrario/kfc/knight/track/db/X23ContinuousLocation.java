/*
 * Maps one row of the x23_continuous_location table through ORMLite. Each row has a generated id,
 * an owner string used for lookups, success and error counters, a track id and two int upload
 * flags. The DAO wrappers create rows, find them by owner, update them and delete them by id, and
 * section rows refer back to a record through its id. Every column has a plain getter and setter.
 */
package com.evrario.kfc.knight.track.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "x23_continuous_location")
public class X23ContinuousLocation {
    /**
     * The database assigns this on create and ORMLite writes it back; a new object holds 0 until
     * then. Update and delete find the row by this value.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;

    @DatabaseField(columnName = "owner")
    public String owner;

    @DatabaseField(columnName = "success_count")
    public int successCount;

    @DatabaseField(columnName = "error_count")
    public int errorCount;

    @DatabaseField(columnName = "track_id")
    public String trackId;

    /**
     * Both upload flags start at 0 on every new object, so a record inserted without setting them
     * stores 0.
     */
    @DatabaseField(columnName = "start_action_uploaded")
    public int startActionUploaded = 0;

    @DatabaseField(columnName = "stop_action_uploaded")
    public int stopActionUploaded = 0;

    public int getId() {
        return id;
    }

    /**
     * The delete wrapper calls this on an empty object to build its key. Changing the id of a
     * stored record makes a later update target a different row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * getByOwner matches on this value; a null or empty owner makes that lookup return an empty
     * list without querying.
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public int getStartActionUploaded() {
        return startActionUploaded;
    }

    public void setStartActionUploaded(int startActionUploaded) {
        this.startActionUploaded = startActionUploaded;
    }

    public int getStopActionUploaded() {
        return stopActionUploaded;
    }

    public void setStopActionUploaded(int stopActionUploaded) {
        this.stopActionUploaded = stopActionUploaded;
    }

    @Override
    public String toString() {
        return "X23ContinuousLocation{" +
                "id=" + id +
                ", owner='" + owner + '\'' +
                ", trackId='" + trackId + '\'' +
                ", successCount=" + successCount +
                ", errorCount=" + errorCount +
                ", startActionUploaded=" + startActionUploaded +
                ", stopActionUploaded=" + stopActionUploaded +
                '}';
    }
}
