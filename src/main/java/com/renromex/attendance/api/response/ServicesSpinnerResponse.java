/*
 * Reply mapped from JSON by Gson, carrying status, message, date and authentication, plus a bill
 * reminder value, a date type, loyalty settings (an on/off int, a per-coin rate, maximum and
 * minimum points and the member's points) and a Results list of dropdown definitions. Each Results
 * entry gives a label, value type, required flag, staff access text and dropdown index. It also
 * lists LabelDataSetValue options whose toString returns the option name, so a list of options
 * prints as their names.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServicesSpinnerResponse {


    /**
     * Bill_Reminder, dateType and loyalityOnOff are primitive ints, so each reads as 0 when the
     * JSON leaves it out.
     */
    @SerializedName("Bill_Reminder")
    private int Bill_Reminder;
    @SerializedName("Status")
    private boolean Status;
    @SerializedName("Message")
    private String Message;
    @SerializedName("Date")
    private String Date;
    @SerializedName("Authentication")
    private String Authentication;

    @SerializedName("Datetype")
    private int dateType;

    @SerializedName("loyalityOnOff")
    private int loyalityOnOff;

    /**
     * These initializers run in the no-argument constructor that Gson uses, so absent keys leave
     * the rate and the points at zero. perCoinRate and memberPoint accept fractions such as 0.5,
     * while maxPoint and minPoint are ints, and a fractional JSON value there fails to parse.
     */
    @SerializedName("perCoinRate")
    private double perCoinRate = 0.0;

    @SerializedName("maxPoint")
    private int maxPoint = 0;

    @SerializedName("minPoint")
    private int minPoint = 0;

    @SerializedName("memberPoint")
    private double memberPoint = 0.0;

    public int getLoyalityOnOff() {
        return loyalityOnOff;
    }

    public void setLoyalityOnOff(int loyalityOnOff) {
        this.loyalityOnOff = loyalityOnOff;
    }

    public double getPerCoinRate() {
        return perCoinRate;
    }

    public void setPerCoinRate(double perCoinRate) {
        this.perCoinRate = perCoinRate;
    }

    public int getMaxPoint() {
        return maxPoint;
    }

    public void setMaxPoint(int maxPoint) {
        this.maxPoint = maxPoint;
    }

    public int getMinPoint() {
        return minPoint;
    }

    public void setMinPoint(int minPoint) {
        this.minPoint = minPoint;
    }

    public double getMemberPoint() {
        return memberPoint;
    }

    public void setMemberPoint(double memberPoint) {
        this.memberPoint = memberPoint;
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    /**
     * This field is declared between the methods but is still an ordinary instance field; it is
     * null when the key is absent, and its name is shared with the nested Results type.
     */
    @SerializedName("Results")
    private List<Results> Results;




    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }


    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getAuthentication() {
        return Authentication;
    }

    public void setAuthentication(String authentication) {
        Authentication = authentication;
    }

    public List<Results> getResults() {
        return Results;
    }

    public void setResults(List<Results> Results) {
        this.Results = Results;
    }

    public int getBill_Reminder() {
        return Bill_Reminder;
    }

    /**
     * The parameter billReminder differs from the field name Bill_Reminder, so the assignment
     * needs no this. prefix.
     */
    public void setBill_Reminder(int billReminder) {
        Bill_Reminder = billReminder;
    }


    /**
     * One dropdown definition; requiredSts and dropdownIndex read as 0 when absent, and
     * labelDataSetValue reads as null.
     */
    public static class Results {
        @SerializedName("dropdownIndex")
        private int dropdownIndex;
        @SerializedName("valueType")
        private String valueType;
        @SerializedName("labelName")
        private String labelName;
        @SerializedName("requiredSts")
        private int requiredSts;
        /**
         * staffAccess is kept as a raw string, and nothing here interprets it.
         */
        @SerializedName("staffAccess")
        private String staffAccess;
        @SerializedName("labelDataSetValue")
        private List<LabelDataSetValue> labelDataSetValue;

        public String getStaffAccess() {
            return staffAccess;
        }

        public void setStaffAccess(String staffAccess) {
            this.staffAccess = staffAccess;
        }

        public int getRequiredSts() {
            return requiredSts;
        }

        public void setRequiredSts(int requiredSts) {
            this.requiredSts = requiredSts;
        }

        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }

        public String getValueType() {
            return valueType;
        }

        public void setValueType(String valueType) {
            this.valueType = valueType;
        }

        public int getDropdownIndex() {
            return dropdownIndex;
        }

        public void setDropdownIndex(int dropdownIndex) {
            this.dropdownIndex = dropdownIndex;
        }

        public List<LabelDataSetValue> getLabelDataSetValue() {
            return labelDataSetValue;
        }

        public void setLabelDataSetValue(List<LabelDataSetValue> labelDataSetValue) {
            this.labelDataSetValue = labelDataSetValue;
        }

        /**
         * One option of a dropdown, with a name, id, percentage and two placeholder strings;
         * unlike the option type in the form response, it does not implement Serializable.
         */
        public static class LabelDataSetValue{
            @SerializedName("name")
            private String name;
            @SerializedName("id")
            private String id;

            /**
             * A double, so JSON values such as 12 and 12.5 both map directly; an absent key gives
             * 0.0.
             */
            @SerializedName("percentage")
            private double percentage;

            @SerializedName("placeholder")
            private String placeholder;

            @SerializedName("placeholder2")
            private String placeholder2;

            public double getPercentage() {
                return percentage;
            }

            public void setPercentage(double percentage) {
                this.percentage = percentage;
            }

            public String getPlaceholder() {
                return placeholder;
            }

            public void setPlaceholder(String placeholder) {
                this.placeholder = placeholder;
            }

            public String getPlaceholder2() {
                return placeholder2;
            }

            public void setPlaceholder2(String placeholder2) {
                this.placeholder2 = placeholder2;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            /**
             * Returns name, so code that shows the option through toString shows its name, and the
             * result is null when the JSON had no name.
             */
            @Override
            public String toString() {
                return name;
            }
        }
    }

}
