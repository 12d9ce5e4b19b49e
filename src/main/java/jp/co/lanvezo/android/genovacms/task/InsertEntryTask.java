/*
 * Posts a new blog entry to the JSON-RPC server in the background and reports the created entry's
 * id and URL to a delegate. start() stores the entry fields and then calls execute().
 * doInBackground builds the request body from those fields with InsertEntryContext and sends it to
 * the RPC URL stored in SharePre. parseJson reads the reply into a ReturnEntryObject.
 * onPostExecute passes that object to onSuccess, or the error code text to onFailed.
 */
package jp.co.lanvezo.android.genovacms.task;

import android.os.AsyncTask;

import java.util.List;

import jp.co.lanvezo.android.genovacms.data.context.InsertEntryContext;
import jp.co.lanvezo.android.genovacms.data.object.CategoryObject;
import jp.co.lanvezo.android.genovacms.data.object.ReturnEntryObject;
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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 記事投稿Taskクラス
 * 
 */
public class InsertEntryTask extends
 AsyncTask<String , Void , AsyncTaskResult<ReturnEntryObject>>{

	private AsyncTaskDelegate<ReturnEntryObject> mDelegate;
	
	/**
	 * Set by parseJson when "result" holds both entry_id and entry_url; reset to null when reading
	 * them fails.
	 */
	ReturnEntryObject mReturnEntryObject;
	/**
	 * Stays -1 unless the reply has an "error" object with an integer code; it becomes the failure
	 * message text.
	 */
	private int errorCode= -1;

    /**
     * These entry fields are copied in start() and read only in doInBackground, so they must be
     * set before the task executes.
     */
    private String title;
    private String text;
    private List<CategoryObject> category_ids;
    private List<String> asset_datas;
    private int image_layout_flag;
    private int blog_id;
	private int diary_blog_id ;

	public InsertEntryTask (AsyncTaskDelegate<ReturnEntryObject> delegate){
		mDelegate = delegate;
	}
	
	@Override
	protected void onPreExecute() {
		mDelegate.willStart(this);
	}

	/**
	 * The fields are assigned before execute() so the background thread sees them; calling
	 * execute() directly would leave them at their defaults (null lists and text, zero ids). The
	 * task can be started only once.
	 */
	public void start ( String title , String text , List<CategoryObject> category_ids, List<String> asset_datas,int image_layout_flag,
							int blog_id ,  int diary_blog_id){
		
        this.title = title;
        this.text = text;
        this.category_ids = category_ids;
        this.asset_datas = asset_datas;
        this.image_layout_flag = image_layout_flag;
        this.blog_id = blog_id;
    	this.diary_blog_id = diary_blog_id ;

		execute();
	}

    //バックグラウンド処理
    @Override
    protected AsyncTaskResult<ReturnEntryObject> doInBackground(String... params) {
        // Stays empty on an exception or a non-200 status, which leads to an error result with
        // code -1.
        String jsonStr = "";

        try {
        	
    		//パラメータ設定
        	InsertEntryContext insertEntryContext = new InsertEntryContext();
			HttpEntity entity = new StringEntity( 
					insertEntryContext.getRpcParam(
							title, text, category_ids, asset_datas,image_layout_flag,blog_id, diary_blog_id), "UTF-8");
	
    	    HttpPost httpPost = new HttpPost(SharePre.getServerRpcUrl(UIApplication.getInstance()));
    	    httpPost.setEntity(entity);
    	    
    	  //通信関連
            HttpParams defaultParams = new BasicHttpParams();

	        SchemeRegistry schemeRegistry = new SchemeRegistry();
	        schemeRegistry.register(
	        		new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        schemeRegistry.register(
	                new Scheme("https", new CustomSSLSocketFactory() , 443));

	        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(defaultParams, schemeRegistry);

    		HttpClient httpClient = new DefaultHttpClient(manager,defaultParams);
    		//通信実行
    		HttpResponse response = httpClient.execute(httpPost);
    
    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
    			jsonStr = EntityUtils.toString(response.getEntity());
    	    }
    
        } catch (Exception e) {
        	// Exceptions are only logged; the result is decided from jsonStr below.
        	e.printStackTrace();
        }
        
        // Success requires "OK", which parseJson sets only after both entry_id and entry_url have
        // been read.
        if(parseJson(jsonStr) != null){
            return AsyncTaskResult.createNormalResult(mReturnEntryObject);
        }else {
            return AsyncTaskResult.createErrorResult("" +errorCode, null);
        }
    }
    
    //Task終了処理
    @Override
    protected void onPostExecute(AsyncTaskResult<ReturnEntryObject> result) {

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
        // An "error" object takes priority: its code is kept and null is returned. "result" is
        // read only if the error lookup throws, e.g. {"result":{"entry_id":12,"entry_url":"u"}}
        // yields ReturnEntryObject(12, "u").
        if (jsonStr != null && !jsonStr.equals("") ){

            //整形
            jsonStr = Util.formatJsonRpcResult(jsonStr);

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

					int entry_id = result.getInt("entry_id");
					String entry_url = result.getString("entry_url");
					
					mReturnEntryObject = new ReturnEntryObject(entry_id,entry_url);
					status = "OK";
					
				} catch (JSONException e2) {
					// status stays null here, so the task fails with errorCode still -1.
					mReturnEntryObject = null;
				}
            }
        }        
        
       	return status;
    }

}
