/*
 * A MapMod is immutable apart from its file list, which is kept and returned as given rather than
 * copied. Parceling writes name, desc, pic, the mod flag as one byte, and then the files as a
 * typed list. The Parcel constructor reads them back in that same order, so a new field must be
 * added at the same place in both.
 */
package com.jalnezo.modern.addons.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A map or a mod of the catalogue, with its picture's path on the content server and its files.
 */
public class MapMod implements Parcelable {
    private final String name;
    private final String desc;
    private final String pic;
    /**
     * True for an entry of the catalogue's mods array and false for one from maps; SplashActivity
     * sets it, not the JSON.
     */
    private final boolean mod;
    private final ArrayList<MapModFile> files;

    public MapMod(String name, String desc, String pic, boolean mod, ArrayList<MapModFile> files) {
        this.name = name;
        this.desc = desc;
        this.pic = pic;
        this.mod = mod;
        this.files = files;
    }

    protected MapMod(Parcel in) {
        name = in.readString();
        desc = in.readString();
        pic = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 that writeByte stores.
        mod = in.readByte() != 0;
        // createTypedArrayList pairs with writeTypedList and uses MapModFile.CREATOR to rebuild
        // each element.
        files = in.createTypedArrayList(MapModFile.CREATOR);
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPic() {
        return pic;
    }

    public boolean isMod() {
        return mod;
    }

    public ArrayList<MapModFile> getFiles() {
        return files;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(pic);
        dest.writeByte((byte) (mod ? 1 : 0));
        dest.writeTypedList(files);
    }

    public static final Creator<MapMod> CREATOR = new Creator<MapMod>() {
        @Override
        public MapMod createFromParcel(Parcel in) {
            return new MapMod(in);
        }

        @Override
        public MapMod[] newArray(int size) {
            return new MapMod[size];
        }
    };
}
