/*
 * Holds one agency's id, name, contact details, SMS settings, revision number and location as
 * fields read through getters. Only id and name have setters.
 */
package com.melvora.mobile.Model;

/**
 * An agency as the agencies endpoints and predictions carry it.
 */
public class Agency {

    private String id;
    private String name;
    private String logo;
    private String phone;
    private String website;
    private String scheduleUrl;
    private String smsKeyword;
    private String smsPrefix;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int rev;
    /**
     * A Boolean wrapper, so the getter returns null when the value was never set. Callers must
     * check for null before unboxing it.
     */
    private Boolean allowsSelectionByStopCode;
    private Location location;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    public String getScheduleUrl() {
        return scheduleUrl;
    }

    public String getSmsKeyword() {
        return smsKeyword;
    }

    public String getSmsPrefix() {
        return smsPrefix;
    }

    public int getRev() {
        return rev;
    }

    public Boolean getAllowsSelectionByStopCode() {
        return allowsSelectionByStopCode;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * A static nested type, so a Location can exist without an Agency. Its three fields have
     * getters only.
     */
    public static class Location {

        private String city;
        private String state;
        private String postal;

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getPostal() {
            return postal;
        }
    }
}
