/*
 * Builds the getUserWebsite request text from the SharePre credentials alone. The constructor
 * keeps no state, so one instance can be reused, and each call reads the current preferences and
 * takes a fresh millisecond id.
 */
package jp.co.lanvezo.android.genovacms.data.context;

import jp.co.lanvezo.android.genovacms.ui.UIApplication;
import jp.co.lanvezo.android.genovacms.util.SharePre;

import org.json.JSONObject;

public class GetUsersWebsiteContext {
	public GetUsersWebsiteContext()
	{

	}

	public String getRpcParam(){
		String rpcParam = "";
		try
		{
			JSONObject paramsobj = new JSONObject();
			paramsobj.put("author_name", SharePre.getAuthorName(UIApplication.getInstance()));
			paramsobj.put("author_password_cripted", SharePre.getPasswordCripted(UIApplication.getInstance()));

			JSONObject rpcobj = new JSONObject();
			rpcobj.put("method", "getUserWebsite");
			rpcobj.put("params", paramsobj);
			rpcobj.put("id", System.currentTimeMillis());
			rpcobj.put("version", "1.1");

			rpcParam = new String(rpcobj.toString().getBytes(),"utf-8");
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return rpcParam;
	}
}
