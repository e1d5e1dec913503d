/*
 * Stores the user's profile in the MissUser table, one column per annotated field. Every value
 * except expirytime is kept as text, so readers must parse the numbers and flags themselves.
 * NovelCityView reads like from here only for a logged-in user.
 */
package com.ixverix.read.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

/**
 * The signed-in user (or the guest "yk_..." user).
 */
@DatabaseTable(tableName = "MissUser")
public class MissUser extends BaseOrmModel {

    @DatabaseField
    public String userName;

    @DatabaseField
    public String nickName;

    @DatabaseField
    public String phoneNumber;

    /**
     * Avatar URL.
     */
    @DatabaseField
    public String photo;

    /**
     * "0" or "1".
     */
    @DatabaseField
    public String sex;

    @DatabaseField
    public String birthday;

    @DatabaseField
    public String city;

    /**
     * Liked category ids, comma separated.
     */
    @DatabaseField
    public String like;

    /**
     * "1" for a VIP, "0" otherwise.
     */
    @DatabaseField
    public String isVip;

    /**
     * End of the VIP time, in ms.
     */
    @DatabaseField
    public long expirytime;

    /**
     * Coin balance, a whole number.
     */
    @DatabaseField
    public String coins;
}
