/*
 * Holds one service entry read from JSON through Gson's @SerializedName keys, together with its
 * list of DataSetValue variations, and lets both travel through an Android Parcel. getTitle,
 * getItems and getItemCount expose the name and the list in the form a grouped list needs, and a
 * null list counts as zero items. Both classes implement Parcelable with a hand-written layout.
 * Each constructor that takes a Parcel must read the fields in exactly the order its writeToParcel
 * writes them. The group hands each list element's layout to DataSetValue's own writer and
 * CREATOR.
 */
package com.renromex.expandablerecyclerview.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExpandableGroup implements Parcelable {
    @SerializedName("currency")
    private String currency;
    @SerializedName("serviceId")
    private String serviceId;
    @SerializedName("serviceName")
    private String serviceName;
    @SerializedName("dataSetValue")
    private List<DataSetValue> dataSetValue;


    public String getCurrency() {
        return currency;
    }

    /**
     * Each of the group's setters also writes an info line to the Android log under the tag
     * OkHttp; the DataSetValue setters do not log.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
        Log.i("OkHttp", "Results: setCurrency");
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
        Log.i("OkHttp", "Results: setServiceId");
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
        Log.i("OkHttp", "Results: setServiceName");
    }

    public List<DataSetValue> getDataSetValue() {
        return dataSetValue;
    }

    public void setDataSetValue(List<DataSetValue> dataSetValue) {
        this.dataSetValue = dataSetValue;
        Log.i("OkHttp", "Results: setDataSetValue");
    }

    /**
     * Returns serviceName, so the title and the service name are always the same value.
     */
    public String getTitle() {
        return serviceName;
    }

    /**
     * Returns the same list reference as getDataSetValue, not a copy, so a change made through
     * either getter is seen by both.
     */
    public List<DataSetValue> getItems() {
        return dataSetValue;
    }

    /**
     * A null list counts as zero items, so callers get 0 instead of a NullPointerException; for
     * example, a list of three variations gives 3.
     */
    public int getItemCount() {
        return dataSetValue == null ? 0 : dataSetValue.size();
    }

    @Override
    public String toString() {
        // Leaves out currency and serviceId; DataSetValue has no toString of its own, so each
        // element prints as its class name and hash.
        return "ExpandableGroup{" +
                "serviceName='" + serviceName + '\'' +
                ", dataSetValue=" + dataSetValue +
                '}';
    }

    /**
     * Rebuilds a group from a Parcel filled by writeToParcel; only serviceName and the list are
     * restored, so currency and serviceId stay null.
     */
    protected ExpandableGroup(Parcel in) {
        serviceName = in.readString();
        // Layout: presence flag, list size, element class, list contents
        byte hasDataSetValue = in.readByte();
        // The size is written even for a null list, so it is always read here; it serves only as
        // the ArrayList's starting capacity.
        int size = in.readInt();
        // When the flag is 0x00 nothing else was written for the list, so the element class must
        // not be read.
        if (hasDataSetValue == 0x01) {
            dataSetValue = new ArrayList<DataSetValue>(size);
            // The class stored by writeToParcel supplies the class loader that readList uses to
            // find each element's CREATOR; for DataSetValue elements that is DataSetValue's own
            // loader.
            Class<?> objType = (Class<?>) in.readSerializable();
            in.readList(dataSetValue, objType.getClassLoader());
        } else {
            dataSetValue = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is serviceName, presence byte, size, element class, then the list, and the
        // Parcel constructor reads the same sequence.
        dest.writeString(serviceName);
        if (dataSetValue == null) {
            dest.writeByte((byte) (0x00));
            // A zero size is still written for a null list so the reader can read the int without
            // first checking the flag.
            dest.writeInt(0);
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(dataSetValue.size());
            // An empty list still writes DataSetValue.class, so after a 0x01 flag there is always
            // a class to read. For example, an empty list is written as 0x01, 0,
            // DataSetValue.class and an empty list, and it reads back as an empty list rather than
            // null.
            dest.writeSerializable(dataSetValue.isEmpty() ? DataSetValue.class : dataSetValue.get(0).getClass());
            // writeList stores each element through its own writeToParcel, because DataSetValue is
            // Parcelable.
            dest.writeList(dataSetValue);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the Android framework and by Parcel.readList to turn parcelled data back into a
     * group.
     */
    public static final Creator<ExpandableGroup> CREATOR = new Creator<ExpandableGroup>() {
        @Override
        public ExpandableGroup createFromParcel(Parcel in) {
            return new ExpandableGroup(in);
        }

        @Override
        public ExpandableGroup[] newArray(int size) {
            return new ExpandableGroup[size];
        }
    };


    @SuppressWarnings("SameParameterValue")
    public static class DataSetValue implements Parcelable {
        /**
         * Starts as false and has no JSON key annotation; it is parcelled as an int 1 or 0.
         */
        private boolean isRegisterFee = false;
        @SerializedName("serviceVariationId")
        private int serviceVariationId;
        @SerializedName("serviceVariationName")
        private String serviceVariationName;
        @SerializedName("session")
        private int session;
        @SerializedName("duration")
        private String duration;
        @SerializedName("fee")
        private int fee;
        @SerializedName("discount")
        private int discount;
        @SerializedName("registrationFee")
        private int registrationFee;
        @SerializedName("bookAmt")
        private String bookAmt;
        @SerializedName("feeText")
        private String feeText;
        @SerializedName("discval")
        private int discValue;
        @SerializedName("disctyp")
        private int discType;
        @SerializedName("serviceType")
        private int serviceType;
        private String serviceId;

        public int getServiceType() {
            return serviceType;
        }

        public void setServiceType(int serviceType) {
            this.serviceType = serviceType;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no
         * field names, so one field swapped or added on only one side shifts every later read.
         */
        protected DataSetValue(Parcel in) {
            serviceVariationId = in.readInt();
            serviceVariationName = in.readString();
            session = in.readInt();
            duration = in.readString();
            fee = in.readInt();
            discount = in.readInt();
            registrationFee = in.readInt();
            bookAmt = in.readString();
            feeText = in.readString();
            // Written as 1 or 0, so any value other than 1 reads back as false.
            isRegisterFee = in.readInt() == 1;
            discValue = in.readInt();
            discType = in.readInt();
            serviceType = in.readInt();
            serviceId = in.readString();
        }

        public int getDiscValue() {
            return discValue;
        }

        public void setDiscValue(int discValue) {
            this.discValue = discValue;
        }

        public int getDiscType() {
            return discType;
        }

        public void setDiscType(int discType) {
            this.discType = discType;
        }

        public boolean isRegisterFee() {
            return isRegisterFee;
        }

        public void setRegisterFee(boolean registerFee) {
            isRegisterFee = registerFee;
        }

        /**
         * A new field must be written at the same position where the Parcel constructor reads it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(serviceVariationId);
            dest.writeString(serviceVariationName);
            dest.writeInt(session);
            dest.writeString(duration);
            dest.writeInt(fee);
            dest.writeInt(discount);
            dest.writeInt(registrationFee);
            dest.writeString(bookAmt);
            dest.writeString(feeText);
            dest.writeInt(isRegisterFee ? 1 : 0);
            dest.writeInt(discValue);
            dest.writeInt(discType);
            dest.writeInt(serviceType);
            dest.writeString(serviceId);
        }


        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DataSetValue> CREATOR = new Creator<DataSetValue>() {
            @Override
            public DataSetValue createFromParcel(Parcel in) {
                return new DataSetValue(in);
            }

            @Override
            public DataSetValue[] newArray(int size) {
                return new DataSetValue[size];
            }
        };

        public int getServiceVariationId() {
            return serviceVariationId;
        }

        public void setServiceVariationId(int serviceVariationId) {
            this.serviceVariationId = serviceVariationId;
        }

        public String getServiceVariationName() {
            return serviceVariationName;
        }

        public void setServiceVariationName(String serviceVariationName) {
            this.serviceVariationName = serviceVariationName;
        }

        public int getSession() {
            return session;
        }

        public void setSession(int session) {
            this.session = session;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public int getFee() {
            return fee;
        }

        public void setFee(int fee) {
            this.fee = fee;
        }

        public int getDiscount() {
            return discount;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public int getRegistrationFee() {
            return registrationFee;
        }

        public void setRegistrationFee(int registrationFee) {
            this.registrationFee = registrationFee;
        }

        public String getBookAmt() {
            return bookAmt;
        }

        public void setBookAmt(String bookAmt) {
            this.bookAmt = bookAmt;
        }

        public String getFeeText() {
            return feeText;
        }

        public void setFeeText(String feeText) {
            this.feeText = feeText;
        }

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }
    }


}
