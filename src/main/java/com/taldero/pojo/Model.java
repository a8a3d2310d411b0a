/*
 * Serializable holder of a model's body measurements and a rating, read and written only through
 * unchecked getters and setters. Like the other entity classes it declares no serialVersionUID.
 */
package com.taldero.pojo;

import java.io.Serializable;

// 模特实体类
public class Model implements Serializable {
    private int height; // 身高
    private int weight; // 体重
    private int chestline; //胸围
    private int waistline; // 腰围
    private int hipline; //臀围
    private float score; // 评分

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getChestline() {
        return chestline;
    }

    public void setChestline(int chestline) {
        this.chestline = chestline;
    }

    public int getWaistline() {
        return waistline;
    }

    public void setWaistline(int waistline) {
        this.waistline = waistline;
    }

    public int getHipline() {
        return hipline;
    }

    public void setHipline(int hipline) {
        this.hipline = hipline;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        // A float score here, while CommentIndex keeps an int score.
        this.score = score;
    }

}
