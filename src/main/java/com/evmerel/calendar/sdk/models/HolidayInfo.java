/*
 * Carries the result of a holiday query (lists of holiday and workday values plus the start and
 * end of the covered period, all as ints) and lets it travel between processes as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order (holidays,
 * workdays, startDate, endDate), or values land in the wrong fields.
 */
package com.evmerel.calendar.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HolidayInfo implements Parcelable {
    private int endDate;
    private List<Integer> holidays;
    private int startDate;
    private List<Integer> workdays;

    /**
     * Used by Android to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<HolidayInfo> CREATOR = new Creator<HolidayInfo>() {
        public HolidayInfo createFromParcel(Parcel parcel) {
            return new HolidayInfo(parcel);
        }

        public HolidayInfo[] newArray(int size) {
            return new HolidayInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public int getEndDate() {
        return this.endDate;
    }

    public List<Integer> getHolidays() {
        return this.holidays;
    }

    public int getStartDate() {
        return this.startDate;
    }

    public List<Integer> getWorkdays() {
        return this.workdays;
    }

    public void setEndDate(int endDate) {
        this.endDate = endDate;
    }

    public void setHolidays(List<Integer> holidays) {
        this.holidays = holidays;
    }

    public void setStartDate(int startDate) {
        this.startDate = startDate;
    }

    public void setWorkdays(List<Integer> workdays) {
        this.workdays = workdays;
    }

    /**
     * Prints only the two lists, writing "null" for a missing one, e.g. "HolidayInfo:: [1,
     * 2]::null"; the dates are left out.
     */
    public String toString() {
        StringBuilder holidaysBuilder = new StringBuilder("HolidayInfo:: ");
        List<Integer> holidays = this.holidays;
        StringBuilder builder = holidaysBuilder.append(holidays == null ? "null" : holidays.toString()).append("::");
        List<Integer> workdays = this.workdays;
        return builder.append(workdays == null ? "null" : workdays.toString()).toString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(this.holidays);
        parcel.writeList(this.workdays);
        parcel.writeInt(this.startDate);
        parcel.writeInt(this.endDate);
    }

    public HolidayInfo() {
    }

    public HolidayInfo(Parcel parcel) {
        // Fresh lists are created first because readList appends into an existing list; Integer's
        // class loader is used for the elements.
        this.holidays = new ArrayList<>();
        parcel.readList(this.holidays, Integer.class.getClassLoader());
        this.workdays = new ArrayList<>();
        parcel.readList(this.workdays, Integer.class.getClassLoader());
        this.startDate = parcel.readInt();
        this.endDate = parcel.readInt();
    }
}
