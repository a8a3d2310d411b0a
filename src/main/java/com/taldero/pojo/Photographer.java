/*
 * Serializable holder of a photographer's equipment text and a float score, with plain getters and
 * setters.
 */
package com.taldero.pojo;

import java.io.Serializable;

// 摄影师实体类
public class Photographer implements Serializable {
    private String equipment; // 摄影器材
    private float score; // 分数

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
