/*
 * Defines the OrmLite-mapped row of the order_photo table, one record per stored photo, holding
 * its order id, serial, enterprise grouping and file path. OrderPhotoDaoImpl creates, deletes and
 * lists these rows through the helper's DAO.
 */
package com.evrario.kfc.knight.home.takephoto.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "order_photo")
public class OrderPhoto {
    /**
     * generatedId lets the database assign the id on insert, so leave it 0 for new objects; delete
     * finds the row by this value.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    @DatabaseField(columnName = "serial")
    public String serial;

    @DatabaseField(columnName = "order_id")
    public String orderId;

    /**
     * Stored as an int rather than a boolean; the shown code puts no range on its values.
     */
    @DatabaseField(columnName = "is_enterprise")
    public int isEnterprise;

    @DatabaseField(columnName = "enterprise_group")
    public String enterpriseGroup;

    @DatabaseField(columnName = "enterprise_subgroup")
    public String enterpriseSubGroup;

    @DatabaseField(columnName = "photo_path")
    public String photoPath;

    /**
     * OrmLite needs a no-argument constructor to build objects when it reads rows.
     */
    public OrderPhoto() {
    }

    /**
     * Leaves id at 0 so the database generates it on insert.
     */
    public OrderPhoto(String serial, String orderId, int isEnterprise, String enterpriseGroup,
                      String enterpriseSubGroup, String photoPath) {
        this.serial = serial;
        this.orderId = orderId;
        this.isEnterprise = isEnterprise;
        this.enterpriseGroup = enterpriseGroup;
        this.enterpriseSubGroup = enterpriseSubGroup;
        this.photoPath = photoPath;
    }

    @Override
    public String toString() {
        return "OrderPhoto{" +
                "id=" + id +
                ", serial='" + serial + '\'' +
                ", orderId='" + orderId + '\'' +
                ", isEnterprise=" + isEnterprise +
                ", enterpriseGroup='" + enterpriseGroup + '\'' +
                ", enterpriseSubGroup='" + enterpriseSubGroup + '\'' +
                ", photoPath='" + photoPath + '\'' +
                '}';
    }
}
