/*
 * Holds a bill item's name and favorite flag, and can travel between Android components as a
 * Parcelable. CREATOR rebuilds an item with the protected Parcel constructor, which must read the
 * fields in the same order writeToParcel writes them: name first, then flag. equals and hashCode
 * both use the same two fields, so equal items always hash alike.
 */
package com.renromex.attendance.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class BillItem implements Parcelable {

    private String name;
    private boolean isFavorite;
    public BillItem(){

    }
    public BillItem(String name, boolean isFavorite) {
        this.name = name;
        this.isFavorite = isFavorite;
    }

    /**
     * Reads back the name and the favorite flag, in the order writeToParcel wrote them.
     */
    protected BillItem(Parcel in) {
        name = in.readString();
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        isFavorite = in.readByte() != 0;
    }

    /**
     * The Parcelable mechanism uses this to rebuild items. newArray returns an array of the given
     * size with every slot null.
     */
    public static final Creator<BillItem> CREATOR = new Creator<BillItem>() {
        @Override
        public BillItem createFromParcel(Parcel in) {
            return new BillItem(in);
        }

        @Override
        public BillItem[] newArray(int size) {
            return new BillItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof BillItem)) {
            return false;
        }

        BillItem billItem = (BillItem) o;

        if (isFavorite() != billItem.isFavorite()) {
            return false;
        }

        // Two items with null names are equal only if their flags also match. A null name never
        // equals a non-null one.
        return getName() != null ? getName().equals(billItem.getName()) : billItem.getName() == null;

    }

    @Override
    public int hashCode() {
        // Combines the name hash with the flag. For example, a null name with favorite true gives
        // 0 * 31 + 1 = 1.
        int result = getName() != null ? getName().hashCode() : 0;
        result = 31 * result + (isFavorite() ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
    }

}
