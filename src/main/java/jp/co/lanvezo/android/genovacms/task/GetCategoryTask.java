/*
 * Fetches a blog's category list from the RPC endpoint stored at login and delivers it to an
 * AsyncTaskDelegate. start records the two blog ids and executes the task. doInBackground posts a
 * GetCategoryContext request with 15-second timeouts to the server URL in SharePre.
 * parseJson_getCategory then fills mCategoryList or records the server error code. onPostExecute
 * passes the list to onSuccess, or passes the code as a string message to onFailed.
 */
package jp.co.lanvezo.android.genovacms.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanvezo.android.genovacms.data.context.GetCategoryContext;
import jp.co.lanvezo.android.genovacms.data.object.CategoryObject;
import jp.co.lanvezo.android.genovacms.ui.UIApplication;
import jp.co.lanvezo.android.genovacms.util.CustomSSLSocketFactory;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

public class GetCategoryTask extends
		AsyncTask<String, Void, AsyncTaskResult<List<CategoryObject>>> {

	private AsyncTaskDelegate<List<CategoryObject>> mDelegate;


    /**
     * Filled during parsing and returned as the success content. It is set to null if the result
     * cannot be parsed, and the error branch is then taken.
     */
    private List<CategoryObject> mCategoryList = new ArrayList<CategoryObject>();
    private int blog_id;
    private int diary_blog_id;
    /**
     * Stays -1 unless the reply carries an error code, so a message of "-1" means no usable
     * response or an unparseable result.
     */
    private int errorCode = -1;

	public GetCategoryTask(AsyncTaskDelegate<List<CategoryObject>> delegate)
	{
        mDelegate = delegate;
	}

    @Override
    protected void onPreExecute() {
        mDelegate.willStart(this);
    }

    /**
     * The ids come in here because doInBackground ignores its varargs, and each instance can be
     * executed only once.
     */
    public void start(int blog_id, int diary_blog_id) {
        this.blog_id = blog_id;
        this.diary_blog_id = diary_blog_id;
        this.execute();
    }

	@Override
	protected AsyncTaskResult<List<CategoryObject>> doInBackground(String... arg0) {
		String jsonString = "";
		try {
			// These params carry both 15000 ms timeouts and are shared by the connection manager
			// and the client.
			HttpParams params = new BasicHttpParams();

			// ホストからの応答を待つ時間の設定
			HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
			// データ受信のタイムアウトの設定
			HttpConnectionParams.setSoTimeout(params, 15 * 1000);

			GetCategoryContext categoryContext = new GetCategoryContext(
                    blog_id,diary_blog_id);
			HttpEntity httpent = new StringEntity(
                    categoryContext.getRpcParam(), "UTF-8");
			// The URL is the one DoLoginTask wrote to SharePre, so a login must have run first.
			HttpPost post = new HttpPost(
					SharePre.getServerRpcUrl(UIApplication.getInstance()));
			post.setEntity(httpent);

			// 接続のセットアップ
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https",
					new CustomSSLSocketFactory(), 443));
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			// パラメータオブジェクトを使用して HTTP クライアントを作成
			HttpClient httpClient = new DefaultHttpClient(manager,
					params);

			HttpResponse response = httpClient.execute(post);
			// A non-200 status or any exception leaves jsonString empty, which ends as an error
			// with the message "-1".
			if (response.getStatusLine().getStatusCode() == 200) {
				jsonString = EntityUtils.toString(response.getEntity());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncTaskResult<List<CategoryObject>> result = null;
		String err = parseJson_getCategory(jsonString);
		// err is non-null only when the categories were parsed. Otherwise the message is errorCode
		// as text; for example, an error reply with code 5 gives "5".
		if (err != null) {
			result = AsyncTaskResult.createNormalResult(mCategoryList);
		} else {
			result = AsyncTaskResult.createErrorResult(""+errorCode, null);
		}
		return result;
	}

	@Override
	protected void onPostExecute(AsyncTaskResult<List<CategoryObject>> result) {
		if (result.isError()) {
			mDelegate
					.onFailed(this, result.getThrowable(), result.getErrorMsg());
		} else {
			mDelegate.onSuccess(this, result.getContent());
		}
	}

	/**
	 * Returns "OK" only when the "result.categories" array is read in full. It returns null for
	 * empty input, an error reply or a malformed result.
	 */
	private String parseJson_getCategory(final String jsonString) {
		String err = null;
		if (jsonString != null && !jsonString.equals("")) {
			String formattedJson = Util.formatJsonRpcResult(jsonString);

			try {
				JSONObject obj = new JSONObject(formattedJson);
                // If the reply has an error object with a code, that code is kept and the method
                // returns null. A missing "error" key or code throws JSONException, and the result
                // branch is tried instead.
                obj = obj.getJSONObject("error");
                errorCode = obj.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    JSONObject obj = new JSONObject(formattedJson);
                    obj = obj.getJSONObject("result");
                    JSONArray assetObjs = obj.getJSONArray("categories");
                    for (int j = 0; j < assetObjs.length(); j++) {

                        obj = (JSONObject) assetObjs.opt(j);
                        // Each entry needs an integer category_id and a category_name; one missing
                        // field aborts the whole list.
                        int category_id = obj.getInt("category_id");
                        String category_name = obj.getString("category_name");

                        CategoryObject cateory = new CategoryObject(category_id, category_name);
                        mCategoryList.add(cateory);
                    }
                    err = "OK";
                } catch (JSONException e1) {
                    // Discards any categories already added, so a success never delivers a partial
                    // list.
                    mCategoryList = null;
                }
            }

		}
		return err;
	}

}
