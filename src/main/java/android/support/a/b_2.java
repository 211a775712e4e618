/*
 * Gson-mapped holder for a media_id number and a card_uri string.
 */
package android.support.a;

import com.google.gson.annotations.SerializedName;

public class b_2 {
    @SerializedName("media_id")
    public long mediaId;
    @SerializedName("card_uri")
    public String cardUri;
}
