/*
 * Describes a dynamic form sent as JSON: tabs (Results) hold sections (TabDetails), sections hold
 * field definitions (DataSetValue), and fields hold options (LabelDataSetValue). Each option may
 * carry another TabDetails, so nesting has no fixed depth. Gson builds the tree from the
 * @SerializedName keys, and the top level also carries a link with its Params list, an error text,
 * a profile image and a Signature value. The only logic is DataSetValue.setLabelDataSetValue,
 * which flattens the options into parallel id and name lists. Gson sets fields directly, so those
 * lists fill only when code calls that setter. Every class is Serializable.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FormResponse implements Serializable{

    @SerializedName("Date")
    private String Date;
    @SerializedName("Authentication")
    private String Authentication;
    /**
     * Null if the reply has no Results key, and each element is one tab.
     */
    @SerializedName("Results")
    private List<Results> Results;

    /**
     * addUrlLink arrives together with addUrlLinkParam: the link string, plus a list of Params
     * entries each wrapping one parameter string.
     */
    @SerializedName("addUrlLink")
    private String urlLink;

    @SerializedName("addUrlLinkParam")
    private List<Params> params;

    /**
     * The error text is kept beside the form data, and the class neither clears nor checks one
     * based on the other.
     */
    @SerializedName("Error")
    private String error;

    /**
     * The empty-string default survives when the reply has no profileImage key, because Gson runs
     * the no-argument constructor first.
     */
    @SerializedName("profileImage")
    private String profileImage="";

    /**
     * The Signature key arrives as an int and is 0 when missing. The class gives no meaning to any
     * particular value.
     */
    @SerializedName("Signature")
    private int signed;

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }

    public List<Params> getParams() {
        return params;
    }

    public void setParams(List<Params> params) {
        this.params = params;
    }

    public int getSigned() {
        return signed;
    }

    public void setSigned(int signed) {
        this.signed = signed;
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

    public List<FormResponse.Results> getResults() {
        return Results;
    }

    public void setResults(List<FormResponse.Results> results) {
        Results = results;
    }


    /**
     * One tab of the form: its name, a raw int display value and its sections in tabDetails.
     */
    public static class Results implements Serializable {
        @SerializedName("tabName")
        private String tabName;

        /**
         * Kept as a raw int, and nothing here interprets it. It is 0 when absent.
         */
        @SerializedName("tabDisplaysts")
        private int tabDisplaysts;

        @SerializedName("tabDetails")
        private List<TabDetails> tabDetails;


        public String getTabName() {
            return tabName;
        }

        public void setTabName(String tabName) {
            this.tabName = tabName;
        }

        public int getTabDisplaysts() {
            return tabDisplaysts;
        }

        public void setTabDisplaysts(int tabDisplaysts) {
            this.tabDisplaysts = tabDisplaysts;
        }

        public List<TabDetails> getTabDetails() {
            return tabDetails;
        }

        public void setTabDetails(List<TabDetails> tabDetails) {
            this.tabDetails = tabDetails;
        }

        /**
         * A titled group of fields. The same type is reused as LabelDataSetValue.subSetValue,
         * which is how an option can open a further group of fields.
         */
        public static class TabDetails implements Serializable{
            @SerializedName("title")
            private String title;

            @SerializedName("insideDisplaySts")
            private int insideDisplaySts;

            @SerializedName("dataSetValue")
            private List<DataSetValue> dataSetValue;


            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getInsideDisplaySts() {
                return insideDisplaySts;
            }

            public void setInsideDisplaySts(int insideDisplaySts) {
                this.insideDisplaySts = insideDisplaySts;
            }

            public List<DataSetValue> getDataSetValue() {
                return dataSetValue;
            }

            public void setDataSetValue(List<DataSetValue> dataSetValue) {
                this.dataSetValue = dataSetValue;
            }

            /**
             * One form field definition. Most of its values are raw ints or strings from the JSON,
             * while idList and nameList are derived in code from labelDataSetValue.
             */
            public static class DataSetValue implements Serializable{

                /**
                 * The JSON key is Datetype with a capital D, so the annotation has to keep that
                 * exact spelling for the value to be read.
                 */
                @SerializedName("Datetype")
                private int dateType;

                @SerializedName("labelParameter")
                private String labelParameter;

                @SerializedName("labelName")
                private String labelName;

                @SerializedName("inputType")
                private int inputType;

                @SerializedName("labelDisplaySts")
                private int labelDisplaySts;

                @SerializedName("requiredSts")
                private int requiredSts;

                @SerializedName("staffAccess")
                private String staffAccess;

                @SerializedName("valueType")
                private String valueType;

                /**
                 * editValue starts empty and readOnlyValue starts false, and each keeps its start
                 * value when its key is absent.
                 */
                @SerializedName("editValue")
                private String editValue="";

                @SerializedName("readOnlyValue")
                private Boolean readOnlyValue=false;

                @SerializedName("dropdownIndex")
                private int dropdownIndex;

                /**
                 * A list of ints read straight from JSON, null when absent. Nothing here checks
                 * the values against the size of labelDataSetValue.
                 */
                @SerializedName("subSetIndex")
                private List<Integer> subSetIndex;

                /**
                 * Here the JSON key is labelControlParam, while LabelDataSetValue maps its own
                 * labelControl field to the key labelControl, so the two are separate values.
                 */
                @SerializedName("labelControlParam")
                private String labelControl;

                public int getDateType() {
                    return dateType;
                }

                public void setDateType(int dateType) {
                    this.dateType = dateType;
                }

                public String getEditValue() {
                    return editValue;
                }

                public void setEditValue(String editValue) {
                    this.editValue = editValue;
                }

                public Boolean isReadOnlyValue() {
                    return readOnlyValue;
                }

                public void setReadOnlyValue(Boolean readOnlyValue) {
                    this.readOnlyValue = readOnlyValue;
                }

                public String getStaffAccess() {
                    return staffAccess;
                }

                public void setStaffAccess(String staffAccess) {
                    this.staffAccess = staffAccess;
                }

                /**
                 * These lists have no annotation but are neither transient nor static. Gson
                 * therefore reads keys named idList and nameList if a reply has them, and writes
                 * them out when serializing. After parsing they hold only what such keys supplied,
                 * or stay empty from these initializers.
                 */
                private ArrayList<String> idList= new ArrayList<>();
                private ArrayList<String> nameList= new ArrayList<>();

                public void setIdList(ArrayList<String> idList) {
                    this.idList = idList;
                }

                public void setNameList(ArrayList<String> nameList) {
                    this.nameList = nameList;
                }

                /**
                 * Returns the live list rather than a copy, so a caller's changes are seen by
                 * every later reader of the same object.
                 */
                public ArrayList<String> getIdList() {
                    return idList;
                }

                public ArrayList<String> getNameList() {
                    return nameList;
                }

                public String getLabelControl() {
                    return labelControl;
                }

                public void setLabelControl(String labelControl) {
                    this.labelControl = labelControl;
                }

                public List<Integer> getSubSetIndex() {
                    return subSetIndex;
                }

                public void setSubSetIndex(List<Integer> subSetIndex) {
                    this.subSetIndex = subSetIndex;
                }

                public int getDropdownIndex() {
                    return dropdownIndex;
                }

                public void setDropdownIndex(int dropdownIndex) {
                    this.dropdownIndex = dropdownIndex;
                }

                /**
                 * The options for this field. Gson fills this field directly and leaves idList and
                 * nameList untouched.
                 */
                @SerializedName("labelDataSetValue")
                private List<LabelDataSetValue> labelDataSetValue;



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

                public int getRequiredSts() {
                    return requiredSts;
                }

                public void setRequiredSts(int requiredSts) {
                    this.requiredSts = requiredSts;
                }

                public int getLabelDisplaySts() {
                    return labelDisplaySts;
                }

                public void setLabelDisplaySts(int labelDisplaySts) {
                    this.labelDisplaySts = labelDisplaySts;
                }

                public int getInputType() {
                    return inputType;
                }

                public void setInputType(int inputType) {
                    this.inputType = inputType;
                }

                public String getLabelParameter() {
                    return labelParameter;
                }

                public void setLabelParameter(String labelParameter) {
                    this.labelParameter = labelParameter;
                }

                public List<LabelDataSetValue> getLabelDataSetValue() {
                    return labelDataSetValue;
                }

                /**
                 * Stores the options and rebuilds the parallel lists. For options {id 1, name A}
                 * and {id 2, name B} it leaves idList as [1, 2] and nameList as [A, B], so index i
                 * in either list refers to the i-th option.
                 */
                public void setLabelDataSetValue(List<LabelDataSetValue> labelDataSetValue) {
                    this.labelDataSetValue = labelDataSetValue;
                    // Starts both lists afresh, so they hold only these options. A null argument
                    // throws NullPointerException here, after the field has already been assigned.
                    nameList = new ArrayList<>();
                    idList = new ArrayList<>();
                    // Entries keep the list order. A null id or name is added as null rather than
                    // skipped, and a repeated option appears twice.
                    for(LabelDataSetValue labelDataSet: labelDataSetValue){
                        nameList.add(labelDataSet.getName());
                        idList.add(labelDataSet.getId());

                    }
                    // Passes the lists just built back through the setters, which store the same
                    // objects again.
                    setIdList(idList);
                    setNameList(nameList);

                }

                /**
                 * One selectable option of a field: an id and a name, a labelControl string,
                 * optional start and end times, and an optional nested section in subSetValue.
                 */
                public static class LabelDataSetValue implements Serializable{
                    @SerializedName("startTime")
                    private String startTime;

                    @SerializedName("labelControl")
                    private String labelControl;

                    /**
                     * startTime and endTime stay raw strings, and no time parsing or ordering
                     * check happens here.
                     */
                    @SerializedName("endTime")
                    private String endTime;

                    @SerializedName("name")
                    private String name;

                    @SerializedName("id")
                    private String id;

                    /**
                     * Null when the option has no nested section. Because TabDetails holds
                     * DataSetValue, which holds this class again, the form has no fixed depth.
                     */
                    @SerializedName("subSetValue")
                    private TabDetails subSetValue;

                    /**
                     * Code that renders an option through toString shows its name, and a null name
                     * makes toString return null.
                     */
                    @Override
                    public String toString() {
                        return name;
                    }

                    public String getLabelControl() {
                        return labelControl;
                    }

                    public void setLabelControl(String labelControl) {
                        this.labelControl = labelControl;
                    }

                    public String getStartTime() {
                        return startTime;
                    }

                    public void setStartTime(String startTime) {
                        this.startTime = startTime;
                    }

                    public String getEndTime() {
                        return endTime;
                    }

                    public void setEndTime(String endTime) {
                        this.endTime = endTime;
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

                    public TabDetails getSubSetValue() {
                        return subSetValue;
                    }

                    public void setSubSetValue(TabDetails subSetValue) {
                        this.subSetValue = subSetValue;
                    }
                }


            }

        }
    }

    /**
     * Wraps one parameter string from the addUrlLinkParam array. An element without a parameter
     * key leaves it null.
     */
    public static class Params implements Serializable {
        @SerializedName("parameter")
        private String parameter;

        public String getParameter() {
            return parameter;
        }

        public void setParameter(String parameter) {
            this.parameter = parameter;
        }
    }
}
