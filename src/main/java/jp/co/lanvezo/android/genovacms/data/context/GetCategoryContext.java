/*
 * Builds the getCategory request text. The author name and password value are read from SharePre
 * through the application instance at call time. The two blog ids are fixed at construction. Both
 * go into an envelope of method, params, a millisecond id and version 1.1.
 */
package jp.co.lanvezo.android.genovacms.data.context;

import jp.co.lanvezo.android.genovacms.ui.UIApplication;
import jp.co.lanvezo.android.genovacms.util.SharePre;

import org.json.JSONObject;

public class GetCategoryContext {
	private int blog_id;
	private int diary_blog_id;
	public GetCategoryContext(int blog_id,int diary_blog_id)
	{
		this.blog_id = blog_id;
		this.diary_blog_id = diary_blog_id;
	}

	public String getRpcParam(){
		String rpcParam = "";
		try
		{
			JSONObject paramsobj = new JSONObject();
			paramsobj.put("author_name", SharePre.getAuthorName(UIApplication.getInstance()));
			// The stored password value goes out as read from preferences, with no encryption step
			// like the one in the login request.
			paramsobj.put("author_password_cripted", SharePre.getPasswordCripted(UIApplication.getInstance()));
			paramsobj.put("blog_id", this.blog_id);
			paramsobj.put("diary_blog_id", this.diary_blog_id);

			JSONObject rpcobj = new JSONObject();
			rpcobj.put("method", "getCategory");
			rpcobj.put("params", paramsobj);
			rpcobj.put("id", System.currentTimeMillis());
			rpcobj.put("version", "1.1");

			// On any exception the stack trace is printed and an empty string is returned.
			rpcParam = new String(rpcobj.toString().getBytes(),"utf-8");
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return rpcParam;
	}
}
