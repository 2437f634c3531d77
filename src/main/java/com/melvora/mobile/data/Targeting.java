/*
 * Holds an array of Route objects in its single public field, routes.
 */
package com.melvora.mobile.data;

public class Targeting {

    public Route[] routes;
}
