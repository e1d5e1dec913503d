/*
 * Holds one forum post for the list, the detail screen and ForumService, and passes it between
 * screens as a parcel. Fields are read back in exactly the order writeToParcel writes them. The
 * author is flattened to its object id and rebuilt as a LeanCloud pointer, so other user fields
 * are lost on a trip through an intent. A null author stays null.
 */
package com.quavatra.base.forum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

/**
 * A forum post. sortTime orders the list, newest first: it starts as the creation time and moves
 * to the time of the latest reply. Passed between screens as the "post" extra; the author travels
 * as a pointer (its id).
 */
public class PostModel implements Parcelable {
    public String id;
    public String title;
    public String content;
    public AVUser author;
    public boolean anonymous;
    public long createTime;
    /**
     * Set from System.currentTimeMillis in WritePostActivity; fetchPosts also uses it as the
     * paging cursor.
     */
    public long sortTime;
    /**
     * Copied from the server row, and raised locally by the detail screen after a reply is added.
     */
    public int commentCount;

    public PostModel() {
    }

    protected PostModel(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        String authorId = in.readString();
        if (authorId != null) {
            author = (AVUser) AVObject.createWithoutData("_User", authorId);
        }
        anonymous = in.readInt() == 1;
        createTime = in.readLong();
        sortTime = in.readLong();
        commentCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(author == null ? null : author.getObjectId());
        dest.writeInt(anonymous ? 1 : 0);
        dest.writeLong(createTime);
        dest.writeLong(sortTime);
        dest.writeInt(commentCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PostModel> CREATOR = new Creator<PostModel>() {
        @Override
        public PostModel createFromParcel(Parcel in) {
            return new PostModel(in);
        }

        @Override
        public PostModel[] newArray(int size) {
            return new PostModel[size];
        }
    };
}
