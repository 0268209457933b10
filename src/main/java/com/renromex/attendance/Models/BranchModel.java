/*
 * Holds one branch's profile as plain string properties, each with a getter and setter. These
 * cover names, location and address, mail and mobile, image and logo references, display colors,
 * start and end times, a date, a page id, a website and coordinates. Every field starts as an
 * empty string, so a getter returns "" rather than null until a setter runs, though setters accept
 * null. Nothing is parsed or checked here: times, colors and coordinates stay as the text they
 * were given.
 */
package com.renromex.attendance.Models;

public class BranchModel {

    String mnmail = "";
    public String getMnmail() {
        return mnmail;
    }
    public void setMnmail(String value) {
        this.mnmail = value;
    }


    /**
     * StartTime and EndTime are stored separately as text, and nothing checks their order or
     * format.
     */
    String StartTime = "";
    public String getStartTime() {
        return StartTime;
    }
    public void setStartTime(String value) {
        this.StartTime = value;
    }

    String EndTime = "";
    public String getEndTime() {
        return EndTime;
    }
    public void setEndTime(String value) {
        this.EndTime = value;
    }

    String BussinessName = "";
    public String getBussinessName() {
        return BussinessName;
    }
    public void setBussinessName(String value) {
        this.BussinessName = value;
    }

    String Location = "";
    public String getLocation() {
        return Location;
    }
    public void setLocation(String value) {
        this.Location = value;
    }

    String address = "";
    public String getAddress() {
        return address;
    }
    public void setAddress(String value) {
        this.address = value;
    }

    String mail = "";
    public String getMail() {
        return mail;
    }
    public void setMail(String value) {
        this.mail = value;
    }

    /**
     * Image, Logo and Frontimg are independent strings. Setting one leaves the others unchanged.
     */
    String Image = "";
    public String getImage() {
        return Image;
    }
    public void setImage(String value) {
        this.Image = value;
    }

    String Logo = "";
    public String getLogo() {
        return Logo;
    }
    public void setLogo(String value) {
        this.Logo = value;
    }

    String Frontimg = "";
    public String getFrontimg() {
        return Frontimg;
    }
    public void setFrontimg(String value) {
        this.Frontimg = value;
    }

    /**
     * Frontcolor and Textcolor stay as text, and nothing here turns them into color values. Code
     * that applies them must parse them and handle the empty default.
     */
    String Frontcolor = "";
    public String getFrontcolor() {
        return Frontcolor;
    }
    public void setFrontcolor(String value) {
        this.Frontcolor = value;
    }

    String Textcolor = "";
    public String getTextcolor() {
        return Textcolor;
    }
    public void setTextcolor(String value) {this.Textcolor = value;}

    String Date = "";
    public String getDate() {
        return Date;
    }
    public void setDate(String value) {this.Date = value;}

    String mobile = "";
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    String fbpageid = "";
    public String getFbpageid() {
        return fbpageid;
    }
    public void setFbpageid(String fbpageid) {
        this.fbpageid = fbpageid;
    }

    String website = "";
    public String getWebsite() {
        return website;
    }
    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Latitude and Longitude are strings too, so any map or distance use must parse them first and
     * handle the empty default.
     */
    String Latitude = "";
    public String getLatitude() {
        return Latitude;
    }
    public void setLatitude(String value) {this.Latitude = value;}

    String Longitude = "";
    public String getLongitude() {
        return Longitude;
    }
    public void setLongitude(String value) {this.Longitude = value;}
}
