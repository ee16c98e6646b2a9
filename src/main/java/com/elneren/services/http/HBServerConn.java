/*
 * Sends one HTTP GET or POST through HttpURLConnection and then reads the reply as text or into a
 * file. A constructor stores and normalizes the request parts, and send() picks direct or proxy
 * routing from the network type before calling get or post. On status 0 the caller reads the body
 * with getResponseMsg or writeFile, and both of these disconnect afterwards. get also starts a
 * watchdog thread that shares end, isTimeout, connect and sendStatus with this instance and aborts
 * the connection if no connect succeeds in about ten seconds.
 */
package com.elneren.services.http;

import com.elneren.app.HBDebugInfo;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.project.im.MaxApplication;
import com.elneren.servers.base.MyZIP;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
* 
* <p>
* 类说明：<br>
* 
* 定义请求类型,以适应不同的业务需要<br>
* 定义请求参数,和一些常量参数常量<br>
* 为了适应网络的不稳定性,在业务连接过程中提供了重新连接的机制<br>
*/
public class HBServerConn {
	/***************************************请求类型****************************************/
	/**HttpMethod.GET方法**/
	public static final String GET = "GET";
	/**HttpMethod.POST方法**/
	public static final String POST = "POST";
	/**文件下载方法**/
	public static final String DOWNLOADFILE = "DOWNLOADFILE";
	/**文件上传方法**/
	public static final String UPLOADFILE = "UPLOADFILE";
	
	/***************************************请求信息****************************************/
	/** 网址**/
	private String requestURL;
	/** 应用程序路径**/
	private String webAppPath;
	/**请求参数**/
	private String requestParams;
	/**请求类型**/
	private String requestType;
	/**post数据**/
	private String postContent;
	
	/**************************************常量*****************************************/
	/**请求地址前缀**/
	public static final String HTTP = "http://";
	/**连接最大超时时间**/
	public static final int MAX_TIME_OUT_TIME = 5000;
	/**最大连接次数**/
	public static final int MAX_TIME_OUT_COUNT = 3;
	/**错误信息*/
	private static String ERROR = "<?xml";
	/***********************************连接状态*************************************/
	private int timeOutCount;
	/**
	 * Keeps the retry loops running until a connect or write succeeds; timeOutCount, the attempt
	 * count, is set to 0 only in init.
	 */
	private boolean timeOutFlag;
	/**
	 * -5 means no connection is ready to read; a successful connect sets 0 and reading the body
	 * sets -5 again.
	 */
	private int sendStatus;
	private boolean isTimeout = true;
	/**连接句柄**/
	private HttpURLConnection connect;
	private boolean start = true;
	/**
	 * Only init clears this, so an instance built with the no-argument constructor gets -2 from
	 * get, post and getRegedit; the watchdog sets it true when it aborts.
	 */
	private boolean end = true;
	
	public HBServerConn(){
		
	}

	/**
	* HBServerConn 的默认构造函数
	* @param requestType
	*		请求类型@see {@link HBServerConn#GET} :以GET方式请求<br>
	*			  @see {@link HBServerConn#POST} :以POST方式请求<br>
	*			  @see {@link HBServerConn#DOWNLOADFILE} :以DOWNLOADFILE方式请求<br>
	*			  @see {@link HBServerConn#UPLOADFILE} :以UPLOADFILE方式请求
	* @param requestURL
	* 		网络地址
	* @param webAppPath
	* 		指定需要加载的应用程序路径
	* @param requestParams
	* 		请求的参数
	*/
	public HBServerConn(String requestType,String requestURL,String webAppPath,String requestParams){
		init(requestType, requestURL, webAppPath, requestParams,null);
	}
	
	public HBServerConn(String requestType,String requestURL,String webAppPath,String requestParams,String postContent){
		init(requestType, requestURL, webAppPath, requestParams,postContent);
	}
	
	/**
	 * Backslashes in URL and path become forward slashes. Any exception, such as a null URL or
	 * path, is swallowed, leaving fields set only up to the failing step.
	 */
	private void init(String requestType,String requestURL,String webAppPath,String requestParams,String postContent){
		try {
			
			end = false;
			
			this.requestType = requestType;
			this.requestURL = requestURL;
			this.webAppPath = webAppPath;
			this.requestParams = requestParams;
			this.postContent = postContent;
			
			HBDebugInfo.showDebug("post data=", ""+postContent);
			
			this.timeOutCount = 0;
			this.timeOutFlag = true;
			this.sendStatus = -5;

			this.requestURL = this.requestURL.replaceAll("\\\\", "/");
			
			this.webAppPath = this.webAppPath.replaceAll("\\\\", "/");
			
			if(DOWNLOADFILE.equals(this.requestType)){
				this.webAppPath = getWebApp(this.requestURL);
				this.requestParams = getUrlParams(this.requestURL);
				this.requestURL = HTTP+getHOST(this.requestURL);
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	* 根据获得到的请求类型，向后台网络发送请求<br>
	* @return 请求状态：0 发送成功，-1 无网络，-4 无法解析的请求类型，其余为连接错误
	*/
	public int send(){
		// The detected type is stored in the shared Net.currentNetType. No network gives -1
		// without any request, a WAP network routes through the proxy, and a type other than GET,
		// DOWNLOADFILE or POST gives -4.
		Net.currentNetType = Net.getNetType(MaxApplication.getInstance().getApplicationContext());
		int status = -5;
		if(Net.currentNetType==Net.NONE){
			sendStatus = -1;
			status = sendStatus;
		}else{
			boolean isProxy = false;
			if(Net.currentNetType==Net.WAP){
				isProxy = true;
			}
			if(GET.equals(requestType) || DOWNLOADFILE.equals(requestType)){
				status = get(isProxy);
			}else if(POST.equals(requestType)){
				status = post(isProxy);
				
			}else{
				sendStatus = -4;
				status = sendStatus;
			}
		}
		return status;
	}
	
	/**
	 * 网络请求
	 * @return 请求状态：0 发送成功，-2 超时或取消，-3 网络连接错误，-5 请求错误
	 */
	public int get(boolean isProxy){
		try{
			if(end){
				sendStatus = -2;
				return sendStatus;
			}
			// Only the first call on this instance starts the watchdog; post and getRegedit never
			// start one.
			if(start){
				Thread t = new Thread(new waitResponseMsg());
				t.start();
				start = false;
			}
			
			String uri = isProxy ? getProxyURL() : getURL();
			
			HBDebugInfo.showDebug("get URL---------------->",""+uri);
			URL url = new URL(uri);
			connect = (HttpURLConnection) url.openConnection();
			connect.setRequestMethod("GET");
			connect.setConnectTimeout(MAX_TIME_OUT_TIME);
			connect.setUseCaches(false);
			if(isProxy){
				connect.setRequestProperty("X-Online-Host", getHOST(requestURL));
			}
			HBDebugInfo.showDebug("get URL--------connect------->","true");
			// connect() is retried on SocketTimeoutException. The third timeout returns -2, so at
			// most three attempts of up to MAX_TIME_OUT_TIME ms each are made, and other IO errors
			// exit at once as -3.
			while(timeOutFlag){
				timeOutCount++;
				try {
					HBDebugInfo.showDebug("--------connect------->","开始链接");
					if(end){
						sendStatus = -2;
						timeOutFlag = false;
						return sendStatus;
					}
					connect.connect();
					
					HBDebugInfo.showDebug("--------connect------->","链接");
					
					timeOutFlag = false;
					
				}catch(SocketTimeoutException e){
					if(end){
						sendStatus = -2;
						timeOutFlag = false;
						return sendStatus;
					}
					if(timeOutCount>=MAX_TIME_OUT_COUNT){
						sendStatus = -2;
						return sendStatus;
					}
					
				}
			}
			sendStatus = 0;
			HBDebugInfo.showDebug("tag------request--------->","链接成功");
			// Clearing isTimeout lets the watchdog end without aborting.
			isTimeout = false;
			return sendStatus;
		}catch(MalformedURLException e){
			sendStatus = -5;
		}catch(IOException e){
			sendStatus = -3;
			e.printStackTrace();
		}catch(Exception ex){
			sendStatus = -5;
		}
		return sendStatus;
	}
	
	/**
	 * Always goes through the proxy domain with webAppPath and no query string, passing requestURL
	 * unchanged as X-Online-Host. Every failure, a malformed URL included, maps to -2.
	 */
	public int getRegedit(){
		try{
			if(end){
				sendStatus = -2;
				return sendStatus;
			}
			
			String uri = HBSystemInfo.getProxydomain()+webAppPath;
			
			HBDebugInfo.showDebug("get URL---------------->",""+uri);
			URL url = new URL(uri);
			connect = (HttpURLConnection) url.openConnection();
			connect.setRequestMethod("GET");
			connect.setConnectTimeout(MAX_TIME_OUT_TIME);
			connect.setUseCaches(false);
			connect.setRequestProperty("X-Online-Host", requestURL);
			HBDebugInfo.showDebug("get URL--------connect------->","true");
			while(timeOutFlag){
				timeOutCount++;
				try {
					HBDebugInfo.showDebug("--------connect------->","开始链接");
					if(end){
						sendStatus = -2;
						timeOutFlag = false;
						return sendStatus;
					}
					connect.connect();
					
					HBDebugInfo.showDebug("--------connect------->","链接");
					
					timeOutFlag = false;
					
				}catch(SocketTimeoutException e){
					if(end){
						sendStatus = -2;
						timeOutFlag = false;
						return sendStatus;
					}
					if(timeOutCount>=MAX_TIME_OUT_COUNT){
						sendStatus = -2;
						return sendStatus;
					}
					
				}
			}
			sendStatus = 0;
			HBDebugInfo.showDebug("tag------request--------->","链接成功");
			isTimeout = false;
			return sendStatus;
		}catch(MalformedURLException e){
			sendStatus = -2;
		}catch(IOException e){
			sendStatus = -2;
			e.printStackTrace();
		}catch(Exception ex){
			sendStatus = -2;
		}
		return sendStatus;
	}
	
	/**
	 * A null postContent ends in the generic catch as -5. Both Content-Length and the written body
	 * use getBytes() in the platform charset, so the two lengths agree.
	 */
	public int post(boolean isProxy){
		try {
			if(end){
				sendStatus = -2;
				return sendStatus;
			}
			String uri = "";
			if(isProxy){
				uri = getProxyURL();
			}else{
				uri = getURL();
			}
			
			HBDebugInfo.showDebug("post URL---------------->",""+uri);
			URL url = new URL(uri);
			connect = (HttpURLConnection) url.openConnection();
			if(isProxy){
				connect.setRequestProperty("X-Online-Host", getHOST(requestURL));
			}
			connect.setRequestMethod("POST");
			
			connect.setConnectTimeout(MAX_TIME_OUT_TIME);
			
			connect.setRequestProperty("connection", "keep-alive");
			connect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connect.setRequestProperty("Content-Length", String.valueOf(postContent.getBytes().length));
			
			connect.setDoInput(true);
			connect.setDoOutput(true);
			
			connect.setUseCaches(false);
			
			
			// Opening the output stream connects implicitly; timeouts while writing are retried
			// under the same three-attempt limit as get.
			while(timeOutFlag){
				timeOutCount++;
				try {
					OutputStream os= connect.getOutputStream();
					os.write(postContent.getBytes());
					os.flush();
					os.close();
					timeOutFlag = false;
				}catch(SocketTimeoutException e){
					if(end){
						sendStatus = -2;
						timeOutFlag = false;
						return sendStatus;
					}
					if(timeOutCount>=MAX_TIME_OUT_COUNT){
						sendStatus = -2;
						return sendStatus;
					}
				}
			}
			sendStatus = 0;
			
			isTimeout = false;
			return sendStatus;
		} catch(MalformedURLException me){
			sendStatus = -5;
		}catch (IOException e) {
			sendStatus = -3;
		}catch(Exception ex){
			sendStatus = -5;
		}
		return sendStatus;
	}
	
	
	/**
	 * 获取响应的消息
	 * @return 响应字符串，失败时返回空字符串
	 */
	public String getResponseMsg(){
		HBDebugInfo.showDebug("tag-download data--------------->","开始下载数据");
		if(sendStatus==0 && connect!=null){
			try{
				InputStream is = connect.getInputStream();
				String encodingType = connect.getContentEncoding();
				// A gzip body is read whole in 512-byte chunks and decoded to text by
				// MyZIP.readCompressObject_java.
				if("gzip".equals(encodingType)){//gzip zip压缩
					ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
					byte[] buffer = new byte[512]; 
					int num = is.read(buffer, 0, buffer.length);
					while(num!=-1){
						bos.write(buffer, 0, num);
						num = is.read(buffer, 0, buffer.length);
					}
					byte[] datas = bos.toByteArray();
					bos.close();
					is.close();
					String str = MyZIP.readCompressObject_java(datas);
					// Any reply containing the ERROR marker "<?xml" yields "".
					if(str.indexOf(ERROR)>=0){
						sendStatus = -2;
						return "";
					}
					return str;
				} else{
					// Each byte becomes one char in 0..255, and encoding as ISO-8859-1 restores
					// the exact bytes for UTF-8 decoding: bytes C3 A9 become U+00C3 U+00A9, then
					// C3 A9 again, then "é".
					StringBuffer strBuf = new StringBuffer();
					int b = is.read();
					while(b!=-1){
						strBuf.append((char)b);
						b = is.read();
					}
					is.close();
					String str = new String(strBuf.toString().getBytes("ISO-8859-1"),"UTF-8");
					
					if(str.indexOf(ERROR)>=0){
						sendStatus = -2;
						return "";
					}
					return str;
				}
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				// Runs on every path past the status check, so a reply can be read only once: the
				// connection is closed and sendStatus is reset to -5 even after success.
				connect.disconnect();
				sendStatus = -5;
			}
		}
		return "";
	}
	
	/**
	 * 文件下载
	 * @param file	下载的文件
	 * @return	0 下载成功，-1 下载失败
	 */
	public int writeFile(File file){
		// Only a DOWNLOADFILE request is copied, in 1024-byte chunks, into file, returning 0. Any
		// other type or an IO error returns -1, and the connection is closed with the status reset
		// either way, so a second call returns -1.
		if(sendStatus==0 && connect!=null && file!=null){
			FileOutputStream fos = null;
			try{
				InputStream is = connect.getInputStream();
					if(DOWNLOADFILE.equals(requestType)){
						fos = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int num = 0;
						num = is.read(buffer, 0, buffer.length);
						while(num != -1){
							fos.write(buffer, 0, num);
							num = is.read(buffer, 0, buffer.length);
						}
						fos.close();
						is.close();
						return 0;
					}
				
			}catch(IOException e){
				return -1;
			}finally{
				try{
					if(fos!=null) fos.close();
				}catch(IOException e){
				}
				connect.disconnect();
				sendStatus = -5;
			}
		}
		
		return -1;
	
	}
	
	
	/**
	 * @return
	 * @description 获得请求的URL
	 */
	public String getURL(){
		return requestURL+((webAppPath==null) ? "" : webAppPath)+
			((requestParams==null || "".equals(requestParams)) ? "" : ("?"+requestParams));
	}
	
	/**
	 * Built like getURL, but the proxy domain replaces requestURL; the real host travels in
	 * X-Online-Host.
	 */
	public String getProxyURL(){
		return HBSystemInfo.getProxydomain()+((webAppPath==null) ? "" : webAppPath)+
			((requestParams==null || "".equals(requestParams)) ? "" : ("?"+requestParams));
	}
	
	/**
	* @param url
	* @return
	* @throws Exception
	*/
	public static String getHOST(String url) throws Exception {
		try {
			String u = url.replaceAll("\\\\", "/");
			if (u.indexOf(HTTP) != -1) {
				if (u.indexOf("/", 7) != -1) {
					u = u.substring(7, u.indexOf("/", 7));
				} else {
					u = u.substring(7);
				}
			} else {
				if (u.indexOf("/", 7) != -1) {
					u = u.substring(0, u.indexOf("/"));
				}
			}
			return u;
		} catch (Exception e) {
			throw new Exception(HBServerConn.class + " getHOST(): url is unresolved!"+e.getMessage());
		}
	}
	
	public static String getWebApp(String url) throws Exception{
		try{
			String u = "";
			String uu = url.replaceAll("\\\\", "/");
			if(uu.indexOf(HTTP,0)!=-1){
				if(uu.indexOf("?")!=-1){
					if(uu.indexOf("/",7)!=-1){
						u = uu.substring(uu.indexOf("/",7),uu.indexOf("?"));
					}
				}else{
					if(uu.indexOf("/",7)!=-1){
						u = uu.substring(uu.indexOf("/",7));
					}
				}
			}else{
				if(uu.indexOf("?")!=-1){
					u = uu.substring(uu.indexOf("/"), uu.indexOf("?"));
				}else{
					u = uu.substring(uu.indexOf("/"));
				}
			}
			return u;
		}catch(Exception e){
			throw new Exception(HBServerConn.class+" getWebApp(): url is unresolved!"+e.getMessage());
		}
	}
	
	public static String getUrlParams(String url) throws Exception{
		try{
			String u = "";
			String uu = url.replaceAll("\\\\", "/");
			if(uu.indexOf("?")!=-1){
				u = uu.substring(uu.indexOf("?")+1);
			}
			return u;
		}catch(Exception e){
			throw new Exception(HBServerConn.class+" getUrlParams(): url is unresolved!"+e.getMessage());
		}
	}
	
	/**
	 * 超时监控：若在规定时间内未完成连接，则中断连接
	 */
	public class waitResponseMsg implements Runnable{

		/**
		 * 200 checks with 50 ms sleeps give the connection about ten seconds.
		 */
		private long sleepTime = 50;
		private int counter = 200;
		
		@Override
		public void run() {
			// isTimeout is checked before and after each sleep so a success ends the thread
			// promptly; an interrupted sleep is printed and counting goes on.
			for(int i=0;i<counter;i++){
				if(!isTimeout){
					return;
				}
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(!isTimeout){
					return;
				}
			}
			HBDebugInfo.showDebug("timeOut------------->", "超时         isTimeout="+isTimeout);
			// On expiry, end blocks further attempts, the connection is closed and the status
			// becomes -2.
			if(isTimeout){
				end = true;
				connect.disconnect();
				sendStatus = -2;
			}
		}
		
	}
}
