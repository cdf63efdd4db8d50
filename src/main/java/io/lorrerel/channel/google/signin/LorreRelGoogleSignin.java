/*
 * Google Sign-In login channel behind the LorreRel channel interface. doInit builds a
 * GoogleSignInClient from the default_web_client_id string resource, and the other operations
 * except doValidLogin check that client through isInit first. doLogin checks Google Play services,
 * then starts the sign-in activity. The host must forward the result to doActivityResult, which
 * reports success, cancel or failure to the listener stored by doLogin. doLocalUser, doValidLogin
 * and the logout methods work from the last signed-in account that the library keeps.
 */
package io.lorrerel.channel.google.signin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import io.lorrerel.channel.LorreRelChannelInterface;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelSendLog;

/**
 * Google Sign-In
 */
public class LorreRelGoogleSignin implements LorreRelChannelInterface {
    /**
     * Request code given to the Play services error dialog. doActivityResult claims results with
     * this code without further handling.
     */
    private static final int REQCODE_ERRDIALOG = 49750;

    /**
     * Null until doInit succeeds. While it is null, isInit shows a toast and callers return early.
     */
    private GoogleSignInClient  mGoogleSignInClient;
    /**
     * Listener of the latest doLogin, kept so the later activity result and the error dialog's
     * cancel can reach it. Each new doLogin replaces it.
     */
    private LorreRelChannelListener  mLoginListener;
    /**
     * Request code of the latest doLogin, reused when the sign-in intent is started.
     */
    private int mRequestCode;

    public LorreRelGoogleSignin() {
        // Reads the version from resources through LorreRel's application context, so that context
        // must exist before this channel is constructed.
        Log.i("version", "LorreRelGoogleSignin : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_googlesignin_version));
    }

    private boolean isInit() {
        if(mGoogleSignInClient == null) {
            LorreRel.getInstance().safetyToast("LorreRelGoogleSignin failed to initialize. Please check the log.");
            return false;
        }

        return true;
    }

    @Override
    public void doInit(Activity activity) {
        LorreRelLog.d("doInit");

        // An empty client id means the google-services configuration was not applied. No ID token
        // could be requested without it, so init stops and the client stays null.
        if(TextUtils.isEmpty(activity.getResources().getString(R.string.default_web_client_id))) {
            LorreRel.getInstance().safetyToast("LorreRelGoogleSignin initialization failed. Please apply the google-services.json file to your project.");
            return;
        }
        GoogleSignInOptions gso = null;

        try {
            // Requests an ID token for the web client id; doLocalUser later passes it on in
            // LorreRelUserInfo. A builder failure is logged, shown as a toast and leaves the
            // client null.
            gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(activity.getResources().getString(R.string.default_web_client_id)).  //key must be set correctly.
                    build();
        } catch (Exception e) {
            LorreRelLog.e("init google singin fail!", e);
            LorreRel.getInstance().safetyToast("LorreRelGoogleSignin failed to initialize. Please check the log.");
            return;
        }

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public void doLogin(Activity activity, int requestCode, @NonNull LorreRelChannelListener listener) {
        LorreRelLog.d("doLogin - " + requestCode);
        if(isInit() == false) {
            return;
        }

        mRequestCode = requestCode;
        mLoginListener = listener;

        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            // Any status other than SUCCESS ends the login here. A resolvable status shows the
            // Play services error dialog, where cancelling reports onCancel; any other status
            // reports onFailure with code 0 and the status in the message.
            int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
            LorreRelLog.d("isGooglePlayServicesAvailable - " + status);

            if (status != ConnectionResult.SUCCESS) {

                // Remote logging has its own try block, so a logging failure never changes the
                // login flow.
                try { LorreRelSendLog.custom("googlesignin", "doLogin isGooglePlayServicesAvailable - " +  status); } catch (Exception e) { LorreRelLog.e("doLogin isGooglePlayServicesAvailable", e); }

                if (googleApiAvailability.isUserResolvableError(status)) {
                    LorreRelLog.d("getErrorDialog");
                    //Play Store error dialog let the user update, install & or fix the problem.
                    googleApiAvailability.getErrorDialog(activity, status, REQCODE_ERRDIALOG, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if(mLoginListener != null) {
                                mLoginListener.onCancel();
                            }
                        }
                    }).show();
                } else {
                    if(mLoginListener != null) {
                        mLoginListener.onFailure(new LorreRelError(0, "This is a device that can not log in to Google. " + status));
                    }
                }
                return;
            }

            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, mRequestCode);

        } catch (Exception e) {
            // If the availability check itself throws, the error is logged and the sign-in screen
            // is started anyway, as on the success path.
            LorreRelLog.e("Google Signin something wrong.", e);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, mRequestCode);
        }
    }

    @Override
    public void doLocalUser(Activity activity, @NonNull LorreRelListener listener) {
        LorreRelLog.d("doLocalUser");
        if(isInit() == false) {
            return;
        }

        if(listener != null) {
            // Reads the account cached by the sign-in library. A null account means there was no
            // earlier sign-in or the user signed out.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            if(account != null) {
                try { if(TextUtils.isEmpty(account.getId())) { LorreRelSendLog.custom("googlesignin", "doLocalUser success - " +  account.getId() + ", " +  account.getDisplayName() + ", " + account.getEmail()); } }
                catch (Exception e) { LorreRelLog.e("doLocalUser success", e); }

                Uri photouri = account.getPhotoUrl();
                // Before reporting success, the provider is recorded on the shared LorreRel
                // instance as the lowercase channel name (GOOGLE becomes google), along with the
                // account id.
                LorreRel.getInstance().setSocialProvider(LorreRelChannelType.GOOGLE.name().toLowerCase());
                LorreRel.getInstance().setSocialId(account.getId());
                // A missing photo URL becomes an empty string instead of null.
                listener.onSuccess(new LorreRelUserInfo(account.getId(), account.getDisplayName(), (photouri != null)?photouri.toString():"", account.getEmail(), account.getIdToken()));

            } else {
                try { LorreRelSendLog.custom("googlesignin", "doLocalUser failure"); } catch (Exception e) { LorreRelLog.e("doLocalUser failure", e); }
                // Error 2000 tells the caller that no account is cached, so login has not been
                // completed.
                listener.onFailure(new LorreRelError(2000, "not logined. Did you call login api?"));
            }
        }
    }

    @Override
    public void doLogout(Activity activity, LorreRelListener listener) {
        LorreRelLog.d("doLogout");
        if(isInit() == false) {
            return;
        }

        // signOut returns a Task that is not awaited here, so the listener hears success at once,
        // whether or not sign-out has finished.
        mGoogleSignInClient.signOut();
        if(listener != null) {
            listener.onSuccess("");
        }
    }

    @Override
    public void doUnregister(Activity activity, @NonNull LorreRelListener listener) {
        LorreRelLog.d("doUnregister");
        if(isInit() == false) {
            return;
        }

        mGoogleSignInClient.signOut();
    }

    @Override
    public boolean doValidLogin(Activity activity) {
        LorreRelLog.d("doValidLogin");

        // Works without doInit because it reads the cached account directly. Only the sign-out
        // below needs the client, and that call is guarded.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if(account == null) {
            return false;
        }

        /**
         * When the account is non-null but its id is empty, sign out and treat it as not logged in.
         */
        if(TextUtils.isEmpty(account.getId())) {
            if(mGoogleSignInClient != null) {
                mGoogleSignInClient.signOut();
            }

            try { LorreRelSendLog.custom("googlesignin", "doValidLogin - account is not null but getId is empty. disgusting!!!"); } catch (Exception e) { LorreRelLog.e("doValidLogin", e); }
            return false;
        }

        return true;
    }

    @Override
    public boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LorreRelLog.e("onActivityResult - requestCode : " + requestCode + ", resultCode : " + resultCode);

        // Results with the error-dialog code are claimed and nothing more is done. Any code other
        // than the GOOGLE channel ordinal plus 39720 is left for other handlers by returning
        // false.
        if(requestCode == REQCODE_ERRDIALOG) {
            return true;
        } else if(requestCode != LorreRelChannelType.GOOGLE.ordinal() + 39720) {
            return false;
        }

        if(isInit() == false) {
            // Returns true even without a client, so the result still counts as handled by this
            // channel.
            return true;
        }

        // A cancelled result, such as the user backing out of the account chooser, reports
        // onCancel.
        if(resultCode == Activity.RESULT_CANCELED) {
            if(mLoginListener != null) {
                mLoginListener.onCancel();
            }

        } else {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult throws ApiException when sign-in failed, and its status code becomes
                // the message of error 2003.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if(mLoginListener != null) {
                    if(account != null) {
                        LorreRelLog.v("account id - " + account.getId());
                        LorreRelLog.v("account email - " + account.getEmail());

                        if(TextUtils.isEmpty(account.getId())) {
                            try { LorreRelSendLog.custom("googlesignin", "onActivityResult success - " +  account.getId() + ", " +  account.getDisplayName() + ", " + account.getEmail()); }
                            catch (Exception e) { LorreRelLog.e("onActivityResult success", e); }
                        }

                        // Success carries no user info. Callers can fetch it through doLocalUser,
                        // which reads the account that was just signed in.
                        mLoginListener.onSuccess("");

                    } else {
                        LorreRelLog.d("account is null");

                        try { LorreRelSendLog.custom("googlesignin", "onActivityResult failure - account is null"); }
                        catch (Exception e) { LorreRelLog.e("onActivityResult failure - account is null", e); }

                        mLoginListener.onFailure(new LorreRelError(2003, "account is null"));
                    }
                } else {
                    // With no stored listener, the result is only logged and dropped.
                    try { LorreRelSendLog.custom("googlesignin", "onActivityResult failure - mLoginLister is null"); }
                    catch (Exception e) { LorreRelLog.e("onActivityResult failure - mLoginLister is null", e); }

                    LorreRelLog.d("login successful but did not set mLoginLister. so event was ignored!");
                }
            } catch (ApiException e) {
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                try { LorreRelSendLog.custom("googlesignin", "onActivityResult failure - Please refer to the GoogleSignInStatusCodes class reference for more information. " + e.getStatusCode()); }
                catch (Exception exception) { LorreRelLog.e("onActivityResult failure - Please refer to the GoogleSignInStatusCodes class reference for more information.", exception); }


                if(mLoginListener != null) {
                    mLoginListener.onFailure(new LorreRelError(2003, "" + e.getStatusCode()));
                }
            }
        }

        // Every request code that reaches this point counts as handled by this channel.
        return true;
    }


}
