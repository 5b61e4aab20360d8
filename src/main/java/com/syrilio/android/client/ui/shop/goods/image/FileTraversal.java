/*
 * Holds one folder name and the image paths grouped under it, and makes the pair Parcelable so a
 * folder can travel between activities in a Bundle. writeToParcel writes the name and then the
 * list, and the creator reads them back in that same order.
 */
package com.syrilio.android.client.ui.shop.goods.image;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FileTraversal implements Parcelable {

	public String folderName;
	public List<String> filePaths = new ArrayList<String>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(folderName);
		dest.writeList(filePaths);
	}

	public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {

		@Override
		public FileTraversal createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return createArray(size);
		}

		public FileTraversal readFromParcel(Parcel src) {
			FileTraversal file = new FileTraversal();
			file.folderName = src.readString();
			// The list entries were written by writeList as plain strings, so this class's loader
			// is enough to read them back.
			file.filePaths = src.readArrayList(FileTraversal.class
					.getClassLoader());

			return file;
		}

		public FileTraversal[] createArray(int size) {
			return null;
		}
	};
}
