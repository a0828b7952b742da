/*
 * Holds three final strings and carries them across intents and fragment arguments as a
 * Parcelable. A parcel has no field names, so writeToParcel and the Parcel constructor must handle
 * the fields in the same order: name, pic, link. CREATOR is what Parcel uses to rebuild one Ads or
 * an array of them.
 */
package com.jalnezo.modern.addons.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An advert of the catalogue: its title, its picture's path on the content server and the address
 * it opens.
 */
public class Ads implements Parcelable {
    private final String name;
    private final String pic;
    private final String link;

    public Ads(String name, String pic, String link) {
        this.name = name;
        this.pic = pic;
        this.link = link;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; swapping two lines would silently
     * exchange their values.
     */
    protected Ads(Parcel in) {
        name = in.readString();
        pic = in.readString();
        link = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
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
        dest.writeString(pic);
        dest.writeString(link);
    }

    public static final Creator<Ads> CREATOR = new Creator<Ads>() {
        @Override
        public Ads createFromParcel(Parcel in) {
            return new Ads(in);
        }

        @Override
        public Ads[] newArray(int size) {
            return new Ads[size];
        }
    };
}
