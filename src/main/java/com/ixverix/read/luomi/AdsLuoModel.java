/*
 * Holds one ad's fields as LuoMiBanner parses them; the fields are package-private, and the banner
 * reads and writes them directly.
 */
package com.ixverix.read.luomi;

import java.io.Serializable;

public class AdsLuoModel implements Serializable {
    String imgurl;
    String title;
    String click_url;
    String count_url;
    String wenzi2;
    int width;
    int height;
    String mediaid;
    String planid;
    String gotourl;
    String key;
    String sdown_url;
    String edown_url;
    String finish_url;
    String is_link;
}
