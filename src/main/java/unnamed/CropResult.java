/*
 * Makes the cropper library's CropImageView.CropResult Parcelable. writeToParcel stores the
 * original and content URIs, the error, the crop points, both rects, the rotation and the sample
 * size. The Parcel constructor reads them back in that same order. The first and third superclass
 * arguments are always null and are never written.
 */
package unnamed;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.canhub.cropper.CropImageView;

import java.util.Objects;

public class CropResult extends CropImageView.CropResult implements Parcelable {
   public static final Companion Companion = new Companion();
   public static final Parcelable.Creator<CropResult> CREATOR = new Parcelable.Creator<CropResult>() {
      @Override
      public CropResult createFromParcel(Parcel source) {
         return new CropResult(source);
      }

      @Override
      public CropResult[] newArray(int size) {
         return new CropResult[size];
      }
   };

   public CropResult(Parcel parcel) {
      // Java evaluates arguments left to right, so these reads follow the writeToParcel order. A
      // crop-points array that was written as null makes requireNonNull throw
      // NullPointerException.
      super(null, (Uri)parcel.readParcelable(Uri.class.getClassLoader()), null, (Uri)parcel.readParcelable(Uri.class.getClassLoader()), (Exception)parcel.readSerializable(), Objects.requireNonNull(parcel.createFloatArray()), (Rect)parcel.readParcelable(Rect.class.getClassLoader()), (Rect)parcel.readParcelable(Rect.class.getClassLoader()), parcel.readInt(), parcel.readInt());
   }

   /**
    * Parameter order differs from the super call: here rotation comes before wholeImageRect.
    */
   public CropResult(Uri originalUri, Uri uriContent, Exception exception, float[] coords, Rect cropRect, int rotation, Rect wholeImageRect, int sampleSize) {
      super(null, originalUri, null, uriContent, exception, Objects.requireNonNull(coords), cropRect, wholeImageRect, rotation, sampleSize);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeParcelable(this.getOriginalUri(), flags);
      parcel.writeParcelable(this.getUriContent(), flags);
      // Written as Serializable, so an exception that cannot be serialized fails the write.
      parcel.writeSerializable(this.getError());
      parcel.writeFloatArray(this.getCropPoints());
      parcel.writeParcelable(this.getCropRect(), flags);
      parcel.writeParcelable(this.getWholeImageRect(), flags);
      parcel.writeInt(this.getRotation());
      parcel.writeInt(this.getSampleSize());
   }

   public static final class Companion {
      public Companion() {
      }
   }
}
