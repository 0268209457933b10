/*
 * Holds a form definition mapped from JSON by Gson: a response carries a date, an authentication
 * string, a list of tabs, and a URL link with its list of parameters. Each tab (Results) has a
 * display status, a name and a list of TabDetails sections. Each section holds DataSetValue
 * fields, and each field may hold LabelDataSetValue options. An option can carry its own
 * DataSetValue in subSetValue, so the tree nests as deep as the JSON goes. Every class in the tree
 * implements Serializable, which Java serialization needs to write the whole object graph and not
 * only the top object.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FormResponseUpdate implements Serializable {
    @SerializedName("Date")
    private String Date;
    @SerializedName("Authentication")
    private String Authentication;
    /**
     * The field and the nested type share the name Results; Java tells them apart by context, so
     * Results in a type position means the nested class.
     */
    @SerializedName("Results")
    private List<Results> Results;

    /**
     * The Java name urlLink differs from its JSON key addUrlLink; only the annotation decides the
     * mapping, so the field can be renamed but the key string must stay as it is.
     */
    @SerializedName("addUrlLink")
    private String urlLink;

    /**
     * The parameters for that link; the field is null when the key is absent from the JSON.
     */
    @SerializedName("addUrlLinkParam")
    private List<Params> params;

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

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getAuthentication() {
        return Authentication;
    }

    public void setAuthentication(String Authentication) {
        this.Authentication = Authentication;
    }

    public List<Results> getResults() {
        return Results;
    }

    public void setResults(List<Results> Results) {
        this.Results = Results;
    }



    /**
     * One tab of the form; tabDisplaysts is a primitive int, so a missing key reads as 0, the same
     * as an explicit 0.
     */
    public static class Results implements Serializable{
        @SerializedName("tabDisplaysts")
        private int tabDisplaysts;
        @SerializedName("tabName")
        private String tabName;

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

        public void setTabDetails(List<TabDetails> TabDetails) {
            this.tabDetails = TabDetails;
        }

        /**
         * A section inside a tab, with an insideDisplaySts flag that reads as 0 when absent and
         * the list of fields it shows.
         */
        public static class TabDetails implements Serializable{
            @SerializedName("insideDisplaySts")
            private int insideDisplaySts;
            @SerializedName("title")
            private String title;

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

            public void setDataSetValue(List<DataSetValue> DataSetValue) {
                this.dataSetValue = DataSetValue;
            }

            /**
             * One field of a section; its ints (inputType, requiredSts, labelDisplaySts,
             * dropdownIndex) fall back to 0 when the JSON omits them, while its strings and lists
             * fall back to null, so null-check labelDataSetValue and subSetIndex before iterating.
             */
            public static class DataSetValue implements Serializable{
                @SerializedName("inputType")
                private int inputType;
                @SerializedName("labelName")
                private String labelName;
                @SerializedName("valueType")
                private String valueType;
                @SerializedName("requiredSts")
                private int requiredSts;
                @SerializedName("labelDisplaySts")
                private int labelDisplaySts;
                @SerializedName("labelDataSetValue")
                private List<LabelDataSetValue> labelDataSetValue;
                @SerializedName("labelParameter")
                private String labelParameter;
                @SerializedName("dropdownIndex")
                private int dropdownIndex;
                /**
                 * A list of boxed Integer values, filled from a JSON array of numbers; for
                 * example, [0, 2] gives two elements.
                 */
                @SerializedName("subSetIndex")
                private List<Integer> subSetIndex;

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

                public void setLabelDataSetValue(List<LabelDataSetValue> labelDataSetValue) {
                    this.labelDataSetValue = labelDataSetValue;
                }

                /**
                 * A selectable option of a field; subSetValue is of type DataSetValue, which makes
                 * the tree recursive (field to option to field), and it stops where the JSON gives
                 * no subSetValue and the field stays null.
                 */
                public static class LabelDataSetValue implements Serializable{
                    @SerializedName("id")
                    private String id;

                    @SerializedName("name")
                    private String name;
                    @SerializedName("subSetValue")
                    private DataSetValue subSetValue;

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

                    public DataSetValue getSubSetValue() {
                        return subSetValue;
                    }

                    public void setSubSetValue(DataSetValue subSetValue) {
                        this.subSetValue = subSetValue;
                    }
                }
            }
        }
    }

    /**
     * Wraps one parameter string for the URL link; a JSON array such as
     * [{"parameter":"a"},{"parameter":"b"}] yields two Params.
     */
    public static class Params implements Serializable{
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
