/*
 * Builds the request text for a doLogin call. The password value given to the constructor is
 * encrypted with the key from AES256Encryption.initkey and Base64 encoded. It is then sent with
 * the author name, wrapped in a JSON object holding method, params, a millisecond id and version
 * 1.1.
 */
package jp.co.lanvezo.android.genovacms.data.context;

import android.util.Base64;

import jp.co.lanvezo.android.genovacms.util.AES256Encryption;

import org.json.JSONObject;

public class DoLoginContext {

	private String author_name;
	private String author_password_cripted;

	public DoLoginContext(String author_name
							,String author_password_cripted)
	{
		this.author_name = author_name;
		this.author_password_cripted = author_password_cripted;
	}

	public String getRpcParam(){
		String rpcParam = "";
		try
		{
			byte[] key = AES256Encryption.initkey();
			byte[] encrypted = AES256Encryption.encrypt(
					this.author_password_cripted.getBytes(), key );

			JSONObject paramsobj = new JSONObject();
			paramsobj.put("author_name", this.author_name );
			// Base64.DEFAULT wraps long output and appends a newline, so those characters become
			// part of the value sent.
			paramsobj.put("author_password_cripted", Base64.encodeToString(encrypted, Base64.DEFAULT));

			JSONObject rpcobj = new JSONObject();
			rpcobj.put("method", "doLogin");
			rpcobj.put("params", paramsobj);
			rpcobj.put("id", System.currentTimeMillis());
			rpcobj.put("version", "1.1");
			// Any exception, including a null password, is printed and leaves the empty starting
			// string as the result.
			rpcParam = new String(rpcobj.toString().getBytes(),"utf-8");
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return rpcParam;
	}
}
