/*
 * Opens an activity only when MyApplication.currentUser is set; otherwise it opens
 * LoginEnterActivity with the requested class attached as an extra.
 */
package cn.pelderix.meetoftuhao.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.user.activity.LoginEnterActivity;

public class LoginGuard {

    public LoginGuard() {
    }

    public static void startActivityOrLogin(Context context, Class cls) {
        if (MyApplication.currentUser != null) {
            context.startActivity(new Intent(context, cls));
        } else {
            Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, LoginEnterActivity.class);
            intent.putExtra(StringDecoder.decode(""), cls);
            context.startActivity(intent);
        }

    }

    public static void startActivityOrLoginNewTask(Context context, Class cls) {
        if (MyApplication.currentUser != null) {
            // NEW_TASK on both paths lets a non-Activity context start them. This variant shows no
            // toast and adds two boolean extras to the login intent.
            context.startActivity(new Intent(context, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            Intent intent = new Intent(context, LoginEnterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(StringDecoder.decode(""), true);
            intent.putExtra(StringDecoder.decode(""), true);
            intent.putExtra(StringDecoder.decode(""), cls);
            context.startActivity(intent);
        }

    }
}
