/*
 * A plain bean: a public no-argument constructor with one get/set pair per field, named after the
 * fields as they stand, including site_info and longtitude. Serializable lets a site be put into
 * an Intent or Bundle. Identity rests on documentId alone, so two sites that differ in every other
 * field still compare equal once their ids match.
 */
package com.fenvivio.dronebuddy.models;

import java.io.Serializable;

/**
 * A flying site stored in the FlyingSites collection. Two copies of one stored site are equal, as
 * equality goes by documentId.
 */
public class SubmitSite implements Serializable {
    private String name;
    private String site_info;
    private String site_url;
    private String img_url;
    /**
     * Joined with ", ", e.g. "FPV, Racing".
     */
    private String types;
    /**
     * The coordinates are boxed, so an unset value stays null instead of reading as 0.0. Unboxing
     * a null into a double throws NullPointerException.
     */
    private Double latitude;
    private Double longtitude;
    private String address;
    private String documentId;
    /**
     * Nullable: a site with no count returns null, and unboxing it into an int throws.
     */
    private Integer favoriteNum;
    private String reviewStatus;
    private String submitUserUid;
    private String geohash;

    public SubmitSite() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSite_info() {
        return site_info;
    }

    public void setSite_info(String site_info) {
        this.site_info = site_info;
    }

    public String getSite_url() {
        return site_url;
    }

    public void setSite_url(String site_url) {
        this.site_url = site_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(Double longtitude) {
        this.longtitude = longtitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public Integer getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(Integer favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public String getSubmitUserUid() {
        return submitUserUid;
    }

    public void setSubmitUserUid(String submitUserUid) {
        this.submitUserUid = submitUserUid;
    }

    public String getGeohash() {
        return geohash;
    }

    public void setGeohash(String geohash) {
        this.geohash = geohash;
    }

    @Override
    public boolean equals(Object o) {
        // An object with a null documentId equals only itself, so unsaved sites in a HashSet never
        // collapse into one.
        if (this == o) return true;
        if (!(o instanceof SubmitSite)) return false;
        // Name, coordinates and status are ignored. Adding an edited copy to a HashSet that
        // already holds the same documentId keeps the old object, and add returns false.
        return documentId != null && documentId.equals(((SubmitSite) o).documentId);
    }

    @Override
    public int hashCode() {
        // 0 for a null id matches equals, which treats each id-less site as distinct and lets them
        // share one bucket.
        return documentId == null ? 0 : documentId.hashCode();
    }
}
