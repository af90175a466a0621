/*
 * Parcelable bundle passed between activities: the type decides which of basemap and pieceUris
 * matters, and both travel through the Parcel with it.
 */
package com.peldalix.app.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an activity hands to MakeActivity under "makeDataKey": type 0 starts empty, type 1 carries
 * piece Uris and type 2 a basemap Uri.
 */
public class MakeData implements Parcelable {
	private int type;
	private Uri basemap;
	private Uri[] pieceUris;

	public MakeData() {
		this(0);
	}

	public MakeData(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public Uri getBasemap() {
		return basemap;
	}

	public void setUri(Uri uri) {
		basemap = uri;
	}

	public Uri[] getPieceUris() {
		return pieceUris;
	}

	public void setUris(Uri[] uris) {
		pieceUris = uris;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads the fields back in this same order; changing one side without the
		// other misreads the parcel.
		dest.writeInt(type);
		dest.writeParcelable(basemap, flags);
		// A null array is written as a marker and comes back as null.
		dest.writeTypedArray(pieceUris, flags);
	}

	public static final Creator<MakeData> CREATOR = new Creator<MakeData>() {
		@Override
		public MakeData createFromParcel(Parcel source) {
			MakeData data = new MakeData(source.readInt());
			// Uri's class loader is given so the framework can find its Creator while
			// unparcelling.
			data.basemap = source.readParcelable(Uri.class.getClassLoader());
			data.pieceUris = source.createTypedArray(Uri.CREATOR);
			return data;
		}

		@Override
		public MakeData[] newArray(int size) {
			return new MakeData[size];
		}
	};
}
