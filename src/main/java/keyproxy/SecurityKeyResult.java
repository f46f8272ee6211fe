/*
 * Carries one key-service reply in final public fields and is Parcelable, writing and reading
 * those fields in one fixed order.
 */
package keyproxy;

import android.os.Parcel;
import android.os.Parcelable;

public class SecurityKeyResult implements Parcelable {
    public final int resultCode;
    public final byte[] operateData;
    public final int keyVersion;
    public final String uniqueId;
    public final byte[] publicKeyHash;
    public final int needUpdateKey;

    /**
     * Error-only form, as built for codes such as -201 and -1000: keyVersion and needUpdateKey are
     * -1 and every reference is null.
     */
    public SecurityKeyResult(int resultCode) {
        this.resultCode = resultCode;
        operateData = null;
        keyVersion = -1;
        uniqueId = null;
        publicKeyHash = null;
        needUpdateKey = -1;
    }

    public SecurityKeyResult(int resultCode, byte[] operateData, int keyVersion, String uniqueId, byte[] publicKeyHash, int needUpdateKey) {
        this.resultCode = resultCode;
        this.operateData = operateData;
        this.keyVersion = keyVersion;
        this.uniqueId = uniqueId;
        this.publicKeyHash = publicKeyHash;
        this.needUpdateKey = needUpdateKey;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out as int, byte array, int, string, byte array, int, and the Parcel
        // constructor must read them in exactly this order. A null dest writes nothing.
        if (dest != null) {
            dest.writeInt(resultCode);
            dest.writeByteArray(operateData);
            dest.writeInt(keyVersion);
            dest.writeString(uniqueId);
            dest.writeByteArray(publicKeyHash);
            dest.writeInt(needUpdateKey);
        }
    }

    public static final Parcelable.Creator<SecurityKeyResult> CREATOR = new Creator<SecurityKeyResult>() {
        @Override
        public SecurityKeyResult createFromParcel(Parcel source) {
            return new SecurityKeyResult(source);
        }

        @Override
        public SecurityKeyResult[] newArray(int size) {
            return new SecurityKeyResult[size];
        }
    };

    /**
     * Mirrors writeToParcel; createByteArray gives null where a null array was written.
     */
    protected SecurityKeyResult(Parcel in) {
        resultCode = in.readInt();
        operateData = in.createByteArray();
        keyVersion = in.readInt();
        uniqueId = in.readString();
        publicKeyHash = in.createByteArray();
        needUpdateKey = in.readInt();
    }
}
