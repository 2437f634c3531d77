/*
 * Holds terms text in a single public string field named terms.
 */
package com.melvora.mobile.data;

public class TermText {

    public String terms;
}
