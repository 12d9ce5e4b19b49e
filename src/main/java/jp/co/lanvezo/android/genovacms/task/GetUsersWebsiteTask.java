/*
 * Fetches the signed-in user's list of websites from the JSON-RPC server on a background thread
 * and hands it to a delegate. start() calls execute(), and onPreExecute tells the delegate the
 * task is starting. doInBackground posts the RPC body built by GetUsersWebsiteContext to the URL
 * stored in SharePre. parseJson turns the reply into UsersWebsiteObject entries kept in
 * mWebsiteList. onPostExecute then calls onSuccess with that list, or onFailed with the error code
 * as a string.
 */
package jp.co.lanvezo.android.genovacms.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanvezo.android.genovacms.data.context.GetUsersWebsiteContext;
import jp.co.lanvezo.android.genovacms.data.object.UsersWebsiteObject;
import jp.co.lanvezo.android.genovacms.ui.UIApplication;
import jp.co.lanvezo.android.genovacms.util.CustomSSLSocketFactory;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetUsersWebsiteのTaskクラス
 * 
 */
public class GetUsersWebsiteTask extends
 AsyncTask<String , Void , AsyncTaskResult<List<UsersWebsiteObject>>>{

	/**
	 * Receives the willStart, onSuccess and onFailed callbacks; it is used without a null check,
	 * so the constructor must be given a real delegate.
	 */
	private AsyncTaskDelegate<List<UsersWebsiteObject>> mDelegate;
	
	/**
	 * Filled by parseJson on the background thread and returned as the success content; it is
	 * cleared before each fill and set to null if any website entry fails to parse.
	 */
	private List<UsersWebsiteObject> mWebsiteList = new ArrayList<UsersWebsiteObject>();
	/**
	 * Stays -1 unless the reply carries an error object with an integer code, and this value
	 * becomes the failure message. So -1 means no server code was read: a network failure, a
	 * non-200 status or an unreadable body.
	 */
	private int errorCode= -1;

	
	public GetUsersWebsiteTask (AsyncTaskDelegate<List<UsersWebsiteObject>> delegate){
		mDelegate = delegate;
	}
	
	@Override
	protected void onPreExecute() {
		mDelegate.willStart(this);
	}

	/**
	 * Passes no arguments, so doInBackground gets an empty params array; an AsyncTask instance can
	 * be executed only once.
	 */
	public void start (){
		
		execute();
	}

    //バックグラウンド処理
    @Override
    protected AsyncTaskResult<List<UsersWebsiteObject>> doInBackground(String... params) {
        // Stays empty when the request throws or the status is not 200, which makes parseJson
        // return null and the task report error code -1.
        String jsonStr = "";

        try {
    		//通信関連
    		HttpParams defaultParams = new BasicHttpParams();
    		//接続timeout
    		HttpConnectionParams.setConnectionTimeout(defaultParams, 15000);
    		//データ取得timeout
    		HttpConnectionParams.setSoTimeout(defaultParams, 15000);

    		//パラメータ設定
    		GetUsersWebsiteContext getUsersWebsiteContext = new GetUsersWebsiteContext();
			HttpEntity entity = new StringEntity( getUsersWebsiteContext.getRpcParam(), "UTF-8");
    		HttpPost httpPost = new HttpPost(SharePre.getServerRpcUrl(UIApplication.getInstance()));
    		httpPost.setEntity(entity);
    		// Plain HTTP goes over port 80 and HTTPS over 443 through CustomSSLSocketFactory; the
    		// registry and connection manager are built anew on every run.
    		SchemeRegistry schemeRegistry = new SchemeRegistry();
             schemeRegistry.register(
             		new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
             schemeRegistry.register(
                     new Scheme("https", new CustomSSLSocketFactory() , 443));

             ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(defaultParams, schemeRegistry);
    		
    		HttpClient httpClient = new DefaultHttpClient(manager,defaultParams);

    		//通信
    		HttpResponse response = httpClient.execute(httpPost);

    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){

    			jsonStr = EntityUtils.toString(response.getEntity());
    	    }

        } catch (Exception e) {
        	// Exceptions are only logged; the outcome is decided below from whatever jsonStr
        	// holds.
        	e.printStackTrace();
        }
        

        // parseJson returns "OK" only after every website has been read, and the list it filled is
        // then returned as is.
        if(parseJson(jsonStr)!= null){
            return AsyncTaskResult.createNormalResult(mWebsiteList);
        
        }else {
   
            // The failure message is the server error code as text, e.g. "-1" when nothing usable
            // came back; no Throwable is passed on.
            return AsyncTaskResult.createErrorResult("" +errorCode, null);
        }   
         
 
     }
    //Task終了処理
    @Override
    protected void onPostExecute(AsyncTaskResult<List<UsersWebsiteObject>> result) {

        // Runs on the UI thread and reaches exactly one of the two delegate callbacks.
        if (result.isError()) {
            mDelegate.onFailed(this, result.getThrowable(), result.getErrorMsg());
        } else{
            mDelegate.onSuccess(this, result.getContent());
        }
    }

    /**
     * JSON文字列のパース処理
     * @param jsonStr JSON文字列
     */
    private String  parseJson(String jsonStr ){
    	
    	String status = null;
        // Tries the error shape first: if there is a top-level "error" object with an integer
        // "code", errorCode is stored and null is returned. The "result.websites" array is read
        // only when that lookup throws.
        if (jsonStr != null && !jsonStr.equals("") ){

        	//整形
        	jsonStr = Util.formatJsonRpcResult(jsonStr);

            JSONArray resultJson = null;
            JSONObject jsonObj = null;
            
            try {
            	
            	//異常値の判断
				jsonObj = new JSONObject(jsonStr);
            	jsonObj = jsonObj.getJSONObject("error");
            	errorCode = jsonObj.getInt("code");
	    	
            } catch (JSONException e1) {
	            	//正常値の判断
            	e1.printStackTrace();
    	        	try {
    	    			JSONObject result = null;
    	    			
    					jsonObj = new JSONObject(jsonStr);
    					result = jsonObj.getJSONObject("result");
    					resultJson = result.getJSONArray("websites");
    					
    					mWebsiteList.clear();
    					UsersWebsiteObject obj = null;
    					// Each element needs blog_name, blog_site_url and the three integer ids; a
    					// single missing or mistyped field throws and discards the whole list.
    					for (int i = 0; i < resultJson.length(); i++) {
    						jsonObj = (JSONObject) resultJson.opt(i);
    						String blog_name = jsonObj.getString("blog_name");
    						String blog_site_url = jsonObj.getString("blog_site_url");
    						int blog_id = jsonObj.getInt("blog_id");
    						int contents_blog_id = jsonObj.getInt("contents_blog_id");
    						int diary_blog_id = jsonObj.getInt("diary_blog_id");

    						obj = new UsersWebsiteObject(blog_name,blog_site_url, blog_id, contents_blog_id, diary_blog_id);
    						mWebsiteList.add(obj);
    					}
    					
    	    			status = "OK";
    	    			
    				} catch (JSONException e) {
    					// If "result" or any website cannot be read, status stays null and the
    					// task reports errorCode, which is still -1 on this path.
    					mWebsiteList = null;
    					status = null;
    				}
            }
        }        
        
       	return status;
    }
}
