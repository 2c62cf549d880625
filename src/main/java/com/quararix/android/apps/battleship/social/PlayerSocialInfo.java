package com.quararix.android.apps.battleship.social;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerSocialInfo implements Parcelable {
	private String name;
	private String image;
	private int score;	
	
	public String getImage() {
		return image;
	}
	
	public String getName() {
		return name;
	}
	
	public int getScore() {
		return score;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setScore(int score) {
		this.score = score;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// PARCELABLE IMPLEMENTATION
	////////////////////////////////////////////////////////////////////////////
	
    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     * 
     * @return a bitmask indicating the set of special object types marshalled
     *         by the Parcelable.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel
     * 
     * @param dest
     *            The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *            May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeInt(this.score);
    }

    /**
     * Used to make this class parcelable.
     */
    public static final Parcelable.Creator<PlayerSocialInfo> CREATOR =
        new Parcelable.Creator<PlayerSocialInfo>() {
        public PlayerSocialInfo createFromParcel(Parcel in) {
            PlayerSocialInfo si = new PlayerSocialInfo();
            si.setName(in.readString());
            si.setImage(in.readString());
            si.setScore(in.readInt());
            return si;
        }
        
        public PlayerSocialInfo[] newArray(int size) {
            return new PlayerSocialInfo[size];
        }                               
    };	
}
