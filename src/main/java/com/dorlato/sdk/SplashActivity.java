/*
 * Launch activity that gates entry to MainActivity and only hosts dialogs. onCreate goes straight
 * to onSplashStop. If isFirstStart in prefs "base" is true or absent, checkFirstStart may show a
 * non-cancelable agreement dialog with tappable links to the user agreement and privacy policy.
 * Agreeing stores false and continues; declining kills the process. StartGame then opens
 * MainActivity directly when WRITE_EXTERNAL_STORAGE is granted. Otherwise it first shows an
 * information panel, and confirming that panel opens MainActivity too.
 */
package com.dorlato.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class SplashActivity extends Activity {

    /**
     * Holds the isFirstStart value that onSplashStop last read.
     */
    Boolean firstStart= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSplashStop();
    }

    /**
     * The dialog appears only when FIRST_START in prefs NB_FIRST_START is true or absent;
     * otherwise StartGame runs at once. Agreeing writes isFirstStart in "base", which onSplashStop
     * checks, so later launches do not reach this method.
     */
    public void checkFirstStart(){
        SharedPreferences preferences = getSharedPreferences("NB_FIRST_START",MODE_PRIVATE);
        boolean value = preferences.getBoolean("FIRST_START", true);
        if (value == true) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            TextView title = new TextView(this);
            title.setText(Html.fromHtml("用户协议和隐私政策"));
            title.setPadding(0,30,0,15);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(18);
            title.setTextColor(Color.BLACK);
            title.setBackgroundColor(Color.WHITE);
            // The links are appended after the trailing newline, so the last line reads "点击查看"
            // followed by 《用户协议》与《隐私政策》条款… on the next line.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("在您使用我们的产品服务之前，请您务必审慎阅读，充分理解“隐私政策”“用户协议”的各条款同时，您应特别注意前述协议中免除或者限制我们责任的条款、对您权利进行限制的条款、约定争议解决的司法管辖的条款。如已详细阅读并同意产品的“用户协议”、隐私政策，请点击“同意”开始使用我们的服务，如您拒绝，将无法进入游戏。点击查看\n");
            SpannableString first = new SpannableString("《用户协议》");
            // Each span covers the whole bracketed title and opens its URL in whatever app handles
            // ACTION_VIEW.
            first.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View textView) {
                    Uri uri = Uri.parse("http://www.studio.example/terms/user_agreement.html");
                    Intent in = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(in);
                }
            }, 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            first.setSpan(new ForegroundColorSpan(Color.parseColor("#008b8b")), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(first);
            spannableStringBuilder.append("与");
            SpannableString second = new SpannableString("《隐私政策》");
            second.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View textView) {
                    Uri uri = Uri.parse("http://www.studio.example/terms/privacy_policy.html");
                    Intent in = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(in);
                }
            }, 0, second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            second.setSpan(new ForegroundColorSpan(Color.parseColor("#008b8b")), 0, second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(second);
            spannableStringBuilder.append("条款，同意后开启我们的服务。");
            final TextView contentTxt = new TextView(this);
            // Without LinkMovementMethod, taps on the ClickableSpans would never reach their
            // onClick.
            contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
            contentTxt.setText(spannableStringBuilder);
            // The pressed-link highlight is set to white, the same as the background, so it stays
            // invisible.
            contentTxt.setHighlightColor(Color.WHITE);
            contentTxt.setPadding(40, 0, 40, 0);
            contentTxt.setTextSize(16);
            contentTxt.setLineSpacing(8f, 1f);
            contentTxt.setTextColor(Color.parseColor("#5C5C5C"));
            contentTxt.setBackgroundColor(Color.WHITE);
            contentTxt.setDrawingCacheBackgroundColor(Color.WHITE);
            // The rounded white shape, with a radius of 30 px, is applied to the dialog window
            // after create().
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(30);
            drawable.setColor(Color.WHITE);
            // Because the dialog is not cancelable, back and outside taps cannot dismiss it; the
            // user must choose exit or agree.
            builder.setCustomTitle(title).setView(contentTxt).setCancelable(false).setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The process ends before anything is saved, so the dialog returns on the next
                    // launch.
                    Process.killProcess(Process.myPid());
                }
            }).setNeutralButton("同意并继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = getSharedPreferences("base", MODE_PRIVATE).edit();
                    editor.putBoolean("isFirstStart", false);
                    // commit() writes synchronously, so the agreement is stored before StartGame
                    // moves on.
                    editor.commit();
                    StartGame();
                }
            });
            Dialog alertDialog = builder.create();
            // getWindow() is available once create() has run, and it is set before show() so the
            // first frame already has the rounded background.
            alertDialog.getWindow().setBackgroundDrawable(drawable);
            alertDialog.show();
        }
        else {
            StartGame();
        }
    }

    /**
     * isFirstStart defaults to true, so a fresh install takes the agreement path.
     */
    public void onSplashStop() {
        SharedPreferences preferences = getSharedPreferences("base", MODE_PRIVATE);
        firstStart = preferences.getBoolean("isFirstStart", true);
        if (firstStart == true) {
            checkFirstStart();
        } else {
            StartGame();
        }
    }

    private void StartGame() {
        if (HavePermission()) {
            __StartGame();
        } else {
            ShowPermissionPanel();
        }
    }

    /**
     * finish() removes the splash from the back stack, so Back from MainActivity does not return
     * here.
     */
    private void __StartGame() {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The current time in milliseconds is stored as permission_show_time in "base" before the
     * panel is built. The 确认 button calls __StartGame with no permission request or re-check.
     */
    private void ShowPermissionPanel() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        __StartGame();
                    }
                });

        long nowtime = System.currentTimeMillis();
        SharedPreferences.Editor editor = getSharedPreferences("base", MODE_PRIVATE).edit();
        editor.putLong("permission_show_time", nowtime);
        editor.commit();
        TextView title = new TextView(this);
        title.setText(Html.fromHtml("权限申请列表"));
        title.setPadding(0, 30, 0, 15);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setBackgroundColor(Color.WHITE);
        builder.setCustomTitle(title);
        TextView contentTxt = new TextView(this);
        contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
        contentTxt.setText("储存权限：我们需要获取设备外部存储权限用于存储及读取游戏数据和文件等。");
        contentTxt.setPadding(40, 0, 40, 0);
        contentTxt.setTextSize(16);
        contentTxt.setLineSpacing(8f, 1f);
        contentTxt.setTextColor(Color.parseColor("#5C5C5C"));
        contentTxt.setBackgroundColor(Color.WHITE);
        contentTxt.setDrawingCacheBackgroundColor(Color.WHITE);
        builder.setView(contentTxt);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.show();
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked; other permissions do not affect the result.
     */
    public boolean HavePermission()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        else {
            return false;
        }
    }
}
