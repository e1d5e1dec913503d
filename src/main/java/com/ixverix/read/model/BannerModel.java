/*
 * A plain holder for one home banner; NovelCityView casts each loadBanners result to this type.
 */
package com.ixverix.read.model;

import com.quavatra.base.db.BaseOrmModel;

/**
 * A home banner: the novel it opens, its picture and text.
 */
public class BannerModel extends BaseOrmModel {

    public String novelId;

    public String imgUrl;

    public String desc;
}
