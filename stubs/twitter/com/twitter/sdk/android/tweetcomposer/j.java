// Stand-in for the Twitter kit's tweet composer, which no registry serves: only the members the
// app calls, under the names it calls them by.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class j {
    /**
     * Builds a tweet: a(String) sets the text, a(Uri) the image, a() shows it.
     */
    public static class a_2 {
        private final Context context;
        private String text = "";
        private Uri image;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(String text) {
            this.text = text;
            return this;
        }

        public a_2 a(Uri image) {
            this.image = image;
            return this;
        }

        /**
         * Hands text and image to the Twitter app when it is installed, else opens the web tweet
         * page with the text.
         */
        public void a() {
            Intent intent;
            try {
                context.getPackageManager().getPackageInfo("com.twitter.android", 0);
                intent = new Intent(Intent.ACTION_SEND).setPackage("com.twitter.android")
                        .putExtra(Intent.EXTRA_TEXT, text);
                if (image != null) {
                    intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, image);
                } else {
                    intent.setType("text/plain");
                }
            } catch (PackageManager.NameNotFoundException e) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text)));
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
