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
            Toast.makeText(context, StringDecoder.decode(""), 0).show();
            Intent intent = new Intent(context, LoginEnterActivity.class);
            intent.putExtra(StringDecoder.decode(""), cls);
            context.startActivity(intent);
        }

    }

    public static void startActivityOrLoginNewTask(Context context, Class cls) {
        if (MyApplication.currentUser != null) {
            context.startActivity(new Intent(context, cls).addFlags(268435456));
        } else {
            Intent intent = new Intent(context, LoginEnterActivity.class);
            intent.addFlags(268435456);
            intent.putExtra(StringDecoder.decode(""), true);
            intent.putExtra(StringDecoder.decode(""), true);
            intent.putExtra(StringDecoder.decode(""), cls);
            context.startActivity(intent);
        }

    }
}
