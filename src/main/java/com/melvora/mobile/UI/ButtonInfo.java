/*
 * Holds a button's id and title in package-private fields.
 */
package com.melvora.mobile.UI;

class ButtonInfo {
    int id;
    String title;

}
