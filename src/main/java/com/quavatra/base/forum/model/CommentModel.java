/*
 * Carries a reply as a Parcelable between the reply screen, the detail screen and ForumService.
 * The parcel constructor must read fields in exactly the order writeToParcel writes them, so a
 * change on one side needs the same change on the other. Users travel only as object ids and come
 * back as LeanCloud pointers with no loaded data. The post is written as a nested PostModel
 * parcel.
 */
package com.quavatra.base.forum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

/**
 * A reply. targetType and targetId name what it answers (a "PostModel" and its id); post is the
 * post it belongs to. Returned by the reply screen as the "comment" extra.
 */
public class CommentModel implements Parcelable {
    public String content;
    public boolean anonymous;
    public AVUser user;
    public AVUser replyUser;
    public long createTime;
    public String targetType;
    public String targetId;
    public PostModel post;

    public CommentModel() {
    }

    protected CommentModel(Parcel in) {
        content = in.readString();
        // Booleans travel as the ints 1 and 0.
        anonymous = in.readInt() == 1;
        user = readUser(in);
        replyUser = readUser(in);
        createTime = in.readLong();
        targetType = in.readString();
        targetId = in.readString();
        // The PostModel class loader lets the nested parcel find its Creator.
        post = in.readParcelable(PostModel.class.getClassLoader());
    }

    private static AVUser readUser(Parcel in) {
        String id = in.readString();
        // A null id gives a null user; any other id gives a pointer whose only known field is that
        // id.
        return id == null ? null : (AVUser) AVObject.createWithoutData("_User", id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeInt(anonymous ? 1 : 0);
        dest.writeString(user == null ? null : user.getObjectId());
        dest.writeString(replyUser == null ? null : replyUser.getObjectId());
        dest.writeLong(createTime);
        dest.writeString(targetType);
        dest.writeString(targetId);
        dest.writeParcelable(post, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommentModel> CREATOR = new Creator<CommentModel>() {
        @Override
        public CommentModel createFromParcel(Parcel in) {
            return new CommentModel(in);
        }

        @Override
        public CommentModel[] newArray(int size) {
            return new CommentModel[size];
        }
    };
}
