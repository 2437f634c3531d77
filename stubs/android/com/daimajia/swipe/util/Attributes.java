/*
 * Stand-in for com.daimajia.swipe.util.Attributes (AndroidSwipeLayout), which no registry serves
 * here: the item manager's mode, of which the app uses Single (one open row at a time).
 */
package com.daimajia.swipe.util;

public class Attributes {

    public enum Mode { Single }
}
