/*
 * Holds one forum's id, name, description and icon address, and passes them between screens as a
 * parcel. ForumService turns id into a LeanCloud pointer to filter and tag posts. The four strings
 * are written and read in the same order, so a field added to one side must be added to the other
 * at the same place.
 */
package com.quavatra.base.forum.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A forum (board): its posts point to it by id. Passed between screens as the "forum" extra.
 */
public class ForumModel implements Parcelable {
    public String id;
    public String name;
    public String description;
    public String iconUrl;

    public ForumModel() {
    }

    protected ForumModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        iconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForumModel> CREATOR = new Creator<ForumModel>() {
        @Override
        public ForumModel createFromParcel(Parcel in) {
            return new ForumModel(in);
        }

        @Override
        public ForumModel[] newArray(int size) {
            return new ForumModel[size];
        }
    };
}
