/*
 * Holds two strings, a display title and a relative path such as files/sky_castle.mcworld. They
 * are parceled name first, then link, so a MapMod can carry its files inside its own parcel
 * through writeTypedList. The tests expect the details screen to show the path's last segment as
 * the file name.
 */
package com.jalnezo.modern.addons.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One downloadable file of a map or mod: its title and its path on the content server.
 */
public class MapModFile implements Parcelable {
    private final String name;
    private final String link;

    public MapModFile(String name, String link) {
        this.name = name;
        this.link = link;
    }

    protected MapModFile(Parcel in) {
        name = in.readString();
        link = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(link);
    }

    public static final Creator<MapModFile> CREATOR = new Creator<MapModFile>() {
        @Override
        public MapModFile createFromParcel(Parcel in) {
            return new MapModFile(in);
        }

        @Override
        public MapModFile[] newArray(int size) {
            return new MapModFile[size];
        }
    };
}
