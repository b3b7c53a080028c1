/*
 * Plain holder of one saved setting's values, serialized with its fields as they stand.
 */
package com.solsalin.wuyuzhou.xiaodong.bean;

import java.io.Serializable;

/** One saved setting: stored as JSON under "memorydata" and passed back as an intent extra. */
public class MemoryBean implements Serializable {
    /**
     * name can be set but has no getter here; it is still part of the serialized form.
     */
    private String name;
    private String gear;
    private int speed;
    /**
     * MemoryAdapter reads 1 as on and any other value as off.
     */
    private int light;
    /**
     * MemoryAdapter reads 0 as left and any other value as right.
     */
    private int hand;
    private String img_path;

    public void setName(String name) {
        this.name = name;
    }

    public String getGear() {
        return gear;
    }

    public void setGear(String gear) {
        this.gear = gear;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public int getHand() {
        return hand;
    }

    public void setHand(int hand) {
        this.hand = hand;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }
}
