package com.melvora.mobile.Model;

/**
 * One predicted arrival: its direction, the minutes until it and whether a layover affects it.
 */
public class Value {

    private Direction direction;
    private Integer minutes;
    private Boolean affectedByLayover;

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public Integer getMinutes() {
        return minutes;
    }

    public Boolean isAffectedByLayover() {
        return affectedByLayover;
    }
}
