/*
 * Runs the startup screen that gathers what the main screen needs before it opens. onCreate starts
 * a background thread that loads local contacts and, when an account is stored, asks for the
 * client version and the server list. Each reply arrives as a Message on the handler, which runs
 * on the main thread. The handler records each finished step as bits in login_status and opens the
 * main screen once all four steps are set; it also starts the contact upload, download and friend
 * queries. With no stored account, or when the server query fails for a reason other than HTTP,
 * control goes to the registration screen instead.
 */
package com.elneren.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneren.app.acc.HBRegeditApp;
import com.elneren.app.call.MaxSettingConstant;
import com.elneren.app.fill.HBTransAccApp;
import com.elneren.app.main.HBMainScreen;
import com.elneren.app.sms.HBComMessageApp;
import com.elneren.app.sys.HBBookmark;
import com.elneren.app.sys.HBDownNewSoftUtil;
import com.elneren.app.sys.HBSysSoftUpdateApp;
import com.elneren.app.tools.HBBase64;
import com.elneren.app.tools.HBContactInfo;
import com.elneren.app.tools.HBContactManage;
import com.elneren.app.tools.HBGetContactData;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.util.HBDefine;
import com.elneren.app.util.HBDialogApp;
import com.elneren.app.util.MaxContactUtil;
import com.elneren.db.MaxDAO;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.db.util.HBSystemUtil;
import com.elneren.project.im.service.Contact;
import com.elneren.services.app.HBAutoRegeditService;
import com.elneren.services.app.HBServiceApp;
import com.elneren.services.http.HBApnChange;
import com.elneren.services.response.AccountResponser;
import com.elneren.services.response.LoginResponser;
import com.elneren.services.response.bean.ServerInfo;
import com.elneren.webinterface.DownloadContacts;
import com.elneren.webinterface.InterfaceConst;
import com.elneren.webinterface.QueryFriendsInfo;
import com.elneren.webinterface.QueryProbablyKnowContacts;
import com.elneren.webinterface.QueryServerInfo;
import com.elneren.webinterface.UploadContacts;
import com.elneren.webinterface.WebIMContact;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * <p>Description TalkAndroid主类用来加载通用数据</p>
 */
public class TalkMain extends Activity  {

	/**
	 * Created only when the user agrees to an update; onResume uses it to delete the downloaded
	 * file.
	 */
	private HBDownNewSoftUtil softUtil;
	
	private MaxDAO dao;
	/**
	 * Set from the version reply and reused later by the download cases, so they must be filled
	 * before message 3 or 4 arrives.
	 */
	private String updateUrl = "";
	private String updateVersion = "";
	/**
	 * Counts failed version queries; the handler retries once and then gives up.
	 */
	private int log_times;
	/**
	 * Counts failed automatic registrations in autoRegedit, which retries once.
	 */
	private int count;
	private Context context;
	/**
	 * Static, so other screens can tell whether the local contact load has finished; onCreate
	 * resets it to false on every start.
	 */
	public static boolean ADDRESS_CONTACT_LOAD_END;
	/**
	 * Guards the contact-complete message so the loader thread posts it at most once per start.
	 */
	public static boolean isSendAddreLoad = false;
	
	private HBApnChange apnChange; 
	
	private ImageView loginImageView;
	private TextView loginTextView;
	private initData dataProgress;
	private HBGetContactData contactData;
	private QueryProbablyKnowContacts pbRequest;
	/**
	 * Filled by the handler when the matching query replies, and read by code outside this class.
	 */
	public static List<Contact> probablyKnowList;	
	public static List<WebIMContact> webIMContacts;
	
	/**
	 * Each step uses its own bits, so OR-ing them into login_status never hides another step; all
	 * four together give 0x0F0F.
	 */
	private static final int LOGIN_STEP_LOGIN_COMPLETE = 0x0202;
	private static final int LOGIN_STEP_LOGIN_MAX_COMPLETE = 0x0404;
	private static final int LOGIN_STEP_LOAD_NETWORK_CONTACTS_COMPLETE = 0x0808;
	public static final int LOGIN_STEP_LOAD_CONTACTS_COMPLETE = 0x0101;
	/**
	 * Holds the OR of the steps finished so far; it starts at zero on each new instance.
	 */
	private int login_status = 0x0;
	
	private String newTime;
	private String oldTime;
	
	/**
	 * A step is done when OR-ing its bits changes nothing. For example, after the network and
	 * server steps the status is 0x0C0C; the version reply makes it 0x0E0E and the contact load
	 * makes it 0x0F0F, which passes all four tests.
	 */
	protected boolean isLoginProgressComplete(){
		boolean isComplete = false;
		
		if(login_status == (login_status | LOGIN_STEP_LOAD_CONTACTS_COMPLETE)){
			Log.i("login status --> ", "load contacts complete");
		}
		
		if(login_status == (login_status | LOGIN_STEP_LOGIN_COMPLETE)){
			Log.i("login status --> ", "default login complete");
		}
		
		if(login_status == (login_status | LOGIN_STEP_LOGIN_MAX_COMPLETE)){
			Log.i("login status --> ", "max login complete");
		}
		
		if(login_status == (login_status | LOGIN_STEP_LOAD_NETWORK_CONTACTS_COMPLETE)){
			Log.i("login status --> ", "network contacts load complete");
		}
		
		if(login_status == (login_status | LOGIN_STEP_LOAD_CONTACTS_COMPLETE) &&
 		   login_status == (login_status | LOGIN_STEP_LOGIN_COMPLETE) &&
		   login_status == (login_status | LOGIN_STEP_LOGIN_MAX_COMPLETE) &&
		   login_status == (login_status | LOGIN_STEP_LOAD_NETWORK_CONTACTS_COMPLETE)
		){
			isComplete = true;
		}
		return isComplete;
	}
	
	@Override 
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		// A successful registration posts message 1028 back to this handler; any other result
		// closes the screen.
		if(requestCode == HBDefine.REG_ACCOUNT_ACTIVITY_RESULT){
			if(resultCode == Activity.RESULT_OK){
				handler.sendEmptyMessage(1028);
			}else{				
				finish();					
			}			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the window format before setContentView, because the window's settings must be in
		// place before content is added.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		ADDRESS_CONTACT_LOAD_END = false;
		isSendAddreLoad = false;
		
		// Loads the settings table first, because values read from it, such as the contact upload
		// time, are used later by the handler.
		dao = new MaxDAO(TalkMain.this);
		dao.querySettingTable();
		
		// context must be set before initData is built below, since its constructor passes context
		// to HBGetContactData.
		context = TalkMain.this;
		// Rewrites the stored system table whenever the stored version or domain differs from the
		// values this build expects.
		if (!HBSystemInfo.getVersion().equals("602090000") || !HBSystemInfo.getVmastdomain().equals("http://app-server.example")) {
			HBSystemUtil.updataSystemTable();
		}
				
		HBContactManage.clearData();
		
		apnChange = new HBApnChange();
		// Clears static instances held by other screens so they are not reused from an earlier
		// session.
		HBTransAccApp.trans = null;
		HBComMessageApp.app = null;
		
		dataProgress = new initData(handler);
		HBSystemInfo.phone_model = Build.MODEL;		
		
		setContentView(R.layout.welcome);
						
		loginImageView = (ImageView) findViewById(R.id.LoginImageView);
		loginTextView = (TextView) findViewById(R.id.LoginTextView);
		
		// Starts the local contact load at once, whether or not an account exists.
		new Thread(dataProgress).start();

		// 首次进入检查是否有账号信息 有则让用户登录 没有则跳转到专门的注册界面
		if (HBSystemInfo.getAccount().equals("")) {			
			Intent intent = new Intent(context,HBRegeditApp.class);
			startActivityForResult(intent, HBDefine.REG_ACCOUNT_ACTIVITY_RESULT);
			finish();			
		} else {
			// Starts the client version query, whose reply arrives as QUERY_CLIENT_VERSION.
			HBServiceApp service = new HBServiceApp(handler, context, false);
			service.login_manage(handler, "0001", HBSystemInfo.phone_model);
			
			// The server info query runs on its own thread and replies with
			// CMD_QUERY_SERVER_INFORMATION.
			QueryServerInfo request = new QueryServerInfo(handler, HBSystemInfo.account, 2);			
			new Thread(request).start();
						
			// The network-contacts step is marked done here, so only the other three steps gate
			// the move to the main screen.
			this.login_status |= LOGIN_STEP_LOAD_NETWORK_CONTACTS_COMPLETE;
		}
	}
	
	
	/**
	 * Built when the activity object is constructed, on the main thread, so every reply from a
	 * worker thread is handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its kind, makes sure the loading animation is running.
			startLoginImageView();
			
			switch (msg.what) {			
			case HBDefine.QUERY_CLIENT_VERSION:
				boolean login = false;
				if (msg.arg1 == HBDefine.HTTP_RESULT_SUCCESS) {
					login = true;
					if (login) {						
						// An empty update type means no update is offered, so the version step
						// counts as finished.
						if (!((LoginResponser) msg.obj).getSut().equals("")) {
							
							updateUrl = ((LoginResponser) msg.obj).getUpdateUrl(); 
							updateVersion = ((LoginResponser) msg.obj).getUpdateVersion();
							
							// Type "1" only shows a dialog; any other non-empty type opens the
							// update screen with the offer's details and closes this one.
							if (((LoginResponser) msg.obj).getSut().equals("1")) {
								HBDialogApp.simpleDialog(context, this, 0,
										R.string.soft_updata,
										((LoginResponser) msg.obj)
												.getUpdateInfo(),
										R.string.button_ok, 0);
							} else {
								Bundle bundle = new Bundle();
								bundle
										.putString("key",
												((LoginResponser) msg.obj)
														.getUpdateInfo());
								bundle.putString("new_version", updateVersion);
								bundle.putString("pinfo",
										((LoginResponser) msg.obj).getPinfo());
								bundle.putString("url", updateUrl);
								bundle.putString("describ",
										((LoginResponser) msg.obj)
												.getDescription());
								bundle.putBoolean("remain", true);
								HBScreenSwitch.switchActivity(context,
										HBSysSoftUpdateApp.class, bundle);
								finish();
								if (!Thread.currentThread().isInterrupted()) {
									Thread.currentThread().interrupt();
								}
								HBDialogApp.destoryDialog();
							}
							
							if (!Thread.currentThread().isInterrupted()) {
								Thread.currentThread().interrupt();							
							}
							
						} else {
							this.sendEmptyMessage(LOGIN_STEP_LOGIN_COMPLETE);
						}
					}
				} else {
					// After the first failure log_times becomes 1 and the query is retried; after
					// the second it becomes 2 and the step is marked done anyway, so version
					// checks never block login.
					log_times++;
					if (log_times < 2) {
						HBServiceApp services = new HBServiceApp(handler, context, false);
						services.login_manage(this, "0001",HBSystemInfo.phone_model);						
					} else {
						this.sendEmptyMessage(LOGIN_STEP_LOGIN_COMPLETE);
					}
				}
				break;
			case InterfaceConst.CMD_QUERY_SERVER_INFORMATION:
				QueryServerInfo notifyMsg = (QueryServerInfo)msg.obj;
				boolean isSuccess = notifyMsg.isOperationSuccess();
				
				if(isSuccess)
				{
					// Only a successful reply sets the server step, so a failed query leaves the
					// startup screen waiting.
					login_status |= LOGIN_STEP_LOGIN_MAX_COMPLETE;
					HBSystemInfo.setUserPhone(notifyMsg.GetPhone());
					
					ServerInfo siVoip = notifyMsg.GetSpecifyServer(1);
					if (siVoip != null){
						// This preset address is kept when the lookup of the domain fails.
						String ipAddress = "203.0.113.10"; 
						
						try {							
							// Resolves the domain to a numeric address before storing it for VoIP.
							ipAddress = InetAddress.getByName(siVoip.master_domain).getHostAddress();
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
						
						HBSystemInfo.SetVoipAddress(ipAddress);
						HBSystemInfo.SetVoipPort(siVoip.master_port);
					}
					
					ServerInfo siIm = notifyMsg.GetSpecifyServer(2);
					if (siIm != null){
						// The IM address is stored with an "@" in front of the domain.
						HBSystemInfo.SetImAddress("@" + siIm.master_domain);
						HBSystemInfo.SetImPort(siIm.master_port);						
					}
					
					if(isLoginProgressComplete()){											
						onLoginComplete();
					}else{
						loginTextView.setText("获取服务器信息完成......");
					}
					
				}
				else
				{
					int nErrorCode = notifyMsg.GetLastError();
					String sErrorDesc = notifyMsg.GetErrorDescription(nErrorCode);
					
					Log.i("Query Server Info", "-------> fail " + sErrorDesc);
					Toast.makeText(TalkMain.this,
							"登录服务器失败 " + sErrorDesc, Toast.LENGTH_SHORT)
							.show();
					
					// An HTTP failure only shows the toast; any other error sends the user back to
					// register.
					if(nErrorCode != InterfaceConst.INTERFACE_RESULT_HTTP_FAILED)
					{
						Intent intent = new Intent(context,HBRegeditApp.class);
						startActivityForResult(intent, HBDefine.REG_ACCOUNT_ACTIVITY_RESULT);
						finish();
					}									
				}				
				
				break;
			case LOGIN_STEP_LOGIN_COMPLETE:
				login_status |= LOGIN_STEP_LOGIN_COMPLETE;

				Log.i("Max Login", "----------> complete query client version...");				
				
				if(isLoginProgressComplete()){
					onLoginComplete();
				}else{
					loginTextView.setText("获取版本信息完成......");
				}
				
				break;

			// These codes start downloading the update from the URL and version saved by the
			// version reply.
			case 3:
			case 4:
				softUtil = new HBDownNewSoftUtil(context, handler);
				softUtil.downFile(updateUrl, updateVersion);
				
				break;
				
			case HBDefine.UPDATE_SUCCESS:
				finish();
				break;
				
			case HBDefine.UPDATE_ERRO:	
				// When the update fails, the user still gets into the main screen.
				HBScreenSwitch.switchActivity(context, HBMainScreen.class, null);
				finish();
				if (!Thread.currentThread().isInterrupted()) {
					Thread.currentThread().interrupt();
				}
				HBDialogApp.destoryDialog();
				
				break;
			case LOGIN_STEP_LOAD_CONTACTS_COMPLETE:   //打开程序时加载本地联系人时是发。
				// The contact step is marked done even without an account, but the uploads and the
				// completion check only run when an account is stored.
				login_status |= LOGIN_STEP_LOAD_CONTACTS_COMPLETE;
				
				oldTime = MaxSettingConstant.updateContactsTime;
				newTime = MaxContactUtil.getDate();
				
				if (!HBSystemInfo.getAccount().equals("")) {					
					// Uses the same pattern as the stored date text; "kk" gives hours from 1 to
					// 24.
					SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日 kk:mm:ss");
					Date d1 = null;
					Date d2 = null;
					try {
						if(oldTime != null) {
							d1 = sf.parse(oldTime);
						}
						d2 = sf.parse(newTime);	
					} catch (ParseException e) {
						e.printStackTrace();
					}				
	
					// Seven days in milliseconds is 604,800,000, which fits in an int, so the
					// product does not overflow.
					long oneWeekNumber = 24*60*60*7*1000;
					//判断距离更新的时间是否大于1周以上
					if(oldTime == null) {
						List<HBContactInfo> conts = HBContactManage.getHBContactInfo();
						UploadContacts request = new UploadContacts(handler, conts);
						new Thread(request).start();
					} else if((d1 != null) && (d2.getTime() - d1.getTime() >= oneWeekNumber)) {						
						List<HBContactInfo> conts = HBContactManage.getHBContactInfo();
						UploadContacts request = new UploadContacts(handler, conts);
						new Thread(request).start();					
					}
					
					// The download, probable-contact and friend queries start on every login,
					// whatever the upload decision.
					DownloadContacts downloadRequest = new DownloadContacts(handler);
					new Thread(downloadRequest).start();			
					
					pbRequest = new QueryProbablyKnowContacts(handler);
					new Thread(pbRequest).start();
									
					QueryFriendsInfo friendsInfo = new QueryFriendsInfo(handler);
					new Thread(friendsInfo).start();
					
					Log.i("Max Login", "----------> complete load local contacts ...");
					if(isLoginProgressComplete()){
						onLoginComplete();
					}else{
						loginTextView.setText("联系人已加载完成......");
					}
					
				}//END  if HBSystemInfo.getAccount
				break;
			case InterfaceConst.CMD_UPLOAD_CONTACTS:
				// Writes the time of this upload: it inserts a row the first time and updates the
				// old value after that. It relies on oldTime and newTime set in the contact-load
				// case.
				if(oldTime == null) {
					dao.addSettingData(newTime);
				} else {
					dao.setUpdateContactsTime(newTime, oldTime);
				}

				System.out.println(oldTime + "<----->" + newTime);				
				break;
			case InterfaceConst.CMD_DOWNLOAD_IM_CONTACTS: //下载好友列表成功，纳入IM联系人
				QueryFriendsInfo notifyInfo = (QueryFriendsInfo) msg.obj;
				webIMContacts = notifyInfo.getIMContacts();
				break;
			case InterfaceConst.CMD_QUERY_PROBABLY_KNOW_CONTACTS:
				// Reads the result from the stored request, so pbRequest must have been started by
				// the contact-load case.
				probablyKnowList = pbRequest.getImProbablyKnowContacts_();			
				break;
							
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Drives automatic registration: code 100 starts it, 0 handles a reply and 1 handles a
	 * failure.
	 */
	private Handler autoRegedit = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String phone = ((AccountResponser) msg.obj).getDescription();
				System.out.println("LocalPhone ====> " + phone);
				HBDebugInfo.showDebug("tag------------------phone>", phone);
				if (!Thread.currentThread().isInterrupted()) {
					Thread.currentThread().interrupt();
				}
				HBDialogApp.destoryDialog();
				// A reply holding "||" carries Base64 text before the marker; that text is decoded
				// into the user's phone number and stored before the account call. Any other reply
				// removes the inserted APN and opens registration.
				if (phone.indexOf("||") != -1) {
					int end = phone.indexOf("||");
					byte[] result = HBBase64.decode(phone.substring(0, end));
					System.out.println(new String(result));
					String phone1 = new String(result);
					HBSystemInfo.setUserPhone(phone1);
					HBServiceApp service = new HBServiceApp(handler, context, true);
					service.acc_mennage("0017","","http://203.0.113.20/nus.jsp");									
				} else {
					apnChange.delInsertAPN(context);
					Bundle bundle = new Bundle();
					bundle.putString("key", "reMain");
					HBScreenSwitch.switchActivity(context, HBRegeditApp.class,
							bundle);
					finish();					
				}
				break;
			case 1:
				count++;
				// The first failure retries registration; the second removes the APN and asks the
				// user to register by hand.
				if (count < 2) {
					if (!Thread.currentThread().isInterrupted()) {
						Thread.currentThread().interrupt();
					}
					HBDialogApp.destoryDialog();
					HBAutoRegeditService retryService = new HBAutoRegeditService(
							autoRegedit, context);
					retryService.regedit();
				} else {

					apnChange.delInsertAPN(context);
					Intent intent = new Intent(context,HBRegeditApp.class);
					startActivityForResult(intent, HBDefine.REG_ACCOUNT_ACTIVITY_RESULT);
					if (!Thread.currentThread().isInterrupted()) {
						Thread.currentThread().interrupt();
					}
				}
				HBDialogApp.destoryDialog();
				break;
			case 100:
				HBAutoRegeditService service = new HBAutoRegeditService(
						autoRegedit, context);
				service.regedit();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Polls every 10 ms until HBGetContactData reports it has finished, and starts the load when
	 * it has not started yet. Then it posts the contact-complete message once and sets the static
	 * end flag.
	 */
	public class initData implements Runnable {
		Handler mHandler;
		
	    public initData(Handler handler) {
			// Creates the loader here, on the thread that builds initData, so contactData already
			// exists before run() starts.
			contactData = new HBGetContactData(context);
	        mHandler = handler;
	    }

	    @Override
	    public void run() {
	    	while(!contactData.isFinish()) {
	    		try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    		if(!contactData.isStart()) {
		    		HBBookmark.updateBookmark();	    		
		    		contactData.initConatctAddress(mHandler);
		    	}	
	    	}
	    	if(!isSendAddreLoad) {
	    		mHandler.sendEmptyMessage(LOGIN_STEP_LOAD_CONTACTS_COMPLETE);
	    		isSendAddreLoad = true;
	    	}
	    	ADDRESS_CONTACT_LOAD_END = true; //联系人加载完成
	    }
	}

	/**
	 * The view's background must be an AnimationDrawable, or the cast fails; calling this again
	 * while it runs has no effect.
	 */
	private void startLoginImageView(){
		AnimationDrawable ad = (AnimationDrawable) loginImageView.getBackground();
		
		if (!ad.isRunning()) {
			loginImageView.setVisibility(View.VISIBLE);			
			ad.start();
		}
	}
	
	private void stopLoginImageView(){
		AnimationDrawable ad = (AnimationDrawable) loginImageView.getBackground();
		
		if (ad.isRunning()) {
			ad.stop();
			System.out.println("=======>stopLoginImageView<========");
		}
	}
	
	/**
	 * Opens the main screen and closes this one, which ends the startup sequence.
	 */
	private void onLoginComplete(){
		HBScreenSwitch.switchActivity(context, HBMainScreen.class, null);
		finish();
		if (!Thread.currentThread().isInterrupted()) {
			Thread.currentThread().interrupt();
		}
		HBDialogApp.destoryDialog();
	}
	
	@Override
	protected void onResume() {
		// Deletes any update file that a download left behind when the user returns to this
		// screen.
		if (softUtil != null) {
			softUtil.delFile();
		}
		
		super.onResume();
	}
}
