/*
 * Wraps one string id so it can pass between Android components as a Parcelable or go through Java
 * serialization.
 */
package nl.alvinor.socie.model.nested;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class KeyId implements Parcelable, Serializable {

	private static final long serialVersionUID = -1528802015836437313L;
	private String            _id;


	public KeyId() {}


	public String get_id() {

		return this._id;
	}


	public void set_id(final String id) {

		this._id = id;
	}

	public static final Parcelable.Creator<KeyId> CREATOR = new Parcelable.Creator<KeyId>() {

		@Override
		public KeyId createFromParcel(final Parcel in) {

			return new KeyId(in);
		}


		@Override
		public KeyId[] newArray(final int size) {

			return new KeyId[size];
		}
	};


	/**
	 * Must read the one string that writeToParcel writes; any added field has to be written there
	 * and read here in the same order.
	 */
	protected KeyId(final Parcel in) {

		this._id = in.readString();
	}


	@Override
	public void writeToParcel(final Parcel dest, final int flags) {

		dest.writeString(this._id);
	}


	@Override
	public int describeContents() {

		return 0;
	}
}
