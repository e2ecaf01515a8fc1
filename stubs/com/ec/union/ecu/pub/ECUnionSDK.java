// Stand-in for the ECUnion SDK (outside ad and sign-in services, not rebuilt here): it logs what it is asked to
// do. It signs no one in, sets no channel id and shows no block; quit and privacy ask with a plain dialog.
package com.ec.union.ecu.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.ec.union.ecu.spg.intface.IECELoginResultListener;
import com.ec.union.ecu.spg.intface.IECQuitResultListener;

import org.json.JSONObject;

import java.util.Arrays;

public class ECUnionSDK {
    private static final String TAG = "ECUnionSDK";
    private static Activity mainActivity;

    public static void onMainActivityCreate(Activity activity) {
        mainActivity = activity;
        Log.i(TAG, "onMainActivityCreate " + activity.getClass().getName());
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }

    public static void onEvent(Context context, String eventCode) {
        Log.i(TAG, "onEvent " + eventCode);
    }

    public static String getChannelId() {
        return "";
    }

    public static boolean isShowBlock() {
        return false;
    }

    public static void login(Activity activity, IECELoginResultListener listener) {
        Log.i(TAG, "login");
        listener.onFailure("no sign-in service in this stand-in");
    }

    public static void jumpSpecialArea(Activity activity) {
        Log.i(TAG, "jumpSpecialArea");
    }

    public static void showClDialog() {
        Log.i(TAG, "showClDialog");
        new AlertDialog.Builder(mainActivity).setTitle("Privacy").setPositiveButton(android.R.string.ok, null).show();
    }

    public static void setGameInfo(JSONObject info) {
        Log.i(TAG, "setGameInfo " + info);
    }

    public static void quit(Activity activity, final IECQuitResultListener listener) {
        Log.i(TAG, "quit");
        new AlertDialog.Builder(activity)
                .setMessage("Quit the game?")
                .setPositiveButton("Quit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onQuit();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
