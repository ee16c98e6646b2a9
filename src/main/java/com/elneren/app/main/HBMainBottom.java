/*
 * Builds the four-tab bottom bar (friends, call, fill, more) and turns touches on it into screen
 * changes. bindLinearLayout inflates the bar and marks the starting tab. onTouch maps a touched
 * button to its enclosing layout, clears the old highlight with revertImage and applies the new
 * one with changeSelImage. The friends, call and fill tabs set HBMainScreen's static isClickHBBar
 * and whatBarItem, then finish the hosting Activity. The more tab opens a popup grid whose clicks
 * go to MoreFunc_op, and the popup's dismiss listener uses currFocusView and lastFocusView to
 * restore the bar.
 */
package com.elneren.app.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.elneren.app.HBDebugInfo;
import com.elneren.app.R;
import com.elneren.app.tools.HBScreenSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is the touch listener for all four buttons and their four enclosing layouts, so
 * onTouch must work out the tab from the view it receives.
 */
public class HBMainBottom extends LinearLayout implements View.OnTouchListener
{
    /**
     * The tab key this bar was bound with: "contact", "call", "fill", or anything else for the
     * more tab; only initLinearLayout reads it.
     */
    private String tag = "";
    /**
     * Must be the hosting Activity, because changeSelImage, finishMain and exit_handler cast it to
     * Activity before finishing.
     */
    private Context context;

    private HBMainBottom bottom;
    public Button my_friends;
    public Button phone_call;
    public Button fill;
    public Button more_function;
    public boolean isMain;
    private FrameLayout middlemodel;
    private PopupWindow pw;
    private GridView gridview;
    /**
     * Layout of the tab chosen at bind time; it stays null when the bar was bound for the more tab
     * and is never reassigned afterwards.
     */
    private View currFocusView;
    /**
     * Layout currently drawn as selected; revertImage clears it before each new selection.
     */
    private View lastFocusView;
    private View bottomView;
    private int bottom_h;
    /**
     * True only while friends was the last tab chosen, either at bind time or by changeSelImage;
     * call and fill clear it, and more leaves it unchanged.
     */
    private boolean isExit;
    private boolean exitApp = false;
    private View load_view;
    private Handler handler;
    private LinearLayout friend_layout;
    private LinearLayout call_layout;
    private LinearLayout fill_layout;
    private LinearLayout more_layout;

    /**
     * Runs whenever the more popup closes and puts the highlight back on the tab the screen was
     * bound for, instead of leaving more selected.
     */
    private PopupWindow.OnDismissListener pwListener = new PopupWindow.OnDismissListener()
    {
        @Override
        public void onDismiss()
        {
            more_function.setBackgroundResource(R.drawable.fun_mor);
            if (currFocusView != null)
            {
                revertImage(lastFocusView);
                // Only the highlight comes back; changeSelImage would also finish the hosting screen.
                currFocusView.setBackgroundResource(R.drawable.bottom_sel);
                // Maps the bound layout to its button; anything other than friend_layout or
                // call_layout counts as fill, which holds because a non-null currFocusView is one
                // of those three.
                Button tab = currFocusView == friend_layout ? my_friends : currFocusView == call_layout ? phone_call : fill;
                tab.setBackgroundResource(tab == my_friends ? R.drawable.fun_contact_sel
                        : tab == phone_call ? R.drawable.fun_call_sel : R.drawable.fun_fill_sel);
                // Pointing lastFocusView at the restored tab makes the next touch un-highlight
                // that tab rather than more.
                lastFocusView = currFocusView;
            }
            else
            {
                // The bar was bound for the more tab, so there is no other tab to return to and
                // more stays highlighted.
                more_function.setBackgroundResource(R.drawable.fun_mor_sel);
                more_layout.setBackgroundResource(R.drawable.bottom_sel);
            }
        }
    };

    /**
     * Closing the popup fires pwListener; MoreFunc_op then acts on the clicked position.
     */
    private AdapterView.OnItemClickListener girdListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            pw.dismiss();
            MoreFunc_op(position);
        }
    };

    public HBMainBottom(Context context)
    {
        super(context);
        this.context = context;
        bottom = this;
    }

    public HBMainBottom(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        bottom = this;
    }

    /**
     * Must run once after construction with the hosting Activity, the content frame and the tab
     * key; it replaces the constructor's context and builds the bar.
     */
    public void bindLinearLayout(Context context, FrameLayout middlemodel, String tag)
    {
        this.context = context;
        this.middlemodel = middlemodel;
        this.tag = tag;
        initLinearLayout();
    }

    private void initLinearLayout()
    {
        try
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            bottomView = inflater.inflate(R.layout.function_module, null);
            addView(bottomView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            my_friends = (Button) findViewById(R.id.bottom_myfriends);
            phone_call = (Button) findViewById(R.id.bottom_phone);
            fill = (Button) findViewById(R.id.bottom_fill);
            more_function = (Button) findViewById(R.id.bottom_more);

            my_friends.setOnTouchListener(this);
            phone_call.setOnTouchListener(this);
            fill.setOnTouchListener(this);
            more_function.setOnTouchListener(this);

            friend_layout = (LinearLayout) findViewById(R.id.myfriend_layout);
            call_layout = (LinearLayout) findViewById(R.id.call_layout);
            fill_layout = (LinearLayout) findViewById(R.id.fill_layout);
            more_layout = (LinearLayout) findViewById(R.id.more_layout);

            friend_layout.setOnTouchListener(this);
            call_layout.setOnTouchListener(this);
            fill_layout.setOnTouchListener(this);
            more_layout.setOnTouchListener(this);

            // Example: tag "call" highlights call_layout and sets both focus fields to it; an
            // unknown tag such as "more" leaves currFocusView null and starts with more selected.
            // A null tag throws here, and the empty catch then leaves no tab highlighted.
            if (tag.equals("contact"))
            {
                isExit = true;
                lastFocusView = friend_layout;
                currFocusView = friend_layout;
                my_friends.setBackgroundResource(R.drawable.fun_contact_sel);
            }
            else if (tag.equals("call"))
            {
                lastFocusView = call_layout;
                currFocusView = call_layout;
                phone_call.setBackgroundResource(R.drawable.fun_call_sel);
            }
            else if (tag.equals("fill"))
            {
                lastFocusView = fill_layout;
                currFocusView = fill_layout;
                fill.setBackgroundResource(R.drawable.fun_fill_sel);
            }
            else
            {
                lastFocusView = more_layout;
                more_function.setBackgroundResource(R.drawable.fun_mor_sel);
            }

            lastFocusView.setBackgroundResource(R.drawable.bottom_sel);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only finger-up acts, but returning true for every action keeps each view's own touch
        // handling, including button presses, from running.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            switch (v.getId())
            {
            case R.id.call_layout:
                HBDebugInfo.showDebug("tag------------------------>", "********************call_layout");
                break;
            case R.id.myfriend_layout:
                HBDebugInfo.showDebug("tag------------------------>", "********************myfriend_layout");
                break;
            case R.id.fill_layout:
                HBDebugInfo.showDebug("tag------------------------>", "********************fill_layout");
                break;
            case R.id.more_layout:
                HBDebugInfo.showDebug("tag------------------------>", "********************more_layout");
                break;
            default:
                break;
            }
            // A touched button is handled as its enclosing layout
            if (v.equals(my_friends))
            {
                v = friend_layout;
            }
            else if (v.equals(phone_call))
            {
                v = call_layout;
            }
            else if (v.equals(fill))
            {
                v = fill_layout;
            }
            else if (v.equals(more_function))
            {
                v = more_layout;
            }

            // Un-highlight comes before highlight, so touching the selected tab again clears it
            // and sets it back; for friends, call or fill that reruns the finishing path.
            revertImage(lastFocusView);
            changeSelImage(v);

            // This is set for the more tab too, so that when the popup closes the dismiss listener
            // un-highlights more_layout.
            lastFocusView = v;
        }
        return true;
    }

    /**
     * Highlights the tab layout given, chosen by its view tag, and acts on it: friends, call and
     * fill set the two HBMainScreen statics and finish the hosting Activity, and more measures the
     * bar and opens the popup. Any exception, such as a layout without a tag, is swallowed, and
     * whatever changed before it stays changed.
     */
    private void changeSelImage(View view)
    {

        try
        {
            // Clears any marker on the content frame, such as the "isDetail" value
            // HBMainScreen.onKeyDown compares against.
            middlemodel.setTag("");
            String tag = view.getTag().toString();
            bottom_h = findViewById(R.id.bottom_layout).getHeight();
            if ("contact".equals(tag))
            {
                my_friends.setBackgroundResource(R.drawable.fun_contact_sel);
                view.setBackgroundResource(R.drawable.bottom_sel);
                isExit = true;

                // These two statics are what HBMainScreen.onActivityResult reads: the flag says a
                // tab was chosen, and whatBarItem says which one.
                HBMainScreen.isClickHBBar = true;
                HBMainScreen.whatBarItem = "contact";
                ((Activity) context).finish();

            }
            else if ("call".equals(tag))
            {
                phone_call.setBackgroundResource(R.drawable.fun_call_sel);
                view.setBackgroundResource(R.drawable.bottom_sel);
                isExit = false;
                HBMainScreen.isClickHBBar = true;
                HBMainScreen.whatBarItem = "call";
                ((Activity) context).finish();

            }
            else if ("fill".equals(tag))
            {
                fill.setBackgroundResource(R.drawable.fun_fill_sel);
                view.setBackgroundResource(R.drawable.bottom_sel);
                isExit = false;

                HBMainScreen.isClickHBBar = true;
                HBMainScreen.whatBarItem = "fill";
                ((Activity) context).finish();

            }
            else if ("more".equals(tag))
            {
                // The more tab finishes nothing; the screen stays, and only the popup appears.
                more_function.setBackgroundResource(R.drawable.fun_mor_sel);
                view.setBackgroundResource(R.drawable.bottom_sel);
                bottom_h = findViewById(R.id.bottom_layout).getHeight();
                showOtherFunction();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Undoes changeSelImage for one tab: the button gets its plain icon and the layout loses its
     * background (resource 0). A null view is ignored, but this method has no catch, so a non-null
     * view without a tag throws to the caller.
     */
    private void revertImage(View view)
    {
        if (view != null)
        {
            String tag = view.getTag().toString();
            if ("contact".equals(tag))
            {
                my_friends.setBackgroundResource(R.drawable.fun_contact);
                view.setBackgroundResource(0);
            }
            else if ("call".equals(tag))
            {
                phone_call.setBackgroundResource(R.drawable.fun_call);
                view.setBackgroundResource(0);
            }
            else if ("fill".equals(tag))
            {
                fill.setBackgroundResource(R.drawable.fun_fill);
                view.setBackgroundResource(0);
            }
            else if ("more".equals(tag))
            {
                more_function.setBackgroundResource(R.drawable.fun_mor);
                view.setBackgroundResource(0);
            }
        }
    }

    /**
     * Builds the popup grid on first use and reuses it afterwards. The six entries' order is the
     * index MoreFunc_op switches on, so adding, removing or reordering an entry must be matched
     * there.
     */
    private void showOtherFunction()
    {
        if (pw == null)
        {
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("imageItem", R.drawable.more_sms);
            map.put("textItem", "短信管理");
            data.add(map);
            map = new HashMap<String, Object>();
            map.put("imageItem", R.drawable.more_record);
            map.put("textItem", "通话记录");
            data.add(map);
            map = new HashMap<String, Object>();
            map.put("imageItem", R.drawable.more_account);
            map.put("textItem", "账号管理");
            data.add(map);
            map = new HashMap<String, Object>();
            map.put("imageItem", R.drawable.more_system);
            map.put("textItem", "系统管理");
            data.add(map);
            map = new HashMap<String, Object>();
            map.put("imageItem", R.drawable.more_back);
            map.put("textItem", "返回主页");
            data.add(map);
            map = new HashMap<String, Object>();
            map.put("imageItem", R.drawable.exit);
            map.put("textItem", "退出系统");
            data.add(map);

            SimpleAdapter saImageItems = new SimpleAdapter(context, data, R.layout.grid_item,
                    new String[] { "imageItem", "textItem" }, new int[] { R.id.image_item, R.id.text_item });

            gridview = new GridView(context);

            gridview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            // Three columns lay the six entries out in two rows.
            gridview.setNumColumns(3);

            gridview.setGravity(Gravity.CENTER);

            gridview.setAdapter(saImageItems);

            gridview.setSelector(getResources().getDrawable(R.drawable.bottom_fun_selector));

            gridview.setOnItemClickListener(girdListener);

            pw = new PopupWindow(gridview, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);

            Drawable bg = getResources().getDrawable(R.drawable.more_func_back);
            pw.setBackgroundDrawable(bg);
            pw.setAnimationStyle(R.style.PopupAnimation);
            pw.setOnDismissListener(pwListener);
        }
        // Gravity.BOTTOM with a y offset of bottom_h puts the popup's lower edge just above the
        // bar; for example, a 96-pixel bar places it 96 pixels up from the screen bottom.
        pw.showAtLocation(gridview, Gravity.BOTTOM, 0, bottom_h);
    }

    /**
     * Indexes 0 to 3 open their screens through HBScreenSwitch, 4 returns to the friends tab, and
     * 5 asks for exit confirmation; any other index does nothing.
     */
    private void MoreFunc_op(int index)
    {
        switch (index)
        {
        case 0: {
            HBScreenSwitch.switchActivity(context, HBSMSScreen.class, null);
            break;
        }
        case 1: {
            HBScreenSwitch.switchActivity(context, HBRecordScreen.class, null);
            break;
        }
        case 2: {

            HBScreenSwitch.switchActivity(context, HBAccountScreen.class, null);
            break;
        }
        case 3: {
            HBScreenSwitch.switchActivity(context, HBSystemScreen.class, null);
            break;
        }
        case 4: {
            reMain();
            break;
        }
        case 5: {
            // exit_handler goes to the confirmation dialog; when it gets a message, it finishes
            // both the hosting Activity and HBMainScreen.instance.
            HBMainScreen.exit(context, exit_handler);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Returns to the friends tab as if it had been touched: it shows the bar if it was GONE,
     * un-highlights the current tab and runs changeSelImage on friend_layout, which sets the
     * statics and finishes the hosting Activity.
     */
    public void reMain()
    {
        try
        {
            if (bottomView.getVisibility() == View.GONE)
            {
                bottomView.setVisibility(View.VISIBLE);
            }
            View view = friend_layout;
            revertImage(lastFocusView);
            changeSelImage(view);
            lastFocusView = view;
        }
        catch (Exception e)
        {

        }
    }

    /**
     * HBMainScreen.instance must be set by the time a message arrives, or the second finish
     * throws.
     */
    private Handler exit_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            exitApp = true;
            ((Activity) context).finish();
            HBMainScreen.instance.finish();
            super.handleMessage(msg);
        }
    };

    public boolean isExit()
    {
        return isExit;
    }

    public View getBottomView()
    {
        return bottomView;
    }

    /**
     * If context is not an Activity, the cast fails and the exception is swallowed.
     */
    public void finishMain()
    {
        try
        {
            ((Activity) context).finish();
        }
        catch (Exception e)
        {

        }
    }

}
