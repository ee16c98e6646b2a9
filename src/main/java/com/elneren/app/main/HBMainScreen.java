/*
 * Hosts the main screen as an ActivityGroup with a title bar, a content frame holding one embedded
 * child activity, and a MaxMainBottom bar. onCreate picks the child from the "key" extra, starts
 * it in the local activity manager and places its decor view in the frame. It also sets up the
 * process-wide VoipProxy and call-event receiver that feed SIP messages to callHandler. Static
 * fields let other screens reach this one: HBMainBottom sets isClickHBBar and whatBarItem,
 * onActivityResult passes the choice to the bar, and exit handlers finish instance.
 */
package com.elneren.app.main;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneren.app.R;
import com.elneren.app.call.HBEventReceiver;
import com.elneren.app.call.HBInCallActivity;
import com.elneren.app.call.MaxAddContact;
import com.elneren.app.call.MaxContactApp;
import com.elneren.app.call.MaxInviteFriend;
import com.elneren.app.call.MaxVoipDialPanel;
import com.elneren.app.call.PersonalInfoActivity;
import com.elneren.app.fill.HBMainFillApp;
import com.elneren.app.tools.HBContactManage;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.util.HBFrameModule;
import com.elneren.app.util.MaxExitDialog;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.project.im.service.Contact;
import com.elneren.services.http.Net;
import com.elneren.voip.SipConst;
import com.elneren.voip.VoipProxy;

import java.util.HashMap;
import java.util.List;

public class HBMainScreen extends ActivityGroup
{
    private boolean exitApp;
    private View load_view = null;
    private HBFrameModule middlemodel;
    /**
     * Static, so it refers to the bar of the most recently created main screen.
     */
    public static MaxMainBottom bottom;
    private Context context;

    /**
     * Set by a bar when a tab is chosen; onActivityResult clears it after passing whatBarItem on.
     */
    public static boolean isClickHBBar = false;
    public static String whatBarItem = "";

    public static VoipProxy voip = null;
    public static HBEventReceiver msgReceiver = null;
    // main screens alive; the last one to go unregisters msgReceiver
    private static int screens = 0;

    public static Button inviteFriend;
    public static Button maxImAddFriend;

    private LinearLayout logoTitleBar;
    private TextView userNamePanel;

    public static ImageView mainTiltbarHeadView;
    public static TextView mainTiltbarStatusView;
    /**
     * The most recently created main screen; HBMainBottom's exit_handler finishes it.
     */
    public static HBMainScreen instance;

    /**
     * Raw map shared across screens: "status" is written in initTitleData, and "name" is written
     * before the personal info screen opens.
     */
    public static HashMap mInfoMap = new HashMap();
    public static String sex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.max_main_module_layout);
        instance = this;

        inviteFriend = (Button) findViewById(R.id.MaxInviteFriend);
        inviteFriend.setOnClickListener(inviteFriendClick);

        maxImAddFriend = (Button) findViewById(R.id.MaxImAddFriend);
        maxImAddFriend.setOnClickListener(imAddFriendClick);

        mainTiltbarHeadView = (ImageView) findViewById(R.id.MainHeadImageView);
        mainTiltbarStatusView = (TextView) findViewById(R.id.MainHeadUserStatus);

        System.out.println("onCreate ===> HBMainScreen");
        context = this;
        middlemodel = (HBFrameModule) findViewById(R.id.containerBody);
        // voip and msgReceiver are static and created once per process. msgReceiver is registered
        // on the application, so it outlives this screen; the last main screen's onDestroy nulls
        // it, so the next onCreate registers a new one. callHandler is added on every onCreate.
        if (voip == null)
        {
            // Constructed with the callHandler of the first screen to get here; later screens
            // reuse this proxy.
            voip = new VoipProxy(callHandler);
        }

        if (msgReceiver == null)
        {
            msgReceiver = new HBEventReceiver();
            getApplicationContext().registerReceiver(msgReceiver, new IntentFilter("com.elneren.pjsvc.indication"));
        }
        msgReceiver.addHandler(callHandler);
        screens++;

        Intent intent = this.getIntent();
        // Defaults used when there are no extras or no "key": MaxContactApp under id "contact". An
        // unknown key still becomes the tag but keeps MaxContactApp; for example, "more" starts
        // MaxContactApp under id "more".
        Class activity_cls = MaxContactApp.class;
        String tag = "contact";
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            String key = bundle.getString("key");
            if (key != null)
            {
                tag = key;
                if (key.equals("contact"))
                {
                    activity_cls = MaxContactApp.class;
                }
                else if (key.equals("call"))
                {
                    activity_cls = MaxVoipDialPanel.class;
                }
                else if (key.equals("fill"))
                {
                    activity_cls = HBMainFillApp.class;
                }
            }
        }

        logoTitleBar = (LinearLayout) findViewById(R.id.logolayout);
        logoTitleBar.setOnTouchListener(logoOnTouch);

        bottom = (MaxMainBottom) findViewById(R.id.bottom_btn_layout);
        // The bar gets the same tag, so its starting highlight matches the embedded child.
        bottom.bindLinearLayout(context, middlemodel, tag, logoTitleBar);

        try
        {
            // The frame holds only this child, at index 0; a detail view stacked above it sits at
            // index 1, which onKeyDown removes.
            middlemodel.removeAllViews();
            if (load_view != null)
            {
                load_view = null;
            }
            Intent i = new Intent();
            i.setClass(this, activity_cls);

            Bundle mbundle = new Bundle();
            // The content frame goes to the child under "Str", which requires HBFrameModule to be
            // Serializable.
            mbundle.putSerializable("Str", middlemodel);

            i.putExtras(mbundle);
            // tag doubles as the local activity id, and the child's decor view is its whole window
            // content, embedded in the frame.
            load_view = getLocalActivityManager().startActivity(tag, i).getDecorView();
            load_view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.mid_animation));
            middlemodel.addView(load_view);
            middlemodel.requestFocus();
        }
        catch (Exception e)
        {
            // If this fails, the frame stays empty, but the title is still filled in below.
            e.printStackTrace();
        }

        this.initTitleData();
    }

    /**
     * Sets the shared head image and status text for a presence value; only the four MaxContactApp
     * statuses change anything. sex "girl" picks the woman animations, any other value including
     * null the default ones, and it is kept in the static sex. The static views come from
     * onCreate, so this must not run before a main screen exists.
     */
    public static void settingTiltbarHeadView(int value, String sex)
    {
        HBMainScreen.sex = sex;
        if (sex != null && "girl".equals(sex))
        {
            switch (value)
            {
            case MaxContactApp.STATUS_OFFLINE:
                mainTiltbarHeadView.setBackgroundResource(R.anim.head_offline_animation_woman);
                mainTiltbarStatusView.setText("[离线]");
                break;

            case MaxContactApp.STATUS_ONLINE:
                mainTiltbarHeadView.setBackgroundResource(R.anim.head_online_animation_woman);
                // The online label reflects the network at call time, so it can differ between two
                // calls with the same value.
                if (Net.isWifi())
                {
                    mainTiltbarStatusView.setText("[WIFI在线]");
                }
                else
                {
                    mainTiltbarStatusView.setText("[GPRS在线]");
                }
                break;

            case MaxContactApp.STATUS_BUSY:
                mainTiltbarHeadView.setBackgroundResource(R.anim.head_busy_animation_woman);
                mainTiltbarStatusView.setText("[请勿打扰]");
                break;

            case MaxContactApp.STATUS_AWAY:
                mainTiltbarHeadView.setBackgroundResource(R.anim.head_away_animation_woman);
                mainTiltbarStatusView.setText("[离开]");
                break;
            }
        }
        else
        {
            switch (value)
            {
            case MaxContactApp.STATUS_OFFLINE:
                mainTiltbarHeadView.setBackgroundResource(R.anim.head_offline_animation);
                mainTiltbarStatusView.setText("[离线]");
                break;

            case MaxContactApp.STATUS_ONLINE:
                mainTiltbarHeadView.setBackgroundResource(R.anim.head_online_animation);
                if (Net.isWifi())
                {
                    mainTiltbarStatusView.setText("[WIFI在线]");
                }
                else
                {
                    mainTiltbarStatusView.setText("[GPRS在线]");
                }
                break;

            case MaxContactApp.STATUS_BUSY:
                mainTiltbarHeadView.setBackgroundResource(R.anim.head_busy_animation);
                mainTiltbarStatusView.setText("[请勿打扰]");
                break;

            case MaxContactApp.STATUS_AWAY:
                mainTiltbarHeadView.setBackgroundResource(R.anim.head_away_animation);
                mainTiltbarStatusView.setText("[离开]");
                break;
            }
        }
    }

    /**
     * Shows the nickname when it is non-empty and the account otherwise; getNickname must not
     * return null, since equals is called on it.
     */
    private void initTitleData()
    {
        String nickName = HBSystemInfo.getAccount();
        if (!HBSystemInfo.getNickname().equals(""))
        {
            nickName = HBSystemInfo.getNickname();
        }

        userNamePanel = (TextView) this.findViewById(R.id.MainHeadUserName);
        userNamePanel.setText(nickName);

        mInfoMap.put("status", 3);
    }

    /**
     * Login starts once the SIP service reports ready, a failed login shows a toast, and an
     * incoming call is either rejected or shown, depending on Wi-Fi.
     */
    private Handler callHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {

            switch (msg.what)
            {
            case SipConst.SIP_MSG_SERVICE_READY:

                voip.userLogin();

                break;
            case SipConst.SIP_LOGIN_FAILED:
                Toast.makeText(context, "登录到呼叫服务器失败", Toast.LENGTH_SHORT).show();
                break;
            case SipConst.SIP_MSG_INCOMING_CALL:
                Bundle bundle = new Bundle();
                // An incoming call with no number object is ignored entirely.
                if (msg.obj != null)
                {
                    String number = msg.obj.toString();
                    bundle.putString("CALL_PHONE", number);
                    // The phone-book name is replaced by the name of any IM contact whose trimmed
                    // JID equals the number; the last match wins, once the roster has loaded.
                    // MaxContactApp.maxContactApp must be non-null here.
                    String name = HBContactManage.getContactNameFromPhoneNum(getApplicationContext(), number);

                    List<Contact> mContacts = MaxContactApp.maxContactApp.getmListContact();
                    if (mContacts != null)
                    for (Contact c : mContacts)
                    {
                        String jid = MaxContactApp.cutOfIMjid(c.getJID());
                        if (number.equals(jid))
                        {
                            name = c.getName();
                        }
                    }
                    if (name == null || name.equals(""))
                    {
                        name = "未知";
                    }

                    // Calls are taken only on Wi-Fi; otherwise the call is hung up at once, and
                    // the toast names the resolved caller.
                    if (!Net.isWifi())
                    {
                        voip.hungup();
                        String strToastMsg = "由于不在Wifi网络环境下，拒绝了来自用户：" + name + "的呼叫";
                        Toast.makeText(context, strToastMsg, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // The in-call screen gets the number (added above), the resolved name and
                        // the "incoming" flag.
                        bundle.putString("CALL_NAME", name);
                        bundle.putString("CALL_FLAG", "incoming");
                        HBScreenSwitch.switchActivity(context, HBInCallActivity.class, bundle);
                    }

                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Example: touching the call tab sets the flag and "call", then finishes the child; when
        // the result arrives here, the bar is told "call" and the flag flips back to false, so
        // later results are not taken as tab clicks.
        if (isClickHBBar)
        {
            bottom.clickBottomBarLayout(whatBarItem);
            isClickHBBar = !isClickHBBar;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        // Only the last main screen unregisters the static receiver; another one still showing
        // keeps getting call events. voip is shut down only when an exit handler set exitApp.
        super.onDestroy();
        screens--;
        if (msgReceiver != null)
        {
            msgReceiver.removeHandler(callHandler);
            if (screens == 0)
            {
                getApplicationContext().unregisterReceiver(msgReceiver);
                msgReceiver = null;
            }
        }

        // exitApp is set only by handle, so the proxy survives ordinary destruction of a screen.
        if (exitApp)
        {
            voip.exit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Acts only on the first back press of a hold; other keys and back repeats return false. super
     * is not called, so back never finishes the screen from here: an open detail view is closed,
     * or else the bar's isExit chooses between the exit dialog and reMain.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean status = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            status = true;
            // "isDetail" marks a second view pushed over the child; removing index 1 and clearing
            // the tag returns to the child.
            if ("isDetail".equals(middlemodel.getTag()))
            {
                middlemodel.removeViewAt(1);
                middlemodel.setTag("");
            }
            else
            {

                if (bottom.isExit())
                {
                    exit(context, handle);
                }
                else
                {
                    bottom.reMain();
                }
            }
        }

        return status;
    }

    /**
     * Passes the context and handler through MaxExitDialog's static fields before starting it, so
     * each call replaces the previous pair.
     */
    public static void exit(Context context, Handler handle)
    {
        MaxExitDialog.context = context;
        MaxExitDialog.handle = handle;
        context.startActivity(new Intent(context, MaxExitDialog.class));
    }

    private Handler handle = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Set before finish so that onDestroy sees it and shuts voip down.
            exitApp = true;
            finish();
            super.handleMessage(msg);
        }
    };

    /* 
     * click personal 
     */
    private View.OnTouchListener logoOnTouch = new View.OnTouchListener()
    {

        // On finger-up, stores the displayed nickname under "name" in mInfoMap and opens
        // PersonalInfoActivity; returning true consumes every touch on the title bar.
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {

                String nikeName = userNamePanel.getText().toString();

                mInfoMap.put("name", nikeName);
                Intent intent = new Intent();
                intent.setClass(HBMainScreen.this, PersonalInfoActivity.class);
                startActivity(intent);
            }
            return true;
        }
    };

    private View.OnClickListener inviteFriendClick = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            HBMainScreen.this.startActivity(new Intent(HBMainScreen.this, MaxInviteFriend.class));
        }
    };

    private View.OnClickListener imAddFriendClick = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            HBMainScreen.this.startActivity(new Intent(HBMainScreen.this, MaxAddContact.class));
        }
    };
}
