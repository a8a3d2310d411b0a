/*
 * Serializable holder of a map point's name, city and address, each read and written through plain
 * accessors; being Serializable, it can be put into an Intent or Bundle extra.
 */
package com.taldero.pojo;

import java.io.Serializable;

// 地图兴趣点实体类
public class MapPOI implements Serializable {
    private String name;
    private String city;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
