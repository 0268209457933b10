/*
 * Groups business logins under a city. A BranchClass holds a city id and name plus a list of
 * LoginModel records, each describing one login with its business, location, ids, text, type and
 * staff rights. All string fields start as empty strings and the list starts empty, so a fresh
 * object has no null values until a setter stores one. toString returns the city name, so any
 * display that relies on toString shows the city.
 */
package com.renromex.attendance.Models;

import java.util.ArrayList;

public class BranchClass {
    String cityId = "";
    String cityName = "";
    /**
     * getLoginModels returns this same list rather than a copy, so adding to the result changes
     * the branch. setLoginModels replaces the list and can set it to null.
     */
    ArrayList<LoginModel> loginModels = new ArrayList<>();

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public ArrayList<LoginModel> getLoginModels() {
        return loginModels;
    }

    public void setLoginModels(ArrayList<LoginModel> loginModels) {
        this.loginModels = loginModels;
    }

    public static class LoginModel {

        String BussinesId = "";
        String BussinessName = "";
        String Location = "";
        String LoginID = "";
        String StaffLoginID = "";
        /**
         * Starts at -1 until set, so "not set" differs from a real value of 0.
         */
        int staffRights = -1;
        String LoginText = "";
        String LoginType = "";

        public int getStaffRights() {
            return staffRights;
        }

        public void setStaffRights(int staffRights) {
            this.staffRights = staffRights;
        }

        public String getBussinesId() {
            return BussinesId;
        }

        public void setBussinesId(String bussinesId) {
            this.BussinesId = bussinesId;
        }

        public String getBussinessName() {
            return BussinessName;
        }

        public void setBussinessName(String bussinessName) {
            this.BussinessName = bussinessName;
        }

        public String getLocation() {
            return Location;
        }

        public void setLocation(String location) {
            this.Location = location;
        }

        public String getLoginID() {
            return LoginID;
        }

        public void setLoginID(String loginID) {
            this.LoginID = loginID;
        }

        public String getLoginText() {
            return LoginText;
        }

        public void setLoginText(String loginText) {
            this.LoginText = loginText;
        }

        public String getLoginType() {
            return LoginType;
        }

        public void setLoginType(String loginType) {
            this.LoginType = loginType;
        }

        public String getStaffLoginID() {
            return StaffLoginID;
        }

        /**
         * The setter name differs from the getter getStaffLoginID, but both use the same
         * StaffLoginID field.
         */
        public void setLoginStaffID(String logginstaffID) {
            this.StaffLoginID = logginstaffID;
        }
    }

    @Override
    public String toString() {
        return cityName;
    }


}
