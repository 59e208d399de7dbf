/*
 * A bean for one user's profile, with a no-argument constructor and one get/set pair per field.
 * Every field except enableJob is a reference and stays null until it is set.
 */
package com.fenvivio.dronebuddy.models;

import java.io.Serializable;

/**
 * The profile stored at User/{uid}.
 */
public class UserProfile implements Serializable {
    private String displayName;
    private String email;
    private String droneBase;
    private String droneModel;
    private String socialLink;
    /**
     * A primitive, so a profile that never set it reads false. Its accessors are isEnableJob and
     * setEnableJob, which makes the bean property name enableJob.
     */
    private boolean enableJob;
    private String deviceName;

    /**
     * Leaves every field at its default; callers fill the profile through the setters.
     */
    public UserProfile() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDroneBase() {
        return droneBase;
    }

    public void setDroneBase(String droneBase) {
        this.droneBase = droneBase;
    }

    public String getDroneModel() {
        return droneModel;
    }

    public void setDroneModel(String droneModel) {
        this.droneModel = droneModel;
    }

    public String getSocialLink() {
        return socialLink;
    }

    public void setSocialLink(String socialLink) {
        this.socialLink = socialLink;
    }

    public boolean isEnableJob() {
        return enableJob;
    }

    public void setEnableJob(boolean enableJob) {
        this.enableJob = enableJob;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
