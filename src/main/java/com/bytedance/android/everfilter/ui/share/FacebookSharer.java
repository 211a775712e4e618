/*
 * Shares a local image file to Facebook as a photo post. It tries the share dialog first, then a
 * direct API share, and without publish permission a login that asks for it. All state is static:
 * init creates the callback manager and login callback once, and the hosting activity must forward
 * onActivityResult so those callbacks fire. share records the activity and image path so a
 * successful login can repeat the share.
 */
package com.bytedance.android.everfilter.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Set;

/**
 * Sharer for facebook
 */
public final class FacebookSharer {
  private static CallbackManager callbackManager;
  private static String imagePath;
  /**
   * Shared by the dialog and the direct API share; its handlers do nothing with the result.
   */
  private static FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
    @Override
    public void onSuccess(Sharer.Result result) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {
    }
  };
  /**
   * Held weakly so a pending share does not keep a finished activity alive; a cleared reference
   * simply skips the retry.
   */
  private static WeakReference<Activity> activityRef;

  public static void init() {
    // Guards against registering a second login callback when init is called again.
    if (callbackManager == null) {
      callbackManager = CallbackManager.Factory.create();
      LoginManager.getInstance().registerCallback(callbackManager,
          new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
              // retry the pending share once publish permission is granted
              if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                  share(activity, imagePath);
                }
              }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
          });
    }
  }

  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (callbackManager != null) {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }

  public static void share(Activity activity, String imagePath) {
    SharePhoto photo = new SharePhoto.Builder()
        .setBitmap(BitmapFactory.decodeFile(imagePath))
        .build();

    SharePhotoContent content = new SharePhotoContent.Builder()
        .addPhoto(photo)
        .build();
    ShareDialog shareDialog = new ShareDialog(activity);
    shareDialog.registerCallback(callbackManager, callback);

    // Stored before anything is shown so a login started below can retry with the same activity
    // and path.
    activityRef = new WeakReference<>(activity);
    FacebookSharer.imagePath = imagePath;

    if (shareDialog.canShow(content, ShareDialog.Mode.AUTOMATIC)) {
      shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }
    else {
      AccessToken accessToken = AccessToken.getCurrentAccessToken();
      Set<String> permissions = (accessToken != null) ? accessToken.getPermissions() : null;
      // Publishing is allowed only with a current token whose permissions include publish_actions;
      // no token counts as not allowed.
      boolean isPublishAllowed = permissions != null && permissions.contains("publish_actions");

      if (isPublishAllowed) {
        ShareApi.share(content, callback);
      }
      else {
        LoginManager.getInstance()
            .logInWithPublishPermissions(activity, Arrays.asList(new String[] { "publish_actions" }));
      }
    }
  }
}
