/*
 * Stores one cached block of transit JSON as a Realm row, tagged with its key, master key, agency
 * name and agency revision. The app writes all five fields through setters but has a plain getter
 * only for rev. The other values are read back through the realmGet$ methods.
 */
package com.melvora.mobile.Model;

import io.realm.RealmObject;
import io.realm.SavedTransitDataRealmProxyInterface;

/**
 * Cached transit data (JSON) under a key, with the agency revision it was saved at. masterKey
 * tags the rows of the cache ("transit").
 */
public class SavedTransitData extends RealmObject implements SavedTransitDataRealmProxyInterface {

    private String key;
    private String masterKey;
    private String agencyName;
    /**
     * A primitive int, so a row saved without setRev holds 0.
     */
    private int rev;
    /**
     * Kept as a String of JSON text, and nothing here parses or checks it.
     */
    private String data;

    public int getRev() {
        return rev;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMasterKey(String masterKey) {
        this.masterKey = masterKey;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public void setRev(int rev) {
        this.rev = rev;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String realmGet$agencyName() {
        return agencyName;
    }

    @Override
    public String realmGet$data() {
        return data;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$masterKey() {
        return masterKey;
    }

    @Override
    public int realmGet$rev() {
        return rev;
    }

    @Override
    public void realmSet$agencyName(String value) {
        agencyName = value;
    }

    @Override
    public void realmSet$data(String value) {
        data = value;
    }

    @Override
    public void realmSet$key(String value) {
        key = value;
    }

    @Override
    public void realmSet$masterKey(String value) {
        masterKey = value;
    }

    @Override
    public void realmSet$rev(int value) {
        rev = value;
    }
}
