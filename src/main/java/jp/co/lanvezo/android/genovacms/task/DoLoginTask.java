/*
 * Logs a user in against the RPC server on a background thread and reports the outcome to an
 * AsyncTaskDelegate. start stores the credentials and executes the task, and onPreExecute calls
 * willStart. doInBackground picks the endpoint from the username suffix, persists it, posts the
 * login RPC and hands the body to parseJson_doLogin. parseJson_doLogin writes the author id, the
 * names and the encrypted password to SharePre and sets mDoLoginResult, which becomes the success
 * content. onPostExecute routes the result to onSuccess or onFailed.
 */
package jp.co.lanvezo.android.genovacms.task;

import android.os.AsyncTask;
import android.util.Base64;

import jp.co.lanvezo.android.genovacms.data.context.DoLoginContext;
import jp.co.lanvezo.android.genovacms.ui.UIApplication;
import jp.co.lanvezo.android.genovacms.util.AES256Encryption;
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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DoLoginTask extends
		AsyncTask<String, Void, AsyncTaskResult<String>> {
	private AsyncTaskDelegate<String> mDelegate;
	private String mUsername;
	private String mPassword;
	/**
	 * Set by parseJson_doLogin to "OK", "-130" or "ERROR" whenever a non-empty body is parsed.
	 */
	private String mDoLoginResult = "";
	/**
	 * Username with any environment suffix stripped. It is filled in doInBackground and reused by
	 * parseJson_doLogin, so it must be set before parsing.
	 */
	String authorName = "";

	public DoLoginTask(AsyncTaskDelegate<String> delegate) {
		mDelegate = delegate;
	}

	@Override
	protected void onPreExecute() {
		mDelegate.willStart(this);
	}

	/**
	 * Credentials come in here rather than as execute arguments because doInBackground ignores its
	 * varargs. An AsyncTask can be executed only once, so each login needs a new instance.
	 */
	public void start(String username, String password) {
		mUsername = username;
		mPassword = password;
		this.execute();
	}

	@Override
	protected AsyncTaskResult<String> doInBackground(String... arg0) {
		String jsonString = "";

		try {
			String serverRpcUrl = null;

			// The suffix picks the server and is then cut off to give the author name. For
			// example, "alice@#stg#" selects the staging endpoint and gives authorName "alice",
			// while a plain name keeps the production endpoint and is used unchanged.
			if (mUsername.endsWith("@#dev#")) {
				serverRpcUrl = "https://dev.rpc-server.example/cgi-bin/gc/plugins/GCRPC/Server.cgi";
				authorName = mUsername.substring(0,
						mUsername.lastIndexOf("@#dev#"));
			} else if (mUsername.endsWith("@#stg#")) {
				serverRpcUrl = "https://stg.rpc-server.example/cgi-bin/gc/plugins/GCRPC/Server.cgi";
				authorName = mUsername.substring(0,
						mUsername.lastIndexOf("@#stg#"));
			} else {
				serverRpcUrl = "https://rpc-server.example/cgi-bin/gc/plugins/GCRPC/Server.cgi";
				authorName = mUsername;
			}

			// save server RPC URL
			SharePre.setServerRpcUrl(UIApplication.getInstance(), serverRpcUrl);
			// Both values are persisted before the request is sent, and later tasks such as
			// GetCategoryTask post to the URL read back from SharePre.
			SharePre.setAuthorName(UIApplication.getInstance(), authorName);

			// CreateRPC
			DoLoginContext doLoginContext = new DoLoginContext(authorName,
					mPassword);
			// The RPC body built by DoLoginContext is sent as a UTF-8 string entity.
			HttpEntity httpent = new StringEntity(
					doLoginContext.getRpcParam(), "UTF-8");
			HttpPost post = new HttpPost(serverRpcUrl);

			post.setEntity(httpent);
			HttpParams params = new BasicHttpParams();

			// 接続のセットアップ
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			// https goes through CustomSSLSocketFactory on port 443. A fresh connection manager
			// and client are built on every call.
			schemeRegistry.register(new Scheme("https",
					new CustomSSLSocketFactory(), 443));
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			// パラメータオブジェクトを使用して HTTP クライアントを作成
			HttpClient httpClient = new DefaultHttpClient(manager,
					params);

			// Any exception, or any status other than 200, leaves jsonString empty, and
			// parseJson_doLogin turns that into an error result.
			HttpResponse response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				jsonString = EntityUtils.toString(response.getEntity());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		String err = parseJson_doLogin(jsonString);
		AsyncTaskResult<String> result = null;
		// err is non-null whenever a non-empty body was parsed, whatever its content. The task
		// then succeeds and the delegate receives "OK", "-130" or "ERROR". Only an empty body
		// reaches the error branch, with a null message and throwable.
		if (err != null) {
			result = AsyncTaskResult.createNormalResult(mDoLoginResult);
		} else {
			result = AsyncTaskResult.createErrorResult(err, null);
		}
		return result;
	}

	@Override
	protected void onPostExecute(AsyncTaskResult<String> result) {
		// An error result goes to onFailed with its throwable and message; any other result passes
		// its content to onSuccess. Both run on the UI thread.
		if (result.isError()) {
			mDelegate
					.onFailed(this, result.getThrowable(), result.getErrorMsg());
		} else {
			mDelegate.onSuccess(this, result.getContent());
		}
	}

	/**
	 * Returns "OK" for any non-empty body and null for null or empty input. The login outcome
	 * itself goes to mDoLoginResult and SharePre.
	 */
	private String parseJson_doLogin(final String jsonString) {
		String err = null;
		if (jsonString != null && !jsonString.equals("")) {
			err = "OK";
			String formattedJson = Util.formatJsonRpcResult(jsonString);
			try {
				JSONObject obj = new JSONObject(formattedJson);
				// getJSONObject throws when there is no "error" key, which drops into the catch
				// and on to the "result" parse below.
				obj = obj.getJSONObject("error");
				int code = obj.getInt("code");
				// Code -130 is handled as its own outcome. Author name, username and encrypted
				// password are stored, but no author id, and the method returns before the result
				// parse.
				if (code == -130) {
					SharePre.setAuthorName(UIApplication.getInstance(),
							authorName);
					SharePre.setPasswordCripted(UIApplication.getInstance(),
							encryptPassword());
					SharePre.setUserName(UIApplication.getInstance(), mUsername);
					mDoLoginResult = "-130";
					return err;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached when there is no error object or its code is not -130. An error reply has no
			// "result" key, so it ends in the catch below as "ERROR".
			try {

				JSONObject obj = new JSONObject(formattedJson);
				obj = obj.getJSONObject("result");
				int authorID = obj.getInt("author_id");
				SharePre.setAuthorID(UIApplication.getInstance(), authorID);
				SharePre.setAuthorName(UIApplication.getInstance(), authorName);
				SharePre.setUserName(UIApplication.getInstance(), mUsername);
				// encryptPassword reads mPassword, so it must run before mPassword is overwritten
				// with its own output. After that, mPassword holds the Base64 ciphertext, which is
				// what Util.saveSpData receives.
				mDoLoginResult = "OK";
				// encrypt password
				mPassword = encryptPassword();
				// save encrypted password
				SharePre.setPasswordCripted(UIApplication.getInstance(),
						mPassword);
				Util.saveSpData(authorID, mUsername, mPassword);

			} catch (Exception e) {
				// Clears the stored author name and encrypted password. The user name and author
				// id keys are not touched here.
				mDoLoginResult = "ERROR";
				SharePre.removeAuthorName(UIApplication.getInstance());
				SharePre.removePasswordCripted(UIApplication.getInstance());
			}
		}
		return err;
	}

	/** The typed password, AES-encrypted and Base64-encoded, as it is stored. */
	private String encryptPassword() throws Exception {
		// getBytes uses the platform default charset, and the key is fetched from
		// AES256Encryption.initkey on every call.
		return Base64.encodeToString(AES256Encryption.encrypt(
				mPassword.getBytes(), AES256Encryption.initkey()),
				Base64.DEFAULT);
	}

}
