// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
// It keeps the sign-in channels by type, logs in through them (a channel whose login is still
// valid is not asked to sign in again), gives the member a member id, and keeps the last login
// type in the app's SharedPreferences.
package io.lorrerel.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class LorreRelChannel {
    public static final int ERROR_NO_CHANNEL = 1001;
    public static final int ERROR_NOT_LOGGED_IN = 1002;
    /** A channel's login request code is its type's ordinal plus this. */
    private static final int REQUEST_CODE_BASE = 39720;
    private static final String PREFS = "lorrerel_channel";
    private static final String KEY_LAST_LOGIN_TYPE = "last_login_type";

    private static final LorreRelChannel instance = new LorreRelChannel();

    private final Map<LorreRelChannelType, LorreRelChannelInterface> channels = new EnumMap<>(LorreRelChannelType.class);

    public static LorreRelChannel getInstance() {
        return instance;
    }

    public void addChannel(Activity activity, LorreRelChannelType type, LorreRelChannelInterface channel) {
        channels.put(type, channel);
        channel.doInit(activity);
    }

    public void login(final Activity activity, final LorreRelChannelType type, final LorreRelChannelListener<LorreRelUserInfo> listener) {
        final LorreRelChannelInterface channel = channels.get(type);
        if (channel == null) {
            listener.onFailure(new LorreRelError(ERROR_NO_CHANNEL, "No channel for " + type));
            return;
        }
        LorreRelChannelListener<Object> signedIn = new LorreRelChannelListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                channel.doLocalUser(activity, new LorreRelListener<LorreRelUserInfo>() {
                    @Override
                    public void onSuccess(LorreRelUserInfo userInfo) {
                        userInfo.setMemberid(type.name().toLowerCase(Locale.ROOT) + "_" + userInfo.getUserId());
                        prefs().edit().putString(KEY_LAST_LOGIN_TYPE, type.name()).apply();
                        listener.onSuccess(userInfo);
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        listener.onFailure(error);
                    }
                });
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        };
        if (channel.doValidLogin(activity)) {
            signedIn.onSuccess(null);
        } else {
            channel.doLogin(activity, type.ordinal() + REQUEST_CODE_BASE, signedIn);
        }
    }

    public LorreRelChannelType getLastLoginType() {
        return LorreRelChannelType.valueOf(prefs().getString(KEY_LAST_LOGIN_TYPE, LorreRelChannelType.NONE.name()));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (LorreRelChannelInterface channel : channels.values()) {
            if (channel.doActivityResult(activity, requestCode, resultCode, data)) {
                return;
            }
        }
    }

    public void logout(Activity activity, final LorreRelCommonListener listener) {
        LorreRelChannelInterface channel = loggedInChannel(listener);
        if (channel == null) {
            return;
        }
        channel.doLogout(activity, new LorreRelListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                forgetLogin();
                listener.onSuccess();
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        });
    }

    /** The channel only unregisters and never answers, so the platform answers once it has. */
    public void deleteMember(Activity activity, LorreRelCommonListener listener) {
        LorreRelChannelInterface channel = loggedInChannel(listener);
        if (channel == null) {
            return;
        }
        channel.doUnregister(activity, new LorreRelListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                LorreRelLog.d("unregistered");
            }

            @Override
            public void onFailure(LorreRelError error) {
                LorreRelLog.e("unregister failed : " + error.getMessage());
            }
        });
        forgetLogin();
        listener.onSuccess();
    }

    public void onDestroy() {
        LorreRelLog.d("channel onDestroy");
    }

    private LorreRelChannelInterface loggedInChannel(LorreRelCommonListener listener) {
        LorreRelChannelInterface channel = channels.get(getLastLoginType());
        if (channel == null) {
            listener.onFailure(new LorreRelError(ERROR_NOT_LOGGED_IN, "Nobody is logged in."));
        }
        return channel;
    }

    private void forgetLogin() {
        prefs().edit().remove(KEY_LAST_LOGIN_TYPE).apply();
    }

    private SharedPreferences prefs() {
        return LorreRel.getInstance().getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
