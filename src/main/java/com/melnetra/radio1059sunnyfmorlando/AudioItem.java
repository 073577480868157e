/*
 * Carries five strings per track. writeToParcel and the private Parcel constructor must keep the
 * same order: title, description, url, name, type.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One track of a section's playlist. Parcelable for intents and broadcasts, Serializable for the
 * playlist file.
 */
public class AudioItem implements Parcelable, Serializable {
    /**
     * Java serialization checks this value against stored data, so changing it makes existing
     * playlist files unreadable.
     */
    private static final long serialVersionUID = 1L;

    public String title;
    public String description;
    public String url;
    public String name;
    public String type;

    public AudioItem() {
    }

    /**
     * name starts as a copy of title. The no-argument constructor leaves every field null, and
     * since the fields are public, either form can be filled in later.
     */
    public AudioItem(String url, String title, String description, String type) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.type = type;
        this.name = title;
    }

    /**
     * Reads the strings in writeToParcel's order; any of them may be null, which writeString and
     * readString allow.
     */
    private AudioItem(Parcel in) {
        title = in.readString();
        description = in.readString();
        url = in.readString();
        name = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(description);
        out.writeString(url);
        out.writeString(name);
        out.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
